package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.combat.NoClipAuraModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2708;

/**
 * Flies through blocks like spectator mode. Steers with the normal controls at a configurable
 * speed and can turn off if the server pulls you back.
 */
public class NoClipModule extends dev.dradanor.module.Module {

    public NoClipModule() {
        super("NoClip", "Fly through blocks like spectator mode", Category.RAGE);
    }

    private final NumberSetting speed = add(new NumberSetting("Speed",
            "Blocks a tick sideways", 0.5, 0.05, 5, 0.05));
    private final NumberSetting verticalSpeed = add(new NumberSetting("Vertical Speed",
            "Blocks a tick up (jump) and down (sneak)", 0.5, 0.05, 5, 0.05));
    private final BoolSetting disableOnSetback = add(new BoolSetting("Disable On Setback",
            "Turn off when the server teleports you back", false));

    @Override
    protected void onDisable() {
        if (mc.field_1724 != null) {
            mc.field_1724.field_5960 = false;
            mc.field_1724.method_18799(class_243.field_1353);
        }
    }

    /** True when the player should move freely: from this module or the NoClipAura flight. */
    public static boolean clips(class_1657 player) {
        if (DradaNor.getModules() == null
                || player != mc.field_1724) return false;
        NoClipModule module = DradaNor.getModules().get(NoClipModule.class);
        return (module != null && module.isEnabled())
                || DradaNor.getModules().get(NoClipAuraModule.class).flying();
    }

    /** Steers using whichever no-clip source owns the flight. */
    public static void steerFor(class_1657 player) {
        NoClipAuraModule aura = DradaNor.getModules().get(NoClipAuraModule.class);
        if (aura.flying()) aura.steer(player);
        else DradaNor.getModules().get(NoClipModule.class).steer(player);
    }

    /** Steers the player with the normal movement keys plus jump and sneak. */
    public void steer(class_1657 player) {
        player.field_6017 = 0;
        player.method_24830(false);
        double forward = (mc.field_1690.field_1894.method_1434() ? 1 : 0) - (mc.field_1690.field_1881.method_1434() ? 1 : 0);
        double strafe = (mc.field_1690.field_1913.method_1434() ? 1 : 0) - (mc.field_1690.field_1849.method_1434() ? 1 : 0);
        double x = 0;
        double z = 0;
        if (forward != 0 || strafe != 0) {
            double length = Math.hypot(forward, strafe);
            forward /= length;
            strafe /= length;
            double yaw = Math.toRadians(player.method_36454());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            x = (strafe * cos - forward * sin) * speed.get();
            z = (forward * cos + strafe * sin) * speed.get();
        }
        double y = (mc.field_1690.field_1903.method_1434() ? verticalSpeed.get() : 0)
                - (mc.field_1690.field_1832.method_1434() ? verticalSpeed.get() : 0);
        player.method_18800(x, y, z);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (disableOnSetback.get()
                && event.getPacket() instanceof class_2708) {
            mc.execute(() -> {
                if (!isEnabled()) return;
                ChatUtil.info("NoClip: the server pulled you back, turning off");
                setEnabled(false);
            });
        }
    }
}
