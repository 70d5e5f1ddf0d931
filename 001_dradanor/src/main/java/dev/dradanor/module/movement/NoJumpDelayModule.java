package dev.dradanor.module.movement;

import dev.dradanor.mixin.LivingEntityAccessor;
import dev.dradanor.module.Category;

/**
 * Removes the delay between jumps on the ground.
 */
public class NoJumpDelayModule extends dev.dradanor.module.Module {

    public NoJumpDelayModule() {
        super("No Jump Delay", "No wait between jumps on the ground", Category.BASIC);
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null) return;
        ((LivingEntityAccessor) mc.field_1724).dradanor$setNoJumpDelay(0);
    }
}
