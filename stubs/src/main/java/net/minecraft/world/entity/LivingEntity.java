package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's LivingEntity, written from this project's calls alone (see stubs/README.md).
 */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    // Ticks until the next jump is allowed; each jump starts it again.
    private int noJumpDelay;

    /** One tick of jumping: counts the delay down and jumps when asked, on ground and allowed. */
    protected boolean tickJump(boolean jumping, boolean onGround) {
        if (noJumpDelay > 0) noJumpDelay--;
        if (!jumping || !onGround || noJumpDelay > 0) return false;
        noJumpDelay = 10;
        return true;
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

    // Where the body and head face (this tick and the last).
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;

    public float getYHeadRot() {
        return yHeadRot;
    }

    private float health = 20.0f;

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    protected boolean jumping;

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /** What the entity holds in its main hand (a player: the selected hotbar slot). */
    public net.minecraft.world.item.ItemStack getMainHandItem() {
        return this instanceof net.minecraft.world.entity.player.Player p ? p.getInventory().getSelectedItem()
            : net.minecraft.world.item.ItemStack.EMPTY;
    }
}
