package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

/**
 * Stand-in for the game's client singleton (Minecraft). Written from this project's calls alone;
 * it holds the client state the mod reads and is driven by the host (stubs/.../host).
 */
public class Minecraft implements java.util.concurrent.Executor {
    private static Minecraft instance;

    public static Minecraft getInstance() {
        return instance;
    }

    // The client is built once, on the thread that runs it (the host's). The instance is set before the
    // fields below are made, so that any class they load already sees it.
    {
        instance = this;
    }

    // --- client state (host) ---
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /** The open screen, or null; kept by {@link Gui#setScreen} (001 code reads it here). */
    public net.minecraft.client.gui.screens.Screen screen;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window(1L);
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Part of a tick passed since the last tick; the host sets it for each frame. */
    public float partialTick;
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer() {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    };

    /** The player's connection, or null while no player is in a level. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    // --- a frame of the client (host frames; MinecraftClientMixin) and the target it draws into ---
    /** Renders a frame: the game renderer draws the level (when asked) and the hand. */
    public void runTick(boolean renderLevel) {
        net.minecraft.util.profiling.ProfilerFiller profiler = net.minecraft.util.profiling.Profiler.get();
        profiler.push("gameRenderer");
        gameRenderer.render(deltaTracker, renderLevel);
        profiler.pop();
        framerateLimit = framerateLimitTracker.update();
    }

    // --- the frame rate limit each frame keeps to (InactivityFpsLimiterMixin) ---
    private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker(this);
    /** The limit the last frame kept to. */
    public int framerateLimit;

    private com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget;

    /** The frame buffer the client draws into, at the window's size. */
    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() {
        if (mainRenderTarget == null) mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(getWindow().getWidth(), getWindow().getHeight());
        return mainRenderTarget;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now on the client thread; from another thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** Always waits for the next tick. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks waiting for this tick (the host calls it at the start of each tick). */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** What the crosshair is on, or null. */
    public HitResult hitResult;

    // --- keys acted on each tick: chat, inventory, tab list, drop, pick block, held attack and use, letting go of use (host ticks) ---
    private boolean useWasDown;

    /** The chat and inventory keys open their screens, the tab list shows while its key is held, the drop key drops the held item,
     * the pick key picks what the crosshair is on, letting go of use stops using; held, use is used again once its delay has
     * run out and attack goes on mining the block under the crosshair. */
    public void handleKeybinds() {
        if (player == null || gameMode == null) return;
        while (options.keyChat.consumeClick()) setScreen(new net.minecraft.client.gui.screens.ChatScreen("", false));
        while (options.keyInventory.consumeClick()) setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(player));
        gui.hud.showPlayerList = options.keyPlayerList.isDown();
        if (rightClickDelay > 0) rightClickDelay--;
        while (options.keyDrop.consumeClick()) player.drop(false);
        while (options.keyPickItem.consumeClick()) pickBlock();
        // A click of attack or use swings at / uses what the crosshair is on (not while an item is in use).
        while (!player.isUsingItem() && options.keyAttack.consumeClick()) startAttack();
        while (!player.isUsingItem() && options.keyUse.consumeClick()) startUseItem();
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) startUseItem();
        continueAttack(options.keyAttack.isDown() && !player.isUsingItem());
        boolean useDown = options.keyUse.isDown();
        if (useWasDown && !useDown && player.isUsingItem()) gameMode.releaseUsingItem(player);
        useWasDown = useDown;
    }

    /** Picks the block or entity the crosshair is on. */
    private void pickBlock() {
        if (hitResult instanceof net.minecraft.world.phys.BlockHitResult block && hitResult.getType() == HitResult.Type.BLOCK) {
            gameMode.handlePickItemFromBlock(block.getBlockPos(), false);
        } else if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entity) {
            gameMode.handlePickItemFromEntity(entity.getEntity(), false);
        }
    }

    // Ticks before the use key may use an item again; the attack and use clicks done so far.
    private int rightClickDelay;
    private int attackClicks;
    private int useClicks;

    /** Left click: swings at what the crosshair is on; false when it is on nothing. */
    private boolean startAttack() {
        if (player == null || hitResult == null) return false;
        attackClicks++;
        if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entity && gameMode != null) gameMode.attack(player, entity.getEntity());
        // A block under the crosshair starts being mined.
        if (hitResult instanceof net.minecraft.world.phys.BlockHitResult block && block.getType() == HitResult.Type.BLOCK && gameMode != null
                && !level.getBlockState(block.getBlockPos()).isAir()) gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection());
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        return hitResult.getType() != HitResult.Type.MISS;
    }

    // Whether attack was held on the last tick.
    private boolean attackWasDown;

    /** Held attack goes on mining the block under the crosshair; let go, or held on anything else, the mining stops. */
    private void continueAttack(boolean down) {
        if (down && hitResult instanceof net.minecraft.world.phys.BlockHitResult block && block.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(block.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection())) player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        } else if (down || attackWasDown) gameMode.stopDestroyBlock();
        attackWasDown = down;
    }

    /** Right click: starts the use delay, then for each hand uses what the crosshair is on (an entity, a block face),
     * else the held item, until something takes the click. */
    private void startUseItem() {
        if (player == null) return;
        rightClickDelay = 4;
        useClicks++;
        if (gameMode == null) return;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            net.minecraft.world.InteractionResult result = hitResult instanceof net.minecraft.world.phys.EntityHitResult entity
                ? gameMode.interact(player, entity.getEntity(), hand)
                : hitResult instanceof net.minecraft.world.phys.BlockHitResult block && block.getType() == HitResult.Type.BLOCK
                ? gameMode.useItemOn(player, hand, block) : net.minecraft.world.InteractionResult.PASS;
            if (result.consumesAction()) {
                player.swing(hand);
                return;
            }
            if (gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    public int attackClicks() {
        return attackClicks;
    }

    public int useClicks() {
        return useClicks;
    }

    private final net.minecraft.client.gui.components.toasts.ToastManager toastManager =
        new net.minecraft.client.gui.components.toasts.ToastManager();

    public net.minecraft.client.gui.components.toasts.ToastManager getToastManager() {
        return toastManager;
    }

    private net.minecraft.client.multiplayer.ServerData currentServer;

    public net.minecraft.client.multiplayer.ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(net.minecraft.client.multiplayer.ServerData server) {
        this.currentServer = server;
    }

    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();

    public net.minecraft.client.sounds.SoundManager getSoundManager() {
        return soundManager;
    }

    /** The folder the game keeps its files in (screenshots, config). */
    public java.io.File gameDirectory = new java.io.File(".");

    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
        return entityModels;
    }

    // The signed-in account (the same name as the player's profile): named by system property host.playerName, else "Player";
    // its id is an offline player's, made from the name as the server makes it (Host's player_info_add).
    private static final String NAME = System.getProperty("host.playerName", "Player");
    private User user = new User(NAME, java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(java.nio.charset.StandardCharsets.UTF_8)));

    public User getUser() {
        return user;
    }

    // --- the player's actions on the server's level: set when the player joins (host) ---
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;

    // --- text input asked of the window (TextInput) ---
    private final TextInputManager textInputManager = new TextInputManager();

    public TextInputManager textInputManager() {
        return textInputManager;
    }

    // --- the level's chunk renderer (Mc.reloadChunks) ---
    public final net.minecraft.client.renderer.LevelRenderer levelExtractor = new net.minecraft.client.renderer.LevelRenderer();

    // --- the game renderer (LaptopWorld, WorldGui) ---
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();

    // --- textures by id (LaptopWorld, BrowserMirror) ---
    private final net.minecraft.client.renderer.texture.TextureManager textureManager =
            new net.minecraft.client.renderer.texture.TextureManager();

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() {
        return textureManager;
    }

    // --- the integrated server: none, the stand-in client only joins servers ---
    public net.minecraft.client.server.IntegratedServer getSingleplayerServer() {
        return null;
    }

    /** Whether the level is played on a server inside this client (singleplayer): never here. */
    public boolean isLocalServer() {
        return getSingleplayerServer() != null;
    }

    // Whether the level is a singleplayer one (the host's client plays on a server of its own: not).
    private boolean integratedServerRunning;

    public boolean isIntegratedServerRunning() {
        return integratedServerRunning;
    }

    /** Whether the game stands still: a pausing screen is open in a singleplayer level. */
    public boolean isPaused() {
        return isIntegratedServerRunning() && screen != null && screen.isPauseScreen();
    }

    // --- the signed-in account's profile and skins; online services are not reached here ---
    public com.mojang.authlib.GameProfile getGameProfile() {
        return new com.mojang.authlib.GameProfile(user.getProfileId(), user.getName());
    }

    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();

    public net.minecraft.client.resources.SkinManager getSkinManager() {
        return skinManager;
    }

    private final net.minecraft.server.Services services = new net.minecraft.server.Services(new net.minecraft.server.players.ProfileResolver());

    public net.minecraft.server.Services services() {
        return services;
    }

    // --- quitting: the host stops once asked ---
    private volatile boolean stopping;

    public void scheduleStop() {
        stopping = true;
    }

    // --- the debug screen (F3) ---
    private final net.minecraft.client.gui.components.DebugScreenOverlay debugOverlay = new net.minecraft.client.gui.components.DebugScreenOverlay();

    public net.minecraft.client.gui.components.DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    // --- post effects (PinkSkyModule, MotionBlurModule) ---
    private final net.minecraft.client.renderer.ShaderManager shaderManager = new net.minecraft.client.renderer.ShaderManager();

    public net.minecraft.client.renderer.ShaderManager getShaderLoader() {
        return shaderManager;
    }

    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();

    // --- the entity the camera follows and chunk culling (AirPlaceModule, FreeCamModule) ---
    private net.minecraft.world.entity.Entity cameraEntity;
    /** Whether chunks out of sight are skipped when the level is drawn. */
    public boolean chunkCullingEnabled = true;

    /** The entity the view is from: the player unless another was set. */
    public net.minecraft.world.entity.Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    // --- the texture atlases (ThemeBlocks) ---
    private final net.minecraft.client.resources.model.AtlasManager atlasManager = new net.minecraft.client.resources.model.AtlasManager();

    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() {
        return atlasManager;
    }

    /** The entity under the crosshair, or null. */
    public net.minecraft.world.entity.Entity targetedEntity;

    // --- the loading overlay, shown while the resources load (at start); it reads its logo (SplashLogoTextureMixin) ---
    public final net.minecraft.client.gui.screens.LoadingOverlay.LogoTexture logoTexture =
            new net.minecraft.client.gui.screens.LoadingOverlay.LogoTexture();

    /** Loads the resources behind the loading overlay: its logo is read through the resource manager (none: a missing texture). */
    public void reloadResources() {
        try {
            logoTexture.doRecvPacket(getResourceManager());
        } catch (java.io.IOException missing) {
            logoTexture.image = null;
        }
    }

    // --- the resource packs (CustomGlintModule): the files on the class path ---
    private final net.minecraft.server.packs.resources.ResourceProvider resourceFiles = net.minecraft.server.packs.resources.ResourceProvider.classPath();

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceFiles::open;
    }

    // --- opening a screen through the client (001's setScreen, the host's :screen) ---
    public void setScreen(net.minecraft.client.gui.screens.Screen screen) {
        gui.setScreen(screen);
    }

    // --- the entity renderers and the item models (HandModelModule) ---
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver = new net.minecraft.client.renderer.item.ItemModelResolver();

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    // --- outlines, frame rate and chat keys (GlowEspMixin, MinecraftClientMixin) ---
    /** Whether the entity is drawn with an outline: glowing ones are. */
    public boolean hasOutline(net.minecraft.world.entity.Entity entity) {
        return entity.isCurrentlyGlowing();
    }

    /** Frames drawn in the last second. */
    public int fps;

    public int getCurrentFps() {
        return fps;
    }

    public net.minecraft.client.multiplayer.ProfileKeyPairManager getProfileKeys() {
        return profileKeys;
    }

    // The launched account's chat signing keys: the key service can't be reached here, so it says so and gives none.
    private final net.minecraft.client.multiplayer.ProfileKeyPairManager profileKeys = () -> {
        org.slf4j.LoggerFactory.getLogger(Minecraft.class).warn("No profile keys for {}: the key service can't be reached here", user.getName());
        return java.util.concurrent.CompletableFuture.completedFuture(java.util.Optional.empty());
    };
}
