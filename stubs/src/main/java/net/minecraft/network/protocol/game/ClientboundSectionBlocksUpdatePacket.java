package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's ClientboundSectionBlocksUpdatePacket, written from this project's calls alone
 * (see stubs/README.md): the server sets several blocks at once.
 */
public class ClientboundSectionBlocksUpdatePacket implements Packet<ClientGamePacketListener> {
    private final Map<BlockPos, BlockState> updates;

    public ClientboundSectionBlocksUpdatePacket(Map<BlockPos, BlockState> updates) {
        this.updates = new LinkedHashMap<>(updates);
    }

    /** Hands each changed position (a reused mutable one, as the game does) and its new state to the action. */
    public void runUpdates(BiConsumer<BlockPos, BlockState> action) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        updates.forEach((pos, state) -> action.accept(cursor.set(pos.getX(), pos.getY(), pos.getZ()), state));
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleChunkBlocksUpdate(this);
    }
}
