package net.minecraft.nbt;

/**
 * Stand-in for the game's Tag, written from this project's calls alone: one NBT value. Numbers,
 * strings and arrays are held as {@link Value}; compounds and lists are their own tags.
 */
public interface Tag {
    /** A plain NBT value: a boxed number, a String, or a byte[], int[] or long[]. */
    record Value(Object value) implements Tag {
    }
}
