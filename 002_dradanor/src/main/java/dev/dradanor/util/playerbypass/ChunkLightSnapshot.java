package dev.dradanor.util.playerbypass;

import java.util.Arrays;

/**
 * The sky light status of each section of one chunk, as received. Entry 0 is the section below the
 * level, entries 1 to sectionCount the level's sections from the bottom, the last one the section above.
 */
public final class ChunkLightSnapshot {
    /** Only sections starting below this height are looked at. */
    public static int maxY = 0;

    public final int sectionCount;
    public final int bottomSectionY;
    public final LightSectionStatus[] sky;

    public ChunkLightSnapshot(int sectionCount, int bottomSectionY) {
        this.sectionCount = sectionCount;
        this.bottomSectionY = bottomSectionY;
        this.sky = new LightSectionStatus[sectionCount + 2];
        Arrays.fill(sky, LightSectionStatus.UNKNOWN);
    }

    /** Whether entry i is a level section starting below {@link #maxY}. */
    public static boolean candidate(int i, int bottomSectionY) {
        return i >= 1 && (bottomSectionY + i - 1) * 16 < maxY;
    }

    /** Whether a candidate section was sent dark: a sealed room under the ground. */
    public boolean hasBaseSignal() {
        for (int i = 1; i <= sectionCount; i++) {
            if (candidate(i, bottomSectionY) && sky[i] == LightSectionStatus.ZEROED_PRESENT) return true;
        }
        return false;
    }
}
