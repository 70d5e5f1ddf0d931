package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundContainerSetContentPacket, written from this project's calls alone: what
 * the slots of the open menu hold, from the first, and the stack on the cursor.
 */
public record ClientboundContainerSetContentPacket(int containerId, java.util.List<net.minecraft.world.item.ItemStack> items,
        net.minecraft.world.item.ItemStack carriedItem) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerContent(this);
    }
}
