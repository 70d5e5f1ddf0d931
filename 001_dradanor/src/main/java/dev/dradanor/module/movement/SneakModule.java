package dev.dradanor.module.movement;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;

import net.minecraft.class_10185;
import net.minecraft.class_2851;

public class SneakModule extends dev.dradanor.module.Module {

    public enum Mode {
        VANILLA,
        PACKET
    }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Vanilla sneaks for real, Packet only on the server", Mode.VANILLA));

    public SneakModule() {
        super("Sneak", "Sneaks for you", Category.BASIC);
    }

    @Override
    protected void onEnable() {
        if (nullCheck() || !mode.is(Mode.PACKET)) return;
        mc.method_1562().method_52787(new class_2851(withSneak(mc.field_1724.field_3913.field_54155, true)));
    }

    @Override
    protected void onDisable() {
        if (nullCheck() || !mode.is(Mode.PACKET)) return;
        mc.method_1562().method_52787(new class_2851(mc.field_1724.field_3913.field_54155));
    }

    @Override
    public void onMovementInput() {
        if (!mode.is(Mode.VANILLA) || mc.field_1724.method_31549().field_7479) return;
        mc.field_1724.field_3913.field_54155 = withSneak(mc.field_1724.field_3913.field_54155, true);
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        if (!mode.is(Mode.PACKET) || mc.field_1724.method_31549().field_7479) return;
        if (event.getPacket() instanceof class_2851 packet && !packet.comp_3139().comp_3164()) {
            // Replace outgoing input that isn't sneaking with a sneaking copy
            event.cancel();
            mc.method_1562().method_52787(new class_2851(withSneak(packet.comp_3139(), true)));
        }
    }

    private static class_10185 withSneak(class_10185 input, boolean sneak) {
        return new class_10185(
                input.comp_3159(), input.comp_3160(), input.comp_3161(), input.comp_3162(),
                input.comp_3163(), sneak, input.comp_3165()
        );
    }
}
