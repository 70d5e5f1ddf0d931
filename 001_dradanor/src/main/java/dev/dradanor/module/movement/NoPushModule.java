package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

public class NoPushModule extends dev.dradanor.module.Module {

    private final BoolSetting entities = add(new BoolSetting("Entities", "Don't get pushed by other entities", true));
    private final BoolSetting liquids = add(new BoolSetting("Liquids", "Don't get pushed by flowing water and lava", true));
    private final BoolSetting blocks = add(new BoolSetting("Blocks", "Don't get pushed out of blocks you're inside", true));

    public NoPushModule() {
        super("No Push", "Prevents being pushed", Category.BASIC);
    }

    public boolean entities() {
        return isEnabled() && entities.get();
    }

    public boolean liquids() {
        return isEnabled() && liquids.get();
    }

    public boolean blocks() {
        return isEnabled() && blocks.get();
    }
}
