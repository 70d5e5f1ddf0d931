package net.minecraft.nbt;

/**
 * Stand-in for the game's NbtAccounter, written from this project's calls alone: counts the bytes
 * read and stops a read that passes the quota.
 */
public class NbtAccounter {
    private final long quota;
    private long used;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        used += bytes;
        if (used > quota) throw new IllegalStateException("NBT is too big: " + used + " bytes, the most is " + quota);
    }
}
