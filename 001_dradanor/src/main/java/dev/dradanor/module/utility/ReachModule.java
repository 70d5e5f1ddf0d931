package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

public class ReachModule extends dev.dradanor.module.Module
{
    private final NumberSetting blockReach = add(new NumberSetting("Block Reach", "Blocks added to block reach", 0.5, 0, 5, 0.1));
    private final NumberSetting entityReach = add(new NumberSetting("Entity Reach", "Blocks added to entity reach", 0.5, 0, 5, 0.1));

    public ReachModule()
    {
        super("Reach", "Lets you reach further", Category.PLAYER);
    }

    public double blockReach()
    {
        return isEnabled() ? blockReach.get() : 0;
    }

    public double entityReach()
    {
        return isEnabled() ? entityReach.get() : 0;
    }
}
