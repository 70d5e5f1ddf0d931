package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Stand-in for the game's ClientboundBlockEntityDataPacket, written from this project's calls alone: new data of
 * one block entity.
 */
public record ClientboundBlockEntityDataPacket(BlockPos getPos, BlockEntityType<?> getBlockEntityType, CompoundTag getNbt)
    implements Packet<ClientGamePacketListener> {
}
