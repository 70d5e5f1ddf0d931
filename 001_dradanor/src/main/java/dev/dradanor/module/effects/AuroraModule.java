/*
 * Draws rippling curtain bands across the sky, faded by weather, an optional night factor and
 * Brightness. Each band is a strip sampled at SEGMENTS+1 points along its azimuth span. At each
 * point, sums of sine waves over position and time give four heights: skirt, bottom, mid and top.
 * Three quads join each point to the previous one. Alpha drops to zero at both strip ends, along
 * the skirt and along the top, so every edge blends into the sky.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

public class AuroraModule extends SkyFxModule {

    /**
     * 121 samples give 120 columns of three quads, 360 quads per band.
     */
    private static final int SEGMENTS = 120;

    private final NumberSetting bands = add(new NumberSetting("Bands", "How many curtains", 3, 1, 6, 1));
    private final NumberSetting azimuth = add(new NumberSetting("Direction", "Compass bearing the aurora is centred on: 0 north, 90 east", 0, 0, 360, 5));
    private final NumberSetting spread = add(new NumberSetting("Spread", "How far round the sky it reaches, in degrees", 220, 40, 360, 5));
    private final NumberSetting elevation = add(new NumberSetting("Elevation", "How high its lower edge sits, in degrees", 16, 2, 60, 1));
    private final NumberSetting height = add(new NumberSetting("Height", "How tall the curtains are, in degrees", 26, 5, 70, 1));
    private final NumberSetting speed = add(new NumberSetting("Speed", "How fast it ripples", 1.0, 0, 5, 0.05));
    private final NumberSetting brightness = add(new NumberSetting("Brightness", "How bright it shines", 0.7, 0.05, 1.5, 0.05));
    private final BoolSetting nightOnly = add(new BoolSetting("Night Only", "Fade out during the day", true));
    private final Palette palette = palette(0xFFFF77C8, 0xFF5CFFD8);

    public AuroraModule() {
        super("Aurora", "Rippling curtains of light across the sky");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!hasSky()) return;
        // For example, clear weather 1, night 0.5 and Brightness 0.7 give 0.35. Below 0.01,
        // nothing is drawn.
        float visible = clearWeather() * (nightOnly.get() ? night() : 1.0f) * brightness.getFloat();
        if (visible <= 0.01f) return;
        float distance = skyDistance();
        double time = time() * speed.get();
        class_4587.class_4665 pose = event.matrices().method_23760();
        class_4588 light = FxRender.quads(event, true, false);

        int count = bands.getInt();
        for (int band = 0; band < count; band++) {
            // Bands fan out 18 degrees apart around the centre bearing; 3 bands give offsets -18,
            // 0 and 18. Each later band also sits 4 degrees higher.
            double bandAzimuth = azimuth.get() + (band - (count - 1) / 2.0) * 18;
            double bandElevation = elevation.get() + band * 4;
            // The previous-point values start null, so quads are only emitted from the second
            // sample on.
            Vector3f lastBottom = null, lastMid = null, lastTop = null, lastSkirt = null;
            int lastColor = 0;
            float lastAlpha = 0;
            for (int i = 0; i <= SEGMENTS; i++) {
                float along = (float) i / SEGMENTS;
                // fold sways the bearing by at most 9.5 degrees either way.
                double fold = Math.sin(along * 9 + time * 0.35 + band * 1.7) * 7.0
                        + Math.sin(along * 23 - time * 0.6 + band) * 2.5;
                // The strip covers Spread centred on the band's bearing; a Spread of 220 runs from
                // -110 to +110.
                double az = bandAzimuth + (along - 0.5) * spread.get() + fold;
                double el = bandElevation + Math.sin(along * 5 + time * 0.2 + band * 2.3) * 3.0;
                // Curtain height varies between 0.3 and 1.0 times Height.
                double tall = height.get() * (0.65 + 0.35 * Math.sin(along * 7 - time * 0.3 + band * 0.9));
                // shimmer stays between 0.1 and 1.0.
                float shimmer = (float) (0.55 + 0.45 * Math.sin(along * 37 + time * 2.1 + band * 3)
                        * Math.sin(along * 13 - time * 1.1));
                // sin(π·along) is 0 at both ends, and each later band is 12 percent dimmer, so
                // band 5 runs at 0.4.
                float alpha = visible * shimmer * (float) Math.sin(Math.PI * along) * (1 - band * 0.12f);
                int color = palette.at(along * 0.6f + band * 0.25f);

                Vector3f skirt = direction(az, el - 1.5).mul(distance);
                Vector3f bottom = direction(az, el).mul(distance);
                // mid and top shift 1.5 and 3 degrees in bearing, so the curtain leans sideways as
                // it rises.
                Vector3f mid = direction(az + 1.5, el + tall * 0.3).mul(distance);
                Vector3f top = direction(az + 3.0, el + tall).mul(distance);

                if (lastBottom != null) {
                    int c1 = lastColor, c2 = color;
                    // The skirt quad fades in from transparent to the lightened colour. The middle
                    // quad falls to 0.6 alpha, and the top quad fades out to a palette colour
                    // offset by 0.5.
                    quad(light, pose, lastSkirt, skirt, bottom, lastBottom, FxRender.fade(c1, 0), FxRender.fade(c2, 0),
                            FxRender.fade(FxRender.lighten(c2, 0.4f), alpha), FxRender.fade(FxRender.lighten(c1, 0.4f), lastAlpha));
                    quad(light, pose, lastBottom, bottom, mid, lastMid, FxRender.fade(FxRender.lighten(c1, 0.4f), lastAlpha),
                            FxRender.fade(FxRender.lighten(c2, 0.4f), alpha), FxRender.fade(c2, alpha * 0.6f), FxRender.fade(c1, lastAlpha * 0.6f));
                    quad(light, pose, lastMid, mid, top, lastTop, FxRender.fade(c1, lastAlpha * 0.6f),
                            FxRender.fade(c2, alpha * 0.6f), FxRender.fade(palette.at(along + 0.5f), 0),
                            FxRender.fade(palette.at(along + 0.5f), 0));
                }
                lastSkirt = skirt;
                lastBottom = bottom;
                lastMid = mid;
                lastTop = top;
                lastColor = color;
                lastAlpha = alpha;
            }
        }
    }

    /**
     * Passes the corners in a, b, c, d order, each with its own colour.
     */
    private static void quad(class_4588 consumer, class_4587.class_4665 pose, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                             int ca, int cb, int cc, int cd) {
        FxRender.quad(consumer, pose, a.x, a.y, a.z, ca, b.x, b.y, b.z, cb, c.x, c.y, c.z, cc, d.x, d.y, d.z, cd);
    }
}
