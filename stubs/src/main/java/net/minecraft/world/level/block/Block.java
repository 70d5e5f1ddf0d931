package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Stand-in for the game's Block, written from this project's calls alone (see stubs/README.md).
 * Each block carries the few properties the callers ask about.
 */
public class Block {
    private final String id;
    private final float explosionResistance;
    private final boolean air;
    private final boolean replaceable;
    private final boolean collides;
    private final boolean opaque;
    private Fluid fluid = Fluids.EMPTY;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    /**
     * A block with an id ("stone"), explosion resistance, whether it is air, whether placing replaces it,
     * whether it has a full-cube collision shape and whether it is an opaque full cube.
     */
    public Block(String id, float explosionResistance, boolean air, boolean replaceable, boolean collides,
                 boolean opaque) {
        this.id = id;
        this.explosionResistance = explosionResistance;
        this.air = air;
        this.replaceable = replaceable;
        this.collides = collides;
        this.opaque = opaque;
        this.defaultState = new BlockState(this);
    }

    Block withFluid(Fluid fluid) {
        this.fluid = fluid;
        return this;
    }

    Block withTag(TagKey<Block> tag) {
        tags.add(tag);
        return this;
    }

    public String id() {
        return id;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public boolean isAirBlock() {
        return air;
    }

    public boolean isReplaceableBlock() {
        return replaceable;
    }

    public boolean hasCollision() {
        return collides;
    }

    public boolean isOpaqueBlock() {
        return opaque;
    }

    public Fluid fluid() {
        return fluid;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** A block with properties sets its default state, holding a value for each, in its constructor. */
    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }

    /** The properties this block's states have. */
    public net.minecraft.world.level.block.state.StateDefinition getStateDefinition() {
        return new net.minecraft.world.level.block.state.StateDefinition(defaultBlockState().getProperties());
    }

    /** The block's name as shown to the player: its id in words ("oak_planks" is "Oak Planks"). */
    public net.minecraft.network.chat.Component getName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return net.minecraft.network.chat.Component.literal(name.toString());
    }

    // --- redstone signals (LarpRedstone); direction points from the block receiving to this one ---
    /** The signal this block gives: full from the block of redstone, none from a plain block. */
    public int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                         net.minecraft.core.Direction direction) {
        return this == Blocks.REDSTONE_BLOCK ? 15 : 0;
    }

    /** The signal strong enough to pass on through the solid block it reaches; none by default. */
    public int getDirectSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                               net.minecraft.core.Direction direction) {
        return 0;
    }

    // --- numbering states and the block's item (ServerLarpModule) ---
    private static final java.util.List<BlockState> STATE_IDS = new java.util.ArrayList<>();

    /** The state's number, given the first time the state is asked for. */
    public static synchronized int getId(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        if (id >= 0) return id;
        STATE_IDS.add(state);
        return STATE_IDS.size() - 1;
    }

    /** The state of that number, or air's default state for a number never given. */
    public static synchronized BlockState stateById(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
    }

    /** The item of the same name, or air when the block has none. */
    public net.minecraft.world.item.Item asItem() {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(net.minecraft.resources.Identifier.withDefaultNamespace(id()))
            .orElse(net.minecraft.world.item.Items.AIR);
    }

    // --- the colour on a map (RealisticWaterModule, ThemeBlocks) ---
    private net.minecraft.world.level.material.MapColor mapColor = net.minecraft.world.level.material.MapColor.NONE;

    Block withMapColor(net.minecraft.world.level.material.MapColor mapColor) {
        this.mapColor = mapColor;
        return this;
    }

    public net.minecraft.world.level.material.MapColor defaultMapColor() {
        return mapColor;
    }

    // --- light given off, 0 to 15 (LightDebugModule and the light scanners) ---
    private int lightEmission;

    Block withLight(int lightEmission) {
        this.lightEmission = lightEmission;
        return this;
    }

    public int lightEmission() {
        return lightEmission;
    }

    // --- a plain block with properties: its default state holds these values (the growing plants) ---
    Block withStates(java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
        registerDefaultState(new BlockState(this, values));
        return this;
    }

    // --- how long the block takes to break (HoleEspModule): -1 for unbreakable, else from its resistance ---
    public float getHardness() {
        if (explosionResistance >= 3600000f) return -1f;
        return Math.min(50f, explosionResistance);
    }

    // --- how long the block takes to break (mining modules) ---
    /** The block's hardness: -1 for a block that cannot be broken (resistance of bedrock or more), else its
     * explosion resistance, at most 50. */
    public float getDestroyTime() {
        return explosionResistance >= 3600000f ? -1f : Math.min(explosionResistance, 50f);
    }

    // --- whether a shape covers a whole face of its block (BetterSusChunkModule: can snow rest on it) ---
    public static boolean isFaceFull(net.minecraft.world.phys.shapes.VoxelShape shape, net.minecraft.core.Direction face) {
        if (shape.isEmpty()) return false;
        net.minecraft.world.phys.AABB b = shape.bounds();
        boolean spansX = b.minX <= 0 && b.maxX >= 1, spansY = b.minY <= 0 && b.maxY >= 1, spansZ = b.minZ <= 0 && b.maxZ >= 1;
        return switch (face) {
            case UP -> b.maxY >= 1 && spansX && spansZ;
            case DOWN -> b.minY <= 0 && spansX && spansZ;
            case NORTH -> b.minZ <= 0 && spansX && spansY;
            case SOUTH -> b.maxZ >= 1 && spansX && spansY;
            case WEST -> b.minX <= 0 && spansY && spansZ;
            case EAST -> b.maxX >= 1 && spansY && spansZ;
        };
    }
}
