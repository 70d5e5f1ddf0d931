package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Arrow, written from this project's calls alone: a plain or tipped arrow,
 * and the weapon that shot it (null when none did).
 */
public class Arrow extends AbstractArrow {
    private final ItemStack firedFromWeapon;

    public Arrow(Level level, double x, double y, double z, ItemStack pickupItem, ItemStack firedFromWeapon) {
        super(EntityType.ARROW, level, pickupItem);
        this.firedFromWeapon = firedFromWeapon;
        setPos(x, y, z);
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }
}
