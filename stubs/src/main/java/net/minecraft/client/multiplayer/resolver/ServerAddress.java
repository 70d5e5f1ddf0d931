package net.minecraft.client.multiplayer.resolver;

/**
 * Stand-in for the game's ServerAddress, written from this project's calls alone: a host and port
 * (25565 when none is given).
 */
public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            try {
                return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                // not a port: the whole text is the host
            }
        }
        return new ServerAddress(address, 25565);
    }

    public String getHost() {
        return host;
    }

}
