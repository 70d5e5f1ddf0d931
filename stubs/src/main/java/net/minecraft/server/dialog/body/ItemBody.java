package net.minecraft.server.dialog.body;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemBody, written from this project's calls alone: an item shown in a dialog's body, with an optional text beside it.
 */
public record ItemBody(ItemStack item, Optional<PlainMessage> description) implements DialogBody {
}
