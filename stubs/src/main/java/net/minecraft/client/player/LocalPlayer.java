package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

/**
 * Stand-in for the game's LocalPlayer, written from this project's calls alone (see stubs/README.md).
 * The client's own player: in a level, with the connection it sends through.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.connection = connection;
    }

    // The rotation last sent to the server (the one it knows the player by).
    public float yRotLast;
    public float xRotLast;

    /** The rotation packet to send, or null when the rotation is the one last sent. */
    protected ServerboundMovePlayerPacket rotationUpdate(boolean onGround) {
        if (getYRot() == yRotLast && getXRot() == xRotLast) return null;
        yRotLast = getYRot();
        xRotLast = getXRot();
        return new ServerboundMovePlayerPacket.Rot(yRotLast, xRotLast, onGround, false);
    }

    /** Closes the open container: the player's menu is its inventory again and the screen closes. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(null);
    }

    // --- respawning after death (AutoRespawnModule) ---
    /** Asks the server to respawn the player; the server's reply (played here) arrives on the next tick. */
    public void respawn() {
        connection.send(new net.minecraft.network.protocol.game.ServerboundClientCommandPacket(
                net.minecraft.network.protocol.game.ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        net.minecraft.client.Minecraft.getInstance().schedule(() -> connection.getConnection().channelRead0(null, new net.minecraft.network.protocol.game.ClientboundRespawnPacket()));
    }

    // --- a tick of the local player: input, movement, then the position sent (host ticks; ClientPlayerEntityMixin) ---
    @Override
    public boolean isControlledByLocalInstance() {
        return true;
    }

    /** A tick: the living entity's (which moves it), then what changed is sent to the server. */
    @Override
    public void tick() {
        super.tick();
        sendPosition();
    }

    /** Reads the input (the sneak and sprint keys as the input hooks left it), steps out of a block it stands in, then moves as a
     * living entity does; riding, the vehicle carries it instead (a boat takes the movement keys). */
    @Override
    public void aiStep() {
        input.tick();
        applyInput();
        // Pressing the sneak key crouches and gets off a vehicle, letting go stands.
        if (input.keyPresses.shift() != sneakKeyDown) {
            sneakKeyDown = input.keyPresses.shift();
            setShiftKeyDown(sneakKeyDown);
            setPose(sneakKeyDown ? net.minecraft.world.entity.Pose.CROUCHING : net.minecraft.world.entity.Pose.STANDING);
            if (sneakKeyDown) stopRiding();
        }
        // The sprint key held while moving forward sprints; using an item stops it (below).
        if (input.keyPresses.sprint() && input.hasForwardMovement() && !isMovingSlowly()) setSprinting(true);
        // Flying, jump rises and sneak sinks at three times the flying speed.
        if (getAbilities().flying)
            setDeltaMovement(getDeltaMovement().add(0, ((input.keyPresses.jump() ? 1 : 0) - (input.keyPresses.shift() ? 1 : 0)) * getAbilities().getFlyingSpeed() * 3, 0));
        if (getVehicle() instanceof net.minecraft.world.entity.vehicle.AbstractBoat boat)
            boat.setInput(input.keyPresses.left(), input.keyPresses.right(), input.keyPresses.forward(), input.keyPresses.backward());
        if (!noPhysics && !isPassenger()) {
            double half = getBbWidth() * 0.35;
            moveTowardsClosestSpace(getX() - half, getZ() + half);
            moveTowardsClosestSpace(getX() - half, getZ() - half);
            moveTowardsClosestSpace(getX() + half, getZ() - half);
            moveTowardsClosestSpace(getX() + half, getZ() + half);
        }
        if (isSprinting() && isSlowDueToUsingItem()) setSprinting(false);
        tickRidingJump();
        if (!isPassenger()) super.aiStep();
    }

    // Whether the input's sneak key was down last tick.
    private boolean sneakKeyDown;

    /** The input becomes the movement asked for: slower while sneaking or using an item. */
    protected void applyInput() {
        net.minecraft.world.phys.Vec2 move = input.getMoveVector();
        float scale = isMovingSlowly() ? 0.3f : 1f;
        xxa = move.x * scale;
        zza = move.y * scale;
        jumping = input.keyPresses.jump();
    }

    /** Moving slowly: sneaking or using an item. */
    public boolean isMovingSlowly() {
        return isShiftKeyDown() || isUsingItem();
    }

    /** Using an item keeps the player from sprinting. */
    public boolean isSlowDueToUsingItem() {
        return isUsingItem();
    }

    /** Standing in a solid block at (x, z): nudged toward the nearest side with room. */
    private void moveTowardsClosestSpace(double x, double z) {
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, getY(), z);
        if (!suffocatesAt(pos)) return;
        double dx = x - pos.getX(), dz = z - pos.getZ();
        double best = Double.MAX_VALUE;
        int[] step = null;
        int[][] sides = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] side : sides) {
            double along = side[0] != 0 ? (side[0] < 0 ? dx : 1 - dx) : (side[1] < 0 ? dz : 1 - dz);
            if (along < best && !suffocatesAt(pos.offset(side[0], 0, side[1]))) {
                best = along;
                step = side;
            }
        }
        if (step == null) return;
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        setDeltaMovement(step[0] != 0 ? 0.1 * step[0] : motion.x, motion.y, step[1] != 0 ? 0.1 * step[1] : motion.z);
    }

    private boolean suffocatesAt(net.minecraft.core.BlockPos pos) {
        return level().getBlockState(pos).isCollisionShapeFullBlock(level(), pos)
                && level().getBlockState(pos.above()).isCollisionShapeFullBlock(level(), pos.above());
    }

    // Where the position was last sent, and the ticks since (every 20 it is sent anyway).
    private double xLast, yLast, zLast;
    private int positionReminder;
    private boolean lastOnGround, lastHorizontalCollision;

    /** Sends what changed since the last packet: position, rotation, both, or only the ground state. */
    private void sendPosition() {
        double dx = getX() - xLast, dy = getY() - yLast, dz = getZ() - zLast;
        positionReminder++;
        boolean moved = dx * dx + dy * dy + dz * dz > 4.0E-8 || positionReminder >= 20;
        boolean turned = getYRot() != yRotLast || getXRot() != xRotLast;
        if (moved && turned) connection.send(new ServerboundMovePlayerPacket.PosRot(getX(), getY(), getZ(), getYRot(), getXRot(), onGround(), horizontalCollision));
        else if (moved) connection.send(new ServerboundMovePlayerPacket.Pos(getX(), getY(), getZ(), onGround(), horizontalCollision));
        else if (turned) connection.send(new ServerboundMovePlayerPacket.Rot(getYRot(), getXRot(), onGround(), horizontalCollision));
        else if (lastOnGround != onGround() || lastHorizontalCollision != horizontalCollision) connection.send(new ServerboundMovePlayerPacket.StatusOnly(onGround(), horizontalCollision));
        if (moved) {
            xLast = getX();
            yLast = getY();
            zLast = getZ();
            positionReminder = 0;
        }
        if (turned) {
            yRotLast = getYRot();
            xRotLast = getXRot();
        }
        lastOnGround = onGround();
        lastHorizontalCollision = horizontalCollision;
    }

    /** What the crosshair points at for {@code camera}: an entity within reach (not the one it rides) before the block, else the block. */
    public static net.minecraft.world.phys.HitResult pick(net.minecraft.world.entity.Entity camera, double blockRange, double entityRange, float partialTick) {
        double range = Math.max(blockRange, entityRange);
        net.minecraft.world.phys.HitResult block = camera.pick(range, partialTick, false);
        net.minecraft.world.phys.Vec3 eye = camera.getEyePosition(partialTick);
        net.minecraft.world.phys.Vec3 look = camera.getViewVector(partialTick);
        double reach = block.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? entityRange
                : Math.min(entityRange, block.getLocation().distanceTo(eye));
        net.minecraft.world.phys.Vec3 end = eye.add(look.scale(reach));
        net.minecraft.world.phys.HitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity e : camera.level().getEntities(camera, camera.getBoundingBox().expandTowards(look.scale(reach)).inflate(1))) {
            if (!e.isPickable() || e == camera.getVehicle()) continue;
            java.util.Optional<net.minecraft.world.phys.Vec3> at = e.getBoundingBox().inflate(e.getPickRadius()).clip(eye, end);
            if (at.isPresent() && at.get().distanceTo(eye) < bestDistance) {
                bestDistance = at.get().distanceTo(eye);
                best = new net.minecraft.world.phys.EntityHitResult(e, at.get());
            }
        }
        if (best != null) return best;
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS && block.getLocation().distanceTo(eye) > blockRange) {
            net.minecraft.world.phys.Vec3 miss = eye.add(look.scale(blockRange));
            return net.minecraft.world.phys.BlockHitResult.miss(miss, net.minecraft.core.Direction.getApproximateNearest(look.x, look.y, look.z), net.minecraft.core.BlockPos.containing(miss));
        }
        return block;
    }

    /** Drops one of the held item (or the stack): the server is told and the stack leaves the hand. */
    public boolean drop(boolean all) {
        net.minecraft.world.item.ItemStack dropped = getInventory().removeFromSelected(all);
        connection.send(new net.minecraft.network.protocol.game.ServerboundPlayerActionPacket(all
                ? net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS
                : net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.DROP_ITEM,
                net.minecraft.core.BlockPos.ZERO, net.minecraft.core.Direction.DOWN));
        return !dropped.isEmpty();
    }

    // How long jump has been held while riding; the charge of the mount's jump.
    private int jumpRidingTicks;
    private float jumpRidingScale;

    /** How charged the mount's jump is, 0 to 1. */
    public float getJumpRidingScale() {
        return jumpRidingScale;
    }

    /** Riding, holding jump charges the mount's jump; letting go makes the mount jump. */
    private void tickRidingJump() {
        if (!isPassenger()) {
            jumpRidingTicks = 0;
            jumpRidingScale = 0;
            return;
        }
        if (input.keyPresses.jump()) {
            jumpRidingTicks++;
            jumpRidingScale = jumpRidingTicks < 10 ? jumpRidingTicks * 0.1f : 0.8f + 2f / (jumpRidingTicks - 9) * 0.1f;
        } else if (jumpRidingTicks > 0) {
            if (getJumpRidingScale() > 0) connection.send(new net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket(this,
                    net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket.Action.START_RIDING_JUMP));
            jumpRidingTicks = 0;
            jumpRidingScale = 0;
        }
    }
}
