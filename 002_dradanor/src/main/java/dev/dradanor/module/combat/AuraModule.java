package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.world.entity.LivingEntity;

/** Aura: what other modules read of it is the entity it is fighting. */
public class AuraModule extends Module {
    protected LivingEntity target;

    public AuraModule() {
        super("Aura", "Fights the nearest enemy", Category.ATTACK);
    }

    /** The entity it is fighting, or null. */
    public LivingEntity getTarget() {
        return isEnabled() ? target : null;
    }

    @Override
    protected void onDisable() {
        target = null;
    }
}
