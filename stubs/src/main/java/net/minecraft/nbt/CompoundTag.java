package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Stand-in for the game's CompoundTag, written from this project's calls alone: named tags.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof Value(Number n) ? n.intValue() : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof Value(String s) ? s : fallback;
    }

    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof Value(long[] a) ? Optional.of(a) : Optional.empty();
    }

    // --- reading any entry (NbtOps) ---
    public Tag get(String key) {
        return tags.get(key);
    }

    // --- reading entries that may be missing (BlockEntityDebugModule) ---
    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof Value(String s) ? Optional.of(s) : Optional.empty();
    }

    // --- BlockEntityLeakTracker ---
    public boolean isEmpty() {
        return tags.isEmpty();
    }
}
