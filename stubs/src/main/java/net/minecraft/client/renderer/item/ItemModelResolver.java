package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ItemModelResolver, written from this project's calls alone: fills an item's render
 * state from its model. Stand-in models have one layer, untransformed; a block item's is lit as a block.
 */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
                                 LivingEntity holder, int seed) {
        state.clear();
        state.setUsesBlockLight(false);
        if (stack.isEmpty()) return;
        state.newLayer().setTransform(ItemTransform.NO_TRANSFORM);
        state.setUsesBlockLight(stack.getItem() instanceof BlockItem);
    }
}
