package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Camera, written from this project's calls alone (see stubs/README.md).
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yaw;
    private float pitch;

    public Vec3 position() {
        return position;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    // --- following the focused entity (CameraMixin): rotation, position, third person, clipping ---
    private final org.joml.Vector3f horizontalPlane = new org.joml.Vector3f(0, 0, -1);
    private final org.joml.Vector3f verticalPlane = new org.joml.Vector3f(0, 1, 0);
    private final org.joml.Vector3f diagonalPlane = new org.joml.Vector3f(-1, 0, 0);
    private final org.joml.Quaternionf rotation = new org.joml.Quaternionf();
    private boolean detached;

    protected void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), 0);
        horizontalPlane.set(0, 0, -1).rotate(rotation);
        verticalPlane.set(0, 1, 0).rotate(rotation);
        diagonalPlane.set(-1, 0, 0).rotate(rotation);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public org.joml.Quaternionf getRotation() {
        return rotation;
    }

    public boolean isThirdPerson() {
        return detached;
    }

    /** Moves the camera to the entity's eyes, or 4 blocks behind them (less where a block is in the way) in third person. */
    public void update(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, boolean thirdPerson,
                       boolean inverseView, float partialTick) {
        detached = thirdPerson;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
        if (thirdPerson) {
            if (inverseView) setRotation(yaw + 180, -pitch);
            float distance = clipToSpace(4f);
            setPosition(position.add(horizontalPlane.x() * -distance, horizontalPlane.y() * -distance, horizontalPlane.z() * -distance));
        }
    }

    /** How far back the camera can go (up to the distance) before a solid block. */
    protected float clipToSpace(float distance) {
        var level = Minecraft.getInstance().level;
        if (level == null) return distance;
        for (float d = 0; d < distance; d += 0.1f) {
            Vec3 at = position.add(horizontalPlane.x() * -d, horizontalPlane.y() * -d, horizontalPlane.z() * -d);
            if (level.getBlockState(net.minecraft.core.BlockPos.containing(at)).isSolidRender()) return Math.max(0, d - 0.1f);
        }
        return distance;
    }
}
