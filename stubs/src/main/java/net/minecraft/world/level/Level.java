package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for the game's Level, written from this project's calls alone (see stubs/README.md).
 * Stores block states by position (air where none is set) and the entities in it.
 */
public abstract class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The entities in this level, in the order they were added. */
    protected final List<Entity> entities = new ArrayList<>();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** @param flags the game's update flags; the stand-in has no neighbours to update. True if the block changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        loadChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        return !state.equals(old == null ? Blocks.AIR.defaultBlockState() : old);
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Entities other than {@code except} whose box meets {@code box}. */
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && e.getBoundingBox().intersects(box)) out.add(e);
        }
        return out;
    }

    /** The boxes of the entities in {@code box} that {@code entity} bumps into as into blocks (Entity.collide). */
    public List<net.minecraft.world.phys.shapes.VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> out = new ArrayList<>();
        for (Entity e : getEntities(entity, box)) {
            if (e.isCollidable(entity)) out.add(net.minecraft.world.phys.shapes.Shapes.create(e.getBoundingBox()));
        }
        return out;
    }

    /** The first block collision shape on the segment of the context, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int steps = (int) Math.ceil(Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z) * 16) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(from.x + d.x * t, from.y + d.y * t, from.z + d.z * t);
            if (pos.equals(last)) continue;
            last = pos;
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            // A ray that asks for fluids stops at one (as a full block); one for outlines (the crosshair) also at a block one
            // passes through that is not a fluid (a cobweb, a plant, a torch), as a full block.
            if (context.fluid() == ClipContext.Fluid.ANY && !getFluidState(pos).isEmpty()
                || context.block() == ClipContext.Block.OUTLINE && shape.isEmpty() && !getBlockState(pos).isAir() && getFluidState(pos).isEmpty()) shape = net.minecraft.world.phys.shapes.Shapes.block();
            if (shape.isEmpty()) continue;
            AABB b = shape.bounds();
            BlockHitResult hit = enter(from, d, new AABB(pos.getX() + b.minX, pos.getY() + b.minY, pos.getZ() + b.minZ,
                pos.getX() + b.maxX, pos.getY() + b.maxY, pos.getZ() + b.maxZ), pos);
            if (hit != null) return hit;
        }
        Direction dir = Math.abs(d.x) >= Math.abs(d.z)
            ? (d.x > 0 ? Direction.WEST : Direction.EAST) : (d.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, dir, BlockPos.containing(to.x, to.y, to.z));
    }

    private static BlockHitResult enter(Vec3 from, Vec3 d, AABB box, BlockPos pos) {
        double[] o = {from.x, from.y, from.z};
        double[] v = {d.x, d.y, d.z};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        double tNear = 0, tFar = 1;
        int axis = -1;
        for (int a = 0; a < 3; a++) {
            if (v[a] == 0) {
                if (o[a] < lo[a] || o[a] > hi[a]) return null;
                continue;
            }
            double t1 = (lo[a] - o[a]) / v[a], t2 = (hi[a] - o[a]) / v[a];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > tNear) {
                tNear = near;
                axis = a;
            }
            tFar = Math.min(tFar, far);
            if (tNear > tFar) return null;
        }
        Vec3 at = new Vec3(o[0] + v[0] * tNear, o[1] + v[1] * tNear, o[2] + v[2] * tNear);
        if (axis < 0) return new BlockHitResult(at, Direction.UP, pos, true);
        Direction face = switch (axis) {
            case 0 -> v[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> v[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> v[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(at, face, pos, false);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    /** Whether no block collision shape meets {@code box}. */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) return false;
                }
        return true;
    }

    private final java.util.Set<Long> loadedChunks = new java.util.HashSet<>();

    /** Marks a chunk column loaded; setting a block loads its chunk too. */
    public void loadChunk(int chunkX, int chunkZ) {
        loadedChunks.add(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return loadedChunks.contains(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
    }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Lowest and highest section (16-block) row of the level: blocks -64..319. */
    public int getMinSectionY() {
        return -4;
    }

    public int getMaxSectionY() {
        return 19;
    }

    // The time of day in ticks: 0 sunrise, 6000 noon, 18000 midnight (the host's level may set it).
    private long dayTime = 6000;

    public long getDayTime() {
        return dayTime;
    }

    /** The time of day of the level's default clock (the newer game's name; 001's day-time calls map here). */
    public long getDefaultClockTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** How dark the sky makes it, 0 (day) to 11 (night), from the time of day. */
    public int getAmbientDarkness() {
        double sun = Math.cos(((getDayTime() % 24000) / 24000.0 - 0.25) * Math.PI * 2);
        double light = Math.max(0, Math.min(1, sun * 2 + 0.5));
        return (int) Math.round((1 - light) * 11);
    }

    /** The light at a block, 0 to 15: the sky's light where nothing is above it, else none. */
    public int getLightLevel(BlockPos pos) {
        for (int y = pos.getY() + 1; y < (getMaxSectionY() + 1) * 16; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return 0;
        }
        return 15 - getAmbientDarkness();
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Level events (sounds and particles by number) raised here, oldest first: type, x, y, z, data. */
    public final List<int[]> levelEvents = new java.util.ArrayList<>();

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(new int[]{type, pos.getX(), pos.getY(), pos.getZ(), data});
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    // --- which dimension this level is (WaypointManager and others) ---
    public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));

    /** The host's flat level is the overworld. */
    public net.minecraft.resources.ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    // --- ticks the level has run (Grim), moved on by tickTime each tick ---
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    /** One tick of time: the game time moves on. */
    public void tickTime() {
        gameTime++;
        if (tickDayTime) dayTime++;
    }

    /** The lowest block row of the level. */
    public int getMinY() {
        return getMinSectionY() * 16;
    }

    public static final net.minecraft.resources.ResourceKey<Level> NETHER = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("the_nether"));

    /** Entities other than {@code except} whose box meets {@code box} and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB box, java.util.function.Predicate<? super Entity> filter) {
        List<Entity> out = getEntities(except, box);
        out.removeIf(e -> !filter.test(e));
        return out;
    }

    // --- damage sources, UUID lookup, height map, fireworks (FakePlayerModule, ClientSyncModule, AutoElytraPilot, KillAnimations) ---
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    public Entity getEntity(java.util.UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    /** The y just above the highest block at a column that blocks motion or holds a fluid (the bottom if none). */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = (getMaxSectionY() + 1) * 16 - 1; y >= getMinSectionY() * 16; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (type == net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                && state.is(net.minecraft.tags.BlockTags.LEAVES)) continue;
            if (type == net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE ? !state.isAir()
                : !state.getCollisionShape(this, pos).isEmpty() || !state.getFluidState().isEmpty()) return y + 1;
        }
        return getMinSectionY() * 16;
    }

    /** Firework bursts started here (the client's particles; nothing is drawn): where, how fast, which explosions. */
    public record Fireworks(Vec3 at, Vec3 motion, List<net.minecraft.world.item.component.FireworkExplosion> explosions) {}

    public final List<Fireworks> fireworks = new ArrayList<>();

    public void createFireworks(double x, double y, double z, double dx, double dy, double dz,
                                List<net.minecraft.world.item.component.FireworkExplosion> explosions) {
        fireworks.add(new Fireworks(new Vec3(x, y, z), new Vec3(dx, dy, dz), List.copyOf(explosions)));
    }

    // --- block entities and the level's random (FakeSpawnerModule) ---
    private final Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new HashMap<>();
    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();

    /** The block entity of the block at pos, made when first asked for; null where the block keeps none. */
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) {
        BlockState state = getBlockState(pos);
        net.minecraft.world.level.block.entity.BlockEntity entity = blockEntities.get(pos);
        if (entity != null && entity.getBlockState().getBlock() == state.getBlock()) return entity;
        entity = state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock block
            ? block.newBlockEntity(pos.immutable(), state) : null;
        if (entity == null) blockEntities.remove(pos);
        else blockEntities.put(pos.immutable(), entity);
        return entity;
    }

    public net.minecraft.util.RandomSource getRandom() {
        return random;
    }

    // --- redstone signals (LarpRedstone); a direction points from the block receiving to the block giving ---
    /** The signal the block at pos gives towards direction's opposite; a conductor also passes on the direct signal it gets. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        if (!state.isRedstoneConductor(this, pos)) return signal;
        for (Direction d : Direction.values()) {
            BlockPos from = pos.relative(d);
            signal = Math.max(signal, getBlockState(from).getDirectSignal(this, from, d));
        }
        return signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    /** Whether any neighbour gives pos a signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (hasSignal(pos.relative(d), d)) return true;
        }
        return false;
    }

    // --- particles (CasinoModule): recorded, oldest first; the stand-in draws nothing ---
    public record Particle(net.minecraft.core.particles.ParticleType type, Vec3 at, Vec3 motion) {}

    public final List<Particle> particles = new ArrayList<>();

    public void addParticle(net.minecraft.core.particles.ParticleType type, double x, double y, double z,
                            double dx, double dy, double dz) {
        particles.add(new Particle(type, new Vec3(x, y, z), new Vec3(dx, dy, dz)));
    }

    // --- the kind of dimension and the weather (sky effects) ---
    private net.minecraft.world.level.dimension.DimensionType dimensionType =
            net.minecraft.world.level.dimension.DimensionType.OVERWORLD;
    private float rainLevel;

    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return dimensionType;
    }

    public void setDimensionType(net.minecraft.world.level.dimension.DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }

    /** How hard it rains, 0 (clear) to 1; the stand-in's rain does not fade between ticks. */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainGradient(float rainLevel) {
        this.rainLevel = Math.max(0, Math.min(1, rainLevel));
    }

    // --- chunk columns (ChunkScanner and the ESP modules) ---
    /** The chunk column at chunk coordinates: a view of this level's blocks there. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        return new net.minecraft.world.level.chunk.LevelChunk(this, chunkX, chunkZ);
    }

    /** The section row of a chunk's section index (index 0 is the lowest section). */
    public int getSectionYFromSectionIndex(int index) {
        return getMinSectionY() + index;
    }

    /** The stand-in's own: where blocks are set in a chunk column (its chunk's block entities are made from them). */
    public List<BlockPos> blocksInChunk(int chunkX, int chunkZ) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos pos : blocks.keySet()) if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) out.add(pos);
        return out;
    }

    // --- light by layer (LightDebugModule) ---
    /**
     * The light at a block from one layer, 0 to 15: the sky's where nothing is above it, or the brightest
     * block light reaching it (the emission less one a block of distance, walls ignored).
     */
    public int getLightLevel(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            for (int y = pos.getY() + 1; y < (getMaxSectionY() + 1) * 16; y++) {
                if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return 0;
            }
            return 15;
        }
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int emission = e.getValue().getLightEmission();
            if (emission == 0) continue;
            BlockPos at = e.getKey();
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            light = Math.max(light, emission - distance);
        }
        return light;
    }

    // --- the values of the surroundings (AutoLandModule) ---
    private final net.minecraft.world.attribute.EnvironmentAttributeSystem environmentAttributes = new net.minecraft.world.attribute.EnvironmentAttributeSystem();

    public net.minecraft.world.attribute.EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    // --- open sky over a block (CelestialWeatherModule) ---
    /** Whether nothing but air is above the block, up to the level's top. */
    public boolean isSkyVisible(BlockPos pos) {
        for (int y = pos.getY() + 1; y < (getMaxSectionY() + 1) * 16; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    // --- the end, the top row and the dimension kind's key (PlayerBypassModule, GoliathRtpModule) ---
    public static final net.minecraft.resources.ResourceKey<Level> END = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("the_end"));

    /** The highest block row of the level. */
    public int getMaxY() {
        return (getMaxSectionY() + 1) * 16 - 1;
    }

    /** This level's dimension kind, held under its key. */
    public net.minecraft.core.Holder<net.minecraft.world.level.dimension.DimensionType> getDimensionEntry() {
        net.minecraft.world.level.dimension.DimensionType type = dimensionType();
        return new net.minecraft.core.Holder.Reference<>(type == net.minecraft.world.level.dimension.DimensionType.NETHER
                ? net.minecraft.world.level.dimension.BuiltinDimensionTypes.NETHER
                : type == net.minecraft.world.level.dimension.DimensionType.END
                ? net.minecraft.world.level.dimension.BuiltinDimensionTypes.END
                : net.minecraft.world.level.dimension.BuiltinDimensionTypes.OVERWORLD, type);
    }

    // --- open sky (the themes' wind) ---
    /** Whether nothing but air stands above the place, up to the top of the level. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    // --- the clock as the server sets it (TimeChangerModule, WorldRendererModule) ---
    /** Whether the time of day moves on each tick; the host's level keeps its time until told otherwise. */
    private boolean tickDayTime;

    public void setTimeFromServer(long gameTime, long dayTime, boolean tickDayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
        this.tickDayTime = tickDayTime;
    }

    // --- thunder (WorldRendererModule) ---
    private float thunderLevel;

    /** How stormy it is, 0 (no thunder) to 1. */
    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public void setThunderGradient(float thunderLevel) {
        this.thunderLevel = Math.max(0, Math.min(1, thunderLevel));
    }

    // --- the light engine, the sea level and the build height (the chunk scanners) ---
    public net.minecraft.world.level.lighting.LevelLightEngine getLightingProvider() {
        return new net.minecraft.world.level.lighting.LevelLightEngine(this);
    }

    public int getSeaLevel() {
        return 63;
    }

    /** How many block rows the level has. */
    public int getHeight() {
        return getMaxY() - getMinY() + 1;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    // --- the biome (BetterSusChunkModule): one for the whole level, the host's is plains ---
    private net.minecraft.world.level.biome.Biome biome = net.minecraft.world.level.biome.Biome.PLAINS;

    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return net.minecraft.core.Holder.direct(biome);
    }

    /** The players in this level, in the order they were added. */
    public List<? extends net.minecraft.world.entity.player.Player> players() {
        List<net.minecraft.world.entity.player.Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof net.minecraft.world.entity.player.Player p) out.add(p);
        return out;
    }

    /** The collision shapes of the blocks that meet {@code box}, placed where the blocks are. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(x, y, z);
                    if (!shape.isEmpty() && shape.bounds().intersects(box)) out.add(shape);
                }
        return out;
    }

    public net.minecraft.world.level.block.entity.FuelValues getFuelRegistry() {
        return net.minecraft.world.level.block.entity.FuelValues.INSTANCE;
    }

    // --- rain (Entity.isTouchingWaterOrRain): it rains at a position open to the sky ---
    public boolean isRainingAt(BlockPos pos) {
        return rainLevel > 0.2f && canSeeSky(pos);
    }

    /** A particle given by its options (DismembermentModule); every stand-in options object is its particle type. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z,
                            double dx, double dy, double dz) {
        addParticle((net.minecraft.core.particles.ParticleType) options, x, y, z, dx, dy, dz);
    }

    // --- the world border (BlockOutlineModule) ---
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // --- whether a block may be placed (AirPlaceModule) ---
    /** Whether no entity that blocks building stands where the block would be. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return !state.getBlock().hasCollision() || getEntities(null, new AABB(pos), e -> e.blocksBuilding).isEmpty();
    }

    /** Whether this is the client's copy of the level; the client's level says yes. */
    public boolean isClientSide() {
        return false;
    }

    /** The block states of every block that meets {@code box}. */
    public java.util.stream.Stream<BlockState> getStatesInBox(AABB box) {
        List<BlockState> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) out.add(getBlockState(new BlockPos(x, y, z)));
        return out.stream();
    }

    // --- how many sections a column has (PlayerBypassLightTracker) ---
    public int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }
}
