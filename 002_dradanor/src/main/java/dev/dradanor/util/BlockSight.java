package dev.dradanor.util;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Whether the player can see a block with their own eyes: a ray from the eyes to the block's centre
 * or one of its corners meets no other block first. The ESP modules use it to hide boxes of blocks
 * already in plain sight.
 */
public final class BlockSight {
    private BlockSight() {
    }

    public static boolean visible(BlockPos pos) {
        return visible(pos, new AABB(pos));
    }

    /** Whether any of the box's centre and (slightly inset) corners can be seen; {@code pos} is the block it stands for. */
    public static boolean visible(BlockPos pos, AABB box) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return false;
        Vec3 eye = mc.player.getEyePosition();
        AABB in = box.deflate(0.05);
        Vec3[] points = {box.getCenter(),
            new Vec3(in.minX, in.minY, in.minZ), new Vec3(in.maxX, in.minY, in.minZ),
            new Vec3(in.minX, in.maxY, in.minZ), new Vec3(in.maxX, in.maxY, in.minZ),
            new Vec3(in.minX, in.minY, in.maxZ), new Vec3(in.maxX, in.minY, in.maxZ),
            new Vec3(in.minX, in.maxY, in.maxZ), new Vec3(in.maxX, in.maxY, in.maxZ)};
        for (Vec3 point : points) {
            BlockHitResult hit = mc.level.clip(new ClipContext(eye, point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            // Reaching the point unblocked, or hitting the block itself (or another block of the box), is seeing it.
            if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos)
                || box.contains(Vec3.atCenterOf(hit.getBlockPos()))) return true;
        }
        return false;
    }
}
