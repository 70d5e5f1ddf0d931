package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1511;
import net.minecraft.class_2828;

/** Only fires while standing on the ground, out of liquids, off ladders and not riding anything. */
public class CriticalsModule extends dev.dradanor.module.Module {

    public enum Mode {PACKET, STRICT}

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Which offsets to send", Mode.PACKET));

    public CriticalsModule() {
        super("Criticals", "Turns every hit into a critical hit", Category.ATTACK);
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    @Override
    public void onPreAttack(class_1297 target) {
        if (!(target instanceof class_1309) || target instanceof class_1511) return;
        if (!mc.field_1724.method_24828() || mc.field_1724.method_5799() || mc.field_1724.method_5771()
                || mc.field_1724.method_6101()
                || mc.field_1724.method_5765()) return;

        double[] offsets = mode.is(Mode.STRICT)
                ? new double[]{0.11, 0.1100013579, 1.3579e-6}
                : new double[]{0.0625, 0.0};

        for (double offset : offsets) {
            mc.method_1562().method_52787(new class_2828.class_2829(
                    mc.field_1724.method_23317(), mc.field_1724.method_23318() + offset, mc.field_1724.method_23321(), false, mc.field_1724.field_5976));
        }
    }
}
