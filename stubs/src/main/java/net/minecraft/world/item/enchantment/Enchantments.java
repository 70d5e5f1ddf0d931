package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game's Enchantments, written from this project's calls alone (see stubs/README.md).
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    // --- ServerLarpModule ---
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");

    // --- AutoArmorModule, AutoFishModule ---
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    // --- TridentItem ---
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");

    // --- mace and spear enchantments (BreachSwap, LungeSwapModule) ---
    public static final ResourceKey<Enchantment> BREACH = key("breach");
    public static final ResourceKey<Enchantment> LUNGE = key("lunge");

    // --- armor, tools and rods (AutoArmorModule, AutoFishModule, FtHelperModule) ---
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> IMPALING = key("impaling");

    // --- AutoCartModule, ServerLarpModule: the bow enchantment that sets arrows alight ---
    public static final ResourceKey<Enchantment> FLAME = key("flame");
}
