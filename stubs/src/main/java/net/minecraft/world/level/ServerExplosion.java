package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's ServerExplosion, written from this project's calls alone: how much of an
 * entity a blast sees.
 */
public final class ServerExplosion {
    private ServerExplosion() {
    }

    /**
     * The share of rays from the blast to points of the entity's box (its corners and centre) that
     * pass no block that collides.
     */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        var box = entity.getBoundingBox();
        Vec3[] points = {
            new Vec3((box.minX + box.maxX) / 2, (box.minY + box.maxY) / 2, (box.minZ + box.maxZ) / 2),
            new Vec3(box.minX, box.minY, box.minZ), new Vec3(box.maxX, box.minY, box.minZ),
            new Vec3(box.minX, box.minY, box.maxZ), new Vec3(box.maxX, box.minY, box.maxZ),
            new Vec3(box.minX, box.maxY, box.minZ), new Vec3(box.maxX, box.maxY, box.minZ),
            new Vec3(box.minX, box.maxY, box.maxZ), new Vec3(box.maxX, box.maxY, box.maxZ)};
        int seen = 0;
        for (Vec3 point : points) {
            if (clear(entity.level(), center, point)) seen++;
        }
        return seen / (float) points.length;
    }

    private static boolean clear(Level level, Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length * 4));
        BlockPos start = BlockPos.containing(from);
        for (int i = 1; i < steps; i++) {
            Vec3 at = from.lerp(to, i / (double) steps);
            BlockPos pos = BlockPos.containing(at);
            if (!pos.equals(start) && level.getBlockState(pos).getBlock().hasCollision()) return false;
        }
        return true;
    }
}
