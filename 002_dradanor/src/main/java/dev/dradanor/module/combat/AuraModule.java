package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.TargetUtil;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/** Aura: hits the nearest enemy player in range on each full charge; other modules read the entity it is fighting. */
public class AuraModule extends Module {
    private final NumberSetting range = add(new NumberSetting("Range", "How far away an enemy can be hit", 3.0, 1.0, 6.0, 0.1));

    protected LivingEntity target;

    public AuraModule() {
        super("Aura", "Fights the nearest enemy", Category.ATTACK);
    }

    /** The entity it is fighting, or null. */
    public LivingEntity getTarget() {
        return isEnabled() ? target : null;
    }

    @Override
    public void onTick() {
        target = nullCheck() ? null : TargetUtil.closestPlayer(range.get());
        if (target == null || mc.player.getAttackStrengthScale(0.5f) < 1f) return;
        mc.gameMode.attack(mc.player, target);
        mc.player.swing(InteractionHand.MAIN_HAND);
    }

    @Override
    protected void onDisable() {
        target = null;
    }
}
