package net.minecraft.network.protocol.game;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundPlayerInfoUpdatePacket (changes to the tab list), written from this
 * project's calls alone: which parts changed, and each player's entry.
 */
public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) implements Packet<ClientGamePacketListener> {
    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerInfoUpdate(this);
    }

    public record Entry(UUID profileId, com.mojang.authlib.GameProfile profile, boolean listed, int latency,
                        net.minecraft.world.level.GameType gameMode, net.minecraft.network.chat.Component displayName) {
    }
}
