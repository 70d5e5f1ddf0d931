package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;

/**
 * Stand-in for the game's MultiPlayerGameMode, written from this project's calls alone (see stubs/README.md).
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    // The hotbar slot last told to the server.
    private int carriedIndex;

    /** Tells the server the selected hotbar slot if it changed since last told. */
    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().getSelectedSlot();
        if (selected != carriedIndex) {
            carriedIndex = selected;
            connection.send(new ServerboundSetCarriedItemPacket(carriedIndex));
        }
    }

    // The block being broken, how far along (0 to 1), and the ticks to wait before the next one.
    private BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    private float destroyProgress;
    private int destroyDelay;

    /** One tick of breaking pos, adding progressPerTick; true when the block is broken this tick. */
    public boolean tickDestroy(BlockPos pos, float progressPerTick) {
        if (destroyDelay > 0) {
            destroyDelay--;
            return false;
        }
        if (!pos.equals(destroyBlockPos)) {
            destroyBlockPos = pos;
            destroyProgress = 0;
        }
        destroyProgress += progressPerTick;
        if (destroyProgress < 1) return false;
        destroyProgress = 0;
        destroyDelay = 5;
        destroyBlockPos = new BlockPos(-1, -1, -1);
        return true;
    }

    /** Clicks a slot of the player's open menu (when it is that menu) and tells the server. */
    public void handleInventoryMouseClick(int containerId, int slotNum, int buttonNum, net.minecraft.world.inventory.ClickType clickType,
            net.minecraft.world.entity.player.Player player) {
        if (player.containerMenu == null || player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotNum, buttonNum, clickType, player);
        connection.send(new net.minecraft.network.protocol.game.ServerboundContainerClickPacket(containerId, slotNum, buttonNum, clickType));
    }
}
