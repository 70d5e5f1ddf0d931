package dev.dradanor.util.playerbypass;

import java.util.BitSet;
import java.util.List;

import net.minecraft.class_10264;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2672;
import net.minecraft.class_2676;
import net.minecraft.class_2684;
import net.minecraft.class_6606;

/**
 * Thin wrappers over the game's chunk-position, packet and light-data accessors.
 */
public final class V {

    private V() {
    }

    public static long chunkKey(int x, int z) {
        return class_1923.method_8331(x, z);
    }

    public static long chunkKey(class_1923 pos) {
        return pos.method_8324();
    }

    public static int x(class_2672 p) {
        return p.method_11523();
    }

    public static int z(class_2672 p) {
        return p.method_11524();
    }

    public static class_6606 light(class_2672 p) {
        return p.method_38599();
    }

    public static int x(class_2676 p) {
        return p.method_11558();
    }

    public static int z(class_2676 p) {
        return p.method_11554();
    }

    public static class_6606 light(class_2676 p) {
        return p.method_38600();
    }

    public static BitSet skyMask(class_6606 d) {
        return d.method_38601();
    }

    public static BitSet emptySkyMask(class_6606 d) {
        return d.method_38604();
    }

    public static List<byte[]> skyUpdates(class_6606 d) {
        return d.method_38606();
    }

    public static BitSet blockMask(class_6606 d) {
        return d.method_38608();
    }

    public static BitSet emptyBlockMask(class_6606 d) {
        return d.method_38609();
    }

    public static List<byte[]> blockUpdates(class_6606 d) {
        return d.method_38610();
    }

    /**
     * Whether the move packet carries a position change with a nonzero delta.
     */
    public static boolean moved(class_2684 p) {
        return p.method_22826()
                && (p.method_36150() != 0 || p.method_36151() != 0 || p.method_36152() != 0);
    }

    /** The position carried by the packet. */
    public static class_243 syncPosition(class_10264 packet) {
        return packet.comp_3224().comp_3148();
    }
}
