package dev.dradanor.util;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;

public final class HoleUtil {
    private static final class_310 mc = class_310.method_1551();

    private static final float BLAST_PROOF = 600F;

    private HoleUtil() {}

    public static boolean isHole(class_2338 pos) {
        if (!isOpen(pos) || !isOpen(pos.method_10084()) || !isOpen(pos.method_10086(2))) {
            return false;
        }

        if (!isBlastProof(mc.field_1687.method_8320(pos.method_10074()))) {
            return false;
        }

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            if (!isBlastProof(mc.field_1687.method_8320(pos.method_10093(direction)))) {
                return false;
            }
        }

        return true;
    }

    public static boolean isBlastProof(class_2680 state) {
        return !state.method_26215() && state.method_26204().method_9520() >= BLAST_PROOF;
    }

    private static boolean isOpen(class_2338 pos) {
        return mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110();
    }
}
