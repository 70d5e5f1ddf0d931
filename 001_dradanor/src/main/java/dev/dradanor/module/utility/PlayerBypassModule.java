package dev.dradanor.module.utility;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.playerbypass.ChunkAreas;
import dev.dradanor.util.playerbypass.ChunkLightSnapshot;
import dev.dradanor.util.playerbypass.ModuleChat;
import dev.dradanor.util.playerbypass.PlayerBypassLightTracker;
import dev.dradanor.util.playerbypass.SimulationSignals;
import dev.dradanor.util.playerbypass.V;
import dev.dradanor.util.playerbypass.VisibleChunkCache;

import it.unimi.dsi.fastutil.longs.Long2FloatMap;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongListIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_7134;
import net.minecraft.class_746;
import net.minecraft.class_9848;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds hidden players from two sources.
 *
 * <p>Light: chunks flagged by {@link PlayerBypassLightTracker} are drawn as bases or suspects.
 *
 * <p>Simulation distance: chunks that keep ticking outside your simulation distance, scored by
 * {@link SimulationSignals}. Finds close together are reported once.
 *
 * <p>An optional auto RTP runner keeps teleporting and scanning.
 */
public final class PlayerBypassModule extends Module {
    private static final int RENDER_DISTANCE_CHUNKS = 16;
    private static final double MARKER_Y = 64;
    private static final float LINE_WIDTH = 2.0F;
    private static final int MARK_FILL_ALPHA = 34;
    private static final int BASE_COLOR = 0xFFD99A00;
    private static final int SUSPECT_COLOR = 0xFFFFE97A;
    private static final int ACTIVITY_COLOR = 0xFFFFD43B;

    private static final int MEMORY_SECONDS = 45;
    /** How fast a source's field fades with distance. */
    private static final float FALLOFF = 0.3F;
    /** The weakest source the field is reported for. */
    private static final float MIN_SOURCE = 0.5F;
    /** Most finds remembered per dimension. */
    private static final int MAX_FOUND = 256;
    /** Smallest separation between two reported finds, in chunks. */
    private static final int ALERT_SPACING = 4;

    /** Separation between two pinned finds, in chunks. */
    private static final int PIN_SPACING = 1;
    /** Factor the field of a frozen chunk's neighbours is scaled by. */
    private static final float FROZEN_NEIGHBOUR = 0.5F;
    /** Strongest chunks cited for one found player. */
    private static final int REPORT_SOURCES = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger("dradanor");

    private final NumberSetting opacity = add(new NumberSetting("Opacity", "Opacity", 140, 10, 255, 1));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Tracers", false));
    private final NumberSetting sensitivity = add(new NumberSetting("Sensitivity", "Sensitivity",
            5, 1, 10, 1));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y",
            "Only flag things below this height; the ticking-chunk checks (mobs, crops, block changes) all work above y 0, so raise it to 320 to use them",
            0, -64, 320, 1));

    private final ChunkAreas chunkAreas = new ChunkAreas();
    private final VisibleChunkCache visibleChunks = new VisibleChunkCache(RENDER_DISTANCE_CHUNKS);

    private final BoolSetting notifications = add(new BoolSetting("Notifications",
            "Toast when a hidden player is spotted", true));
    private final BoolSetting sound = add(new BoolSetting("Sound", "Sound", true));
    private final BoolSetting showCoordinates = add(new BoolSetting("Show Coordinates", "Show Coordinates", true));
    private final BoolSetting disconnect = add(new BoolSetting("Auto Disconnect", "Auto Disconnect", false));

    private final BoolSetting autoRtp = add(new BoolSetting("Auto RTP", "Auto RTP", false));
    private final StringSetting rtpCommand = add(new StringSetting("RTP Command",
            "Your server's RTP command, without the slash, e.g. rtp", "rtp"));
    private final NumberSetting rtpScanTime = add(new NumberSetting("Scan Time (s)", "Scan Time (s)", 5.0, 2.0, 30.0, 0.5));
    private final NumberSetting rtpDelay = add(new NumberSetting("RTP Delay (s)", "RTP Delay (s)",   6.0, 3.0, 120.0, 0.5));
    private final NumberSetting rtpTimeout = add(new NumberSetting("RTP Timeout (s)", "RTP Timeout (s)",10.0, 3.0, 60.0, 1.0));
    private final NumberSetting rtpMax = add(new NumberSetting("Max RTPs (0 = unlimited)", "Max RTPs (0 = unlimited)", 100, 0, 500, 1));
    private final BoolSetting rtpStopOnSuspect = add(new BoolSetting("Stop On Suspect", "Stop On Suspect", false));
    private final StringSetting rtpMenuItem = add(new StringSetting("Menu Item",
            "Clicked if the command opens a menu, e.g. overworld", ""));

    private final PlayerBypassAutoRtp autoRtpRunner = new PlayerBypassAutoRtp(
            this, autoRtp, rtpCommand, rtpScanTime, rtpDelay, rtpTimeout, rtpMax, rtpStopOnSuspect, rtpMenuItem,
            sound, showCoordinates);

    // Field peaks from the latest collect.
    private final LongOpenHashSet peaks = new LongOpenHashSet();
    /** Finds per dimension. */
    private final Map<class_5321<class_1937>, LongLinkedOpenHashSet> foundByDimension =
            new HashMap<>();
    /** {@link #foundByDimension} for the current dimension. */
    private LongLinkedOpenHashSet found = new LongLinkedOpenHashSet();
    /** {@link SimulationSignals#session()} the finds belong to. */
    private int session = -1;
    /** Finds still inside the ring you can search: the only ones kept on screen. */
    private final LongOpenHashSet shown = new LongOpenHashSet();
    private final Long2FloatOpenHashMap field = new Long2FloatOpenHashMap();
    /** The unweighted field of live signal, gating where a find may be. */
    private final Long2FloatOpenHashMap raw = new Long2FloatOpenHashMap();
    private int ticks;
    /** The Auto RTP setting the runner was last reconciled to, so any change of the setting starts
     * or stops it. */
    private boolean autoRtpWas;

    public PlayerBypassModule() {
        super("Player Bypass", "Finds hidden players from light data and from chunks that keep ticking outside your simulation distance.", Category.MISC);
        this.sound.visibleWhen(() -> this.notifications.get() || this.autoRtp.get());
        this.showCoordinates.visibleWhen(() -> this.notifications.get() || this.disconnect.get() || this.autoRtp.get());
        Setting<?>[] rtpSettings = {
                this.rtpCommand, this.rtpScanTime, this.rtpDelay, this.rtpTimeout,
                this.rtpMax, this.rtpStopOnSuspect, this.rtpMenuItem
        };
        for (Setting<?> setting : rtpSettings) setting.visibleWhen(this.autoRtp::get);
    }

    @Override
    protected void onEnable() {
        this.visibleChunks.invalidate();
        PlayerBypassLightTracker.setSpottedListener(this::onChunkSpotted);
        this.autoRtpWas = this.autoRtp.get();
        if (this.autoRtpWas) this.autoRtpRunner.start();
        this.foundByDimension.clear();
        this.found = new LongLinkedOpenHashSet();
        this.session = SimulationSignals.session();
        SimulationSignals.clear();
        configure();
    }

    @Override
    protected void onDisable() {
        this.visibleChunks.invalidate();
        PlayerBypassLightTracker.setSpottedListener(null);
        // Turning the module off stops Auto RTP and switches the setting off.
        this.autoRtpRunner.stopByUser();
        this.autoRtpRunner.forgetCooldown();
        this.autoRtp.set(false);
        SimulationSignals.configure(false, 0, 0, true, 30);
        this.peaks.clear();
        this.foundByDimension.clear();
        this.found = new LongLinkedOpenHashSet();
        this.shown.clear();
        this.field.clear();
        this.raw.clear();
    }

    /** A freshly flagged chunk, handled like any other find. */
    private void onChunkSpotted(int chunkX, int chunkZ) {
        spotted((chunkX << 4) + 8, (chunkZ << 4) + 8, new class_1799(class_1802.field_8575));
    }

    /** Run one spot through the auto-RTP runner, the toast, and the auto disconnect. */
    private void spotted(int x, int z, class_1799 icon) {
        boolean showPos = this.showCoordinates.get();
        if (!this.autoRtpRunner.baseSpotted(x, z, this.disconnect.get()) && this.notifications.get()) {
            ModuleChat.toast(icon, "Player Bypass",
                    showPos ? class_2561.method_43470("at " + x + ", " + z) : class_2561.method_43473(),
                    this.sound.get());
        }
        if (this.disconnect.get()) {
            class_634 connection = mc.method_1562();
            if (connection != null && connection.method_48296().method_10758()) {
                ModuleChat.send(this, ModuleChat.body().text("Auto Disconnect ").warn("triggered"));
                // Keeps auto reconnect from logging straight back in.
                AutoReconnectModule.holdOff();
                connection.method_48296()
                        .method_10747(class_2561.method_43470("[Player Bypass] Player detected" + (showPos ? " at " + x + ", " + z : "")));
            }
        }
    }

    private void configure() {
        SimulationSignals.configure(true, 0, 0, true, MEMORY_SECONDS);
    }

    /** True for the nether, the end and any dimension without skylight, where the ticking signal
     * is not used. */
    private static boolean netherOrEnd(class_1937 level) {
        class_5321<class_1937> dimension = level.method_27983();
        return dimension.equals(class_1937.field_25180)
                || dimension.equals(class_1937.field_25181)
                || level.method_40134().method_40225(class_7134.field_37667)
                || level.method_40134().method_40225(class_7134.field_37668)
                || !level.method_8597().comp_642();
    }

    /** How much field a peak needs, the sensitivity slider inverted: higher reports more. */
    private float threshold() {
        return 8.0F * (float) Math.pow(2.0, (5.0 - this.sensitivity.get().floatValue()) / 2.5);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        this.autoRtpRunner.onReceive(event.getPacket());
        SimulationSignals.onPacket(event.getPacket());
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        this.autoRtpRunner.onSend(event.getPacket());
    }

    @Override
    public void onTick() {
        ChunkLightSnapshot.maxY = this.yLimit.getInt();

        // Any change to Auto RTP starts or stops the runner just as the module checkbox does.
        if (this.autoRtp.get() != this.autoRtpWas) {
            this.autoRtpWas = this.autoRtp.get();
            if (this.autoRtpWas) this.autoRtpRunner.start();
            else this.autoRtpRunner.stopByUser();
        }
        this.autoRtpRunner.onTick();

        if (mc.field_1687 == null || mc.field_1724 == null) return;
        PlayerBypassLightTracker.onTick();

        // A new signal session drops every find and everything on screen.
        if (this.session != SimulationSignals.session()) {
            this.session = SimulationSignals.session();
            this.foundByDimension.clear();
            this.peaks.clear();
            this.shown.clear();
        }
        this.found = this.foundByDimension.computeIfAbsent(mc.field_1687.method_27983(),
                dimension -> new LongLinkedOpenHashSet());

        configure();
        SimulationSignals.tick();

        if (netherOrEnd(mc.field_1687)) {
            // Pins are dropped here so none are applied after leaving.
            SimulationSignals.dropPins();
            this.shown.clear();
            return;
        }

        // Pins are promoted every tick; the field analysis runs every fifth tick.
        drainPins();
        if (++this.ticks % 5 != 0) return;

        collect(mc.field_1724);
        alert();
        refreshShown(mc.field_1724);
    }

    private void collect(class_746 self) {
        this.peaks.clear();
        this.field.clear();
        this.raw.clear();
        long now = SimulationSignals.now();
        int sim = SimulationSignals.simulation();
        int pcx = self.method_24515().method_10263() >> 4;
        int pcz = self.method_24515().method_10260() >> 4;
        int start = SimulationSignals.ringStart();
        int view = SimulationSignals.view();

        // Kernel each source chunk's score is spread with, falling off with distance.
        int side = 2 * sim + 1;
        float[] weights = new float[side * side];
        float span = sim * 1.4143F + 1;
        for (int dx = -sim; dx <= sim; dx++) {
            for (int dz = -sim; dz <= sim; dz++) {
                weights[(dx + sim) * side + (dz + sim)] = 1 - FALLOFF * (float) Math.sqrt(dx * dx + dz * dz) / span;
            }
        }

        // Only chunks inside the ring between ringStart and view project field.
        for (var entry : SimulationSignals.chunks().long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            int cx = class_1923.method_8325(key);
            int cz = class_1923.method_8332(key);
            int d = SimulationSignals.distance(cx, cz, pcx, pcz);
            if (d < start || d > view) continue;
            float score = entry.getValue().score(now);
            if (score < MIN_SOURCE) continue;
            for (int dx = -sim; dx <= sim; dx++) {
                for (int dz = -sim; dz <= sim; dz++) {
                    long area = V.chunkKey(cx + dx, cz + dz);
                    this.field.addTo(area, score * weights[(dx + sim) * side + (dz + sim)]);
                    this.raw.addTo(area, score);
                }
            }
        }

        // Frozen chunks drop out of both fields, and their neighbours' values are scaled down.
        for (long frozen : SimulationSignals.frozen()) {
            this.field.remove(frozen);
            this.raw.remove(frozen);
            int fx = class_1923.method_8325(frozen);
            int fz = class_1923.method_8332(frozen);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    long near = V.chunkKey(fx + dx, fz + dz);
                    if (this.field.containsKey(near)) {
                        this.field.put(near, this.field.get(near) * FROZEN_NEIGHBOUR);
                        this.raw.put(near, this.raw.get(near) * FROZEN_NEIGHBOUR);
                    }
                }
            }
        }

        float threshold = threshold();
        for (var entry : this.field.long2FloatEntrySet()) {
            long key = entry.getLongKey();
            if (this.raw.get(key) < threshold) continue;
            if (!isPeak(key, entry.getFloatValue(), sim)) continue;
            this.peaks.add(key);
        }
    }

    private boolean isPeak(long key, float value, int reach) {
        int cx = class_1923.method_8325(key);
        int cz = class_1923.method_8332(key);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if (dx == 0 && dz == 0) continue;
                long other = V.chunkKey(cx + dx, cz + dz);
                float near = this.field.get(other);
                if (near > value || (near == value && other < key)) return false;
            }
        }
        return true;
    }

    /** Promote pinned finds directly, without {@link #alert}'s wider spacing. */
    private void drainPins() {
        SimulationSignals.Pin pin;
        while ((pin = SimulationSignals.pollPin()) != null) {
            class_2338 pos = pin.pos();
            long key = V.chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4);
            LOGGER.info("[Player Bypass] {}", pin.detail());
            if (near(key, 1)) continue;
            remember(key);
            ModuleChat.send(this, pin.detail());
            spotted(pos.method_10263(), pos.method_10260(), new class_1799(class_1802.field_8575));
        }
    }

    private void alert() {
        long now = SimulationSignals.now();
        // Peaks closer than this to an earlier find are treated as the same player.
        int spacing = Math.max(ALERT_SPACING, 2 * SimulationSignals.simulation());
        for (long key : this.peaks) {
            if (near(key, spacing)) continue;
            remember(key);
            int x = (class_1923.method_8325(key) << 4) + 8;
            int z = (class_1923.method_8332(key) << 4) + 8;
            report(key, x, z, now);
            spotted(x, z, new class_1799(class_1802.field_8575));
        }
    }

    private boolean near(long key, int spacing) {
        for (long old : this.found) {
            if (SimulationSignals.distance(class_1923.method_8325(old), class_1923.method_8332(old),
                    class_1923.method_8325(key), class_1923.method_8332(key)) <= spacing) return true;
        }
        return false;
    }

    private void remember(long key) {
        this.found.add(key);
        while (this.found.size() > MAX_FOUND) this.found.removeFirstLong();
    }

    /** Keep only the found players the ring can still reach, so a spot you walked past stops being
     * drawn. */
    private void refreshShown(class_746 self) {
        this.shown.clear();
        int pcx = self.method_24515().method_10263() >> 4;
        int pcz = self.method_24515().method_10260() >> 4;
        int reach = SimulationSignals.view() + SimulationSignals.simulation() + 2;
        for (long key : this.found) {
            if (SimulationSignals.distance(class_1923.method_8325(key), class_1923.method_8332(key), pcx, pcz) <= reach) this.shown.add(key);
        }
    }

    /**
     * Logs and prints the strongest ticking chunks near a find, each with the signals it showed.
     */
    private void report(long found, int x, int z, long now) {
        int sim = SimulationSignals.simulation();
        int fx = class_1923.method_8325(found);
        int fz = class_1923.method_8332(found);

        List<Long2ObjectMap.Entry<SimulationSignals.ChunkSignal>> sources = new ArrayList<>();
        for (var entry : SimulationSignals.chunks().long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            if (SimulationSignals.distance(class_1923.method_8325(key), class_1923.method_8332(key), fx, fz) > sim) continue;
            if (entry.getValue().score(now) < MIN_SOURCE) continue;
            sources.add(entry);
        }
        sources.sort((a, b) -> Float.compare(b.getValue().score(now), a.getValue().score(now)));

        // The header carries the simulation and ring settings the find was made with.
        List<String> lines = new ArrayList<>();
        lines.add("Found " + x + ", " + z + " from " + sources.size() + " chunks (sim " + sim
                + ", ring " + SimulationSignals.ringStart() + "-" + SimulationSignals.view() + ")");
        for (int i = 0; i < Math.min(REPORT_SOURCES, sources.size()); i++) {
            SimulationSignals.ChunkSignal signal = sources.get(i).getValue();
            long key = sources.get(i).getLongKey();
            StringBuilder kinds = new StringBuilder();
            for (SimulationSignals.Kind kind : SimulationSignals.Kind.values()) {
                if (signal.count(kind) > 0) kinds.append(kinds.isEmpty() ? "" : ", ")
                        .append(kind.title).append(" x").append(signal.count(kind));
            }
            lines.add(" chunk " + ((class_1923.method_8325(key) << 4) + 8) + ", " + ((class_1923.method_8332(key) << 4) + 8)
                    + String.format(Locale.ROOT, " score %.1f: ", signal.score(now)) + kinds);
            // The source's recent signals.
            for (String detail : signal.recent()) lines.add("\t" + detail);
        }

        for (String line : lines) {
            LOGGER.info("[Player Bypass] {}", line);
            ModuleChat.send(this, line);
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        LongOpenHashSet bases = new LongOpenHashSet();
        LongOpenHashSet suspects = new LongOpenHashSet();

        Long2ObjectMap<ChunkLightSnapshot> snapshots = PlayerBypassLightTracker.snapshots();
        if (!snapshots.isEmpty()) {
            int centerX = mc.field_1724.method_24515().method_10263() >> 4;
            int centerZ = mc.field_1724.method_24515().method_10260() >> 4;
            this.visibleChunks.update(PlayerBypassLightTracker.visibilityRevision(), centerX, centerZ, snapshots,
                    PlayerBypassLightTracker::isFlagged, PlayerBypassLightTracker::isSuspect);
            bases.addAll(this.visibleChunks.bases());
            suspects.addAll(this.visibleChunks.suspects());
        }

        LongOpenHashSet activity = new LongOpenHashSet();
        if (!netherOrEnd(mc.field_1687)) {
            for (long key : this.shown) {
                if (!bases.contains(key) && !suspects.contains(key)) activity.add(key);
            }
        }

        if (bases.isEmpty() && suspects.isEmpty() && activity.isEmpty()) return;

        double bottom = mc.field_1687.method_31607();
        double top = mc.field_1687.method_31600() + 1;

        // Suspects go down first so bases paint over them.
        mark(event, suspects, SUSPECT_COLOR, bottom, top);
        // Tick activity gets its own color.
        mark(event, activity, ACTIVITY_COLOR, bottom, top);
        mark(event, bases, BASE_COLOR, bottom, top);

        if (this.tracers.get()) {
            this.chunkAreas.drawTracers(event, bases, MARKER_Y, class_9848.method_61334(BASE_COLOR));
            this.chunkAreas.drawTracers(event, suspects, MARKER_Y, class_9848.method_61334(SUSPECT_COLOR));
            this.chunkAreas.drawTracers(event, activity, MARKER_Y, class_9848.method_61334(ACTIVITY_COLOR));
        }
    }

    private void mark(Render3DEvent event, LongOpenHashSet chunks, int color, double bottom, double top) {
        if (chunks.isEmpty()) return;
        float strength = Math.max(10, Math.min(255, this.opacity.get().intValue())) / 255F;
        int fill = class_9848.method_61330(Math.round(MARK_FILL_ALPHA * strength), color);
        int edge = class_9848.method_61330(Math.round(255 * strength), color);

        for (LongIterator it = chunks.iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            double x0 = class_1923.method_8325(key) << 4;
            double z0 = class_1923.method_8332(key) << 4;
            class_238 box = new class_238(x0, bottom, z0, x0 + 16, top, z0 + 16);
            RenderUtil.drawBox(event, box, fill, edge, LINE_WIDTH, true);
        }
    }
}
