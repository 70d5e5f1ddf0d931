package net.minecraft.network.protocol;

/**
 * Stand-in for the game's BundlePacket, written from this project's calls alone (see stubs/README.md):
 * packets that arrive together.
 */
public interface BundlePacket<T> extends Packet<T> {
    Iterable<Packet<?>> subPackets();
}
