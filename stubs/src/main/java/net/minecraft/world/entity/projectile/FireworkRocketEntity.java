package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's FireworkRocketEntity, written from this project's calls alone: a rocket
 * flying from a point, or attached to the one it boosts.
 */
public class FireworkRocketEntity extends Projectile {
    private final ItemStack stack;
    private LivingEntity attachedToEntity;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.FIREWORK_ROCKET, level);
        this.stack = stack.copy();
        setPos(x, y, z);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, LivingEntity attachedTo) {
        this(level, attachedTo.getX(), attachedTo.getY(), attachedTo.getZ(), stack);
        setOwner(attachedTo);
        this.attachedToEntity = attachedTo;
    }

    public ItemStack getItem() {
        return stack;
    }

    // --- flight: the rocket lives its lifetime, then is gone; a hit ends it at once (FireworkRocketEntityMixin) ---
    private int life;
    private int lifeTime = 10 + 6 * 2;

    @Override
    public void tick() {
        super.tick();
        setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
        life++;
        if (life > lifeTime) discard();
    }

    protected void onEntityHit(net.minecraft.world.phys.EntityHitResult hit) {
        discard();
    }

    protected void onBlockHit(net.minecraft.world.phys.BlockHitResult hit) {
        discard();
    }
}
