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

    // --- the server's resource pack policy (ClientCommonPacketListenerImpl) ---
    public enum ServerPackStatus { ENABLED, DISABLED, PROMPT }

    private ServerPackStatus packStatus = ServerPackStatus.PROMPT;

    public ServerPackStatus getResourcePackStatus() {
        return packStatus;
    }

    public void setResourcePackPolicy(ServerPackStatus status) {
        this.packStatus = status;
    }

    // --- what kind of server it is (DiscordPresenceModule) ---
    public enum Type { LAN, REALM, OTHER }

    private Type type = Type.OTHER;

    public ServerData(String name, String ip, Type type) {
        this(name, ip);
        this.type = type;
    }

    public boolean isRealm() {
        return type == Type.REALM;
    }

    public boolean isLan() {
        return type == Type.LAN;
    }
}
