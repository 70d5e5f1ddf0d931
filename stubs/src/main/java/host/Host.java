package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * The host: does the Fabric Loader's part and runs the stand-in client. It reads fabric.mod.json, builds
 * the client, calls each {@code client} entrypoint, reports the mixins (applied by the {@link Agent}),
 * puts the player in a small flat level and then takes input a line at a time (see stubs/README.md).
 * Tests use {@link #start()}, {@link #line(String)} and {@link #client()}.
 */
public final class Host {
    /** Standard output as it stands at each print (a test may swap it to read what the host prints). */
    private static final PrintStream OUT = new PrintStream(new java.io.OutputStream() {
        @Override
        public void write(int b) {
            System.out.write(b);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) {
            System.out.write(bytes, offset, length);
        }

        @Override
        public void flush() {
            System.out.flush();
        }
    }, true, StandardCharsets.UTF_8);
    private static Minecraft client;
    private static GuiGraphicsExtractor lastHud;
    private static SubmitNodeCollector lastLevel;

    /** The host's input lines (see stubs/README.md). */
    private static final String LINES = ":tick N, :wait MS, :key NAME, :hold NAME, :release NAME, :click X Y [BUTTON], :drag X Y, :scroll DY, "
        + ":type TEXT, :look YAW PITCH, :camera first|back|front, :screen CLASS, :connect ADDRESS, :draw, :player, :chat, :spawn TYPE [NAME] X Y Z [VX VY VZ], :move NAME X Y Z, "
        + ":remove NAME, :block X Y Z BLOCK, :give ITEM [COUNT] [SLOT] [DATA], :equip SLOT ITEM [DATA] [NAME], :fill X Y Z ITEM [COUNT] [DATA], "
        + ":effect EFFECT TICKS [LEVEL], :hurt AMOUNT [BY NAME], "
        + ":health N, :fire, :time T, :gamemode MODE, :tp X Y Z [YAW PITCH], :velocity X Y Z, :receive NAME ARGS, :sleep MS, :quit";

    /** The host's clock for :wait, in milliseconds. */
    private static long clockMs;

    private Host() {
    }

    public static void main(String[] args) throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line(line)) return;
            } catch (IllegalArgumentException e) {
                OUT.println("[host] " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace(OUT);
            }
        }
        line(":quit");
    }

    /** The client, once {@link #start()} has built it. */
    public static Minecraft client() {
        return client;
    }

    /** What the last frame's level pass recorded (geometry by render type, text). */
    public static SubmitNodeCollector lastLevel() {
        return lastLevel;
    }

    /** What the last frame's HUD pass (and the open screen) recorded. */
    public static GuiGraphicsExtractor lastHud() {
        return lastHud;
    }

    /** Builds the client, runs the entrypoints and joins the flat level; once per JVM. */
    public static synchronized Minecraft start() {
        if (client != null) return client;
        ModJson mod = ModJson.read();
        try {
            Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        } catch (IOException e) {
            throw new IllegalStateException("cannot create the game dir", e);
        }
        OUT.println("[host] " + mod.id() + " " + mod.version() + ", game dir " + FabricLoader.getInstance().getGameDir());
        client = new Minecraft();
        for (String entrypoint : mod.clientEntrypoints()) runEntrypoint(entrypoint);
        client.reloadResources();
        mixinReport(mod).forEach(l -> OUT.println("[host] " + l));
        joinFlatLevel();
        frame();
        OUT.println("[host] ready: type chat lines, /commands or " + LINES);
        return client;
    }

    private static void runEntrypoint(String name) {
        Class<?> type;
        try {
            type = Class.forName(name, true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            OUT.println("[host] entrypoint " + name + " is not in the build yet");
            return;
        }
        try {
            ((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
            OUT.println("[host] entrypoint " + name + " initialized");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("entrypoint " + name + " failed", e);
        }
    }

    private static void joinFlatLevel() {
        // A 16x16 floor: stone under grass, the player standing on it at the middle.
        ClientLevel level = new ClientLevel();
        for (int x = -8; x < 8; x++) {
            for (int z = -8; z < 8; z++) {
                level.setBlock(new BlockPos(x, -2, z), Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, -1, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        LocalPlayer player = new LocalPlayer(level, new ClientPacketListener(new Connection()));
        player.input = new KeyboardInput(client.options);
        player.setPos(0.5, 0, 0.5);
        level.addEntity(player);
        client.level = level;
        client.player = player;
        client.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode(client, player.connection);
        Connection.server = Host::serve;
        // You are on the tab list too, as the server lists every player (your skin and cape come from there).
        var you = player.getGameProfile();
        player.setUUID(you.id());
        receive(new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket(java.util.EnumSet.of(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE),
            List.of(new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Entry(you.id(), you, true, 0, net.minecraft.world.level.GameType.SURVIVAL, null))));
    }

    /** One game tick: waiting tasks, START_CLIENT_TICK, what the crosshair is on, keys, the held items, the level's entities and weather, the open screen, END_CLIENT_TICK. */
    public static void tick() {
        client.runAllTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        client.gameRenderer.updateCrosshairTarget(1f);
        client.handleKeybinds();
        client.gameRenderer.tick();
        if (client.level != null) client.level.tickTime();
        if (client.level != null) client.level.tickEntities();
        if (client.level != null) client.levelExtractor.tick(client.gameRenderer.mainCamera());
        if (client.gui.screen() != null) client.gui.screen().tick();
        client.getSoundManager().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.level != null) smelt();
    }

    /** A packet from the server: it arrives on the player's connection, which hands it to the listener. */
    public static void receive(Packet<?> packet) {
        client.getConnection().getConnection().channelRead0(null, packet);
    }

    /** One frame: the client's frame (the game renderer), the level pass (the entities, COLLECT_SUBMITS, END_MAIN), then the HUD pass (the game's HUD, then the mod's elements) and the open screen, drawn with the mouse at the cursor. */
    public static void frame() {
        client.partialTick = 0;
        client.runTick(true);
        LevelRenderState state = new LevelRenderState();
        // The level is drawn from the camera, where the frame's camera update left it (CameraMixin moves it).
        state.cameraRenderState.pos = client.gameRenderer.mainCamera().position();
        state.cameraRenderState.orientation.set(client.gameRenderer.mainCamera().getRotation());
        SubmitNodeCollector submits = new SubmitNodeCollector();
        if (client.level != null) client.levelExtractor.submitEntities(state.cameraRenderState, new PoseStack(), submits, client.partialTick);
        LevelRenderContext context = new LevelRenderContext(submits, new PoseStack(), state);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        client.gui.hud.extractRenderState(hud, client.getDeltaTracker());
        HudElementRegistry.extractAll(hud, client.getDeltaTracker());
        Screen screen = client.gui.screen();
        double scale = client.getWindow().getGuiScale();
        if (screen != null) screen.renderWithTooltip(hud, (int) (client.mouseHandler.xpos() / scale), (int) (client.mouseHandler.ypos() / scale), client.partialTick);
        lastLevel = submits;
        lastHud = hud;
        addedEffects();
    }

    // --- the particles and sounds that the ticks and the frame since the frame before added (:draw) ---
    private static final int[] particlesSeen = new int[4];
    private static List<net.minecraft.client.resources.sounds.SoundInstance> soundsHeard = List.of();
    private static String addedParticles = "none";
    private static String addedSounds = "none";

    private static void addedEffects() {
        java.util.Map<String, Integer> particles = new java.util.LinkedHashMap<>();
        if (client.level != null) count(0, client.level.particles, p -> p.type().getName(), particles);
        if (client.level != null) count(1, client.level.fireworks, f -> "fireworks", particles);
        count(2, client.particleEngine.particles, p -> p.options().getType().getName(), particles);
        count(3, client.particleEngine.emitters, e -> e.type().getName() + " emitter", particles);
        addedParticles = particles.isEmpty() ? "none" : String.join(", ", particles.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).toList());
        List<net.minecraft.client.resources.sounds.SoundInstance> playing = List.copyOf(client.getSoundManager().playing());
        List<String> started = playing.stream().filter(sound -> !soundsHeard.contains(sound)).map(sound -> sound.getLocation().toString()).toList();
        addedSounds = started.isEmpty() ? "none" : String.join(", ", started);
        soundsHeard = playing;
    }

    /** Counts the list's entries past the ones seen before by kind; all are seen now. */
    private static <T> void count(int list, List<T> entries, java.util.function.Function<T, String> kind, java.util.Map<String, Integer> into) {
        for (T entry : entries.subList(Math.min(particlesSeen[list], entries.size()), entries.size())) into.merge(kind.apply(entry), 1, Integer::sum);
        particlesSeen[list] = entries.size();
    }

    /**
     * One line of input. A plain line is typed into the chat, a line starting with '/' is a command, a
     * line starting with ':' is for the host. Returns false on :quit.
     */
    public static boolean line(String line) {
        Connection connection = client.getConnection() == null ? null : client.getConnection().getConnection();
        int sentBefore = connection == null ? 0 : connection.sent().size();
        int chatBefore = client.gui.hud.getChat().added();
        Screen screenBefore = client.gui.screen();
        boolean go = true;
        if (line.startsWith(":")) go = hostLine(line.substring(1).trim());
        else if (line.startsWith("/")) client.getConnection().sendCommand(line.substring(1));
        else if (!line.isBlank()) client.getConnection().sendChat(line);
        if (connection != null) for (Packet<?> p : connection.sent().subList(sentBefore, connection.sent().size())) OUT.println("[sent] " + describe(p));
        List<String> chat = client.gui.hud.getChat().lines();
        int added = Math.min(chat.size(), client.gui.hud.getChat().added() - chatBefore);
        for (String l : chat.subList(chat.size() - added, chat.size())) OUT.println("[chat] " + l);
        if (client.gui.screen() != screenBefore || line.startsWith(":screen")) {
            OUT.println("[host] screen: " + (client.gui.screen() == null ? "none" : client.gui.screen().getClass().getName()));
        }
        return go;
    }

    private static boolean hostLine(String line) {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "tick" -> {
                int n = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                for (int i = 0; i < n; i++) tick();
                frame();
                OUT.println("[host] ran " + n + " tick(s) and a frame");
            }
            case "wait" -> {
                // Time passes on the client's frame clock; it runs the ticks that fit (at most 10 a frame, as a game would).
                clockMs += Long.parseLong(arg);
                int n = ((DeltaTracker.Timer) client.getDeltaTracker()).advanceTime(clockMs, true);
                for (int i = 0; i < Math.min(n, 10); i++) tick();
                frame();
                OUT.println("[host] " + arg + " ms passed: ran " + Math.min(n, 10) + " tick(s) and a frame");
            }
            case "key" -> {
                int key = keyCode(arg);
                KeyEvent event = new KeyEvent(key, 0, 0);
                client.keyboardHandler.keyPress(0L, 1, event);
                client.keyboardHandler.keyPress(0L, 0, event);
                OUT.println("[host] pressed " + arg + " (" + key + ")");
            }
            case "hold", "release" -> {
                int action = parts[0].equals("hold") ? 1 : 0;
                // MOUSE_LEFT, MOUSE_MIDDLE, MOUSE_RIGHT: a mouse button held (buttons 1, 2, 3), as the mouse holds attack or use
                int button = List.of("mouse_left", "mouse_middle", "mouse_right").indexOf(arg.toLowerCase(Locale.ROOT)) + 1;
                int key = button > 0 ? button : keyCode(arg);
                if (button > 0) client.mouseHandler.onButton(0L, button, action);
                else client.keyboardHandler.keyPress(0L, action, new KeyEvent(key, 0, 0));
                OUT.println("[host] " + (action == 1 ? "holding " : "let go of ") + arg + " (" + key + ")");
            }
            case "click", "drag" -> mouse(parts[0], arg);
            case "scroll" -> {
                client.mouseHandler.onScroll(0L, 0, Double.parseDouble(arg));
                OUT.println("[host] scrolled " + arg);
            }
            case "type" -> {
                arg.codePoints().forEach(c -> client.keyboardHandler.charTyped(0L, new CharacterEvent(c, 0)));
                OUT.println("[host] typed '" + arg + "'");
            }
            case "look" -> look(arg);
            case "camera" -> {
                client.options.setCameraType(switch (arg) {
                    case "first" -> CameraType.FIRST_PERSON;
                    case "back" -> CameraType.THIRD_PERSON_BACK;
                    case "front" -> CameraType.THIRD_PERSON_FRONT;
                    default -> throw new IllegalArgumentException("camera is first, back or front");
                });
                OUT.println("[host] camera: " + client.options.getCameraType());
            }
            case "player" -> printPlayer();
            case "screen" -> client.setScreen(arg.isEmpty() ? null : newScreen(arg));
            // Joining a server as the multiplayer menu does (there is no server: the connection opens again).
            case "connect" -> net.minecraft.client.gui.screens.ConnectScreen.connect(new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(
                new net.minecraft.client.gui.screens.TitleScreen()), client, net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(arg),
                new net.minecraft.client.multiplayer.ServerData(arg, arg), false, null);
            case "draw" -> {
                printPass("level pass", lastLevel);
                printPass("hands pass", client.gameRenderer.handSubmits);
                var level = client.levelExtractor;
                var camera = client.gameRenderer.mainCamera();
                OUT.printf(Locale.ROOT, "[draw] frame: day time %d, sky #%08x, night vision %.2f, post effects %s, camera at %.2f %.2f %.2f yaw %.1f pitch %.1f%n", level.dayTime, level.skyColor,
                    client.gameRenderer.lightTexture.nightVision, client.gameRenderer.postEffects.isEmpty() ? "none"
                    : String.join(", ", client.gameRenderer.postEffects.stream().map(pass -> pass.substring(0, pass.lastIndexOf('/'))).distinct().toList()),
                    camera.position().x, camera.position().y, camera.position().z, camera.getYaw(), camera.getPitch());
                OUT.println("[draw] blocks near: " + String.join(", ", level.blockSprites.entrySet().stream().map(e -> e.getKey() + " " + e.getValue() + " quads").toList()));
                OUT.println("[draw] particles: " + addedParticles);
                OUT.println("[draw] sounds: " + addedSounds);
                OUT.println("[draw] HUD pass: " + lastHud.calls().size() + " call(s)");
                lastHud.calls().forEach(s -> OUT.println("[draw]   " + s));
            }
            case "chat" -> client.gui.hud.getChat().lines().forEach(l -> OUT.println("[chat] " + l));
            // The server's part: what it would send, through Host.receive where the stand-in has the packet.
            case "spawn", "move", "remove", "block", "give", "equip", "fill", "effect", "hurt", "health", "fire", "time", "gamemode", "tp", "velocity", "receive", "sleep" ->
                OUT.println("[host] " + serverLine(parts[0], arg.isEmpty() ? new String[0] : arg.split("\\s+")));
            case "quit" -> {
                ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
                OUT.println("[host] stopped");
                return false;
            }
            default -> OUT.println("[host] unknown line :" + line + " (try " + LINES + ")");
        }
        return true;
    }

    /** :click X Y [BUTTON] presses and lets go of a button at (X, Y) in GUI units; :drag X Y [BUTTON] holds it from the cursor to (X, Y). */
    private static void mouse(String what, String arg) {
        String[] a = arg.split("\\s+");
        if (a.length < 2) throw new IllegalArgumentException(":" + what + " X Y [BUTTON]");
        int button = a.length > 2 ? Integer.parseInt(a[2]) : 1;
        double scale = client.getWindow().getGuiScale();
        String on = client.gui.screen() == null ? "the level" : client.gui.screen().getClass().getSimpleName();
        if (what.equals("drag")) client.mouseHandler.onButton(0L, button, 1);
        client.mouseHandler.onMove(0L, Double.parseDouble(a[0]) * scale, Double.parseDouble(a[1]) * scale);
        if (what.equals("click")) client.mouseHandler.onButton(0L, button, 1);
        client.mouseHandler.onButton(0L, button, 0);
        OUT.println("[host] " + (what.equals("click") ? "clicked " : "dragged to ") + a[0] + "," + a[1] + " (button " + button + ") on " + on);
    }

    /** Turns the player to YAW PITCH (degrees) as the mouse turns it; the crosshair follows. */
    private static void look(String arg) {
        String[] a = arg.split("\\s+");
        if (a.length < 2) throw new IllegalArgumentException(":look YAW PITCH");
        LocalPlayer p = client.player;
        p.turn((Float.parseFloat(a[0]) - p.getYRot()) / 0.15, (Float.parseFloat(a[1]) - p.getXRot()) / 0.15);
        client.gameRenderer.updateCrosshairTarget(1f);
        HitResult hit = client.hitResult;
        String on = hit instanceof EntityHitResult e ? e.getEntity().getName().getString()
            : hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK ? client.level.getBlockState(b.getBlockPos()) + " at " + b.getBlockPos() : "nothing";
        OUT.printf(Locale.ROOT, "[host] looking yaw %.1f pitch %.1f, at %s%n", p.getYRot(), p.getXRot(), on);
    }

    /** The player's position, motion, rotation, health, food, slot, held items, worn armour and flags. */
    private static void printPlayer() {
        LocalPlayer p = client.player;
        var v = p.getDeltaMovement();
        OUT.printf(Locale.ROOT, "[player] at %.3f %.3f %.3f, motion %.3f %.3f %.3f, yaw %.1f pitch %.1f%n", p.getX(), p.getY(), p.getZ(), v.x, v.y, v.z, p.getYRot(), p.getXRot());
        OUT.printf(Locale.ROOT, "[player] health %.1f/%.1f, food %d, slot %d, main hand %s, off hand %s%n", p.getHealth(), p.getMaxHealth(),
            p.getFoodData().getFoodLevel(), p.getInventory().getSelectedSlot(), item(p.getMainHandItem()), item(p.getOffhandItem()));
        OUT.println("[player] head " + item(p.getItemBySlot(EquipmentSlot.HEAD)) + ", chest " + item(p.getItemBySlot(EquipmentSlot.CHEST))
            + ", legs " + item(p.getItemBySlot(EquipmentSlot.LEGS)) + ", feet " + item(p.getItemBySlot(EquipmentSlot.FEET)));
        OUT.println("[player] on ground " + p.onGround() + ", sneaking " + p.isShiftKeyDown() + ", sprinting " + p.isSprinting() + ", fall flying " + p.isFallFlying());
    }

    private static String item(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /** What a pass submitted: geometry by render type, text, then models, model parts and items. */
    private static void printPass(String name, SubmitNodeCollector pass) {
        if (pass == null) {
            OUT.println("[draw] " + name + ": none");
            return;
        }
        OUT.println("[draw] " + name + ": " + pass.drawn().size() + " render type(s), " + pass.texts().size() + " text(s), " + pass.collection().nodes().size() + " model(s)");
        // A picture made in memory (a DynamicTexture, as the TV's frames) tells how often it was sent again.
        pass.drawn().forEach((type, buffer) -> OUT.println("[draw]   " + named(type) + ": " + buffer.vertices().size() + " vertices"
            + (type.texture() != null && client.getTextureManager().getTexture(type.texture()) instanceof net.minecraft.client.renderer.texture.DynamicTexture d
                ? ", picture uploaded " + d.uploads() + " times" : "")));
        pass.texts().forEach(t -> OUT.printf(Locale.ROOT, "[draw]   text '%s' at %.2f %.2f %.2f #%x%n", t.text(), t.pose().m30(), t.pose().m31(), t.pose().m32(), t.color()));
        pass.collection().nodes().forEach(n -> OUT.println("[draw]   " + node(n)));
    }

    /** A model, model part or item submitted: its render type (an item: its sprite and its quads' type), where it is, its scale and turn
     *  (degrees about x, y, z) when not plain, its tint and outline when it has one, then what else it showed. */
    private static String node(net.minecraft.client.renderer.SubmitNodeCollection.Node n) {
        StringBuilder out = new StringBuilder(n.kind());
        if (n.type() != null) out.append(' ').append(named(n.type()));
        if (n.quads() != null && !n.quads().isEmpty()) {
            var material = n.quads().all().getFirst().materialInfo();
            out.append(' ').append(material.sprite().contents()).append(" as ").append(named(material.itemRenderType()));
        }
        org.joml.Vector3f at = n.pose().getTranslation(new org.joml.Vector3f());
        org.joml.Vector3f scale = n.pose().getScale(new org.joml.Vector3f());
        org.joml.Vector3f turn = n.pose().getUnnormalizedRotation(new org.joml.Quaternionf()).getEulerAnglesYXZ(new org.joml.Vector3f()).mul((float) (180 / Math.PI));
        out.append(String.format(Locale.ROOT, " at %.2f %.2f %.2f", at.x + 0f, at.y + 0f, at.z + 0f)); // + 0f: 0.00, never -0.00
        if (Math.abs(scale.x - 1) > 1e-3) out.append(String.format(Locale.ROOT, " scale %.2f", scale.x));
        if (turn.length() > 0.5f) out.append(String.format(Locale.ROOT, " turned %d %d %d", Math.round(turn.x), Math.round(turn.y), Math.round(turn.z)));
        if (n.color() != -1) out.append(String.format(" #%08x", n.color()));
        if (n.outline() != 0) out.append(String.format(" outline #%06x", n.outline() & 0xFFFFFF));
        return n.detail() == null ? out.toString() : out + ", " + n.detail();
    }

    /** A render type by name, with the texture it draws. */
    private static String named(net.minecraft.client.renderer.rendertype.RenderType type) {
        return type == null ? "none" : type.texture() == null ? type.toString() : type + " " + type.texture();
    }

    /** A packet (and a value in it that has no text of its own) as its fields, record-style: {@code ServerboundMovePlayerPacket.Pos[x=0.5, ...]}. */
    static String describe(Object value) {
        return describe(value, 2);
    }

    private static String describe(Object value, int depth) {
        if (value == null || depth == 0 || value.getClass().isRecord()) return String.valueOf(value);
        try {
            if (!(value instanceof Packet) && value.getClass().getMethod("toString").getDeclaringClass() != Object.class) return value.toString();
            List<String> fields = new ArrayList<>();
            for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
                int at = 0;
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    fields.add(at++, field.getName() + "=" + describe(field.get(value), depth - 1));
                }
            }
            return value.getClass().getName().substring(value.getClass().getPackageName().length() + 1).replace('$', '.') + fields;
        } catch (ReflectiveOperationException e) {
            return String.valueOf(value);
        }
    }

    // --- the server's part (see stubs/README.md) ---
    /** Does what the server would for a host line and says what was done. */
    private static String serverLine(String name, String[] a) {
        var player = client.player;
        // The words of :give, :equip and :fill that are not the item's data.
        String[] p = java.util.Arrays.stream(a).filter(w -> !itemData(w)).toArray(String[]::new);
        try {
            switch (name) {
                case "spawn" -> {
                    // A dropped item's data is not among the words that name and place it.
                    String[] s = a[0].equals("item") ? p : a;
                    int at = s.length > 6 ? s.length - 6 : s.length - 3;
                    net.minecraft.world.entity.Entity entity = spawn(s[0], at > 1 ? s[1] : null, number(s, at), number(s, at + 1), number(s, at + 2), a);
                    if (s.length > 6) receive(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(entity.getId(), new Vec3(number(s, at + 3), number(s, at + 4), number(s, at + 5))));
                    return "spawned " + a[0] + " " + entity.getName().getString() + " (id " + entity.getId() + ") at " + entity.position();
                }
                case "move" -> {
                    // The server sends the change of place, on the ground when a block is right under the new one.
                    net.minecraft.world.entity.Entity entity = entity(a[0]);
                    Vec3 by = new Vec3(number(a, 1), number(a, 2), number(a, 3)).subtract(entity.position());
                    boolean ground = !client.level.noCollision(entity, entity.getBoundingBox().move(by).move(0, -1.0E-3, 0));
                    receive(new net.minecraft.network.protocol.game.ClientboundMoveEntityPacket.Pos(entity.getId(), new net.minecraft.network.protocol.game.VecDelta(by.x, by.y, by.z), ground));
                }
                case "remove" -> {
                    net.minecraft.world.entity.Entity entity = entity(a[0]);
                    receive(new net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket(entity.getId()));
                    if (entity instanceof net.minecraft.client.player.RemotePlayer) receive(new net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket(List.of(entity.getUUID())));
                }
                case "block" -> receive(new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(BlockPos.containing(number(a, 0), number(a, 1), number(a, 2)),
                    registered(net.minecraft.core.registries.BuiltInRegistries.BLOCK, a[3]).defaultBlockState()));
                case "give" -> {
                    var stack = stack(p[0], p.length > 1 ? Integer.parseInt(p[1]) : 1, a);
                    if (p.length > 2) player.getInventory().setItem(Integer.parseInt(p[2]), stack);
                    else if (!player.getInventory().add(stack)) return "no room for " + p[0];
                    else if (!stack.isEmpty()) return "no room for all of " + p[0];
                }
                case "equip" -> ((net.minecraft.world.entity.LivingEntity) (p.length > 2 ? entity(p[2]) : player)).setItemSlot(
                    net.minecraft.world.entity.EquipmentSlot.valueOf(p[0].toUpperCase(Locale.ROOT)), stack(p[1], 1, a));
                case "fill" -> {
                    BlockPos at = BlockPos.containing(number(a, 0), number(a, 1), number(a, 2));
                    if (held(at) == null) throw new IllegalArgumentException("no chest, furnace or dispenser at " + at.toShortString());
                    if (!held(at).addStack(stack(p[3], p.length > 4 ? Integer.parseInt(p[4]) : 1, a)).isEmpty()) return "no room for all of " + p[3];
                    show(at);
                }
                case "effect" -> player.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect(a[0]), Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) - 1 : 0));
                case "hurt" -> hurt((float) number(a, 0), a.length > 2 ? entity(a[2]) : null);
                case "health" -> health((float) number(a, 0));
                case "fire" -> player.setSharedFlagOnFire(a.length == 0 || !a[0].equals("off"));
                case "time" -> receive(packet("set_time", a));
                case "gamemode" -> {
                    var mode = net.minecraft.world.level.GameType.valueOf(a[0].toUpperCase(Locale.ROOT));
                    receive(new net.minecraft.network.protocol.game.ClientboundGameEventPacket(net.minecraft.network.protocol.game.ClientboundGameEventPacket.Type.CHANGE_GAME_MODE, mode.ordinal()));
                    // Your tab entry takes it too.
                    receive(new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket(java.util.EnumSet.of(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE),
                        List.of(new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Entry(player.getUUID(), player.getGameProfile(), true, 0, mode, null))));
                }
                case "tp" -> receive(new net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket(new Vec3(number(a, 0), number(a, 1), number(a, 2)),
                    a.length > 4 ? (float) number(a, 3) : player.getYRot(), a.length > 4 ? (float) number(a, 4) : player.getXRot()));
                case "velocity" -> receive(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player.getId(), new Vec3(number(a, 0), number(a, 1), number(a, 2))));
                case "receive" -> receive(packet(a[0], java.util.Arrays.copyOfRange(a, 1, a.length)));
                case "sleep" -> {
                    try {
                        Thread.sleep(Long.parseLong(a[0]));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    frame();
                }
                default -> throw new IllegalArgumentException("unknown line :" + name);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(":" + name + " is missing a part (see stubs/README.md)");
        }
        return name + " " + String.join(" ", a) + ": done";
    }

    /** A server packet the mod reacts to, from its name and arguments (see stubs/README.md). */
    private static Packet<?> packet(String name, String[] a) {
        return switch (name) {
            case "entity_event" -> new net.minecraft.network.protocol.game.ClientboundEntityEventPacket(entity(a[0]), Byte.parseByte(a[1]));
            case "explosion" -> new net.minecraft.network.protocol.game.ClientboundExplodePacket(new Vec3(number(a, 0), number(a, 1), number(a, 2)),
                a.length > 3 ? (float) number(a, 3) : 4f, a.length > 6 ? java.util.Optional.of(new Vec3(number(a, 4), number(a, 5), number(a, 6))) : java.util.Optional.empty());
            case "block_entity_data" -> new net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket(BlockPos.containing(number(a, 0), number(a, 1), number(a, 2)),
                registered(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE, a[3]), new net.minecraft.nbt.CompoundTag());
            case "block_destruction" -> new net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket(entity(a[0]).getId(),
                BlockPos.containing(number(a, 1), number(a, 2), number(a, 3)), Integer.parseInt(a[4]));
            case "player_info_add" -> {
                var profile = new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[0]).getBytes(StandardCharsets.UTF_8)), a[0]);
                yield new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket(java.util.EnumSet.of(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                    net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE), List.of(new net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Entry(
                    profile.id(), profile, true, 0, net.minecraft.world.level.GameType.SURVIVAL, null)));
            }
            case "player_info_remove" -> {
                var info = client.getConnection().getPlayerInfo(a[0]);
                if (info == null) throw new IllegalArgumentException("no player " + a[0] + " on the tab list");
                yield new net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket(List.of(info.getProfile().id()));
            }
            case "system_chat" -> new net.minecraft.network.protocol.game.ClientboundSystemChatPacket(net.minecraft.network.chat.Component.literal(String.join(" ", a)), false);
            case "set_time" -> new net.minecraft.network.protocol.game.ClientboundSetTimePacket(client.level.getGameTime(), Long.parseLong(a[0]), true);
            case "set_simulation_distance" -> new net.minecraft.network.protocol.game.ClientboundSetSimulationDistancePacket(Integer.parseInt(a[0]));
            case "level_chunk_with_light" -> new net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket(Integer.parseInt(a[0]), Integer.parseInt(a[1]), skyLight(a));
            case "light_update" -> new net.minecraft.network.protocol.game.ClientboundLightUpdatePacket(Integer.parseInt(a[0]), Integer.parseInt(a[1]), skyLight(a));
            case "disconnect" -> new net.minecraft.network.protocol.common.ClientboundDisconnectPacket(net.minecraft.network.chat.Component.literal(String.join(" ", a)));
            case "open_sign_editor" -> new net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket(BlockPos.containing(number(a, 0), number(a, 1), number(a, 2)), true);
            // using HAND|none: the living entity's flags (raising a shield); biting true|false: a fishing hook's fish
            case "entity_data" -> new net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket(entity(a[0]).getId(), List.of(a[1].equals("biting")
                ? new net.minecraft.network.syncher.SynchedEntityData.DataValue<>(net.minecraft.world.entity.projectile.FishingHook.DATA_BITING, Boolean.parseBoolean(a[2]))
                : new net.minecraft.network.syncher.SynchedEntityData.DataValue<>(net.minecraft.world.entity.LivingEntity.DATA_LIVING_ENTITY_FLAGS,
                    (byte) switch (a[2]) { case "main_hand" -> 1; case "off_hand" -> 3; default -> 0; })));
            case "set_objective" -> new net.minecraft.network.protocol.game.ClientboundSetObjectivePacket(a[0],
                net.minecraft.network.chat.Component.literal(String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length))));
            case "set_display_objective" -> new net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket(
                net.minecraft.world.scores.DisplaySlot.valueOf(a[0].toUpperCase(Locale.ROOT)), a.length > 1 ? a[1] : "");
            case "set_score" -> new net.minecraft.network.protocol.game.ClientboundSetScorePacket(a[0], a[1], Integer.parseInt(a[2]), a.length > 3
                ? java.util.Optional.of(net.minecraft.network.chat.Component.literal(String.join(" ", java.util.Arrays.copyOfRange(a, 3, a.length)))) : java.util.Optional.empty());
            default -> throw new IllegalArgumentException("no packet " + name + " (entity_event, explosion, block_entity_data, block_destruction, "
                + "player_info_add, player_info_remove, system_chat, set_time, set_simulation_distance, level_chunk_with_light, light_update, "
                + "disconnect, open_sign_editor, entity_data, set_objective, set_display_objective, set_score)");
        };
    }

    /** The sky light of chunk column X Z as the server sends it: every section, from the one below the level to the one above, as the level's light has it. */
    private static net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData skyLight(String[] a) {
        var sky = client.level.getLightingProvider().get(net.minecraft.world.level.LightLayer.SKY);
        List<byte[]> light = new ArrayList<>();
        for (int y = client.level.getMinSectionY() - 1; y <= client.level.getMaxSectionY() + 1; y++) {
            light.add(sky.getLightSection(net.minecraft.core.SectionPos.from(Integer.parseInt(a[0]), y, Integer.parseInt(a[1]))).asByteArray());
        }
        java.util.BitSet sent = new java.util.BitSet();
        sent.set(0, light.size());
        return new net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData(sent, new java.util.BitSet(), new java.util.BitSet(), new java.util.BitSet(), light, List.of());
    }

    /** A new entity of that type where the server says: a player joins the tab list first; a dropped item is a stack of that item with the data among the words; any other gets the name as its custom name. */
    private static net.minecraft.world.entity.Entity spawn(String type, String name, double x, double y, double z, String[] words) {
        net.minecraft.world.entity.Entity entity;
        if (type.equals("player")) {
            if (name == null) throw new IllegalArgumentException("a player needs a name: :spawn player NAME X Y Z");
            Packet<?> join = packet("player_info_add", new String[]{name});
            receive(join);
            entity = new net.minecraft.client.player.RemotePlayer(client.level,
                ((net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket) join).entries().get(0).profile());
        } else {
            entity = registered(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE, type).create(client.level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
            if (entity == null) throw new IllegalArgumentException("the stand-in cannot make a " + type);
            if (entity instanceof net.minecraft.world.entity.item.ItemEntity item && name != null)
                item.setStack(stack(name, 1, words));
            else if (entity instanceof net.minecraft.world.entity.projectile.Projectile projectile && name != null) projectile.setOwner(entity(name));
            else if (name != null) entity.setCustomName(net.minecraft.network.chat.Component.literal(name));
        }
        entity.snapTo(x, y, z, 0, 0);
        client.level.addEntity(entity);
        receive(new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(entity.getId(), entity.getType(), x, y, z));
        return entity;
    }

    /** The server's damage: absorption first, then health; a blow that would kill uses up a held totem (it pops). */
    private static void hurt(float amount, net.minecraft.world.entity.Entity by) {
        var player = client.player;
        float absorbed = Math.min(amount, player.getAbsorptionAmount());
        player.setAbsorptionAmount(player.getAbsorptionAmount() - absorbed);
        float health = player.getHealth() - (amount - absorbed);
        for (var hand : net.minecraft.world.InteractionHand.values()) {
            if (health > 0 || !player.getItemInHand(hand).is(net.minecraft.world.item.Items.TOTEM_OF_UNDYING)) continue;
            player.getItemInHand(hand).shrink(1);
            health = 1;
            receive(new net.minecraft.network.protocol.game.ClientboundEntityEventPacket(player, (byte) 35));
        }
        receive(new net.minecraft.network.protocol.game.ClientboundDamageEventPacket(player.getId(), by == null ? -1 : by.getId()));
        health(Math.max(0, health));
    }

    // --- the server's containers: what it holds in each chest, furnace and dispenser, a furnace's fire and cooking, and the one open ---
    private static final java.util.Map<BlockPos, net.minecraft.world.SimpleContainer> held = new java.util.HashMap<>();
    private static final java.util.Map<BlockPos, int[]> fires = new java.util.HashMap<>();
    private static BlockPos openAt;
    private static int containerId;

    /** What the server holds in the chest, furnace or dispenser at pos (empty at first, and again where another now stands), or null where none stands. */
    private static net.minecraft.world.SimpleContainer held(BlockPos pos) {
        var state = client.level.getBlockState(pos);
        int size = state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock ? 27 : state.is(Blocks.FURNACE) ? 3
            : state.getBlock() instanceof net.minecraft.world.level.block.DispenserBlock ? 9 : 0;
        if (size > 0 && (held.get(pos) == null || held.get(pos).getContainerSize() != size)) held.put(pos.immutable(), new net.minecraft.world.SimpleContainer(size));
        return size == 0 ? null : held.get(pos);
    }

    /**
     * The server hears a packet the client sent: a chest, furnace or dispenser used opens (its menu and what it holds there, on the next
     * tick); a click in the open one is done on the server as on the client, so it holds what the menu shows after it;
     * swap hands puts the main-hand item in the off hand and the off-hand item in the main hand.
     */
    private static void serve(Packet<?> packet) {
        if (packet instanceof net.minecraft.network.protocol.game.ServerboundPlayerActionPacket action
                && action.getAction() == net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            ItemStack main = client.player.getMainHandItem();
            client.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, client.player.getOffhandItem());
            client.player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, main);
        } else if (packet instanceof net.minecraft.network.protocol.game.ServerboundUseItemOnPacket use && held(use.getHitResult().getBlockPos()) != null) {
            BlockPos at = use.getHitResult().getBlockPos().immutable();
            client.schedule(() -> {
                var container = held(at);
                if (container == null) return;
                openAt = at;
                containerId = containerId % 100 + 1;
                receive(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(containerId, container.getContainerSize() == 3
                    ? net.minecraft.world.inventory.MenuType.FURNACE : container.getContainerSize() == 9 ? net.minecraft.world.inventory.MenuType.GENERIC_3x3
                    : net.minecraft.world.inventory.MenuType.GENERIC_9x3, client.level.getBlockState(at).getBlock().getName()));
                receive(new net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket(containerId,
                    container.getHeldStacks().stream().map(ItemStack::copy).toList(), ItemStack.EMPTY));
            });
        } else if (packet instanceof net.minecraft.network.protocol.game.ServerboundContainerClickPacket click && click.containerId() == containerId && openAt != null) {
            for (int i = 0; i < held.get(openAt).getContainerSize(); i++) held.get(openAt).setItem(i, client.player.containerMenu.getSlot(i).getItem().copy());
        }
    }

    /** The server tells the player what the container at pos holds now, when it is the one open. */
    private static void show(BlockPos pos) {
        for (int i = 0; pos.equals(openAt) && i < held.get(pos).getContainerSize(); i++)
            receive(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(containerId, i, held.get(pos).getItem(i).copy()));
    }

    /**
     * The server's furnaces, each tick: one with ancient debris in it and room for the scrap lights its next fuel item when the
     * last has burnt out (for as long as that fuel burns), and while lit turns a debris into netherite scrap every 200 ticks.
     */
    private static void smelt() {
        held.forEach((pos, furnace) -> {
            if (furnace.getContainerSize() != 3) return;
            int[] fire = fires.computeIfAbsent(pos, p -> new int[2]); // ticks left to burn, ticks cooked
            ItemStack out = furnace.getItem(2), fuel = furnace.getItem(1);
            boolean cooks = furnace.getItem(0).is(net.minecraft.world.item.Items.ANCIENT_DEBRIS)
                && (out.isEmpty() || out.is(net.minecraft.world.item.Items.NETHERITE_SCRAP) && out.getCount() < out.getMaxStackSize());
            if (cooks && fire[0] == 0 && client.level.getFuelRegistry().isFuel(fuel)) {
                fire[0] = client.level.getFuelRegistry().burnDuration(fuel);
                furnace.setItem(1, fuel.copyWithCount(fuel.getCount() - 1));
                show(pos);
            }
            fire[1] = cooks && fire[0] > 0 ? fire[1] + 1 : 0;
            if (fire[0] > 0) fire[0]--;
            if (fire[1] < 200) return;
            fire[1] = 0;
            furnace.setItem(0, furnace.getItem(0).copyWithCount(furnace.getItem(0).getCount() - 1));
            furnace.setItem(2, new ItemStack(net.minecraft.world.item.Items.NETHERITE_SCRAP, out.getCount() + 1));
            show(pos);
        });
    }

    /** Whether a word of :give or :equip is the item's data: ENCHANTMENT=LEVEL, #RRGGBB, or a potion's name. */
    private static boolean itemData(String word) {
        return word.contains("=") || word.startsWith("#") || net.minecraft.world.item.alchemy.PotionContents.named(word) != null;
    }

    /** A stack of the item, with the data among the words: each ENCHANTMENT=LEVEL enchants it (riptide=3), #RRGGBB dyes it (#ff0000), a potion's name fills it (healing). */
    private static ItemStack stack(String id, int count, String[] words) {
        var stack = new ItemStack(registered(BuiltInRegistries.ITEM, id), count);
        for (String word : words) {
            String[] e = word.toLowerCase(Locale.ROOT).split("=", 2);
            if (e.length == 2) stack.enchant(client.level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.Identifier.withDefaultNamespace(e[0]))).orElseThrow(() -> new IllegalArgumentException("unknown enchantment " + e[0])), Integer.parseInt(e[1]));
            else if (word.startsWith("#")) stack.set(net.minecraft.core.component.DataComponents.DYED_COLOR, new net.minecraft.world.item.component.DyedItemColor(Integer.parseInt(word.substring(1), 16)));
            else if (itemData(word)) stack.set(net.minecraft.core.component.DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.named(word));
        }
        return stack;
    }

    /** The server sets the player's health; at 0 the player is killed (the death screen shows). */
    private static void health(float health) {
        var player = client.player;
        receive(new net.minecraft.network.protocol.game.ClientboundSetHealthPacket(health, player.getFoodData().getFoodLevel(), 5f));
        if (health <= 0) receive(new net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket(player.getId(),
            net.minecraft.network.chat.Component.literal(player.getName().getString() + " died")));
    }

    /** The entity of that id, player name, custom name or type (the first one: fishing_bobber) in the level. */
    private static net.minecraft.world.entity.Entity entity(String name) {
        for (net.minecraft.world.entity.Entity e : client.level.entitiesForRendering()) {
            if (String.valueOf(e.getId()).equals(name) || e.getName().getString().equalsIgnoreCase(name)
                || e.getCustomName() != null && e.getCustomName().getString().equalsIgnoreCase(name)
                || String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())).equals("minecraft:" + name)) return e;
        }
        throw new IllegalArgumentException("no entity " + name);
    }

    private static <T> T registered(net.minecraft.core.Registry<T> registry, String id) {
        T value = registry.getValue(net.minecraft.resources.Identifier.withDefaultNamespace(id.toLowerCase(Locale.ROOT)));
        if (value == null) throw new IllegalArgumentException("unknown " + id);
        return value;
    }

    @SuppressWarnings("unchecked")
    private static net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect(String id) {
        try {
            return (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>) net.minecraft.world.effect.MobEffects.class.getField(id.toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown effect " + id);
        }
    }

    private static double number(String[] a, int i) {
        if (i < 0 || i >= a.length) throw new IllegalArgumentException("missing a number: " + String.join(" ", a));
        return Double.parseDouble(a[i]);
    }

    /** A screen made with its no-argument constructor, or one taking the parent screen (the open one). */
    private static Screen newScreen(String name) {
        try {
            Class<? extends Screen> type = Class.forName(name, true, Host.class.getClassLoader()).asSubclass(Screen.class);
            try {
                return type.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                return type.getConstructor(Screen.class).newInstance(client.gui.screen());
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("cannot open screen " + name + ": " + e, e);
        }
    }

    /**
     * A key code (the game's key values, as in dev.dradanor.util.GLFW) from a number or a name as
     * {@link InputConstants} names keys: {@code R}, {@code GLFW_KEY_R}, {@code key.keyboard.r}, {@code F1},
     * {@code LEFT_SHIFT}, {@code left.shift}, {@code KP_ENTER}.
     */
    static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT).replace("glfw_key_", "").replace("key.keyboard.", "").replace('_', '.');
        if (n.matches("\\d{2,}")) return Integer.parseInt(n);
        if (n.startsWith("kp.")) n = "keypad." + n.substring(3);
        InputConstants.Key key = InputConstants.getKey("key.keyboard." + n);
        if (key == InputConstants.UNKNOWN) throw new IllegalArgumentException("unknown key " + name);
        return key.getValue();
    }

    /** Which mixins were applied to which targets, and which were skipped and why. */
    static List<String> mixinReport(ModJson mod) {
        if (!Agent.started()) return List.of("mixins: none applied, the host runs without its agent (-javaagent:target/dradanor-1.0.0-host-agent.jar)");
        List<String> out = new ArrayList<>();
        ClassLoader loader = Host.class.getClassLoader();
        for (String config : mod.mixinConfigs()) {
            JsonObject json = JsonParser.parseString(resource(config)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String list : List.of("mixins", "client", "server")) {
                if (!json.has(list)) continue;
                for (JsonElement e : json.getAsJsonArray(list)) {
                    String mixin = pkg + "." + e.getAsString();
                    if (list.equals("server")) {
                        out.add("mixin " + mixin + " skipped: server side only");
                        continue;
                    }
                    ClassNode node = classNode(mixin);
                    if (node == null) {
                        out.add("mixin " + mixin + " skipped: not in the build");
                        continue;
                    }
                    for (String target : targets(node)) {
                        try {
                            Class.forName(target, false, loader);
                        } catch (ClassNotFoundException ex) {
                            out.add("mixin " + mixin + " -> " + target + " skipped: target not in the stand-in");
                            continue;
                        }
                        String why = Agent.errors.stream().filter(err -> err.startsWith(mixin + " -> " + target + ":") || err.startsWith(mixin + ":")
                            || err.startsWith(target + ":")).findFirst().orElse("not applied");
                        boolean applied = Agent.applied.getOrDefault(target, Set.of()).contains(mixin) && why.equals("not applied");
                        out.add("mixin " + mixin + " -> " + target + (applied ? " applied" : " skipped: " + why));
                    }
                }
            }
        }
        return out;
    }

    private static String resource(String name) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException(name + " is not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static ClassNode classNode(String name) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            return node;
        } catch (IOException e) {
            return null;
        }
    }

    /** The target classes named by a mixin's {@code @Mixin} (value and targets). */
    private static List<String> targets(ClassNode node) {
        List<String> out = new ArrayList<>();
        List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
        for (AnnotationNode a : annotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                Object value = a.values.get(i + 1);
                if (!(value instanceof List<?> list)) continue;
                for (Object v : list) out.add(v instanceof Type t ? t.getClassName() : v.toString().replace('/', '.'));
            }
        }
        return out;
    }
}
