package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Stand-in for the game's MobEffects, written from this project's calls alone (see stubs/README.md).
 */
public final class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect("blindness"));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("weakness"));
    public static final Holder<MobEffect> FIRE_RESISTANCE = Holder.direct(new MobEffect("fire_resistance"));
    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect("levitation"));
    public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("slow_falling"));

    private MobEffects() {
    }

    // --- ServerLarpModule ---
    public static final Holder<MobEffect> RESISTANCE = Holder.direct(new MobEffect("resistance"));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("regeneration"));
    public static final Holder<MobEffect> ABSORPTION = Holder.direct(new MobEffect("absorption"));

    // --- LightTexture ---
    public static final Holder<MobEffect> NIGHT_VISION = Holder.direct(new MobEffect("night_vision"));

    // --- the HUD's example effects (PotionEffectsModule) ---
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect("speed").withColor(0x33EBFF));
    public static final Holder<MobEffect> STRENGTH = Holder.direct(new MobEffect("strength").withColor(0xFFC700));

    // --- LegitPotModule ---
    public static final Holder<MobEffect> INSTANT_HEALTH = Holder.direct(new MobEffect("instant_health"));

    // --- a potion of slowness (PotionContents) ---
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect("slowness"));
}
