/*
 * Decorates chosen players with two independent layers, a spinning star on the ground with small
 * stars orbiting the waist, and flags orbiting near the head. Each frame renders in a fixed order:
 * flag geometry on the solid buffer, then the ground star and orbit stars on the light buffer,
 * then glow sprites for the ground star, each pole top and each orbit star. One time value is read
 * per frame, so geometry and matching glows share a phase. Each layer's options are registered
 * through a helper that shows them only while that layer's switch is on.
 */
package dev.dradanor.module.effects;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.IsraelFlag;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * A Star of David aura and Israeli flags circling the player.
 *
 * <p>Both layers have their own on-switch and options right on the module. They work
 * independently and together: the star rides the ground under you, the flags orbit
 * your head.
 */
public class IsraelAuraModule extends PlayerFxModule {

    // --- Star aura (on the ground) ---------------------------------------------------
    private final BoolSetting starAura = add(new BoolSetting(
        "Star Aura", "A Star of David glowing on the ground under you, turning slowly", true));
    private final NumberSetting starSize = under(starAura, new NumberSetting(
        "Star Size", "How big the ground star is", 1.1, 0.5, 3.0, 0.05));
    private final NumberSetting starSpin = under(starAura, new NumberSetting(
        "Star Spin", "How fast it turns", 1.0, 0.0, 4.0, 0.05));
    private final NumberSetting orbitStars = under(starAura, new NumberSetting(
        "Orbit Stars", "Little stars circling your waist (0 for none)", 6, 0, 12, 1));
    private final NumberSetting orbitSpeed = under(starAura, new NumberSetting(
        "Orbit Speed", "How fast they circle", 1.0, 0.2, 4.0, 0.05));

    // --- Flags (floating round the head) ---------------------------------------------
    private final BoolSetting flags = add(new BoolSetting(
        "Floating Flags", "Israeli flags floating round your head, waving", true));
    private final NumberSetting flagCount = under(flags, new NumberSetting(
        "Flags", "How many flags", 3, 1, 8, 1));
    private final NumberSetting flagSize = under(flags, new NumberSetting(
        "Flag Size", "How big they are", 1.0, 0.4, 2.5, 0.05));
    private final NumberSetting flagRadius = under(flags, new NumberSetting(
        "Flag Radius", "How far out they float", 1.1, 0.5, 3.0, 0.05));
    private final NumberSetting flagSpeed = under(flags, new NumberSetting(
        "Flag Speed", "How fast they go round you", 0.5, 0.0, 3.0, 0.05));

    /**
     * Besides its use in the parent class, this is read by the Others Only list: its FRIENDS value
     * limits that list to friends.
     */
    private final EnumSetting<ShowOn> showOn = showOnSetting();
    /** Draw only on other players, never on you. */
    private final BoolSetting othersOnly = add(new BoolSetting(
        "Others Only", "Only on other players, never on you (Show On You then means everyone else)", false));

    public IsraelAuraModule() {
        super("Israel Aura", "A Star of David aura and Israeli flags floating round you");
    }

    /** Hooks {@code sub} under its master switch: shown only while the master is on. */
    private <T, S extends Setting<T>> S under(BoolSetting master, S sub) {
        // Registered like any setting, then returned with the visibility rule attached so the
        // field keeps the sub-setting's own type.
        add(sub);
        return sub.visibleWhen(master::get);
    }

    @Override
    public String getInfo() {
        return starAura.get() && flags.get() ? "Star + Flags"
            : starAura.get() ? "Star" : flags.get() ? "Flags" : "Off";
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // The Others Only path walks the world's player list, so a missing world ends the frame
        // here.
        if (mc.field_1687 == null) return;

        // The two lists differ only in the flag passed to wearers. With Others Only on, who
        // ignores the flag and both hold the same players.
        List<class_1657> all = who(true);
        if (all.isEmpty()) return;
        List<class_1657> shown = who(false); // who the orbiting stars draw for

        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        double t = time();

        // Flags are solid geometry, so they go on the solid pass.
        if (flags.get()) {
            var solid = FxRender.solidQuads(event);
            for (class_1657 p : all) flags(event, solid, p, cam, tickDelta, t);
        }

        // The ground star and its orbit go on the light pass.
        var light = FxRender.quads(event, true, false);
        if (starAura.get()) {
            for (class_1657 p : all) groundStar(event, light, p, cam, tickDelta, t);
            for (class_1657 p : shown) orbitStars(event, light, p, cam, tickDelta, t);
        }
        // Glows are drawn after all geometry, so they land over the flags and stars.
        var glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (class_1657 p : all) {
            class_243 feet = p.method_30950(tickDelta);
            if (starAura.get()) {
                // Pulse swings 0.6–1.0 with a period of about 2.5 s. The formula matches the one
                // in groundStar, so the glow breathes with the star.
                float pulse = 0.8f + 0.2f * (float) Math.sin(t * 2.5);
                // Glow size is 1.5× Star Size, so 1.65 at the default 1.1.
                FxRender.glow(event, glow, feet.method_1031(0, 0.05, 0), starSize.getFloat() * 1.5f,
                    FxRender.fade(0xFF3D7BFF, 0.28f * pulse));
            }
            if (flags.get()) {
                for (int i = 0; i < flagCount.getInt(); i++) {
                    class_243 pole = flagBase(p, feet, i, t);
                    // The glow sits at base + poleHeight + 0.02. At Flag Size 1 that is 0.87 above
                    // the base, just past the pole's tip.
                    class_243 top = pole.method_1031(0, poleHeight() + 0.02, 0);
                    FxRender.glow(event, glow, top, 0.07f * flagSize.getFloat(), 0xFFFFD34A);
                }
            }
        }
        if (starAura.get()) {
            for (class_1657 p : shown) {
                class_243 feet = p.method_30950(tickDelta);
                int n = orbitStars.getInt();
                for (int i = 0; i < n; i++) {
                    // This uses the same orbitPos as orbitStars with the same t, so each glow
                    // lands on its star. Even indices glow blue and odd ones white.
                    FxRender.glow(event, glow, orbitPos(p, feet, i, n, t), 0.22f,
                        FxRender.fade(i % 2 == 0 ? 0xFF3D7BFF : 0xFFFFFFFF, 0.55f));
                }
            }
        }
    }

    /** Who this aura draws for. With Others Only it's never you; otherwise the usual wearers. */
    private List<class_1657> who(boolean inFirstPerson) {
        if (!othersOnly.get()) return wearers(inFirstPerson);
        List<class_1657> others = new ArrayList<>();
        for (class_1657 player : mc.field_1687.method_18456()) {
            // Skips the local player and any player for whom method_7325, method_5767 or
            // method_31481 returns true.
            if (player == mc.field_1724 || player.method_7325() || player.method_5767() || player.method_31481()) continue;
            if (showOn.is(ShowOn.FRIENDS) && !DradaNor.getFriends().isFriend(player)) continue;
            others.add(player);
        }
        return others;
    }

    // --- ground star -----------------------------------------------------------------

    private void groundStar(Render3DEvent event, class_4588 light, class_1657 p, class_243 cam,
                            float tickDelta, double t) {
        class_243 feet = p.method_30950(tickDelta);
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        // The star is placed relative to the camera, lifted 0.02 above the feet.
        matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
            (float) (feet.field_1351 - cam.field_1351) + 0.02f,
            (float) (feet.field_1350 - cam.field_1350));
        // The turn is t·20·spin degrees: 20°/s at the default spin (a full turn every 18 s), and
        // still at 0.
        matrices.method_22907(class_7833.field_40716.rotationDegrees((float) (t * 20.0 * starSpin.get())));
        class_4587.class_4665 pose = matrices.method_23760();

        float r = starSize.getFloat();
        float pulse = 0.8f + 0.2f * (float) Math.sin(t * 2.5);

        // Two bands sit outside the star: blue from 1.10r to 1.15r and thin white from 1.22r to
        // 1.24r (1.21–1.265 and 1.342–1.364 at r 1.1).
        FxRender.ring(light, pose, r * 1.10f, r * 1.15f, 0, 64, (a, inner) -> FxRender.fade(0xFF3D7BFF, 0.8f * pulse));
        FxRender.ring(light, pose, r * 1.22f, r * 1.24f, 0, 64, (a, inner) -> FxRender.fade(0xFFFFFFFF, 0.5f * pulse));

        IsraelFlag.starXZ(light, pose, r, 0, 0.11f * r, FxRender.fade(0xFF3D7BFF, 0.85f * pulse));
        // The white star repeats the blue one at 0.002 where the blue passes 0, with 0.035r
        // against 0.11r, so it is drawn after and lies over the blue.
        IsraelFlag.starXZ(light, pose, r, 0.002f, 0.035f * r, FxRender.fade(0xFFFFFFFF, 0.9f * pulse));

        // An inner radius of 0 with six segments fills a hexagon to 0.55r. Alpha fades from
        // 0.25·pulse at the centre to 0.05 at the edge.
        FxRender.ring(light, pose, 0, r * 0.55f, 0, 6, (a, inner) ->
            FxRender.fade(0xFF3D7BFF, inner ? 0.25f * pulse : 0.05f));

        matrices.method_22909();
    }

    // --- floating star orbit ------------------------------------------------------------

    /** World-space position of orbit star {@code i} of {@code n} (bobs at the waist). */
    private class_243 orbitPos(class_1657 p, class_243 feet, int i, int n, double t) {
        // Stars move at 1.2·speed rad/s and are spread evenly by 2πi/n, so six stars sit 60°
        // apart. Callers only reach here with n ≥ 1.
        double ang = t * 1.2 * orbitSpeed.get() + Math.PI * 2 * i / n;
        // Each star bobs ±0.12 with its own phase (i·1.3), so neighbours don't rise together.
        double bob = Math.sin(t * 1.7 + i * 1.3) * 0.12;
        // The orbit is a circle of radius 0.85 at 0.55 of method_17682's value above the feet.
        return feet.method_1031(Math.cos(ang) * 0.85, p.method_17682() * 0.55 + bob, Math.sin(ang) * 0.85);
    }

    private void orbitStars(Render3DEvent event, class_4588 light, class_1657 p, class_243 cam,
                            float tickDelta, double t) {
        class_243 feet = p.method_30950(tickDelta);
        int n = orbitStars.getInt();
        class_4587 matrices = event.matrices();
        for (int i = 0; i < n; i++) {
            class_243 at = orbitPos(p, feet, i, n, t);
            matrices.method_22903();
            matrices.method_46416((float) (at.field_1352 - cam.field_1352),
                (float) (at.field_1351 - cam.field_1351),
                (float) (at.field_1350 - cam.field_1350));
            // Each star also spins at 2 rad/s, offset by its index.
            matrices.method_22907(class_7833.field_40716.rotation((float) (t * 2.0 + i)));
            class_4587.class_4665 pose = matrices.method_23760();

            IsraelFlag.starXY(light, pose, 0, 0, 0.13f, 0.035f, FxRender.fade(0xFF3D7BFF, 0.95f));
            IsraelFlag.starXY(light, pose, 0, 0, 0.13f, 0.012f, FxRender.fade(0xFFFFFFFF, 0.95f));
            matrices.method_22909();
        }
    }

    // --- floating flags -----------------------------------------------------------------

    private float poleHeight() {
        // The pole is 0.85 × Flag Size long. The cloth placement and the tip glow both derive from
        // it.
        return 0.85f * flagSize.getFloat();
    }

    /** World-space base of flag {@code i}'s pole, orbiting the head and rising and falling. */
    private class_243 flagBase(class_1657 p, class_243 feet, int i, double t) {
        int n = flagCount.getInt();
        // flags recomputes this same angle to face each flag outward, so the two formulas must
        // change together.
        double ang = t * 0.6 * flagSpeed.get() + Math.PI * 2 * i / n;
        // Flags bob ±0.10, phased by i·2.1.
        double bob = Math.sin(t * 1.5 + i * 2.1) * 0.10;
        float r = flagRadius.getFloat();
        // Around yourself in first person the flags hang higher, above the head.
        double up = (p == mc.field_1724 && mc.field_1690.method_31044().method_31034())
            ? p.method_17682() + 0.45 : p.method_17682() * 0.75;
        return feet.method_1031(Math.cos(ang) * r, up + bob, Math.sin(ang) * r);
    }

    private void flags(Render3DEvent event, class_4588 solid, class_1657 p, class_243 cam,
                       float tickDelta, double t) {
        class_243 feet = p.method_30950(tickDelta);
        int n = flagCount.getInt();
        float size = flagSize.getFloat();
        float poleH = poleHeight();
        // The cloth is 0.60 × 0.43 at size 1, scaled together with the pole.
        float fw = 0.60f * size, fh = 0.43f * size;
        class_4587 matrices = event.matrices();

        for (int i = 0; i < n; i++) {
            class_243 base = flagBase(p, feet, i, t);
            double ang = t * 0.6 * flagSpeed.get() + Math.PI * 2 * i / n;

            matrices.method_22903();
            matrices.method_46416((float) (base.field_1352 - cam.field_1352),
                (float) (base.field_1351 - cam.field_1351),
                (float) (base.field_1350 - cam.field_1350));
            // Face out from the head; sway gently so it waves.
            matrices.method_22907(class_7833.field_40716.rotation((float) (Math.PI / 2 - ang)));
            // The sway rocks the flag ±8° on a 1.3 rad/s sine, offset per flag.
            matrices.method_22907(class_7833.field_40718.rotationDegrees(8f * (float) Math.sin(t * 1.3 + i)));

            class_4587.class_4665 pose = matrices.method_23760();
            IsraelFlag.pole(solid, pose, poleH, 0.018f * size);
            // At size 1 the position argument is 0.85 − 0.43 − 0.02 = 0.40. The wave phase t +
            // 0.7i keeps flags from rippling in unison.
            IsraelFlag.cloth(solid, pose, 0.018f * size, poleH - fh - 0.02f * size,
                fw, fh, (float) t + i * 0.7f, 0.5f * size);
            matrices.method_22909();
        }
    }
}
