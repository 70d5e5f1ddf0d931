package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Entity, written from this project's calls alone (see stubs/README.md).
 * Holds position, rotation, motion and the level it is in.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** The level adds the entity with this (an entity may change level). */
    public void setLevel(Level level) {
        this.level = level;
    }

    // --- ticks (host) ---
    /** Ticks lived so far. */
    public int tickCount;

    public void tick() {
        // A tick starts from where the last one ended: the old place and rotation for drawing between ticks.
        setOldPos();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** Puts the entity there; its passengers go along, sitting on top of it. */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        for (Entity passenger : passengers) passenger.setPos(x, y + getBbHeight(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public Vec3 getEyePosition() {
        return position.add(0, type.eyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        double r = type.getWidth() / 2.0;
        return new AABB(getX() - r, getY(), getZ() - r, getX() + r, getY() + type.getHeight(), getZ() + r);
    }

    public boolean isAlive() {
        return !removed;
    }

    // Shared flags (on fire, crouching, sprinting, swimming, invisible, glowing, fall flying): one bit each.
    private byte sharedFlags;

    protected boolean getSharedFlag(int flag) {
        return (sharedFlags & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean value) {
        if (value) sharedFlags = (byte) (sharedFlags | 1 << flag);
        else sharedFlags = (byte) (sharedFlags & ~(1 << flag));
    }

    public void discard() {
        removed = true;
        // A removed vehicle puts its passengers off, as in the game.
        for (Entity passenger : java.util.List.copyOf(passengers)) passenger.vehicle = null;
        passengers.clear();
        if (level != null) level.removeEntity(this);
    }

    private static int nextId = 1;
    private int id = nextId++;

    public int getId() {
        return id;
    }

    public double fallDistance;

    public boolean isRemoved() {
        return removed;
    }

    public double getGravity() {
        return 0.0;
    }

    /** Turns the view by mouse movement: 0.15 degrees a count, pitch kept within -90..90. */
    public void turn(double dx, double dy) {
        xRot = Math.max(-90f, Math.min(90f, xRot + (float) dy * 0.15f));
        yRot += (float) dx * 0.15f;
    }

    public boolean horizontalCollision;
    private boolean onGround;
    private boolean shiftKeyDown;
    private Entity vehicle;

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    /** Only players can be spectators. */
    public boolean isSpectator() {
        return false;
    }

    public net.minecraft.core.BlockPos blockPosition() {
        return net.minecraft.core.BlockPos.containing(getX(), getY(), getZ());
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    private boolean inFluid(net.minecraft.world.level.material.Fluid fluid) {
        return level() != null && level().getFluidState(blockPosition()).getType() == fluid;
    }

    public boolean isInWater() {
        return inFluid(net.minecraft.world.level.material.Fluids.WATER);
    }

    public boolean isInLava() {
        return inFluid(net.minecraft.world.level.material.Fluids.LAVA);
    }

    private boolean sprinting;

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    private java.util.UUID uuid = java.util.UUID.randomUUID();

    public java.util.UUID getUUID() {
        return uuid;
    }

    public void setUUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    // Where the entity was at the last tick (xo..) and at the last rendered move (xOld..), and its rotation then.
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;

    /** The entity has not moved since its last tick: old positions become the current one. */
    public void setOldPos() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
    }

    /** Puts the entity at a place and rotation with no move in between (the old ones too). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
        setOldPos();
    }

    /** Puts the entity at a place with no move in between (KillEffectsModule, HitFxModule). */
    public void snapTo(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
        setOldPos();
    }

    /** Where the entity is, part of a tick after its last tick. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0f ? getXRot() : xRotO + (getXRot() - xRotO) * partialTick;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0f ? getYRot() : yRotO + (getYRot() - yRotO) * partialTick;
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(getViewXRot(partialTick));
        double yaw = Math.toRadians(-getViewYRot(partialTick));
        double h = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * h, -Math.sin(pitch), Math.cos(yaw) * h);
    }

    /** The unit vector pointing up out of the top of the head: the view turned 90 degrees up (FlameHandsModule). */
    public Vec3 getOppositeRotationVector(float partialTick) {
        double pitch = Math.toRadians(getViewXRot(partialTick) - 90);
        double yaw = Math.toRadians(-getViewYRot(partialTick));
        double h = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * h, -Math.sin(pitch), Math.cos(yaw) * h);
    }

    public float getEyeHeight() {
        return type.eyeHeight();
    }

    private boolean noGravity;

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isInvisible() {
        return getSharedFlag(5);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(5, invisible);
    }

    /** Why an entity left its level. */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private InterpolationHandler interpolation;

    /** Moves the entity smoothly to where it was told it is (see {@link InterpolationHandler}). */
    public InterpolationHandler getInterpolation() {
        if (interpolation == null) interpolation = new InterpolationHandler(this);
        return interpolation;
    }

    /** The horizontal direction the entity faces, from its yaw (0 is south, 90 west). */
    public net.minecraft.core.Direction getDirection() {
        int quarter = Math.floorMod(Math.round(getYRot() / 90F), 4);
        return new net.minecraft.core.Direction[]{net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST}[quarter];
    }

    // --- the position as the server has it (BacktrackModule) ---
    private final net.minecraft.network.protocol.game.VecDeltaCodec positionCodec = new net.minecraft.network.protocol.game.VecDeltaCodec();

    /** The codec for the server's moves of this entity; with no server here, its base is where the entity is. */
    public net.minecraft.network.protocol.game.VecDeltaCodec getPositionCodec() {
        positionCodec.setBase(position());
        return positionCodec;
    }

    /** The id the server gave the entity. */
    public void setId(int id) {
        this.id = id;
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    private Pose pose = Pose.STANDING;

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /** The custom name, else the entity's kind. */
    public net.minecraft.network.chat.Component getName() {
        return customName != null ? customName : net.minecraft.network.chat.Component.literal(getClass().getSimpleName());
    }

    // --- the scoreboard team this entity is on, by its name (Teams) ---
    /** The team of the level's scoreboard this entity's name is on, or null. */
    public net.minecraft.world.scores.PlayerTeam getTeam() {
        return level() instanceof net.minecraft.client.multiplayer.ClientLevel client
                ? client.getScoreboard().getPlayersTeam(getName().getString()) : null;
    }

    /** Whether the other entity is on this entity's team. */
    public boolean isAlliedTo(Entity other) {
        return getTeam() != null && getTeam() == other.getTeam();
    }

    /** The name as shown: with the team's prefix and suffix around it. */
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.world.scores.PlayerTeam.formatNameForTeam(getTeam(), getName());
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    // Swimming is shared flag 4.
    public boolean isSwimming() {
        return getSharedFlag(4);
    }

    /** The block the entity looks at within {@code range}, or a miss at the end of its look. */
    public net.minecraft.world.phys.HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 to = eye.add(getViewVector(partialTick).scale(range));
        return level().clip(new net.minecraft.world.level.ClipContext(eye, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    /** The item the entity attacks with: nothing for an entity that holds none. */
    public net.minecraft.world.item.ItemStack getWeaponItem() {
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /** The eyes, part of a tick after the last tick. */
    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight(), 0);
    }

    // On fire is shared flag 0.
    public boolean isOnFire() {
        return getSharedFlag(0);
    }

    /** Whether the entity stands in the way of placing a block where it is. */
    public boolean blocksBuilding;

    /** Whether a look or a hit can land on the entity. */
    public boolean isPickable() {
        return false;
    }

    /** How far beyond its box a look still lands on the entity. */
    public float getPickRadius() {
        return 0f;
    }

    /** How far a box can move along {@code movement} (Y, then X, then Z) before it meets the level's blocks or the extra shapes. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level,
                                          java.util.List<net.minecraft.world.phys.shapes.VoxelShape> shapes) {
        java.util.List<AABB> boxes = new java.util.ArrayList<>();
        for (net.minecraft.world.phys.shapes.VoxelShape shape : shapes) boxes.addAll(shape.toAabbs());
        AABB swept = box.expandTowards(movement);
        if (level != null) {
            for (int x = (int) Math.floor(swept.minX); x <= (int) Math.floor(swept.maxX); x++)
                for (int y = (int) Math.floor(swept.minY); y <= (int) Math.floor(swept.maxY); y++)
                    for (int z = (int) Math.floor(swept.minZ); z <= (int) Math.floor(swept.maxZ); z++) {
                        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                        for (AABB b : level.getBlockState(pos).getCollisionShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.of(entity)).toAabbs()) boxes.add(b.move(x, y, z));
                    }
        }
        double dy = collideAxis(boxes, box, 1, movement.y);
        box = box.move(0, dy, 0);
        double dx = collideAxis(boxes, box, 0, movement.x);
        box = box.move(dx, 0, 0);
        double dz = collideAxis(boxes, box, 2, movement.z);
        return new Vec3(dx, dy, dz);
    }

    private static double collideAxis(java.util.List<AABB> boxes, AABB box, int axis, double d) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (AABB b : boxes) {
            double[] blo = {b.minX, b.minY, b.minZ}, bhi = {b.maxX, b.maxY, b.maxZ};
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) if (a != axis && (bhi[a] <= lo[a] + 1e-7 || blo[a] >= hi[a] - 1e-7)) overlaps = false;
            if (!overlaps) continue;
            if (d > 0 && blo[axis] >= hi[axis] - 1e-7) d = Math.min(d, Math.max(0, blo[axis] - hi[axis]));
            else if (d < 0 && bhi[axis] <= lo[axis] + 1e-7) d = Math.max(d, Math.min(0, bhi[axis] - lo[axis]));
        }
        return d;
    }

    // --- ServerLarpModule, SahurJumpscareModule ---
    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    // --- a middle click on the entity (ServerLarpModule) ---
    /** The stack picking this entity gives, or null: a plain entity gives none. */
    public net.minecraft.world.item.ItemStack getPickResult() {
        return null;
    }

    // --- burning (ServerLarpModule) ---
    private int remainingFireTicks;

    /** The server says whether the entity burns. */
    public void setSharedFlagOnFire(boolean onFire) {
        setSharedFlag(0, onFire);
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    // --- the body's shape by pose (PlayerFxModule, SwingTrailModule) ---
    /** The eye height in a pose: lower crouching, near the ground lying flat (the player's proportions). */
    public float getEyeHeight(Pose pose) {
        float scale = switch (pose) {
            case CROUCHING -> 1.27f / 1.62f;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4f / 1.62f;
            case SLEEPING -> 0.2f / 1.62f;
            default -> 1f;
        };
        return getEyeHeight() * scale;
    }

    public boolean isInSwimmingPose() {
        return getPose() == Pose.SWIMMING;
    }

    public boolean isInSneakingPose() {
        return getPose() == Pose.CROUCHING;
    }

    // --- the chunk column the entity stands in (ChunkScanner and the ESP modules) ---
    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(getBlockX() >> 4, getBlockZ() >> 4);
    }

    // --- the block row and the eyes under water (the themes) ---
    public int getBlockY() {
        return blockPosition().getY();
    }

    /** Whether the eyes are in water. */
    public boolean isUnderWater() {
        return level() != null && level().getFluidState(net.minecraft.core.BlockPos.containing(getX(), getEyeY(), getZ())).getType()
            == net.minecraft.world.level.material.Fluids.WATER;
    }

    /** The size in a pose: the type's size, lower crouching, one width tall lying flat (the player's proportions). */
    public EntityDimensions getDimensions(Pose pose) {
        float width = type.getWidth(), height = type.getHeight();
        float tall = switch (pose) {
            case CROUCHING -> height * 1.5f / 1.8f;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> width;
            case SLEEPING, DYING -> 0.2f;
            default -> height;
        };
        return new EntityDimensions(pose == Pose.SLEEPING || pose == Pose.DYING ? 0.2f : width, tall, getEyeHeight(pose));
    }

    // --- the head's turn: only living entities have one (PetsModule) ---
    public void setYHeadRot(float yHeadRot) {
    }

    // --- sounds an entity makes and the way it moves (utility modules) ---
    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    /** Plays the sound where this entity is, in its sound group. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (level() instanceof net.minecraft.client.multiplayer.ClientLevel client) {
            client.playLocalSound(getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch, false);
        }
    }

    /** The horizontal direction the entity moves in: the way it faces. */
    public net.minecraft.core.Direction getMotionDirection() {
        return getDirection();
    }

    /** Whether the last move was stopped by a block above or below. */
    public boolean verticalCollision;

    /** Moves through blocks without colliding. */
    public boolean noPhysics;

    // --- invulnerability (MaceKill) ---
    private boolean invulnerable;

    public boolean isInvulnerable() {
        return invulnerable;
    }

    /** Whether {@code other} collides with this entity as with a block: not for a plain entity. */
    public boolean isCollidable(Entity other) {
        return false;
    }

    /** The unit vector the entity looks along. */
    public Vec3 getRotationVector() {
        return getViewVector(1.0f);
    }

    // --- name tag, sound, glow, no-clip and copying a place (PetsModule, PopChamsModule) ---
    private net.minecraft.network.chat.Component customName;
    private boolean customNameVisible;
    private boolean silent;
    /** Moves through blocks. */
    public boolean noClip;

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void setCustomName(net.minecraft.network.chat.Component customName) {
        this.customName = customName;
    }

    public net.minecraft.network.chat.Component getCustomName() {
        return customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    // Glowing is shared flag 6.
    public void setGlowing(boolean glowing) {
        setSharedFlag(6, glowing);
    }

    public boolean isCurrentlyGlowing() {
        return getSharedFlag(6);
    }

    /** Takes the other entity's place and rotation, with no move in between. */
    public void copyPositionAndRotation(Entity other) {
        snapTo(other.getX(), other.getY(), other.getZ(), other.getYRot(), other.getXRot());
    }

    // --- wet: in water or under open rain (TridentItem) ---
    public boolean isTouchingWaterOrRain() {
        return isInWater() || level().isRainingAt(blockPosition());
    }

    // --- SusChunkFinderModule, GuardHudModule ---
    public double distanceToSqr(double x, double y, double z) {
        return position().distanceToSqr(new Vec3(x, y, z));
    }

    // --- riding (EntityControlModule, VehicleControl) ---
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();

    /** Gets on {@code vehicle} as its last passenger (off any other first), sitting on top of it; true when seated. */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || vehicle == null) return false;
        if (this.vehicle != null) this.vehicle.passengers.remove(this);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.setPos(vehicle.position());
        return true;
    }

    /** A player uses this entity (the server's part, played here): a plain entity does nothing. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Gets off the vehicle it rides, if any. */
    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** The passenger who steers: the first one, or null when none rides. */
    public Entity getControllingPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    // --- moving (LivingEntity.travel, vehicles; EntityMixin, EntityControlEntityMixin) ---
    // The speed factor a cobweb or the like set this tick (zero: none).
    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    /** Moves by {@code movement} as far as blocks allow; a collision stops that axis, a floor below sets onGround. */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        Vec3 allowed = collide(movement);
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        horizontalCollision = allowed.x != movement.x || allowed.z != movement.z;
        verticalCollision = allowed.y != movement.y;
        setOnGround(verticalCollision && movement.y < 0);
        if (onGround()) fallDistance = 0;
        else if (allowed.y < 0) fallDistance -= allowed.y;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(allowed.x != movement.x ? 0 : motion.x, verticalCollision ? 0 : motion.y, allowed.z != movement.z ? 0 : motion.z);
        // Blocks the entity is in: a cobweb holds it.
        net.minecraft.core.BlockPos at = blockPosition();
        net.minecraft.world.level.block.state.BlockState inside = level() == null ? null : level().getBlockState(at);
        if (inside != null && inside.is(net.minecraft.world.level.block.Blocks.COBWEB)) makeStuckInBlock(inside, new Vec3(0.25, 0.05, 0.25));
        float factor = getBlockSpeedFactor();
        setDeltaMovement(getDeltaMovement().multiply(factor, 1.0, factor));
    }

    /** The part of {@code movement} the level's blocks and the collidable entities in the way allow; a block in the
     * way on the ground no higher than the step height is stepped up onto. */
    protected Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        java.util.List<net.minecraft.world.phys.shapes.VoxelShape> shapes = level() == null ? java.util.List.of()
                : level().getEntityCollisions(this, box.expandTowards(movement));
        Vec3 allowed = collideBoundingBox(this, movement, box, level(), shapes);
        boolean blocked = allowed.x != movement.x || allowed.z != movement.z;
        if (maxUpStep() > 0 && blocked && (onGround() || movement.y < 0 && allowed.y != movement.y)) {
            Vec3 up = collideBoundingBox(this, new Vec3(movement.x, maxUpStep(), movement.z), box, level(), shapes);
            Vec3 stepped = up.add(collideBoundingBox(this, new Vec3(0, movement.y - up.y, 0), box.move(up), level(), shapes));
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) return stepped;
        }
        return allowed;
    }

    /** How high a move steps up onto a block in the way: not at all for a plain entity. */
    public float maxUpStep() {
        return 0f;
    }

    /** Adds the input, turned by where the entity faces, at {@code speed} to its motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 v = (length > 1 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    /** Two entities that overlap push each other apart. */
    public void push(Entity other) {
        if (other.isPassenger() && other.getVehicle() == this || isPassenger() && getVehicle() == other) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double d = Math.sqrt(max);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (!isPassenger()) setDeltaMovement(getDeltaMovement().add(-dx, 0, -dz));
        if (!other.isPassenger()) other.setDeltaMovement(other.getDeltaMovement().add(dx, 0, dz));
    }

    /** Whether flowing water and lava push the entity. */
    public boolean isPushedByFluids() {
        return true;
    }

    /** Water pushes those it pushes along its flow: toward the neighbours where it stands lower. */
    protected void updateFluidPush() {
        if (!isInWater() || !isPushedByFluids()) return;
        net.minecraft.core.BlockPos pos = blockPosition();
        net.minecraft.world.level.material.FluidState here = level().getFluidState(pos);
        double fx = 0, fz = 0;
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] s : sides) {
            net.minecraft.world.level.material.FluidState next = level().getFluidState(pos.offset(s[0], 0, s[1]));
            if (next.getType() == here.getType() && next.getAmount() < here.getAmount()) {
                fx += s[0] * (here.getAmount() - next.getAmount());
                fz += s[1] * (here.getAmount() - next.getAmount());
            }
        }
        Vec3 flow = new Vec3(fx, 0, fz);
        if (flow.lengthSqr() > 0) setDeltaMovement(getDeltaMovement().add(flow.normalize().scale(0.014)));
    }

    /** A block like a cobweb slows the next move to {@code multiplier} and stops a fall. */
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 multiplier) {
        resetFallDistance();
        stuckSpeedMultiplier = multiplier;
    }

    /** How much of its speed the block under the entity leaves it: soul sand and honey slow it. */
    protected float getBlockSpeedFactor() {
        if (level() == null) return 1f;
        net.minecraft.world.level.block.state.BlockState below = level().getBlockState(blockPosition().below());
        return below.is(net.minecraft.world.level.block.Blocks.SOUL_SAND) || below.is(net.minecraft.world.level.block.Blocks.HONEY_BLOCK) ? 0.4f : 1f;
    }

    /** The colour of the entity's glowing outline: its team's colour, white without one. */
    public int getTeamColor() {
        net.minecraft.world.scores.PlayerTeam team = getTeam();
        return team != null && team.getColor().getColor() != null ? team.getColor().getColor() : 0xFFFFFF;
    }

    /** A value of the entity's data the server sent (its set-entity-data packet); the kinds of entity that keep one take it. */
    public void onSyncedDataUpdated(net.minecraft.network.syncher.SynchedEntityData.DataValue<?> data) {
    }
}
