package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_243;

/** Anti knockback, scales incoming knockback by a percentage. */
public class AntiKnockBackModule extends Module
{
    private final NumberSetting horizontal = add(new NumberSetting("Horizontal", "Percent of horizontal knockback to keep", 0, 0, 100, 1));
    private final NumberSetting vertical = add(new NumberSetting("Vertical", "Percent of vertical knockback to keep", 0, 0, 100, 1));
    private final BoolSetting hits = add(new BoolSetting("Hits", "Scale knockback from attacks", true));
    private final BoolSetting explosions = add(new BoolSetting("Explosions", "Scale knockback from explosions", true));

    public AntiKnockBackModule()
    {
        super("Anti Knock Back", "Reduces the knockback you take", Category.BASIC);
    }

    @Override
    public String getInfo()
    {
        return horizontal.getInt() + "% " + vertical.getInt() + "%";
    }

    public class_243 modifyVelocity(class_243 velocity)
    {
        if (!isEnabled() || !hits.get()) return velocity;
        return scale(velocity);
    }

    public class_243 modifyExplosion(class_243 knockback)
    {
        if (!isEnabled() || !explosions.get()) return knockback;
        return scale(knockback);
    }

    private class_243 scale(class_243 velocity)
    {
        double h = horizontal.get() / 100.0;
        double v = vertical.get() / 100.0;
        return new class_243(velocity.field_1352 * h, velocity.field_1351 * v, velocity.field_1350 * h);
    }
}
