package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import static org.lwjgl.sdl.SDLScancode.*;

/**
 * Stand-in for the game's Options, written from this project's calls alone (see stubs/README.md).
 * Default keys are the newer game's key values (SDL scancodes, as in dev.dradanor.util.GLFW) and mouse
 * buttons (1 left, 2 middle, 3 right).
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYBOARD, SDL_SCANCODE_W);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYBOARD, SDL_SCANCODE_A);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYBOARD, SDL_SCANCODE_S);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYBOARD, SDL_SCANCODE_D);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYBOARD, SDL_SCANCODE_SPACE);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYBOARD, SDL_SCANCODE_LSHIFT);

    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYBOARD, SDL_SCANCODE_LCTRL);

    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3);

    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.Type.KEYBOARD, SDL_SCANCODE_Q);

    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYBOARD, SDL_SCANCODE_F);

    // --- the middle mouse button (FriendsModule, MiddleClickExtraModule) ---
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2);

    // --- the game's own keys: chat, inventory, the tab list (Minecraft.handleKeybinds) ---
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYBOARD, SDL_SCANCODE_T);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, SDL_SCANCODE_E);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", InputConstants.Type.KEYBOARD, SDL_SCANCODE_TAB);

    // --- render distance (ServerLarpModule and the ESP modules) ---
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** The render distance in chunks; no server caps it here. */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    // --- the attack button (ClickPulseModule) ---
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1);

    // --- the field of view in degrees (EchoHandModule) ---
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    // --- frame limit, chunk updates, volumes and saving (utility modules) ---

    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<PrioritizeChunkUpdates> prioritizeChunkUpdates = new OptionInstance<>(PrioritizeChunkUpdates.NONE);
    private final java.util.Map<net.minecraft.sounds.SoundSource, OptionInstance<Double>> soundVolumes = new java.util.EnumMap<>(net.minecraft.sounds.SoundSource.class);

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<PrioritizeChunkUpdates> prioritizeChunkUpdates() {
        return prioritizeChunkUpdates;
    }

    /** The volume slider of one sound group, 0 to 1 (all start at 1). */
    public OptionInstance<Double> getSoundSourceOptionInstance(net.minecraft.sounds.SoundSource source) {
        return soundVolumes.computeIfAbsent(source, s -> new OptionInstance<>(1.0));
    }

    /** A group's volume as heard: its slider times the master slider. */
    public float getFinalSoundSourceVolume(net.minecraft.sounds.SoundSource source) {
        double volume = getSoundSourceOptionInstance(source).get();
        if (source != net.minecraft.sounds.SoundSource.MASTER) volume *= getSoundSourceOptionInstance(net.minecraft.sounds.SoundSource.MASTER).get();
        return (float) volume;
    }

    /** Saves the options to options.txt in the game folder. */
    public void write() {
        java.nio.file.Path file = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, "renderDistance:" + renderDistance.get() + "\nmaxFps:" + framerateLimit.get()
                    + "\nprioritizeChunkUpdates:" + prioritizeChunkUpdates.get().ordinal() + "\n");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // --- the HUD hidden with F1 (Hud.isHidden reads it) ---
    public boolean hideGui;

    // --- simulation distance in chunks (PlayerBypassModule) ---
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> simulationDistance() {
        return simulationDistance;
    }
}
