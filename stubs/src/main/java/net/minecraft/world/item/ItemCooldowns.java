package net.minecraft.world.item;

/**
 * Stand-in for the game's ItemCooldowns, written from this project's calls alone: the items a player
 * can't use again yet (an ender pearl just thrown), counted in the player's ticks.
 */
public class ItemCooldowns {
    private final java.util.Map<Item, Integer> endTicks = new java.util.HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end != null && end > tickCount;
    }

    /** One tick: cooldowns that ran out are dropped. */
    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
