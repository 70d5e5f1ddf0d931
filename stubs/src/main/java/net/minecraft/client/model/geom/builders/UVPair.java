package net.minecraft.client.model.geom.builders;

/**
 * Stand-in for the game's UVPair, written from this project's calls alone: a u, v pair packed in one long
 * (u's float bits high, v's low).
 */
public record UVPair(float u, float v) {
    public static long pack(float u, float v) {
        return (long) Float.floatToIntBits(u) << 32 | Float.floatToIntBits(v) & 0xFFFFFFFFL;
    }

    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
