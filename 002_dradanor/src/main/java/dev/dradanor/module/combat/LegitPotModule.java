package dev.dradanor.module.combat;

import dev.dradanor.setting.NumberSetting;

import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.BlockHitResult;

/** Legit Pot: on low health, looks down at its feet and throws a healing splash potion with the real keys. */
public class LegitPotModule extends RealKeysModule {
    private final NumberSetting health = add(new NumberSetting("Health", "Throw a potion below this much health", 10, 1, 19, 1));

    /** Ticks left for a thrown potion to land before another is thrown. */
    private int wait;

    public LegitPotModule() {
        super("Legit Pot", "Throws healing potions with the real keys");
    }

    /** Whether nothing is left for it to do, so another module may take the hands. */
    public boolean isReady() {
        return !isBusy();
    }

    @Override
    protected Predicate<ItemStack> item() {
        return stack -> {
            PotionContents contents = stack.is(Items.SPLASH_POTION) ? stack.get(DataComponents.POTION_CONTENTS) : null;
            if (contents != null) for (MobEffectInstance effect : contents.getEffects()) if (effect.getEffect() == MobEffects.INSTANT_HEALTH) return true;
            return false;
        };
    }

    @Override
    protected BlockHitResult next() {
        if (wait > 0) wait--;
        if (wait > 0 || mc.player.getHealth() >= health.get()) return null;
        // The top of the block under the feet, straight below the eyes.
        return new BlockHitResult(mc.player.position(), Direction.UP, mc.player.blockPosition().below(), false);
    }

    @Override
    protected void clicked() {
        wait = 10;
    }
}
