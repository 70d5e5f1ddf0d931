package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Stand-in for the game's ClientboundLevelChunkPacketData, written from this project's calls alone: the block
 * entities a chunk packet carries (the block data itself is not modelled).
 */
public record ClientboundLevelChunkPacketData(List<BlockEntityInfo> blockEntities) {
    /** One block entity of the chunk: where it is, its type and its data (null for none). */
    public record BlockEntityInfo(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
    }

    /** Takes each block entity of a chunk. */
    @FunctionalInterface
    public interface BlockEntityTagOutput {
        void accept(BlockPos pos, BlockEntityType<?> type, CompoundTag tag);
    }

    /** Hands each block entity of chunk (x, z) to an output. */
    public Consumer<BlockEntityTagOutput> getBlockEntities(int x, int z) {
        return output -> blockEntities.forEach(info -> output.accept(info.pos(), info.type(), info.tag()));
    }
}
