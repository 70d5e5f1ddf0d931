package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundPlayerCommandPacket, written from this project's calls alone (see stubs/README.md).
 */
public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListener> {
    private final int id;
    private final Action action;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this.id = entity.getId();
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {
        START_FALL_FLYING,
        START_SPRINTING,
        STOP_SPRINTING,
        START_RIDING_JUMP
    }
}
