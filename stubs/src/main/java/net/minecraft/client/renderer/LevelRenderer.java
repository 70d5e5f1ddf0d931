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
        if (net.minecraft.client.Minecraft.getInstance().level == null) return;
        dayTime = net.minecraft.client.Minecraft.getInstance().level.getDayTime();
        skyColor = skyProbe.getValue(net.minecraft.world.attribute.EnvironmentAttributes.SKY_COLOR, delta.getGameTimeDeltaPartialTick(false));
        renderBlocksNear(net.minecraft.client.Minecraft.getInstance().level, net.minecraft.core.BlockPos.containing(camera.position()));
    }

    // --- what the frame drew the level at: the day time, the sky's colour where the camera is (EnvironmentAttributeProbe) ---
    public long dayTime;
    public int skyColor;
    private final net.minecraft.world.attribute.EnvironmentAttributeProbe skyProbe = new net.minecraft.world.attribute.EnvironmentAttributeProbe();

    // --- the blocks around the camera, each drawn with the model the block model set gives (ThemeBlockModelMixin): their quads by sprite ---
    public final net.minecraft.client.renderer.block.BlockStateModelSet blockModels = new net.minecraft.client.renderer.block.BlockStateModelSet();
    public final java.util.Map<net.minecraft.resources.Identifier, Integer> blockSprites = new java.util.LinkedHashMap<>();
    private static final net.minecraft.core.Direction[] SIDES = {null, net.minecraft.core.Direction.DOWN, net.minecraft.core.Direction.UP,
            net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST};

    private void renderBlocksNear(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos at) {
        blockSprites.clear();
        java.util.List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts = new java.util.ArrayList<>();
        for (int x = -2; x <= 2; x++) for (int y = -3; y <= 1; y++) for (int z = -2; z <= 2; z++) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(at.offset(x, y, z));
            if (state.isAir()) continue;
            parts.clear();
            blockModels.get(state).collectParts(net.minecraft.util.RandomSource.create(42), parts);
            for (var part : parts) for (var side : SIDES) for (var quad : part.getQuads(side)) blockSprites.merge(quad.materialInfo().sprite().contents(), 1, Integer::sum);
        }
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
