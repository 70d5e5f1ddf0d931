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
    }

    private void renderBlockOutline(net.minecraft.client.Camera camera) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult hit && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) outlined = hit.getBlockPos();
    }

    /** Whether the section holding {@code pos} is built, so what is in it is drawn: while its chunk is loaded. */
    public boolean isSectionCompiled(net.minecraft.core.BlockPos pos) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.level != null && mc.level.hasChunkAt(pos);
    }
}
