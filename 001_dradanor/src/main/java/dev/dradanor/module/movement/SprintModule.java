package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.util.KeyUtil;

// Holds the sprint key. Omni runs backwards too.
public class SprintModule extends Module {
    public enum Mode {LEGIT, OMNI}

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "How to sprint", Mode.LEGIT));

    public SprintModule() {
        super("Sprint", "Sprints automatically", Category.BASIC);
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    @Override
    protected void onDisable() {
        if (!nullCheck()) KeyUtil.sync(mc.field_1690.field_1867);
    }

    @Override
    public void onTick() {
        if (mode.is(Mode.LEGIT)) {
            mc.field_1690.field_1867.method_23481(true);
            return;
        }
        // Omni only sprints when possible: enough hunger, not sneaking, not against a wall.
        boolean moving = mc.field_1724.field_3913.method_3128().method_35587() > 0;
        boolean hungry = mc.field_1724.method_7344().method_7586() > 6 || mc.field_1724.method_31549().field_7478;
        if (moving && hungry && !mc.field_1724.method_5715() && !mc.field_1724.field_5976)
            mc.field_1724.method_5728(true);
    }
}
