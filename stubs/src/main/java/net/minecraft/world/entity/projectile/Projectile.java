package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Projectile, written from this project's calls alone: an entity that is
 * shot, with the one who shot it.
 */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Sends it along (x, y, z) at the speed; the stand-in shoots without spread. */
    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().scale(speed);
        setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
    }

    /** Shoots along where the shooter looks (pitch and yaw in degrees), adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float speed, float inaccuracy) {
        float x = -(float) Math.sin(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        float y = -(float) Math.sin(Math.toRadians(xRot + roll));
        float z = (float) Math.cos(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, speed, inaccuracy);
        Vec3 motion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(motion.x, shooter.onGround() ? 0 : motion.y, motion.z));
    }
}
