package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import net.minecraft.class_2960;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/**
 * Base for effects drawn far out in the sky. Holds the shared helpers for sky distance,
 * directions, time of day, weather, textures and sprites.
 */
public abstract class SkyFxModule extends FxModule {

    protected SkyFxModule(String name, String description) {
        super(name, description, Category.SKY);
    }

    /** Textures live under {@code assets/dradanor/textures/sky/}. */
    protected static class_2960 texture(String name) {
        return class_2960.method_60655("dradanor", "textures/sky/" + name + ".png");
    }

    /** How far out to draw sky objects, scaled from the view distance. */
    protected static float skyDistance() { return mc.field_1690.method_38521() * 16 * 2.2f; }

    /** A unit vector for a compass direction and an elevation angle, both in degrees. */
    protected static Vector3f direction(double azimuth, double elevation) {
        double az = Math.toRadians(azimuth), el = Math.toRadians(elevation);
        // An azimuth of 0 points to -z (north) and 90 to +x (east). Elevation tilts the result up
        // or down and keeps it at unit length.
        return new Vector3f((float) (Math.sin(az) * Math.cos(el)),
                (float) Math.sin(el),
                (float) (-Math.cos(az) * Math.cos(el)));
    }

    /** Whether the current dimension has a sky. */
    protected static boolean hasSky() { return mc.field_1687.method_8597().comp_642(); }

    /** 0 in the day, 1 fully at night. */
    protected static float night() {
        // sun is the cosine of the sun's height. Night is 0 while sun ≥ 0.3 and 1 while sun ≤
        // -0.3. At time 0, sun is 0 and night is 0.5; at 6000 night is 0; at 18000 it is 1.
        double sun = Math.cos((Mc.dayTime() % 24000 / 24000.0 - 0.25) * Math.PI * 2);
        return (float) Math.max(0, Math.min(1, (0.3 - sun) / 0.6));
    }

    /** How clear the sky is right now: 1 in a clear sky, down to 0.15 in full rain. */
    protected static float clearWeather() { return 1f - mc.field_1687.method_8430(tickDelta()) * 0.85f; }

    /**
     * Draws one sprite into the sky: toward {@code direction}, at {@code distance} blocks out,
     * sized {@code scale} of that distance.
     */
    protected static void sprite(Render3DEvent event, class_4588 consumer,
                                 Vector3f direction, float distance, float scale, float roll, int color) {
        FxRender.billboard(event, consumer,
                direction.x * distance, direction.y * distance, direction.z * distance,
                scale * distance, roll, color);
    }
}
