package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundContainerSetSlotPacket, written from this project's calls alone: what one
 * slot of the open menu holds now.
 */
public record ClientboundContainerSetSlotPacket(int containerId, int slot, net.minecraft.world.item.ItemStack itemStack)
        implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerSetSlot(this);
    }
}
