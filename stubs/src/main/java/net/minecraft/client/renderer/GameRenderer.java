package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;

/**
 * Stand-in for the game's GameRenderer, written from this project's calls alone (see stubs/README.md).
 */
public class GameRenderer {
    // Render targets kept across frames, and the fog state; plain stand-ins, nothing is drawn.
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool(3);
    private final FogRenderer fogRenderer = new FogRenderer();

    /** Ends a rendered frame. */
    public void endFrame() {
        resourcePool.endFrame();
    }

    // --- the camera and the main frame buffer (Mc) ---
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(854, 480);

    public net.minecraft.client.Camera mainCamera() {
        return mainCamera;
    }

    public com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    // --- the feature dispatcher GUI renderers are made with (LaptopWorld, WorldGui) ---
    private final net.minecraft.client.renderer.feature.FeatureRenderDispatcher featureRenderDispatcher =
            new net.minecraft.client.renderer.feature.FeatureRenderDispatcher();

    public net.minecraft.client.renderer.feature.FeatureRenderDispatcher featureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    // --- the item shown big on screen, as a totem pops (ServerLarpModule) ---
    private net.minecraft.world.item.ItemStack itemActivation;
    private int itemActivationTicks;

    public void displayItemActivation(net.minecraft.world.item.ItemStack stack) {
        itemActivation = stack;
        itemActivationTicks = 40;
    }

    public net.minecraft.world.item.ItemStack itemActivation() {
        return itemActivationTicks > 0 ? itemActivation : null;
    }

    // --- night vision (LightTexture): full strength, flickering out in its last 10 seconds ---
    public static float getNightVisionStrength(net.minecraft.world.entity.LivingEntity entity, float partialTick) {
        net.minecraft.world.effect.MobEffectInstance effect = entity.getEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION);
        if (effect == null) return 0f;
        int left = effect.getDuration();
        return left < 0 || left > 200 ? 1f : 0.7f + (float) Math.sin((left - partialTick) * Math.PI * 0.2f) * 0.3f;
    }

    // --- a frame: the level, then the hand; the field of view; the hurt tilt (GameRendererMixin) ---
    /** The frames that drew the level, and the hands drawn. */
    public int levelFrames;
    public int handFrames;
    public float lastFov;
    public float hurtTilt;
    public int blurs;

    public void render(net.minecraft.client.DeltaTracker delta, boolean renderLevel) {
        postEffects.clear();
        if (renderLevel && net.minecraft.client.Minecraft.getInstance().level != null) renderWorld(delta);
        if (itemActivation() != null) screenEffectRenderer.renderNameTag(new com.mojang.blaze3d.vertex.PoseStack(),
                delta.getGameTimeDeltaPartialTick(false), handSubmits == null ? new SubmitNodeCollector() : handSubmits);
    }

    // --- the floating item (totem pop) drawn over the frame while it shows, into the frame's hands pass ---
    private final ScreenEffectRenderer screenEffectRenderer = new ScreenEffectRenderer();

    public void renderWorld(net.minecraft.client.DeltaTracker delta) {
        levelFrames++;
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.getCameraEntity() != null) mainCamera.update(mc.level, mc.getCameraEntity(), !mc.options.getCameraType().isFirstPerson(),
                mc.options.getCameraType() == net.minecraft.client.CameraType.THIRD_PERSON_FRONT, partialTick);
        lastFov = getFov(mainCamera, partialTick, true);
        com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();
        tiltViewWhenHurt(pose, partialTick);
        lastProjection = getProjectionMatrix(lastFov);
        // The view turns the world so the camera looks down -Z: yaw 0 faces +Z, a positive pitch looks down.
        org.joml.Matrix4f view = new org.joml.Matrix4f().rotateX((float) Math.toRadians(mainCamera.getPitch()))
                .rotateY((float) Math.toRadians(mainCamera.getYaw() + 180.0f));
        net.minecraft.client.Minecraft.getInstance().levelExtractor.renderLevel(null, delta, true, mainCamera, view,
                lastProjection, new org.joml.Matrix4f(), null, new org.joml.Vector4f(), true);
        renderHand(mainCamera, partialTick, new org.joml.Matrix4f());
        lightTexture.update(partialTick);
    }

    // --- the level's projection: the field of view over the window's width to height (AspectMixin) ---
    public org.joml.Matrix4f lastProjection;

    public org.joml.Matrix4f getProjectionMatrix(float fov) {
        com.mojang.blaze3d.platform.Window window = net.minecraft.client.Minecraft.getInstance().getWindow();
        return new org.joml.Matrix4f().perspective((float) Math.toRadians(fov), (float) window.getWidth() / (float) window.getHeight(), 0.05f, 1024.0f);
    }

    private void renderHand(net.minecraft.client.Camera camera, float partialTick, org.joml.Matrix4f projection) {
        handFrames++;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        handSubmits = new SubmitNodeCollector();
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()) return;
        if (hands == null) hands = new FirstPersonHandsAndItemsRenderer(itemInHandRenderer());
        hands.submitHandsWithItems(partialTick, new com.mojang.blaze3d.vertex.PoseStack(), handSubmits, mc.player, 0xF000F0);
    }

    // --- the first-person hands with their items, drawn after the level each frame (AstralHandsMixin) ---
    private FirstPersonHandsAndItemsRenderer hands;
    private ItemInHandRenderer itemInHandRenderer;

    private ItemInHandRenderer itemInHandRenderer() {
        if (itemInHandRenderer == null) itemInHandRenderer = new ItemInHandRenderer(
                net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getPlayerRenderer(net.minecraft.client.Minecraft.getInstance().player));
        return itemInHandRenderer;
    }

    /** One game tick: the held items are updated (a new one is lowered and raised again); the floating item shows a tick less. */
    public void tick() {
        if (net.minecraft.client.Minecraft.getInstance().player != null) itemInHandRenderer().updateHeldItems();
        if (itemActivationTicks > 0) itemActivationTicks--;
    }
    /** What the last frame's hands pass submitted. */
    public SubmitNodeCollector handSubmits;

    /** The field of view in degrees: the option's when asked, else the plain 70. */
    public float getFov(net.minecraft.client.Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? net.minecraft.client.Minecraft.getInstance().options.fov().get() : 70f;
    }

    /** Tilts the view while the player is hurt. */
    private void tiltViewWhenHurt(com.mojang.blaze3d.vertex.PoseStack pose, float partialTick) {
        var player = net.minecraft.client.Minecraft.getInstance().player;
        hurtTilt = player != null && player.hurtTime > 0 ? player.hurtTime - partialTick : 0;
        if (hurtTilt > 0) pose.mulPose(new org.joml.Quaternionf().rotationZ(hurtTilt / 10 * 14 * (float) (Math.PI / 180)));
    }

    /** Finds what the crosshair points at. */
    public void updateCrosshairTarget(float partialTick) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player != null) mc.hitResult = net.minecraft.client.player.LocalPlayer.pick(mc.player, mc.player.blockInteractionRange(), mc.player.entityInteractionRange(), partialTick);
    }

    /** The post effects' passes applied in this frame, in order. */
    public final java.util.List<String> postEffects = new java.util.ArrayList<>();

    public void processBlurEffect() {
        blurs++;
    }

    // --- the lightmap, updated each level frame (LightTextureMixin) ---
    public final LightTexture lightTexture = new LightTexture();
}
