package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

/**
 * Stand-in for the game's LocalPlayer, written from this project's calls alone (see stubs/README.md).
 * The client's own player: in a level, with the connection it sends through.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.connection = connection;
    }

    // The rotation last sent to the server.
    private float yRotLast;
    private float xRotLast;

    /** The rotation packet to send, or null when the rotation is the one last sent. */
    protected ServerboundMovePlayerPacket rotationUpdate(boolean onGround) {
        if (getYRot() == yRotLast && getXRot() == xRotLast) return null;
        yRotLast = getYRot();
        xRotLast = getXRot();
        return new ServerboundMovePlayerPacket.Rot(yRotLast, xRotLast, onGround, false);
    }

    /** Closes the open container: the player's menu is its inventory again and the screen closes. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(null);
    }

    // --- respawning after death (AutoRespawnModule) ---
    /** Asks the server to respawn the player. */
    public void respawn() {
        connection.send(new net.minecraft.network.protocol.game.ServerboundClientCommandPacket(
                net.minecraft.network.protocol.game.ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
    }
}
