package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's LivingEntity, written from this project's calls alone (see stubs/README.md).
 */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public double getGravity() {
        return 0.08;
    }

    private boolean fallFlying;

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    /** Standing in a ladder, vine or other climbable block. */
    public boolean onClimbable() {
        return level() != null && level().getBlockState(blockPosition()).is(net.minecraft.tags.BlockTags.CLIMBABLE);
    }

    /** Starts a jump: upward speed of a plain jump, sideways speed kept. */
    public void jumpFromGround() {
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, 0.42, motion.z);
        setOnGround(false);
    }

    /** The sideways (xxa) and forward (zza) movement asked for this tick. */
    public float xxa;
    public float zza;
}
