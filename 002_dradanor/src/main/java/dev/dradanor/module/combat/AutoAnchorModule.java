package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.world.entity.LivingEntity;

/** Auto Anchor: what other modules read of it is the entity it is fighting. */
public class AutoAnchorModule extends Module {
    protected LivingEntity target;

    public AutoAnchorModule() {
        super("Auto Anchor", "Fights with respawn anchors", Category.ATTACK);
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
