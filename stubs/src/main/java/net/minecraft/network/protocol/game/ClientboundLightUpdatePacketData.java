package net.minecraft.network.protocol.game;

import java.util.BitSet;
import java.util.List;

/**
 * Stand-in for the game's ClientboundLightUpdatePacketData: per-section masks and light arrays of one chunk
 * column. Written from this project's calls alone.
 */
public record ClientboundLightUpdatePacketData(BitSet skyYMask, BitSet blockYMask, BitSet emptySkyYMask,
                                               BitSet emptyBlockYMask, List<byte[]> skyUpdates,
                                               List<byte[]> blockUpdates) {
}
