package net.minecraft.world.item;

/**
 * Stand-in for the game's BowItem, written from this project's calls alone (see stubs/README.md).
 */
public class BowItem extends Item {
    /** How drawn the bow is after that many ticks of use: 0 to 1, full after 20 ticks. */
    public static float getPowerForTime(int ticks) {
        float t = ticks / 20f;
        t = (t * t + t * 2f) / 3f;
        return Math.min(t, 1f);
    }

    /** A bow can be held drawn for an hour. */
    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 72000;
    }
}
