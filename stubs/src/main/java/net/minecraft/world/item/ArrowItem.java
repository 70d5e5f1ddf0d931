package net.minecraft.world.item;

/**
 * Stand-in for the game's ArrowItem, written from this project's calls alone (see stubs/README.md).
 */
public class ArrowItem extends Item {

    // --- shooting (ServerLarpModule) ---
    /** A new arrow at the shooter's eyes, shot by them. */
    public net.minecraft.world.entity.projectile.AbstractArrow createArrow(net.minecraft.world.level.Level level, ItemStack ammo,
                                                                         net.minecraft.world.entity.LivingEntity shooter, ItemStack weapon) {
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(level,
            shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), ammo.copyWithCount(1), weapon);
        arrow.setOwner(shooter);
        return arrow;
    }
}
