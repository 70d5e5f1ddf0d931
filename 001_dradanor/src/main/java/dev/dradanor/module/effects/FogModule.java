package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Client-side coloured fog.
 *
 * <p>Draws a volume of nested translucent coloured cylinders around the player, each
 * solid along its lower half and fading out as it climbs, with a disc closing the
 * bottom and a fading lid over the top.
 */
public class FogModule extends FxModule {

    /**
     * Also the root in the per-shell opacity below, so changing it keeps the total density but
     * changes how the fog bands.
     */
    private static final int SHELLS = 10;
    private static final int SIDES = 48;

    private final ColorSetting color = add(new ColorSetting(
            "Color", "The fog's colour", 0xFFF2B8DA));
    private final NumberSetting start = add(new NumberSetting(
            "Start", "Where the fog begins, in blocks", 8, 0, 64, 1));
    private final NumberSetting end = add(new NumberSetting(
            "End", "Where it's at its thickest", 72, 8, 256, 1));
    private final NumberSetting density = add(new NumberSetting(
            "Density", "How thick it gets", 0.75, 0.05, 1.0, 0.05));
    private final NumberSetting height = add(new NumberSetting(
            "Height", "How far up from you it reaches before thinning out", 40, 4, 160, 1));
    private final BoolSetting night = add(new BoolSetting(
            "Darker At Night", "Dim the fog at night", true));

    public FogModule() {
        super("Fog", "Coloured fog that thickens with distance", Category.SKY);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_4588 quads = FxRender.quads(event, false, false);
        class_4587.class_4665 pose = event.matrices().method_23760();

        int base = color.get();
        // The colour is scaled by 1 - 0.75 × night(): with night() at 1 it keeps a quarter of its
        // brightness, and with night() at 0 it is unchanged.
        if (night.get()) base = LarpLight.shade(base, 1f - 0.75f * LarpLight.night());

        // With the default density of 0.75 and 10 shells, each shell gets 1 - 0.25^(1/10), about
        // 0.13. Density is capped at 0.99, so a single shell never reaches full opacity.
        float near = start.getFloat();
        // Far stays at least one block past near, so the shell spacing never reaches zero or goes
        // negative. For example, start 64 with end 8 gives far 65.
        float far = Math.max(near + 1f, end.getFloat());
        // Opacity of a single shell, chosen so all the shells stacked together add up
        // to the chosen density.
        float each = 1f - (float) Math.pow(1.0 - Math.min(0.99, density.get()), 1.0 / SHELLS);
        float top = height.getFloat();
        // The walls span half the height below the pose origin up to the full height above it:
        // height 40 runs from -20 to 40.
        float bottom = -top * 0.5f;

        // Paint the far rings first so the nearer ones land on top of them.
        for (int s = SHELLS - 1; s >= 0; s--) {
            // Shell s sits at fraction (s+1)/SHELLS of the way out, so the outermost shell is
            // exactly at far and none sits at near. The defaults give 14.4, 20.8 and so on up to
            // 72.
            float r = near + (far - near) * (s + 1) / (float) SHELLS;

            // The last segment's a1 is 2π, so each ring closes on its first vertex.
            for (int i = 0; i < SIDES; i++) {
                double a0 = Math.PI * 2 * i / SIDES;
                double a1 = Math.PI * 2 * (i + 1) / SIDES;
                float x0 = (float) Math.cos(a0) * r;
                float z0 = (float) Math.sin(a0) * r;
                float x1 = (float) Math.cos(a1) * r;
                float z1 = (float) Math.sin(a1) * r;

                int solid = FxRender.fade(base, each);
                int clear = FxRender.fade(base, 0);

                // Solid along the bottom, fading to nothing as it climbs.
                FxRender.quad(quads, pose,
                        x0, bottom, z0, solid,
                        x1, bottom, z1, solid,
                        x1, 0, z1, solid,
                        x0, 0, z0, solid);
                // The upper band goes from solid at y 0 to fully clear at the top.
                FxRender.quad(quads, pose,
                        x0, 0, z0, solid,
                        x1, 0, z1, solid,
                        x1, top, z1, clear,
                        x0, top, z0, clear);
            }

            // A solid disc closes each ring's bottom, and a lid fading outwards covers its top.
            int lid = FxRender.fade(base, each * 0.5f);
            for (int i = 0; i < SIDES; i++) {
                double a0 = Math.PI * 2 * i / SIDES;
                double a1 = Math.PI * 2 * (i + 1) / SIDES;
                float x0 = (float) Math.cos(a0) * r;
                float z0 = (float) Math.sin(a0) * r;
                float x1 = (float) Math.cos(a1) * r;
                float z1 = (float) Math.sin(a1) * r;

                // The first and last vertices are both the centre, so each quad collapses to a
                // wedge and the SIDES wedges fan into a disc.
                FxRender.quad(quads, pose,
                        0, bottom, 0, FxRender.fade(base, each),
                        x0, bottom, z0, FxRender.fade(base, each),
                        x1, bottom, z1, FxRender.fade(base, each),
                        0, bottom, 0, FxRender.fade(base, each));
                // Vertices run x1 before x0, the opposite order to the bottom disc. The lid is at
                // its given opacity at the centre and clear at the rim.
                FxRender.quad(quads, pose,
                        0, top, 0, lid,
                        x1, top, z1, FxRender.fade(base, 0),
                        x0, top, z0, FxRender.fade(base, 0),
                        0, top, 0, lid);
            }
        }
    }
}
