package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemEntity, written from this project's calls alone.
 */
public class ItemEntity extends Entity {
    public ItemEntity(Level level) {
        super(EntityType.ITEM, level);
    }

    // --- a dropped stack (ServerLarpModule) ---
    private ItemStack stack = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    private java.util.UUID thrower;
    /** Where in its bob the item starts (ItemEntityRenderer). */
    public final float bobOffset = (float) (Math.random() * Math.PI * 2);

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    public void setStack(ItemStack stack) {
        this.stack = stack;
    }

    public void setPickupDelay(int ticks) {
        pickupDelay = ticks;
    }

    /** Whether it can't be picked up yet. */
    public boolean cannotPickup() {
        return pickupDelay > 0;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    public int getItemAge() {
        return age;
    }

    @Override
    public void tick() {
        super.tick();
        age++;
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
    }
}
