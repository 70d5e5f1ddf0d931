package dev.dradanor.util.playerbypass;

import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_4970;
import net.minecraft.class_638;

/**
 * Checks whether a section and its six neighbouring sections are loaded and contain no air.
 */
final class DarkSectionCheck {

    /** Up, down, then the four horizontal neighbours, each as chunk X, section Y, chunk Z offsets. */
    private static final int[][] SIDES = {{0, 1, 0}, {0, -1, 0}, {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}};

    private DarkSectionCheck() {
    }

    static boolean airlessAround(class_638 level, int chunkX, int sectionY, int chunkZ) {
        if (!airless(level, chunkX, sectionY, chunkZ)) {
            return false;
        }
        for (int[] side : SIDES) {
            if (!airless(level, chunkX + side[0], sectionY + side[1], chunkZ + side[2])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a loaded, non-empty section holds no air block.
     */
    private static boolean airless(class_638 level, int chunkX, int sectionY, int chunkZ) {
        if (sectionY < level.method_32891() || sectionY > level.method_31597()) {
            // Sections outside the world count as airless.
            return true;
        }
        class_2818 chunk = level.method_2935().method_2857(chunkX, chunkZ, class_2806.field_12803, false);
        if (chunk == null) {
            return false;
        }
        class_2826 section = chunk.method_38259(chunk.method_31603(sectionY));
        if (section.method_38292()) {
            return false;
        }
        if (!section.method_12265().method_19526(class_4970.class_4971::method_26215)) {
            return true;
        }
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (section.method_12254(x, y, z).method_26215()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
