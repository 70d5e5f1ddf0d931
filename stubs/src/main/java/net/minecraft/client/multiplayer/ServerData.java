package net.minecraft.client.multiplayer;

/**
 * Stand-in for the game's ServerData (a server entry: name and address), written from this project's calls alone.
 */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
