package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.FxRender;

import java.util.List;

import net.minecraft.class_1163;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Flat textured ground drawn where the chunk terrain is not loaded. It takes the biome's grass tint,
 * darkens with the time of day and fades into haze with distance from the camera.
 */
public final class FarGround {

    private static final class_2960 TEXTURE =
            class_2960.method_60655("dradanor", "textures/larp/far_ground.png");

    /** Side of one ground tile in blocks. */
    private static final int TILE = 32;
    /** How far from the camera, in blocks, the ground reaches. */
    private static final int REACH = 960;

    /** Colour the ground fades to at the far edge in daylight. */
    private static final int HAZE = 0xFFB9CFEF;

    private FarGround() {}

    static void draw(Render3DEvent event, double groundY, class_2338 tintAt) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_243 cam = event.camera().field_63078;

        // Biome grass tint, made opaque.
        int grassBiome = 0xFF000000 | class_1163.method_4962(mc.field_1687, tintAt);

        float light = daylight(mc);
        // At night light is 0.18, so the ground is 18% of the grass colour.
        int ground = FxRender.mix(0xFF000000, grassBiome, light); // darker the less daylight there is
        int haze = FxRender.mix(0xFF0A0E18, HAZE, light);

        class_4588 c = FxRender.solid(event, TEXTURE);
        class_4587.class_4665 pose = event.matrices().method_23760();
        // Vertices are relative to the camera, which is why the camera position is subtracted.
        float y = (float) (groundY - 0.07 - cam.field_1351);

        int camX = (int) Math.floor(cam.field_1352);
        int camZ = (int) Math.floor(cam.field_1350);
        // With REACH 960 and TILE 32, this spans about 30 tiles on each side of the camera.
        // floorDiv keeps negatives right: floorDiv(-965, 32) is -31, not -30.
        int x0 = Math.floorDiv(camX - REACH, TILE);
        int x1 = Math.floorDiv(camX + REACH, TILE);
        int z0 = Math.floorDiv(camZ - REACH, TILE);
        int z1 = Math.floorDiv(camZ + REACH, TILE);

        for (int tx = x0; tx <= x1; tx++) {
            for (int tz = z0; tz <= z1; tz++) {
                int minX = tx * TILE;
                int minZ = tz * TILE;

                // Draw only where the chunk terrain stopped: loaded chunks are rendered by the engine
                // itself, and an overlay there would sit in front of them.
                if (loaded(mc, minX, minZ)) continue;

                float ax = (float) (minX - cam.field_1352);
                float az = (float) (minZ - cam.field_1350);
                float bx = ax + TILE;
                float bz = az + TILE;

                // Texture coordinates 0–1 per tile repeat the texture once per tile. Each corner
                // gets its own fade.
                FxRender.textured(c, pose, ax, y, az, 0, 0, faded(ground, haze, ax, az));
                FxRender.textured(c, pose, ax, y, bz, 0, 1, faded(ground, haze, ax, bz));
                FxRender.textured(c, pose, bx, y, bz, 1, 1, faded(ground, haze, bx, bz));
                FxRender.textured(c, pose, bx, y, az, 1, 0, faded(ground, haze, bx, az));
            }
        }
    }

    private static boolean loaded(class_310 mc, int minX, int minZ) {
        // Offsets 0 and 16 test the 2×2 chunks under a 32-block tile; one missing chunk is enough
        // to draw it. This lines up with chunks only while TILE is a multiple of 16.
        for (int x = 0; x < TILE; x += 16) {
            for (int z = 0; z < TILE; z += 16) {
                if (!mc.field_1687.method_8393((minX + x) >> 4, (minZ + z) >> 4)) return false;
            }
        }
        return true;
    }

    /** Solid ground near the camera, blending smoothly into haze towards the far edge. */
    private static int faded(int ground, int haze, float x, float z) {
        // Fading starts at 0.35 × 960 = 336 blocks and reaches full haze at 0.95 × 960 = 912, with
        // smoothstep easing. Farther corners clamp to haze.
        float t = Math.min(1, Math.max(0, ((float) Math.sqrt(x * x + z * z) / REACH - 0.35F) / 0.60F));
        t = t * t * (3 - 2 * t);
        return FxRender.mix(ground, haze, t);
    }

    /** Brightness from the time of day, from 0.18 at night up to 1 in full daylight. */
    private static float daylight(class_310 mc) {
        // Tick 6000 gives sun 1, full light. Tick 0 gives sun 0, t = 1/3 and light about 0.39.
        // Tick 18000 gives sun -1, light 0.18.
        double time = (mc.field_1687.method_8532() % 24000) / 24000.0;
        double sun = Math.cos((time - 0.25) * Math.PI * 2);
        double t = Math.max(0, Math.min(1, (sun + 0.20) / 0.60));
        return (float) (0.18 + 0.82 * (t * t * (3 - 2 * t)));
    }

    /**
     * Whether a jet or helicopter flyer is in the same chunk section as the given position.
     */
    public static boolean keepsVisible(class_2338 pos) {
        // Modules may not exist yet during start-up.
        if (DradaNor.getModules() == null) return false;
        return inSection(DradaNor.getModules().get(JetModule.class).flyers(), pos)
                || inSection(DradaNor.getModules().get(HelicopterModule.class).flyers(), pos);
    }

    private static boolean inSection(List<class_1297> entities, class_2338 pos) {
        for (class_1297 e : entities) {
            class_2338 at = e.method_24515();
            // Shifting by 4 compares 16-block section coordinates on all three axes. Arithmetic
            // shift keeps negatives right: -1 >> 4 is -1.
            if ((at.method_10263() >> 4) == (pos.method_10263() >> 4) && (at.method_10264() >> 4) == (pos.method_10264() >> 4)
                    && (at.method_10260() >> 4) == (pos.method_10260() >> 4)) return true;
        }
        return false;
    }
}
