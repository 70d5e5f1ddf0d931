package net.minecraft.world.item;

/**
 * Stand-in for the game's Item, written from this project's calls alone (see stubs/README.md).
 */
public class Item {

    /** How many of this item fit in one stack. */
    public int getMaxCount() {
        return 64;
    }

    // The tags the item is in (Items sets them).
    private final java.util.Set<net.minecraft.tags.TagKey<Item>> tags = new java.util.HashSet<>();

    Item withTag(net.minecraft.tags.TagKey<Item> tag) {
        tags.add(tag);
        return this;
    }

    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        return tags.contains(tag);
    }

    // Data every stack of the item carries (Items sets it).
    final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.HashMap<>();

    <T> Item withComponent(net.minecraft.core.component.DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    /** Extra damage this item deals on a hit beyond its attribute damage: none for a plain item. */
    public float getAttackDamageBonus(net.minecraft.world.entity.Entity target, float damage,
                                      net.minecraft.world.damagesource.DamageSource source) {
        return 0f;
    }

    // --- durability (ItemStack) ---
    private int maxDamage;

    Item durability(int maxDamage) {
        this.maxDamage = maxDamage;
        return this;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    // --- mining speed of a tool (mining modules) ---
    private float miningSpeed = 1f;

    /** A pickaxe: in the pickaxes tag, breaking the blocks that need a tool at that speed. */
    Item pickaxe(float speed) {
        this.miningSpeed = speed;
        return withTag(net.minecraft.tags.ItemTags.PICKAXES);
    }

    /** How fast this item breaks the block: a pickaxe's speed on blocks that need a tool, else 1. */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        return is(net.minecraft.tags.ItemTags.PICKAXES) && state.requiresCorrectToolForDrops() ? miningSpeed : 1f;
    }

    // --- how long the item can be used at a time, in ticks (TrajectoriesModule); 0 for an item not used over time ---
    /** Food takes 32 ticks to eat; other items are not used over time. */
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return stack.has(net.minecraft.core.component.DataComponents.FOOD) ? 32 : 0;
    }

    /** One of this item. */
    public ItemStack getDefaultStack() {
        return new ItemStack(this);
    }
}
