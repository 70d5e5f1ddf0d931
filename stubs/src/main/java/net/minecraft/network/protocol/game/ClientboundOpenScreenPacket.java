package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundOpenScreenPacket, written from this project's calls alone: the server
 * opened a container for the player, a menu of that type under that id, with its title.
 */
public record ClientboundOpenScreenPacket(int containerId, net.minecraft.world.inventory.MenuType<?> type, net.minecraft.network.chat.Component title)
        implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleOpenScreen(this);
    }
}
