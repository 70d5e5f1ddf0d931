package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_243;

public class WindBurstModule extends dev.dradanor.module.Module
{
    private final NumberSetting height = add(new NumberSetting("Height", "Blocks to launch up", 5000.0, 10.0, 10_000.0, 10.0));
    private final NumberSetting speed = add(new NumberSetting("Speed", "Blocks a tick going up (servers rubberband above about 10)", 9.0, 1, 50.0, 0.5));
    private final NumberSetting minFall = add(new NumberSetting("Min Fall", "Blocks you must have fallen for the hit to count (0 = every mace hit)", 1.5, 0, 20.0, 0.5));
    private final BoolSetting stopOnSneak = add(new BoolSetting("Stop On Sneak", "Sneak to cut the launch short", true));

    private boolean smashing;
    private double climbed;

    public WindBurstModule() { super("Wind Burst", "Mace hit after a fall launches you insanely high", Category.RAGE); }

    @Override
    public String getInfo() { return climbed > 0 ? (int) climbed + "/" + height.getInt() : null; }

    @Override
    protected void onDisable() { climbed = 0; }

    @Override
    public void onPreAttack(class_1297 target)
    {
        if (nullCheck()) return;
        smashing = target instanceof class_1309
                    && mc.field_1724.method_6047().method_31574(class_1802.field_49814)
                    && mc.field_1724.field_6017 >= minFall.get();
    }

    @Override
    public void onPostAttack(class_1297 target)
    {
        if (nullCheck() || !smashing) return;
        smashing = false;
        climbed = 0.001;
        // the climb itself runs in onTick
    }

    @Override
    public void onTick()
    {
        if (nullCheck() || climbed <= 0) return;
        if ((stopOnSneak.get() && mc.field_1724.method_5715()) || climbed >= height.get())
        {
            climbed = 0;
            return;
        }
        double step = Math.min(speed.get(), height.get() - climbed);
        class_243 v = mc.field_1724.method_18798();
        mc.field_1724.method_18800(v.field_1352, step, v.field_1350);
        climbed += step;
    }
}
