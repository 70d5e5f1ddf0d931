package dev.dradanor.module.larp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The TV: a screen you place ({@code .tv}), the video it plays (a file from your TV folder, Videos or
 * Downloads) with its place in the video, volume and looping, a page it browses, and the TVs of peers.
 * The phone's TV app remote-controls it. The video's frames are decoded (jcodec) onto the screen; TikTok's
 * feed comes from the TikTok Feed address, and mirroring shows the laptop's screen.
 */
public class TvModule extends Module {
    private static final List<String> PLAYABLE = List.of("mp4", "webm", "mkv", "mov");
    private static final int SCREEN_OFF = 0xFF08080A;
    private static final int SCREEN_ON = 0xFF1D2A44;
    private static final int PROGRESS = 0xFFE23B3B;
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("dradanor", "dynamic/tv");
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    /** A peer's TV: its place {x, y, z, yaw}, what plays and where in it, and the cached file (or null). */
    public record PeerTv(double[] p, String sha, String name, double position, boolean playing, boolean loop,
                         double duration, Path file, String live, long liveSeq) {
    }

    private Vec3 at;
    private float yaw;
    private Path file;
    private String sha;
    private boolean playing;
    private boolean loop;
    private double position;
    private double duration;
    private long playedAt;
    private float volume = 1;
    private String browsing;
    private int page;
    private Map<UUID, PeerTv> peers = new HashMap<>();
    private UUID drawingFor;
    private TvVideo video;
    private final Map<UUID, TvVideo> peerVideos = new HashMap<>();
    /** TikTok's clips (their addresses) while the TV shows them, and which one plays. */
    private List<String> tiktok;
    private int clip;
    private boolean mirroring;
    private final StringSetting tiktokFeed = add(new StringSetting("TikTok Feed", "Where the TV gets TikTok's videos",
            "https://www.tiktok.com/api/recommend/item_list/?aid=1988&count=8"));

    public TvModule() {
        super("TV", "A TV that plays your videos. Use .tv", Category.LARP);
    }

    @Override
    public String getInfo() {
        return nowPlaying();
    }

    public void command(String[] args) {
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        switch (action) {
            case "place", "spawn" -> say(remotePlace());
            case "remove" -> remoteRemove();
            case "play" -> {
                if (args.length < 3) {
                    ChatUtil.info("Usage: .tv play <file name>");
                    return;
                }
                String want = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length)).toLowerCase(Locale.ROOT);
                for (Path p : playableFiles()) {
                    if (p.getFileName().toString().toLowerCase(Locale.ROOT).contains(want)) {
                        if (remotePlay(p)) ChatUtil.info("Playing " + p.getFileName());
                        return;
                    }
                }
                ChatUtil.info("No video called " + want + " in your TV folder, Videos or Downloads");
            }
            case "pause", "resume" -> {
                if (playing == action.equals("pause")) remoteToggle();
                ChatUtil.info(status());
            }
            case "stop" -> remoteStop();
            case "loop" -> {
                loop = !loop;
                ChatUtil.info("Loop " + (loop ? "on" : "off"));
            }
            case "volume" -> {
                try {
                    setVolume(Integer.parseInt(args[2]) / 100f);
                    ChatUtil.info("TV volume " + Math.round(volume * 100) + "%");
                } catch (RuntimeException e) {
                    ChatUtil.info("Usage: .tv volume <0-100>");
                }
            }
            case "list" -> {
                List<Path> files = playableFiles();
                ChatUtil.info(files.isEmpty() ? "No videos found" : files.size() + " videos: "
                        + String.join(", ", files.stream().map(p -> p.getFileName().toString()).toList()));
            }
            case "seek" -> {
                // A time in seconds (90) or minutes and seconds (1:30).
                double to = -1;
                try {
                    String[] t = args[2].split(":");
                    to = t.length == 2 ? Integer.parseInt(t[0]) * 60 + Double.parseDouble(t[1]) : Double.parseDouble(t[0]);
                } catch (RuntimeException e) {
                    // read as no time
                }
                if (file == null || to < 0) {
                    ChatUtil.info(file == null ? "Nothing is playing" : "Usage: .tv seek <seconds|m:ss>");
                    return;
                }
                remoteSkip(to - position());
                ChatUtil.info(String.format(Locale.ROOT, "TV at %d:%02d", (int) position() / 60, (int) position() % 60));
            }
            case "folder" -> {
                Path dir = FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tv");
                try {
                    Files.createDirectories(dir);
                    ChatUtil.info("Your TV folder: " + dir);
                } catch (IOException e) {
                    ChatUtil.info("Can't make the TV folder " + dir + ": " + e.getMessage());
                }
            }
            case "mirror", "tiktok" -> {
                String problem = remoteMirror(args.length > 2 ? args[2] : null);
                ChatUtil.info(problem == null ? "TikTok's on the TV: scroll while looking at it to swipe" : problem);
            }
            case "browse" -> say(args.length > 2 ? remoteBrowse(args[2]) : "Usage: .tv browse <url>");
            default -> ChatUtil.info("Usage: .tv <place|remove|play <file>|pause|seek <time>|stop|loop|volume <0-100>|list|folder|browse <url>>");
        }
    }

    private static void say(String problem) {
        if (problem != null) ChatUtil.info(problem);
    }

    // ---- the phone's remote ------------------------------------------

    /** What the TV is doing, in a line. */
    public String status() {
        if (at == null) return "No TV placed. Tap Place to put one in front of you.";
        if (browsing != null) return "Browsing " + browsing;
        if (mirroring) return "Mirroring your laptop's screen";
        if (file == null) return "TV on, nothing playing";
        return (playing ? "Playing " : "Paused ") + nowPlaying();
    }

    /** The name of what plays, or null. */
    public String nowPlaying() {
        return file == null ? null : file.getFileName().toString();
    }

    /** How far into the video, 0 to 1 (0 when its length isn't known). */
    public float progress() {
        return duration > 0 ? (float) Math.min(1, position() / duration) : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean mirroring() {
        return mirroring;
    }

    public boolean watchingTikTok() {
        return tiktok != null;
    }

    public boolean browsing() {
        return browsing != null;
    }

    /** The place in the video now, in seconds. */
    private double position() {
        return playing ? position + (System.nanoTime() - playedAt) / 1e9 : position;
    }

    public void remoteToggle() {
        if (file == null) return;
        position = position();
        playedAt = System.nanoTime();
        playing = !playing;
    }

    /** Moves the video on or back; on TikTok, swipes to the next or previous clip. */
    public void remoteSkip(double seconds) {
        if (tiktok != null) {
            say(playClip(tiktok, Math.floorMod(clip + (seconds > 0 ? 1 : -1), tiktok.size())));
            return;
        }
        if (file == null) return;
        position = Math.max(0, position() + seconds);
        playedAt = System.nanoTime();
    }

    public void remoteStop() {
        file = null;
        sha = null;
        playing = false;
        position = 0;
        duration = 0;
        browsing = null;
        tiktok = null;
        mirroring = false;
        if (video != null) video.close();
        video = null;
    }

    /** Puts the TV three blocks in front of you, facing you; a problem, or null. */
    public String remotePlace() {
        if (mc.player == null) return "Join a world first";
        double rad = Math.toRadians(mc.player.getYRot());
        at = mc.player.position().add(-Math.sin(rad) * 3, 1, Math.cos(rad) * 3);
        yaw = mc.player.getYRot() + 180;
        if (!isEnabled()) setEnabled(true);
        return null;
    }

    public void remoteRemove() {
        remoteStop();
        at = null;
    }

    /** Plays a video file from its start; false (said in chat) when the TV can't read it. */
    public boolean remotePlay(Path file) {
        TvVideo opened;
        try {
            opened = new TvVideo(file, TEXTURE);
        } catch (IOException | org.jcodec.api.JCodecException | RuntimeException e) {
            ChatUtil.info("The TV can't play " + file.getFileName() + ": " + e.getMessage());
            return false;
        }
        remoteStop();
        video = opened;
        this.file = file;
        duration = video.duration;
        playedAt = System.nanoTime();
        playing = true;
        if (at == null) remotePlace();
        return true;
    }

    /** TikTok on the TV: the clips of the TikTok Feed address (or of a link, read against it) play in turn; a problem, or null. */
    public String remoteMirror() {
        return remoteMirror(null);
    }

    private String remoteMirror(String link) {
        String address = tiktokFeed.get();
        try {
            if (link != null) address = URI.create(address).resolve(link.contains("://") ? link : "/" + link).toString();
            HttpResponse<String> feed = HTTP.send(HttpRequest.newBuilder(URI.create(address)).timeout(Duration.ofSeconds(10)).build(),
                    HttpResponse.BodyHandlers.ofString());
            List<String> clips = new ArrayList<>();
            for (JsonElement item : JsonParser.parseString(feed.body()).getAsJsonObject().getAsJsonArray("itemList")) {
                clips.add(item.getAsJsonObject().getAsJsonObject("video").get("playAddr").getAsString());
            }
            if (clips.isEmpty()) return "TikTok sent no videos";
            return playClip(clips, 0);
        } catch (IOException | RuntimeException e) {
            return "Can't reach TikTok at " + address + ": " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "Stopped reaching TikTok";
        }
    }

    /** Fetches one of TikTok's clips into the TikTok folder and plays it; a problem, or null. */
    private String playClip(List<String> clips, int index) {
        try {
            Path dir = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tiktok"));
            Path saved = dir.resolve(Integer.toHexString(clips.get(index).hashCode()) + ".mp4");
            if (!Files.isRegularFile(saved)) HTTP.send(HttpRequest.newBuilder(URI.create(clips.get(index)))
                    .timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofFile(saved));
            if (!remotePlay(saved)) return "TikTok sent a video the TV can't play";
        } catch (IOException | RuntimeException e) {
            return "Can't fetch TikTok's video: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "Stopped fetching TikTok's video";
        }
        tiktok = clips;
        clip = index;
        return null;
    }

    /** Shows the laptop's screen on the TV; a problem, or null. */
    public String remoteMirrorScreen() {
        if (LaptopProp.display() == null) return "Put your laptop out first (.laptop place): the TV mirrors its screen";
        remoteStop();
        mirroring = true;
        if (at == null) remotePlace();
        return null;
    }

    /** Opens a page on the TV; a problem, or null. */
    public String remoteBrowse(String url) {
        if (url == null || url.isBlank()) return "Type an address first";
        if (at == null) return "Place the TV first";
        browsing = url.trim();
        page = 0;
        return null;
    }

    public void remoteScrollPage(int pages) {
        if (browsing == null) return;
        page = Math.max(0, page + pages);
        if (TvBrowser.problem() == null) BrowserMirror.wheel(0.5, 0.5, -pages);
    }

    /** Scrolling while looking at a browsing TV up close scrolls its page, at TikTok swipes; true when it was used. */
    public boolean onScroll(double amount) {
        if (browsing == null && tiktok == null || at == null || mc.player == null || dev.dradanor.util.Mc.screen() != null
                || mc.player.position().distanceToSqr(at) > 8 * 8 || amount == 0) return false;
        if (browsing != null) remoteScrollPage(amount > 0 ? -1 : 1);
        else remoteSkip(amount > 0 ? -1 : 1);
        return true;
    }

    public float volume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }

    /** The videos you can play: your TV folder, then Videos and Downloads, newest first in each. */
    public static List<Path> playableFiles() {
        List<Path> out = new ArrayList<>();
        Path home = Path.of(System.getProperty("user.home"));
        for (Path dir : List.of(FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tv"),
                home.resolve("Videos"), home.resolve("Downloads"))) {
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.list(dir)) {
                files.filter(p -> Files.isRegularFile(p) && PLAYABLE.contains(extensionFor(p.getFileName().toString())))
                        .sorted((a, b) -> Long.compare(b.toFile().lastModified(), a.toFile().lastModified()))
                        .forEach(out::add);
            } catch (IOException e) {
                // an unreadable folder has nothing to play
            }
        }
        return out;
    }

    /** A file name's extension, lower case; "mp4" when it has none. */
    public static String extensionFor(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "mp4" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    // ---- placing, saving and sharing ----------------------------------

    public double[] savePlace() {
        return at == null ? null : new double[]{at.x, at.y, at.z, yaw};
    }

    public void restorePlace(double[] place) {
        if (place == null || place.length < 4) {
            at = null;
            return;
        }
        at = new Vec3(place[0], place[1], place[2]);
        yaw = (float) place[3];
        if (!isEnabled()) setEnabled(true);
    }

    /** The TV for peers: place, video (by hash and name), where in it and whether it plays; null when off. */
    public JsonObject shareState() {
        if (!isEnabled() || at == null) return null;
        JsonObject o = new JsonObject();
        JsonArray p = new JsonArray();
        for (double v : savePlace()) p.add(v);
        o.add("p", p);
        String[] shared = shareFile();
        if (shared != null) {
            o.addProperty("h", shared[0]);
            o.addProperty("n", shared[2]);
        }
        o.addProperty("t", position());
        o.addProperty("on", playing);
        o.addProperty("l", loop);
        o.addProperty("d", duration);
        return o;
    }

    /** The playing file for peers to fetch: {hash, path, name}, or null. */
    public String[] shareFile() {
        if (file == null) return null;
        if (sha == null) sha = sha256(file);
        return sha == null ? null : new String[]{sha, file.toString(), file.getFileName().toString()};
    }

    private static String sha256(Path path) {
        try (InputStream in = Files.newInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) digest.update(buf, 0, n);
            return HexFormat.of().formatHex(digest.digest());
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** A peer's shared TV, {@code age} seconds old (a playing video has moved on by that much); null if broken. */
    public static PeerTv parse(JsonObject o, double age) {
        try {
            JsonArray p = o.getAsJsonArray("p");
            double[] place = {p.get(0).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsDouble(), p.get(3).getAsDouble()};
            boolean on = o.has("on") && o.get("on").getAsBoolean();
            double t = (o.has("t") ? o.get("t").getAsDouble() : 0) + (on ? age : 0);
            return new PeerTv(place, o.has("h") ? o.get("h").getAsString() : null, o.has("n") ? o.get("n").getAsString() : null,
                    t, on, o.has("l") && o.get("l").getAsBoolean(), o.has("d") ? o.get("d").getAsDouble() : 0, null,
                    o.has("lv") ? o.get("lv").getAsString() : null, o.has("ls") ? o.get("ls").getAsLong() : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void syncPeers(Map<UUID, PeerTv> tvs) {
        peers = new HashMap<>(tvs);
        peerVideos.entrySet().removeIf(e -> {
            PeerTv tv = peers.get(e.getKey());
            if (tv != null && e.getValue().file.equals(tv.file())) return false;
            e.getValue().close();
            return true;
        });
    }

    public void clearPeers() {
        syncPeers(Map.of());
    }

    /** Whose prop is being drawn now (a peer's uuid, or null for yours): built-in TVs show their video. */
    public void drawingFor(UUID peer) {
        drawingFor = peer;
    }

    // ---- playing and drawing --------------------------------------------

    /** At the end a video stops, or starts again when looping (TikTok's clips loop). */
    @Override
    public void onTick() {
        if (!playing || duration <= 0 || position() < duration) return;
        position = loop || tiktok != null ? position() % duration : duration;
        playedAt = System.nanoTime();
        playing = loop || tiktok != null;
    }

    /** While browsing, Brave is asked for the page. */
    @Override
    public void onFrame() {
        if (browsing != null) BrowserMirror.want(TvBrowser.host(TvBrowser.toUrl(browsing)), TvBrowser.toUrl(browsing), 1280, 720);
    }

    /** What your TV shows: the laptop's screen while mirroring, the page while browsing, else the video's frame now; null for none. */
    private Identifier picture() {
        if (mirroring) return LaptopWorld.ready() ? LaptopWorld.TEXTURE : null;
        if (browsing != null) return BrowserMirror.ready() ? BrowserMirror.TEXTURE : null;
        return video != null && video.show(position()) ? video.texture : null;
    }

    /** A peer's video at the peer's place in it (from the file Client Sync fetched); null for none. */
    private Identifier picture(UUID who, PeerTv tv) {
        TvVideo shown = peerVideos.get(who);
        if (shown == null && tv.file() != null) {
            try {
                shown = new TvVideo(tv.file(), Identifier.fromNamespaceAndPath("dradanor", "dynamic/tv_" + who));
                peerVideos.put(who, shown);
            } catch (IOException | org.jcodec.api.JCodecException | RuntimeException e) {
                return null;
            }
        }
        return shown != null && shown.show(tv.position()) ? shown.texture : null;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (at == null) return;
        drawStanding(event, at, yaw, file != null || mirroring || browsing != null, progress(), picture());
    }

    /** The peers' standing TVs. */
    public void drawPeers(Render3DEvent event) {
        for (Map.Entry<UUID, PeerTv> peer : peers.entrySet()) {
            PeerTv tv = peer.getValue();
            if (tv.p() == null || tv.p().length < 4) continue;
            float shown = tv.duration() > 0 ? (float) Math.min(1, tv.position() / tv.duration()) : 0;
            drawStanding(event, new Vec3(tv.p()[0], tv.p()[1], tv.p()[2]), (float) tv.p()[3], tv.name() != null, shown,
                    picture(peer.getKey(), tv));
        }
    }

    private void drawStanding(Render3DEvent event, Vec3 place, float facing, boolean on, float shown, Identifier picture) {
        Vec3 cam = event.camera().pos;
        if (cam.distanceToSqr(place) > 128 * 128) return;
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-facing));
        float ox = (float) (place.x - cam.x), oy = (float) (place.y - cam.y), oz = (float) (place.z - cam.z);
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().last(), turn, ox, oy, oz);
        b.box(-1.05f, -0.05f, -0.06f, 1.05f, 1.2f, 0.0f, 0xFF111114);
        b.box(-0.1f, -1f, -0.1f, 0.1f, -0.05f, 0.1f, 0xFF2A2A2E);
        screen(event, turn, ox, oy, oz, new Vector3f(0, 0.575f, 0.005f), new Vector3f(1, 0, 0), 2.0f, 1.15f, on, shown, picture);
    }

    /** A TV built into another prop: its screen centred at {@code center}, {@code width} along {@code right}. */
    public void drawBuiltIn(Render3DEvent event, Quaternionf rot, float ox, float oy, float oz,
                            Vector3f center, Vector3f right, float width, float height) {
        PeerTv peer = drawingFor == null ? null : peers.get(drawingFor);
        boolean on = peer != null ? peer.name() != null : file != null || mirroring || browsing != null;
        float shown = peer != null ? (peer.duration() > 0 ? (float) Math.min(1, peer.position() / peer.duration()) : 0) : progress();
        screen(event, rot, ox, oy, oz, center, right, width, height, on, shown, peer != null ? picture(drawingFor, peer) : picture());
    }

    /** The screen: dark when off; lit, with the picture and a progress bar along its foot, when on. */
    private static void screen(Render3DEvent event, Quaternionf rot, float ox, float oy, float oz, Vector3f center,
                               Vector3f right, float width, float height, boolean on, float shown, Identifier picture) {
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().last(), rot, ox, oy, oz).lit(1);
        Vector3f r = new Vector3f(right).normalize();
        Vector3f up = new Vector3f(0, 1, 0);
        Vector3f out = new Vector3f(r).cross(up).normalize(-0.002f);
        b.flat(corner(center, r, up, out, -width / 2, -height / 2), corner(center, r, up, out, width / 2, -height / 2),
                corner(center, r, up, out, width / 2, height / 2), corner(center, r, up, out, -width / 2, height / 2),
                on ? SCREEN_ON : SCREEN_OFF);
        if (!on) return;
        if (picture != null) {
            // The picture's top-left corner is (0, 0) on the texture.
            com.mojang.blaze3d.vertex.VertexConsumer consumer = FxRender.solid(event, picture);
            Vector3f lift = new Vector3f(out).mul(1.5f);
            for (float[] uv : new float[][]{{0, 1}, {1, 1}, {1, 0}, {0, 0}}) {
                float[] c = corner(center, r, up, lift, width * (uv[0] - 0.5f), height * (0.5f - uv[1]));
                Vector3f v = new Vector3f(c[0], c[1], c[2]).rotate(rot).add(ox, oy, oz);
                FxRender.textured(consumer, event.matrices().last(), v.x, v.y, v.z, uv[0], uv[1], 0xFFFFFFFF);
            }
        }
        Vector3f front = new Vector3f(out).mul(2);
        float x2 = -width / 2 + width * shown;
        b.flat(corner(center, r, up, front, -width / 2, -height / 2), corner(center, r, up, front, x2, -height / 2),
                corner(center, r, up, front, x2, -height / 2 + height * 0.03f),
                corner(center, r, up, front, -width / 2, -height / 2 + height * 0.03f), PROGRESS);
    }

    private static float[] corner(Vector3f c, Vector3f r, Vector3f up, Vector3f out, float x, float y) {
        return new float[]{c.x + r.x * x + up.x * y + out.x, c.y + r.y * x + up.y * y + out.y, c.z + r.z * x + up.z * y + out.z};
    }

    /** Opens your TV folder in the system's file browser, making it first if needed. */
    public void remoteOpenFolder() {
        Path folder = FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tv");
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            ChatUtil.chat("Couldn't make the TV folder");
            return;
        }
        com.mojang.blaze3d.Blaze3D.openPath(folder);
    }
}
