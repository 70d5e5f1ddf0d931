package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Set;

import net.minecraft.core.Holder;

/**
 * Stand-in for the game's ItemEnchantments, written from this project's calls alone (see stubs/README.md):
 * the enchantments on an item and their levels.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    public ItemEnchantments(Object2IntMap<Holder<Enchantment>> enchantments) {
        this.enchantments = new Object2IntLinkedOpenHashMap<>(enchantments);
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    // --- reading one level (EnchantmentHelper) ---
    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }
}
