package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;

import net.minecraft.class_304;

/** Auto walk, holds a movement key down on its own. */
public class AutoWalkModule extends Module
{
    public enum Direction
    {
        FORWARDS, BACKWARDS, LEFT, RIGHT
    }

    private final EnumSetting<Direction> direction = add(new EnumSetting<>("Direction", "Which way to walk", Direction.FORWARDS));
    private final BoolSetting disableOnY = add(new BoolSetting("Disable On Y", "Turn off if you move up or down", false));

    private class_304 held;
    private double lastY;

    public AutoWalkModule()
    {
        super("Auto Walk", "Walks for you", Category.BASIC);
    }

    @Override
    protected void onEnable()
    {
        if (!nullCheck()) lastY = mc.field_1724.method_23318();
    }

    @Override
    protected void onDisable()
    {
        release();
    }

    @Override
    public void onTick()
    {
        if (disableOnY.get() && mc.field_1724.method_23318() != lastY)
        {
            setEnabled(false);
            return;
        }
        lastY = mc.field_1724.method_23318();

        class_304 key = switch (direction.get())
        {
            case FORWARDS -> mc.field_1690.field_1894;
            case BACKWARDS -> mc.field_1690.field_1881;
            case LEFT -> mc.field_1690.field_1913;
            case RIGHT -> mc.field_1690.field_1849;
        };
        // if the direction changed mid hold, let go of the old key first
        if (key != held) release();
        key.method_23481(true);
        held = key;
    }

    private void release()
    {
        if (held != null) held.method_23481(false);
        held = null;
    }
}
