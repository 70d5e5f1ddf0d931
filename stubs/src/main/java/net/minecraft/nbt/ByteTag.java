package net.minecraft.nbt;

/**
 * Stand-in for the game's ByteTag, written from this project's calls alone: a byte, here true (1) or false (0).
 */
public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }
}
