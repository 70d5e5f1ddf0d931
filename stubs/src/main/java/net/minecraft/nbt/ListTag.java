package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's ListTag, written from this project's calls alone: tags in order.
 */
public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public void add(Tag tag) {
        tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // --- reading any entry (NbtOps) ---
    public Tag get(int index) {
        return tags.get(index);
    }
}
