package dev.dradanor.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Explosion damage a living entity would take: how much of its box the blast sees, the blast's
 * falloff with distance, then its armor.
 */
public final class DamageCalculator {
    /** An end crystal's blast power. */
    private static final float CRYSTAL_POWER = 6.0f;

    private DamageCalculator() {
    }

    /** Damage of a crystal standing on {@code base} (the crystal sits on the block above). */
    public static float crystalDamage(LivingEntity target, BlockPos base, boolean ignoreTerrain, boolean ignoreArmor) {
        return crystalDamage(target, Vec3.atBottomCenterOf(base.above()), ignoreTerrain, ignoreArmor);
    }

    /** Damage of a crystal at {@code crystal} to the target where it stands. */
    public static float crystalDamage(LivingEntity target, Vec3 crystal, boolean ignoreTerrain, boolean ignoreArmor) {
        return explosionDamage(target, target.getBoundingBox(), crystal, CRYSTAL_POWER, ignoreTerrain, ignoreArmor);
    }

    public static float explosionDamage(LivingEntity target, AABB box, Vec3 center, float power,
                                        boolean ignoreTerrain, boolean ignoreArmor) {
        return explosionDamage(target, box, center, power, ignoreTerrain, ignoreArmor, null, null);
    }

    /**
     * Damage of a blast of {@code power} at {@code center} to {@code target} if its box were
     * {@code box}. {@code solid} counts as a block even if it is not there yet (a block about to be
     * placed), {@code ignored} as air (the block that explodes).
     */
    public static float explosionDamage(LivingEntity target, AABB box, Vec3 center, float power,
                                        boolean ignoreTerrain, boolean ignoreArmor, BlockPos solid, BlockPos ignored) {
        if (target == null || box == null) return 0f;
        double reach = power * 2.0;
        double cx = (box.minX + box.maxX) / 2, cz = (box.minZ + box.maxZ) / 2;
        double dist = Math.sqrt(center.distanceToSqr(new Vec3(cx, box.minY, cz))) / reach;
        if (dist > 1.0) return 0f;
        double seen = ignoreTerrain ? 1.0 : exposure(target.level(), center, box, solid, ignored);
        double impact = (1.0 - dist) * seen;
        float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
        if (ignoreArmor) return damage;
        return CombatRules.getDamageLeft(target, damage, null, target.getArmorValue(),
                (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    /** The share of points spread over the box that see the center without a block between. */
    private static double exposure(Level level, Vec3 center, AABB box, BlockPos solid, BlockPos ignored) {
        if (level == null) return 1.0;
        int seen = 0, total = 0;
        for (double fx = 0; fx <= 1; fx += 0.5)
            for (double fy = 0; fy <= 1; fy += 0.5)
                for (double fz = 0; fz <= 1; fz += 0.5) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * fx, box.minY + (box.maxY - box.minY) * fy,
                            box.minZ + (box.maxZ - box.minZ) * fz);
                    total++;
                    if (clear(level, point, center, solid, ignored)) seen++;
                }
        return total == 0 ? 0 : (double) seen / total;
    }

    /** Steps along the line in tenth-block steps, looking for a block with a collision shape. */
    private static boolean clear(Level level, Vec3 from, Vec3 to, BlockPos solid, BlockPos ignored) {
        Vec3 delta = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 10));
        BlockPos last = null;
        for (int i = 0; i < steps; i++) {
            Vec3 p = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (pos.equals(last)) continue;
            last = pos;
            if (pos.equals(ignored)) continue;
            if (pos.equals(solid)) return false;
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return false;
        }
        return true;
    }
}
