package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Stand-in for the game's PotionContents, written from this project's calls alone (see stubs/README.md).
 * The effects a potion, or a tipped arrow, gives.
 */
public class PotionContents {
    private final List<MobEffectInstance> effects;

    public PotionContents(List<MobEffectInstance> effects) {
        this.effects = List.copyOf(effects);
    }

    public Iterable<MobEffectInstance> getEffects() {
        return effects;
    }

    // --- a potion by its name (ItemArgument's potion_contents, the host's :give and :equip) ---
    private static final java.util.Map<String, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> POTIONS = java.util.Map.of(
        "healing", net.minecraft.world.effect.MobEffects.INSTANT_HEALTH, "swiftness", net.minecraft.world.effect.MobEffects.SPEED,
        "strength", net.minecraft.world.effect.MobEffects.STRENGTH, "regeneration", net.minecraft.world.effect.MobEffects.REGENERATION,
        "fire_resistance", net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, "night_vision", net.minecraft.world.effect.MobEffects.NIGHT_VISION,
        "slow_falling", net.minecraft.world.effect.MobEffects.SLOW_FALLING, "weakness", net.minecraft.world.effect.MobEffects.WEAKNESS,
        "slowness", net.minecraft.world.effect.MobEffects.SLOWNESS);

    /** What the potion of that name ({@code healing}, {@code minecraft:slowness}) holds: its effect, for three minutes (healing at once); null for no such potion. */
    public static PotionContents named(String potion) {
        var effect = POTIONS.get(potion.replaceFirst("^minecraft:", ""));
        return effect == null ? null : new PotionContents(List.of(new MobEffectInstance(effect, effect == net.minecraft.world.effect.MobEffects.INSTANT_HEALTH ? 1 : 3600, 0)));
    }
}
