package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's AbstractArrow, written from this project's calls alone: an arrow with its
 * base damage, whether it is critical, and the stack it gives back when picked up.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean critArrow;
    private final ItemStack pickupItem;

    protected AbstractArrow(EntityType<?> type, Level level, ItemStack pickupItem) {
        super(type, level);
        this.pickupItem = pickupItem.copy();
    }

    public void setBaseDamage(double damage) {
        baseDamage = damage;
    }

    public void setCritArrow(boolean crit) {
        critArrow = crit;
    }

    public boolean isCritArrow() {
        return critArrow;
    }

}
