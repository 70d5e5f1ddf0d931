package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * Stand-in for the game's Attributes, written from this project's calls alone (see stubs/README.md).
 */
public final class Attributes {
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("armor", 0));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = Holder.direct(new Attribute("armor_toughness", 0));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attack_damage", 1));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(new Attribute("knockback_resistance", 0));

    private Attributes() {
    }

    // --- ServerLarpModule ---
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health", 20));

    // --- falls (ServerLarpModule) ---
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = Holder.direct(new Attribute("safe_fall_distance", 3));
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = Holder.direct(new Attribute("fall_damage_multiplier", 1));

    // --- stepping up blocks (StepModule) ---
    public static final Holder<Attribute> STEP_HEIGHT = Holder.direct(new Attribute("step_height", 0.6));
}
