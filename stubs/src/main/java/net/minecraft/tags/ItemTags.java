package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Stand-in for the game's ItemTags, written from this project's calls alone (see stubs/README.md).
 */
public final class ItemTags {
    public static final TagKey<Item> AXES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("axes"));

    private ItemTags() {
    }
}
