package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundPlayerActionPacket, written from this project's calls alone (see stubs/README.md).
 */
public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    private final BlockPos pos;
    private final Direction direction;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
        this.action = action;
        this.pos = pos;
        this.direction = direction;
    }

    public Action getAction() {
        return action;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    public enum Action {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, RELEASE_USE_ITEM, DROP_ITEM, DROP_ALL_ITEMS, SWAP_ITEM_WITH_OFFHAND
    }
}
