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

    /** A piece of the stack's data, set on it or else carried by every stack of its item; null when it has none. */
    @SuppressWarnings("unchecked")
    public <T> T get(net.minecraft.core.component.DataComponentType<T> type) {
        return (T) (components.containsKey(type) || isEmpty() ? components.get(type) : item.components.get(type));
    }

    /** A separate stack of the same item, count and data. */
    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        copy.damage = damage;
        return copy;
    }

    /** The custom name, else the item's name, else its id in words ("diamond_sword" is "Diamond Sword"), else nothing. */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.network.chat.Component custom = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        net.minecraft.network.chat.Component name = get(net.minecraft.core.component.DataComponents.ITEM_NAME);
        net.minecraft.resources.Identifier id = isEmpty() ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        if (name == null && id != null) name = net.minecraft.network.chat.Component.literal(java.util.Arrays.stream(id.getPath().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(java.util.stream.Collectors.joining(" ")));
        return name != null ? name : net.minecraft.network.chat.Component.empty();
    }

    /** The count and the item's id, as the game writes a stack: "5 minecraft:diamond". */
    @Override
    public String toString() {
        return getCount() + " " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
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

    // --- stack size, splitting and wear (ServerLarpModule, FakeEconomy) ---
    private int damage;

    public int getMaxStackSize() {
        return item.getMaxCount();
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, count);
        ItemStack out = copyWithCount(taken);
        count -= taken;
        return out;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public void grow(int amount) {
        count += amount;
    }

    // --- wear, names and comparing (ServerLarpModule) ---
    public int getMaxDamage() {
        return item.getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    /** The stack's name in brackets, as chat shows an item. */
    public net.minecraft.network.chat.Component toHoverableText() {
        return net.minecraft.network.chat.Component.literal("[").append(getHoverName()).append(net.minecraft.network.chat.Component.literal("]"));
    }

    /** Same item, count and data. */
    public static boolean areEqual(ItemStack a, ItemStack b) {
        return a.item == b.item && a.count == b.count && a.components.equals(b.components);
    }

    /** Same item and data, whatever the counts. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage && a.components.equals(b.components);
    }

    /** Whether this stack, lying in the world, is hurt by the damage: everything burns but nothing else. */
    public boolean takesDamageFrom(net.minecraft.world.damagesource.DamageSource source) {
        return true;
    }

    // --- saving a stack (ServerLarpModule): {id, count, damage}; an empty stack saves as an empty compound ---
    public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, ItemStack stack) {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            if (!stack.isEmpty()) {
                tag.put("id", new net.minecraft.nbt.Tag.Value(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.item).toString()));
                tag.put("count", new net.minecraft.nbt.Tag.Value(stack.count));
                if (stack.damage > 0) tag.put("damage", new net.minecraft.nbt.Tag.Value(stack.damage));
            }
            return com.mojang.serialization.DataResult.success(net.minecraft.nbt.NbtOps.INSTANCE.convertTo(ops, tag));
        }

        @Override
        public <T> com.mojang.serialization.DataResult<ItemStack> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            net.minecraft.nbt.Tag tag = ops.convertTo(net.minecraft.nbt.NbtOps.INSTANCE, input);
            if (!(tag instanceof net.minecraft.nbt.CompoundTag compound)) return com.mojang.serialization.DataResult.error("Not a compound: " + tag);
            if (!compound.contains("id")) return com.mojang.serialization.DataResult.success(EMPTY);
            net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(compound.getStringOr("id", ""));
            java.util.Optional<Item> item = id == null ? java.util.Optional.empty() : net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(id);
            if (item.isEmpty()) return com.mojang.serialization.DataResult.error("Unknown item: " + compound.getStringOr("id", ""));
            ItemStack stack = new ItemStack(item.get(), compound.getIntOr("count", 1));
            stack.setDamageValue(compound.getIntOr("damage", 0));
            return com.mojang.serialization.DataResult.success(stack);
        }
    };

    /** Whether this tool mines the block so that it drops: any stack counts, tools are not told apart here. */
    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !isEmpty();
    }

    // --- enchanting and attribute modifiers (ServerLarpModule) ---
    /** Adds the enchantment at the level, replacing a lower one. */
    public void enchant(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> map =
            new it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<>();
        for (var e : getEnchantments().entrySet()) map.put(e.getKey(), e.getIntValue());
        map.put(enchantment, Math.max(level, map.getInt(enchantment)));
        set(net.minecraft.core.component.DataComponents.ENCHANTMENTS, new net.minecraft.world.item.enchantment.ItemEnchantments(map));
    }

    /** Each attribute modifier the stack gives when worn in the slot: those of its attribute modifiers for that slot (an armour piece's armour points). */
    public void forEachModifier(net.minecraft.world.entity.EquipmentSlot slot,
                                java.util.function.BiConsumer<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers != null) for (var entry : modifiers.modifiers()) if (entry.slot() == slot) action.accept(entry.attribute(), entry.modifier());
    }

    // --- mining (mining modules) ---
    /** How fast the stack breaks the block, before enchantments. */
    public float getMiningSpeedMultiplier(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().getDestroySpeed(state);
    }

    // --- rarity and enchantment (ItemEspModule) ---
    /** The item's rarity (common when unset); enchanting makes a common or uncommon one rare and a rare one epic. */
    public Rarity getRarity() {
        Rarity rarity = get(net.minecraft.core.component.DataComponents.RARITY);
        if (rarity == null) rarity = Rarity.COMMON;
        if (!hasEnchantments()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE, EPIC -> Rarity.EPIC;
        };
    }

    public boolean hasEnchantments() {
        return !getEnchantments().entrySet().isEmpty();
    }

    public int getUseDuration(net.minecraft.world.entity.LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }
}
