package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for the game's BlockState, written from this project's calls alone (see stubs/README.md).
 * Answers from its block's properties.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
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
        return block.hasCollision() ? Shapes.block() : Shapes.empty();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
