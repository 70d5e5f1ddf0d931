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
}
