package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's DataComponents, written from this project's calls alone: the kinds of item data
 * the mod sets and reads.
 */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("item_name");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");

    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");

    public static final DataComponentType<net.minecraft.world.item.component.ItemLore> LORE = new DataComponentType<>("lore");

    /** The arrows a crossbow holds loaded. */
    public static final DataComponentType<java.util.List<net.minecraft.world.item.ItemStack>> CHARGED_PROJECTILES =
            new DataComponentType<>("charged_projectiles");

    /** The color dyed leather armor has (Teams). */
    public static final DataComponentType<net.minecraft.world.item.component.DyedItemColor> DYED_COLOR = new DataComponentType<>("dyed_color");

    /** The enchantments on an item (InventoryUtil). */
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");

    /** An item that blocks attacks when raised (a shield). */
    public static final DataComponentType<net.minecraft.world.item.component.BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>("blocks_attacks");

    // --- ServerLarpModule ---
    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER = new DataComponentType<>("container");

    /** How rare the item is (ItemEspModule); common when unset. */
    public static final DataComponentType<net.minecraft.world.item.Rarity> RARITY = new DataComponentType<>("rarity");

    // --- tipped arrows and rockets (QuiverModule, ElytraBoostModule) ---
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents");
    public static final DataComponentType<net.minecraft.world.item.component.Fireworks> FIREWORKS = new DataComponentType<>("fireworks");

    // --- gliding, wearing, attribute changes and food (AutoArmorModule, AutoEatModule) ---
    public static final DataComponentType<net.minecraft.util.Unit> GLIDER = new DataComponentType<>("glider");
    public static final DataComponentType<net.minecraft.world.item.equipment.Equippable> EQUIPPABLE = new DataComponentType<>("equippable");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = new DataComponentType<>("food");
}
