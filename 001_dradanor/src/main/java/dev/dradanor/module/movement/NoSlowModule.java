package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

public class NoSlowModule extends dev.dradanor.module.Module {

    private final BoolSetting items = add(new BoolSetting("Items", "Full speed while eating, blocking or drawing a bow", true));
    private final BoolSetting blocks = add(new BoolSetting("Blocks", "Full speed on soul sand and honey", true));

    public NoSlowModule() {
        super("No Slow", "Removes item and block slowdowns", Category.RAGE);
    }

    public boolean items() {
        return isEnabled() && items.get();
    }

    public boolean blocks() {
        return isEnabled() && blocks.get();
    }
}
