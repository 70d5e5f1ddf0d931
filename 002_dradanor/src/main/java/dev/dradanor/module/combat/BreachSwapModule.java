package dev.dradanor.module.combat;

import dev.dradanor.module.Category;

import net.minecraft.world.entity.Entity;

/**
 * Swaps to a Breach mace for just the hit on armoured targets and flicks back to your
 * weapon after.
 */
public class BreachSwapModule extends dev.dradanor.module.Module {

    private final BreachSwap breach = new BreachSwap(this::add, () -> true, false);

    public BreachSwapModule() {
        super("Breach Swap", "Hits with a Breach mace while holding another weapon", Category.ATTACK);
    }

    @Override
    public void onPreAttack(Entity target) {
        breach.onPreAttack(target);
    }

    @Override
    public void onPostAttack(Entity target) {
        breach.onPostAttack(target);
    }
}
