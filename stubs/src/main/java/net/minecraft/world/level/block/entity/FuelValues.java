package net.minecraft.world.level.block.entity;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Stand-in for the game's FuelValues, written from this project's calls alone (see stubs/README.md).
 * Which items burn in a furnace.
 */
public final class FuelValues {
    public static final FuelValues INSTANCE = new FuelValues();

    private FuelValues() {
    }

    public boolean isFuel(ItemStack stack) {
        return stack.is(ItemTags.LOGS_THAT_BURN) || stack.is(Items.COAL) || stack.is(Items.LAVA_BUCKET)
            || stack.is(Items.BLAZE_ROD) || stack.is(Items.STICK);
    }

    // --- how long a fuel item burns, in ticks (the host's furnaces) ---
    public int burnDuration(ItemStack stack) {
        return stack.is(Items.LAVA_BUCKET) ? 20000 : stack.is(Items.BLAZE_ROD) ? 2400 : stack.is(Items.COAL) ? 1600 : stack.is(Items.STICK) ? 100 : isFuel(stack) ? 300 : 0;
    }
}
