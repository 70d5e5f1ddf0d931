package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the Fabric API's ItemTooltipCallback, written from this project's calls alone:
 * listeners may add lines to an item's tooltip as it is built.
 */
@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = new Event<>(ls -> (stack, context, flag, lines) -> ls.forEach(l -> l.getTooltip(stack, context, flag, lines)));

    /** @param context and flag: what the game hands tooltips (unused by the stand-in) */
    void getTooltip(ItemStack stack, Object context, Object flag, List<Component> lines);
}
