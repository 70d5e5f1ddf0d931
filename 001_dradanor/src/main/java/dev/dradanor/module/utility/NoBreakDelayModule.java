package dev.dradanor.module.utility;

import dev.dradanor.mixin.ClientPlayerInteractionManagerAccessor;
import dev.dradanor.module.Category;

/**
 * Zeroes the delay between breaking blocks by setting the interaction manager's
 * destroy delay to 0 every tick.
 */
public class NoBreakDelayModule extends dev.dradanor.module.Module
{
    public NoBreakDelayModule()
    {
        super("No Break Delay", "No pause between breaking blocks", Category.PLAYER);
    }

    @Override
    public void onTick()
    {
        // The delay is written every tick, so it is back to 0 by the next tick whatever set it in
        // between. Nothing happens while field_1761 is null.
        if (mc.field_1761 != null)
            ((ClientPlayerInteractionManagerAccessor) mc.field_1761).dradanor$setDestroyDelay(0);
    }
}
