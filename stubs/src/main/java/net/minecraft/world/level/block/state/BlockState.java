package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for the game's BlockState, written from this project's calls alone (see stubs/README.md).
 * Answers from its block's properties.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** The state's property values; a block with properties registers a default state holding them all. */
    private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values.putAll(values);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(values.get(property));
    }

    /** The same block with one property changed; the state itself is left as it is. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        BlockState changed = new BlockState(block, values);
        changed.values.put(property, value);
        return changed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    @Override
    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean canBeReplaced() {
        return block.isReplaceableBlock();
    }

    public boolean isSolidRender() {
        return block.isOpaqueBlock();
    }

    public FluidState getFluidState() {
        return block.fluid().defaultFluidState();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }

    /** Whether the block collides as a whole cube. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos) == Shapes.block();
    }

    @Override
    public String toString() {
        return block.toString();
    }

    // --- properties, mirror and rotation (LarpSchematics) ---
    public java.util.Collection<Property<?>> getProperties() {
        return java.util.Collections.unmodifiableSet(values.keySet());
    }

    /** This state with its horizontal direction values turned. */
    public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
        return turned(rotation::rotate);
    }

    /** This state with its direction values mirrored. */
    public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) {
        return turned(mirror::mirror);
    }

    private BlockState turned(java.util.function.UnaryOperator<net.minecraft.core.Direction> turn) {
        BlockState out = new BlockState(block, values);
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            if (e.getValue() instanceof net.minecraft.core.Direction d
                    && e.getKey().getPossibleValues().contains(turn.apply(d))) {
                out.values.put(e.getKey(), turn.apply(d));
            }
        }
        return out;
    }

    // --- redstone signals (LarpRedstone); direction points from the block receiving to this one ---
    public int getSignal(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    /** The signal strong enough to pass on through the solid block it reaches. */
    public int getDirectSignal(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return block.getDirectSignal(this, level, pos, direction);
    }

    /** Opaque full cubes carry a direct signal on to their neighbours. */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return block.isOpaqueBlock();
    }

    // --- mining, placing and picking (ServerLarpModule) ---
    public net.minecraft.world.level.block.SoundType getSoundType() {
        return net.minecraft.world.level.block.SoundType.STONE;
    }

    /** Whether only the right tool drops anything: stone-like blocks that are hard to break. */
    public boolean requiresCorrectToolForDrops() {
        return getBlock().isOpaqueBlock() && getBlock().getExplosionResistance() >= 3f;
    }

    /** The stack a middle click picks: the block's item. */
    public net.minecraft.world.item.ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, boolean includeData) {
        net.minecraft.world.item.Item item = getBlock().asItem();
        return item == net.minecraft.world.item.Items.AIR ? net.minecraft.world.item.ItemStack.EMPTY : new net.minecraft.world.item.ItemStack(item);
    }

    /** The block's map colour (the same wherever it stands). */
    public net.minecraft.world.level.material.MapColor getMapColor(net.minecraft.world.level.BlockGetter level,
                                                                   net.minecraft.core.BlockPos pos) {
        return getBlock().defaultMapColor();
    }

    // --- light and faces (LightDebugModule, XRayModule, SusChunkFinderModule) ---
    public int getLightEmission() {
        return block.lightEmission();
    }

    /** Whether the block fills its whole cube and lets no light or view through. */
    public boolean isOpaque() {
        return block.isOpaqueBlock();
    }

    /** Whether the face on that side is a full solid square (something can stand on a full top face). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction side) {
        return isCollisionShapeFullBlock(level, pos);
    }

    // --- breaking and outline (mining modules) ---
    /** The block's hardness; -1 when it cannot be broken. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.getDestroyTime();
    }

    /** The share of the block one tick of mining breaks: the player's speed over the hardness, over 30 with the
     * right tool (or when none is needed) and over 100 without it. */
    public float getDestroyProgress(net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness == -1f) return 0f;
        int divisor = !requiresCorrectToolForDrops() || player.getMainHandItem().isCorrectToolForDrops(this) ? 30 : 100;
        return player.getBlockBreakingSpeed(this) / hardness / divisor;
    }

    /** The shape the block outline is drawn around: a full cube for anything but air. */
    public VoxelShape getOutlineShape(BlockGetter level, BlockPos pos) {
        return isAir() ? Shapes.empty() : Shapes.block();
    }

    // --- how much light the block stops (the light scanners): all of it through an opaque cube, one through a fluid ---
    public int getOpacity() {
        if (isSolidRender()) return 15;
        return getFluidState().isEmpty() ? 0 : 1;
    }

    /** Whether the block can stand here: a bush on earth, pointed dripstone hanging from or standing on a block, others anywhere. */
    public boolean canPlaceAt(BlockGetter level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        if (block == net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH)
            return below.is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK) || below.is(net.minecraft.world.level.block.Blocks.DIRT)
                || below.is(net.minecraft.world.level.block.Blocks.PODZOL) || below.is(net.minecraft.world.level.block.Blocks.FARMLAND);
        if (block == net.minecraft.world.level.block.Blocks.POINTED_DRIPSTONE)
            return below.isCollisionShapeFullBlock(level, pos.below()) || level.getBlockState(pos.above()).isCollisionShapeFullBlock(level, pos.above());
        return true;
    }

    /** Whether a head inside this block suffocates: in a solid, opaque full block. */
    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return block.isOpaqueBlock() && isCollisionShapeFullBlock(level, pos);
    }

    /** The outline as seen by whoever asks (BlockOutlineModule); the stand-in's outline is the same for all. */
    public VoxelShape getOutlineShape(BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return getOutlineShape(level, pos);
    }

    /** The property's value, or empty when the state has no such property. */
    public <T extends Comparable<T>> java.util.Optional<T> getOrEmpty(Property<T> property) {
        return hasProperty(property) ? java.util.Optional.of(getValue(property)) : java.util.Optional.empty();
    }
}
