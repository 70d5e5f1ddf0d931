package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_2246;
import net.minecraft.class_2358;
import net.minecraft.class_2680;
import net.minecraft.class_4775;

/** Avoid, which blocks we refuse to walk into. */
public class AvoidModule extends Module
{
    private final BoolSetting cactus = add(new BoolSetting("Cactus", "Don't touch cactus", true));
    private final BoolSetting fire = add(new BoolSetting("Fire", "Don't walk into fire", true));
    private final BoolSetting lava = add(new BoolSetting("Lava", "Treat lava as solid ground", true));
    private final BoolSetting berryBush = add(new BoolSetting("Berry Bush", "Don't walk into sweet berry bushes", true));
    private final BoolSetting witherRose = add(new BoolSetting("Wither Rose", "Don't walk into wither roses", true));
    private final BoolSetting powderSnow = add(new BoolSetting("Powder Snow", "Don't sink into powder snow", false));
    private final BoolSetting cobweb = add(new BoolSetting("Cobweb", "Don't walk into cobwebs", false));

    public AvoidModule()
    {
        super("Avoid", "Stops you from walking into dangerous blocks", Category.BASIC);
    }

    /** True when the block should be avoided. */
    public boolean shouldBlock(class_2680 state)
    {
        if (state.method_27852(class_2246.field_10029)) return cactus.get();
        if (state.method_26204() instanceof class_2358
                || state.method_26204() instanceof class_4775) return fire.get();
        if (state.method_27852(class_2246.field_10164)) return lava.get();
        if (state.method_27852(class_2246.field_16999)) return berryBush.get();
        if (state.method_27852(class_2246.field_10606)) return witherRose.get();
        if (state.method_27852(class_2246.field_27879)) return powderSnow.get();
        if (state.method_27852(class_2246.field_10343)) return cobweb.get();
        return false;
    }
}
