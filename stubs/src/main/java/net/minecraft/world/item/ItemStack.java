package net.minecraft.world.item;

/**
 * Stand-in for the game's ItemStack, written from this project's calls alone (see stubs/README.md).
 */
public final class ItemStack {

    private final Item item;
    private int count;
    private final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.HashMap<>();

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** Sets a piece of the stack's data; returns what it was. */
    @SuppressWarnings("unchecked")
    public <T> T set(net.minecraft.core.component.DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** A piece of the stack's data, or null when it has none. */
    @SuppressWarnings("unchecked")
    public <T> T get(net.minecraft.core.component.DataComponentType<T> type) {
        return (T) components.get(type);
    }

    /** A separate stack of the same item, count and data. */
    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** The custom name, else the item's name, else nothing. */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.network.chat.Component custom = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        net.minecraft.network.chat.Component name = get(net.minecraft.core.component.DataComponents.ITEM_NAME);
        return name != null ? name : net.minecraft.network.chat.Component.empty();
    }

    public boolean is(Item other) {
        return item == other;
    }

    // --- enchantments (InventoryUtil) ---
    /** The stack's enchantments; none when it has no enchantments component. */
    public net.minecraft.world.item.enchantment.ItemEnchantments getEnchantments() {
        net.minecraft.world.item.enchantment.ItemEnchantments enchantments = get(net.minecraft.core.component.DataComponents.ENCHANTMENTS);
        return enchantments == null ? net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY : enchantments;
    }

    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        return getItem().is(tag);
    }

    /** Whether the stack carries that kind of data, set on it or carried by every stack of its item. */
    public boolean has(net.minecraft.core.component.DataComponentType<?> type) {
        return components.containsKey(type) || !isEmpty() && item.components.containsKey(type);
    }

    public void shrink(int amount) {
        count -= amount;
    }
}
