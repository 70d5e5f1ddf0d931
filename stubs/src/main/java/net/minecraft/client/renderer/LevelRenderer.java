package net.minecraft.client.renderer;

/**
 * Stand-in for the game's LevelRenderer, written from this project's calls alone (see stubs/README.md):
 * nothing is drawn; it counts the requests to rebuild every chunk.
 */
public class LevelRenderer {
    private int rebuilds;

    /** Asks for every chunk to be built again (after a change to how blocks look). */
    public void allChanged() {
        rebuilds++;
    }

    // --- a frame of the level (GameRenderer.renderWorld; WorldRendererMixin) ---
    /** Frames of the level drawn, and the block last outlined (null: none). */
    public int levelFrames;
    public net.minecraft.core.BlockPos outlined;

    /** Draws the level from the camera; with {@code renderBlockOutline} the block the crosshair is on gets its outline. */
    public void renderLevel(com.mojang.blaze3d.resource.GraphicsResourceAllocator allocator, net.minecraft.client.DeltaTracker delta,
            boolean renderBlockOutline, net.minecraft.client.Camera camera, org.joml.Matrix4f frustum, org.joml.Matrix4f projection,
            org.joml.Matrix4f cullingProjection, com.mojang.blaze3d.buffers.GpuBufferSlice fog, org.joml.Vector4f fogColor, boolean renderSky) {
        levelFrames++;
        outlined = null;
        if (renderBlockOutline) renderBlockOutline(camera);
        if (net.minecraft.client.Minecraft.getInstance().level != null)
            weatherEffectRenderer.renderPrecipitation(net.minecraft.client.Minecraft.getInstance().level, camera, delta.getGameTimeDeltaPartialTick(false));
    }

    private void renderBlockOutline(net.minecraft.client.Camera camera) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult hit && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) outlined = hit.getBlockPos();
    }

    // --- the weather: rain drawn in each level frame, its splashes and sound each tick (WeatherRenderingMixin) ---
    public final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    private int ticks;

    /** One game tick of the level's looks: the rain's splashes and sound around the camera. */
    public void tick(net.minecraft.client.Camera camera) {
        ticks++;
        weatherEffectRenderer.addParticlesAndSound(net.minecraft.client.Minecraft.getInstance().level, camera, ticks);
    }

    /** Whether the section holding {@code pos} is built, so what is in it is drawn: while its chunk is loaded. */
    public boolean isSectionCompiled(net.minecraft.core.BlockPos pos) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.level != null && mc.level.hasChunkAt(pos);
    }

    // --- the entities of a level frame: each one the dispatcher draws (not the camera's own in first person) goes to its renderer ---
    public void submitEntities(net.minecraft.client.renderer.state.level.CameraRenderState camera, com.mojang.blaze3d.vertex.PoseStack poseStack,
            SubmitNodeCollector collector, float partialTick) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        var dispatcher = mc.getEntityRenderDispatcher();
        for (net.minecraft.world.entity.Entity entity : mc.level.entitiesForRendering()) {
            if (!dispatcher.shouldRender(entity) || entity == mc.getCameraEntity() && !mc.gameRenderer.mainCamera().isThirdPerson()) continue;
            var state = dispatcher.extractEntity(entity, partialTick);
            if (state != null) dispatcher.submit(state, camera, entity.getX() - camera.pos.x, entity.getY() - camera.pos.y, entity.getZ() - camera.pos.z, poseStack, collector);
        }
    }
}
