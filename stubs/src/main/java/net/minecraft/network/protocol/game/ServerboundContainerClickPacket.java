package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;

/**
 * Stand-in for the game's ServerboundContainerClickPacket, written from this project's calls alone (see
 * stubs/README.md): the client clicked a slot of an open menu.
 */
public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType)
        implements Packet<ServerGamePacketListener> {
}
