package dev.dradanor.util.playerbypass;

import java.util.BitSet;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;

/**
 * Reads the sky light a chunk or light packet carries, section by section. Entry i of a snapshot is mask
 * bit i: 0 the section below the level, 1 to sectionCount the level's sections, then the one above.
 */
final class LightDataClassifier {
    private LightDataClassifier() {
    }

    /** Sets each sent section's status: EMPTY, PRESENT, or ZEROED_PRESENT when every value is 0. */
    static void apply(ClientboundLightUpdatePacketData data, ChunkLightSnapshot snapshot) {
        BitSet sent = V.skyMask(data);
        BitSet empty = V.emptySkyMask(data);
        List<byte[]> updates = V.skyUpdates(data);
        int next = 0;
        for (int i = 0; i < snapshot.sky.length; i++) {
            if (sent.get(i)) {
                // Too few arrays for the mask throws: a malformed packet, which the caller logs and skips.
                snapshot.sky[i] = zero(updates.get(next++)) ? LightSectionStatus.ZEROED_PRESENT : LightSectionStatus.PRESENT;
            } else if (empty.get(i)) {
                snapshot.sky[i] = LightSectionStatus.EMPTY;
            }
        }
    }

    /** Bit i set for each level section (1 to sectionCount, below 32) sent with some sky light in it. */
    static int sentNotDark(ClientboundLightUpdatePacketData data, int sectionCount, int bottomSectionY) {
        BitSet sent = V.skyMask(data);
        List<byte[]> updates = V.skyUpdates(data);
        int bits = 0;
        int next = 0;
        for (int i = 0; i < sectionCount + 2 && next < updates.size(); i++) {
            if (!sent.get(i)) continue;
            byte[] light = updates.get(next++);
            if (i >= 1 && i <= sectionCount && i < 32 && !zero(light)) bits |= 1 << i;
        }
        return bits;
    }

    private static boolean zero(byte[] light) {
        for (byte b : light) {
            if (b != 0) return false;
        }
        return true;
    }
}
