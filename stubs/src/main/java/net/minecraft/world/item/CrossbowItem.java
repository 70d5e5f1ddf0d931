package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;

/**
 * Stand-in for the game's CrossbowItem, written from this project's calls alone (see stubs/README.md).
 */
public class CrossbowItem extends Item {
    /** Whether the crossbow holds loaded arrows. */
    public static boolean isCharged(ItemStack stack) {
        java.util.List<ItemStack> loaded = stack.get(DataComponents.CHARGED_PROJECTILES);
        return loaded != null && !loaded.isEmpty();
    }

    /** How many ticks of holding the use key load the crossbow: a second and a quarter. */
    public static int getChargeDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 25;
    }
}
