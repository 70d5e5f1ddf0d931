package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's ItemLore, written from this project's calls alone (see stubs/README.md).
 * The lines of text under an item's name.
 */
public record ItemLore(List<Component> lines) {
}
