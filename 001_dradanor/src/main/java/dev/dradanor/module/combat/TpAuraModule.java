package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Grim;
import dev.dradanor.util.TargetUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2828;

/**
 * Teleports next to the closest player with move packets, hits them and
 * teleports back. Empty move packets are sent first so the server accepts the
 * long move. Off while Grim mode is on.
 */
public class TpAuraModule extends dev.dradanor.module.Module {
    public TpAuraModule() {
        super("TP Aura", "Teleports to the closest player, hits them and teleports back", Category.ATTACK);
    }

    @Override
    public String getInfo() {
        return target != null ? target.method_5477().getString() : null;
    }

    private final NumberSetting range = add(new NumberSetting("Range", "How far away a target can be (vanilla rubberbands past about 22 blocks)", 20.0, 4.0, 150.0, 1.0));
    private final NumberSetting padding = add(new NumberSetting("Spam Packets", "Empty move packets sent first so the server allows the long move (vanilla counts up to 5 a tick, including the teleport)", 4.0, 0.0, 20.0, 1.0));
    private final NumberSetting cooldown = add(new NumberSetting("Cooldown", "Attack charge to wait for (1 = full hit)", 0.95, 0.0, 1.0, 0.05));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Least milliseconds between teleport hits", 100.0, 0.0, 2000.0, 10.0));
    private final BoolSetting closeHits = add(new BoolSetting("Close Hits", "Hit targets already in reach without teleporting", true));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone", false));

    private final Timer timer = new Timer();
    private class_1657 target;

    @Override
    protected void onDisable() {
        target = null;
    }

    @Override
    public void onTick() {
        target = null;
        if (nullCheck() || Grim.on()) return;
        if (mc.field_1724.method_6115() || mc.field_1724.method_5765() || mc.method_1562() == null) return;

        class_1657 found = TargetUtil.closestPlayer(range.get(), teamCheck.get());
        if (found == null) return;
        target = found;

        if (mc.field_1724.method_7261(0.5f) < cooldown.get()) return;
        if (!timer.passed(delay.getInt())) return;

        class_243 from = mc.field_1724.method_73189();

        if (closeHits.get() && mc.field_1724.method_33571().method_1022(closestPoint(found.method_5829(), mc.field_1724.method_33571())) <= mc.field_1724.method_55755()) {
            hit(found);
            return;
        }

        class_243 spot = standSpot(found, from);
        if (spot == null || !clearLine(from, spot)) return;

        for (int i = 0; i < padding.getInt(); i++) {
            mc.method_1562().method_52787(new class_2828.class_5911(mc.field_1724.method_24828(), mc.field_1724.field_5976));
        }

        mc.method_1562().method_52787(new class_2828.class_2829(spot.field_1352, spot.field_1351, spot.field_1350, false, false));
        hit(found);
        mc.method_1562().method_52787(new class_2828.class_2829(from.field_1352, from.field_1351, from.field_1350,
                mc.field_1724.method_24828(), mc.field_1724.field_5976));
    }

    private void hit(class_1657 player) {
        mc.field_1761.method_2918(mc.field_1724, player);
        mc.field_1724.method_6104(class_1268.field_5808);
        timer.reset();
    }

    /**
     * A position near {@code player} that the player box fits into. Tries the
     * side facing us first, so the hit comes roughly from our own angle.
     */
    private class_243 standSpot(class_1657 player, class_243 from) {
        class_243 center = player.method_73189();
        class_243 flat = new class_243(from.field_1352 - center.field_1352, 0, from.field_1350 - center.field_1350);
        flat = flat.method_1027() < 1.0e-4 ? new class_243(1, 0, 0) : flat.method_1029();

        double[] offsets = {0, 35, -35, 70, -70, 110, -110, 180};
        for (double distance : new double[]{2.5, 1.5}) {
            for (double degrees : offsets) {
                double radians = Math.toRadians(degrees);
                class_243 dir = new class_243(
                        flat.field_1352 * Math.cos(radians) - flat.field_1350 * Math.sin(radians),
                        0,
                        flat.field_1352 * Math.sin(radians) + flat.field_1350 * Math.cos(radians));
                for (double dy : new double[]{0, 1, -1}) {
                    class_243 spot = center.method_1019(dir.method_1021(distance)).method_1031(0, dy, 0);
                    if (fits(spot)) return spot;
                }
            }
        }
        return null;
    }

    /** Does the player's hitbox fit at every half-block step along the line? */
    private boolean clearLine(class_243 from, class_243 to) {
        int steps = Math.max(1, (int) Math.ceil(from.method_1022(to) / 0.5));
        for (int i = 1; i <= steps; i++) {
            if (!fits(from.method_35590(to, (double) i / steps))) return false;
        }
        return true;
    }

    /**
     * Would the player's hitbox fit at these feet?
     */
    private boolean fits(class_243 feet) {
        class_238 box = mc.field_1724.method_18377(mc.field_1724.method_18376()).method_30757(feet).method_1011(0.01);
        return mc.field_1687.method_8587(mc.field_1724, box);
    }

    private static class_243 closestPoint(class_238 box, class_243 point) {
        return new class_243(
                Math.clamp(point.field_1352, box.field_1323, box.field_1320),
                Math.clamp(point.field_1351, box.field_1322, box.field_1325),
                Math.clamp(point.field_1350, box.field_1321, box.field_1324));
    }
}
