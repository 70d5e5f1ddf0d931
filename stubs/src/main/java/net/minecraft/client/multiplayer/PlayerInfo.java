package net.minecraft.client.multiplayer;

/**
 * Stand-in for the game's PlayerInfo, written from this project's calls alone (see stubs/README.md).
 * One line of the player list, as the server reports it.
 */
public class PlayerInfo {
    private int latency;

    public int getLatency() {
        return latency;
    }

    protected void setLatency(int latency) {
        this.latency = latency;
    }
}
