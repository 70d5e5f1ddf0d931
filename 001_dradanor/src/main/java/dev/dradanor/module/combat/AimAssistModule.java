package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MouseTurner;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/** Pulls the view towards the player closest to where you are already looking. Smooth and bounded, it only nudges. */
public class AimAssistModule extends Module {
    private final NumberSetting range = add(new NumberSetting("Range", "Furthest player to help aim at", 4.5, 1, 8, 0.1));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting fov = add(new NumberSetting("FOV", "Only players within this many degrees of where you look", 60.0, 10.0, 180.0, 5.0));
    private final NumberSetting speed = add(new NumberSetting("Speed", "Degrees per second it turns at most", 90.0, 10.0, 400.0, 5.0));
    private final BoolSetting vertical = add(new BoolSetting("Vertical", "Help up and down too, not just sideways", false));
    private final BoolSetting whileClicking = add(new BoolSetting("While Clicking", "Only while you hold attack", true));
    private final BoolSetting stopOnTarget = add(new BoolSetting("Stop On Target", "Stop pulling once your crosshair is on them", true));

    private final MouseTurner turner = new MouseTurner();
    private long lastFrame;

    public AimAssistModule() {
        super("Aim Assist", "Smooth visible aim correction while you actively aim", Category.LEGIT);
    }

    @Override
    protected void onEnable() {
        lastFrame = 0;
        turner.reset();
    }

    @Override
    public void onFrame() {
        // Real frame time, so the turn is smooth at any framerate.
        long now = System.nanoTime();
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        if (dt <= 0 || Mc.screen() != null) return;
        if (whileClicking.get() && !KeyUtil.isPhysicallyPressed(mc.field_1690.field_1886)) return;
        var target = pick();
        if (target == null) return;
        if (stopOnTarget.get() && mc.field_1692 == target) return;

        class_243 eye = mc.field_1724.method_33571();
        class_238 box = target.method_5829().method_1011(0.1);
        class_243 point = BlockUtil.closestPoint(box, eye);
        point = new class_243(class_3532.method_16436(0.5, point.field_1352, box.method_1005().field_1352), point.field_1351,
            class_3532.method_16436(0.5, point.field_1350, box.method_1005().field_1350));

        Rotation want = Rotation.between(eye, point);
        float yawDiff = class_3532.method_15393(want.yaw() - mc.field_1724.method_36454());
        float pitchDiff = vertical.get() ? want.pitch() - mc.field_1724.method_36455() : 0;

        // Slow down as the aim lines up, never snapping onto the target.
        float ease = 0.3f + 0.7f * Math.min(1f, Math.abs(yawDiff) / 20f);
        float max = speed.getFloat() * dt * ease;
        float yawStep = class_3532.method_15363(yawDiff, -max, max);
        float pitchStep = class_3532.method_15363(pitchDiff, -max, max);
        turner.turn(yawStep, pitchStep);
    }

    private class_1657 pick() {
        class_1657 best = null;
        double bestFov = fov.get() / 2;
        class_243 eye = mc.field_1724.method_33571();
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (!TargetUtil.isValid(player, teamCheck.get()) || mc.field_1724.method_5739(player) > range.get()) continue;
            if (!(BlockUtil.canSee(eye, player.method_33571()) || BlockUtil.canSee(eye, player.method_73189().method_1031(0, 1, 0)))) continue;
            double angle = Math.abs(class_3532.method_15393(Rotation.between(eye, player.method_5829().method_1005()).yaw() - mc.field_1724.method_36454()));
            if (angle < bestFov) { bestFov = angle; best = player; }
        }
        return best;
    }
}
