package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the game's NbtIo, written from this project's calls alone: reads gzipped NBT files.
 */
public final class NbtIo {
    private NbtIo() {}

    /** The root compound of a gzipped NBT file. */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file);
             DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
            data.readUTF();
            return (CompoundTag) read(data, 10, accounter);
        }
    }

    private static Tag read(DataInputStream in, int type, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(8);
        switch (type) {
            case 1: return new Tag.Value(in.readByte());
            case 2: return new Tag.Value(in.readShort());
            case 3: return new Tag.Value(in.readInt());
            case 4: return new Tag.Value(in.readLong());
            case 5: return new Tag.Value(in.readFloat());
            case 6: return new Tag.Value(in.readDouble());
            case 7: {
                byte[] a = new byte[count(in, accounter, 1)];
                in.readFully(a);
                return new Tag.Value(a);
            }
            case 8: return new Tag.Value(in.readUTF());
            case 9: {
                int elementType = in.readByte();
                int n = count(in, accounter, 8);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(in, elementType, accounter));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    compound.put(key, read(in, t, accounter));
                }
                return compound;
            }
            case 11: {
                int[] a = new int[count(in, accounter, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new Tag.Value(a);
            }
            case 12: {
                long[] a = new long[count(in, accounter, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new Tag.Value(a);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    /** An array or list length, its bytes counted first. */
    private static int count(DataInputStream in, NbtAccounter accounter, int size) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        accounter.accountBytes((long) n * size);
        return n;
    }
}
