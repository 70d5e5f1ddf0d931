package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's CombatRules, written from this project's calls alone (see stubs/README.md).
 */
public final class CombatRules {
    private CombatRules() {
    }

    /** Damage left after armor: armor takes off up to 80%, less against big hits, toughness helping. */
    public static float getDamageLeft(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float cut = Math.min(20f, Math.max(armor / 5f, armor - damage / (2f + toughness / 4f)));
        return damage * (1f - cut / 25f);
    }

    /** Damage left after protection enchantments: 4% a point, up to 80%. */
    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        return damage * (1f - Math.min(20f, protection) / 25f);
    }
}
