/*
 * Draws a marker for every entity in the world's entity list that passes one shared filter. In
 * LINES style, onRender3D draws a world-space line from the tracer origin to a chosen point on the
 * entity, plus an optional vertical stem. In OFFSCREEN style, onRender2D draws a rotated triangle
 * around the screen centre, but only for entities that do not project inside the window. Both
 * passes reset and refill count, which getInfo reports, so the number shown is from whichever
 * style ran last. shouldSkip and getColor serve both styles, and the style setting decides which
 * group of settings is visible.
 */
package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ColorUtil;
import dev.dradanor.util.EntityKind;
import dev.dradanor.util.Mc;
import dev.dradanor.util.ProjectionUtil;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Draws tracers to entities, either as lines from the crosshair or as little
 * arrows pointing at anything off screen.
 */
public class TracersModule extends dev.dradanor.module.Module {
    public enum Style { LINES, OFFSCREEN }
    public enum Target { HEAD, BODY, FEET }

    private final BoolSetting players = add(new BoolSetting("Players", "Trace players", true));
    private final BoolSetting animals = add(new BoolSetting("Animals", "Trace animals", false));
    private final BoolSetting waterAnimals = add(new BoolSetting("Water Animals", "Trace water animals", false));
    private final BoolSetting monsters = add(new BoolSetting("Monsters", "Trace monsters", false));
    private final BoolSetting ambient = add(new BoolSetting("Ambient", "Trace bats and other ambient mobs", false));
    private final BoolSetting misc = add(new BoolSetting("Misc", "Trace items, projectiles, vehicles and the rest", false));
    private final BoolSetting showInvisible = add(new BoolSetting("Show Invisible", "Trace invisible entities", true));
    /**
     * shouldSkip drops entities whose method_5739 distance is greater than this value, so anything
     * beyond 256 is never traced even at the maximum.
     */
    private final NumberSetting maxDistance = add(new NumberSetting("Max Distance", "Furthest entity to trace", 256, 0, 256, 1));

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "Lines from the crosshair, or arrows for entities off screen", Style.LINES));
    /**
     * Target and Stem are read only by onRender3D, so they are hidden when arrows are selected.
     */
    private final EnumSetting<Target> target = add(new EnumSetting<>("Target", "Which part of the entity lines point at", Target.BODY))
            .visibleWhen(() -> style.is(Style.LINES));
    private final BoolSetting stem = add(new BoolSetting("Stem", "Draw a vertical line through the entity", true))
            .visibleWhen(() -> style.is(Style.LINES));

    private final NumberSetting offscreenDistance = add(new NumberSetting("Offscreen Distance", "How far from the centre arrows sit", 100, 20, 250, 5))
            .visibleWhen(() -> style.is(Style.OFFSCREEN));
    private final NumberSetting offscreenSize = add(new NumberSetting("Offscreen Size", "Arrow size", 6, 2, 25, 1))
            .visibleWhen(() -> style.is(Style.OFFSCREEN));
    private final BoolSetting blink = add(new BoolSetting("Blink", "Pulse the arrows", true))
            .visibleWhen(() -> style.is(Style.OFFSCREEN));
    /**
     * Visibility only; blinkAlpha reads blinkSpeed whenever Blink is on, whatever is shown.
     */
    private final NumberSetting blinkSpeed = add(new NumberSetting("Blink Speed", "How fast arrows pulse", 4, 1, 15, 0.5))
            .visibleWhen(() -> style.is(Style.OFFSCREEN) && blink.get());

    private final BoolSetting distanceColors = add(new BoolSetting("Distance Colors", "Colour by distance, red close to green far", false));
    /**
     * Colours are ARGB ints with alpha in the top byte, which onRender2D reads with >>> 24 when
     * blinking; the player default has alpha 0xC0 and the others 0x7F.
     */
    private final ColorSetting playersColor = add(new ColorSetting("Players Color", "Player colour", 0xC0FF77C8)).visibleWhen(() -> !distanceColors.get());
    private final ColorSetting animalsColor = add(new ColorSetting("Animals Color", "Animal colour", 0x7F91FF91)).visibleWhen(() -> !distanceColors.get());
    private final ColorSetting waterAnimalsColor = add(new ColorSetting("Water Animals Color", "Water animal colour", 0x7F9191FF)).visibleWhen(() -> !distanceColors.get());
    private final ColorSetting monstersColor = add(new ColorSetting("Monsters Color", "Monster colour", 0x7FFF9191)).visibleWhen(() -> !distanceColors.get());
    private final ColorSetting ambientColor = add(new ColorSetting("Ambient Color", "Ambient mob colour", 0x7F4B4B4B)).visibleWhen(() -> !distanceColors.get());
    private final ColorSetting miscColor = add(new ColorSetting("Misc Color", "Everything else", 0x7F919191)).visibleWhen(() -> !distanceColors.get());

    /**
     * The blink phase counts from when this module object was created, not from when the module
     * was enabled.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Written by both render passes; only the pass for the active style resets and counts, so it
     * always reflects one style.
     */
    private int count;

    public TracersModule() {
        super("Tracers", "Draws lines to entities", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(count);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Returning here leaves count alone, so in OFFSCREEN style onRender2D keeps ownership of
        // it.
        if (!style.is(Style.LINES) || Mc.hudHidden()) return;
        count = 0;
        float tickDelta = mc.method_61966().method_60637(true);
        class_243 origin = RenderUtil.tracerOrigin(event);

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (shouldSkip(entity)) continue;
            int color = getColor(entity);
            class_243 feet = entity.method_30950(tickDelta);
            // Height comes from the bounding box; HEAD aims at feet plus the full height, BODY at
            // half and FEET at the feet, so a 1.8 tall box gives a BODY aim 0.9 above the feet.
            double height = entity.method_5829().method_17940();
            class_243 aim = switch (target.get()) {
                case HEAD -> feet.method_1031(0, height, 0);
                case BODY -> feet.method_1031(0, height / 2, 0);
                case FEET -> feet;
            };
            RenderUtil.drawLine(event, origin, aim, color, 1.5f, true);
            if (stem.get()) {
                // The stem always spans feet to top, whichever Target is chosen.
                RenderUtil.drawLine(event, feet, feet.method_1031(0, height, 0), color, 1.5f, true);
            }
            count++;
        }
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (!style.is(Style.OFFSCREEN) || Mc.hudHidden()) return;
        count = 0;
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        float cameraYaw = Mc.camera().method_19330();
        class_243 camera = Mc.camera().method_71156();
        int size = offscreenSize.getInt();

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (shouldSkip(entity)) continue;
            // The arrow pass aims at mid-height using method_17682 rather than the bounding box
            // used by the line pass.
            class_243 pos = entity.method_30950(tickDelta).method_1031(0, entity.method_17682() / 2f, 0);
            class_243 screen = ProjectionUtil.toScreen(pos);
            // anything with a real on screen position does not need an arrow
            if (screen != null && screen.field_1352 > 0 && screen.field_1352 < width && screen.field_1351 > 0 && screen.field_1351 < height) continue;

            // atan2(dz, dx) measures from the +X axis, and subtracting 90 puts 0 along +Z; an
            // entity straight along +Z gives atan2(1, 0) = 90, minus 90 = 0.
            double worldYaw = Math.toDegrees(Math.atan2(pos.field_1350 - camera.field_1350, pos.field_1352 - camera.field_1352)) - 90.0;
            // The angle relative to the camera yaw becomes the arrow's rotation, so 0 sits
            // straight above the centre and an entity directly behind, a difference of 180, sits
            // below it.
            float angle = (float) class_3532.method_15338(worldYaw - cameraYaw);

            int color = getColor(entity);
            if (blink.get()) {
                // Only alpha is scaled, e.g. 0x7F = 127 at a blinkAlpha of 0.5 becomes 63.
                color = ColorUtil.withAlpha(color, (int) ((color >>> 24) * blinkAlpha()));
            }

            // The push and pop must stay paired, or the next arrow and later 2D drawing inherit
            // this translate and rotate.
            context.method_51448().pushMatrix();
            context.method_51448().translate(width / 2f, height / 2f);
            context.method_51448().rotate((float) Math.toRadians(angle));
            context.method_51448().translate(0, -offscreenDistance.getFloat());
            // an upward pointing triangle, drawn row by row
            for (int row = 0; row < size * 2; row++) {
                int half = row / 2;
                context.method_25294(-half, -size + row, half + 1, -size + row + 1, color);
            }
            context.method_51448().popMatrix();
            count++;
        }
    }

    private boolean shouldSkip(class_1297 entity) {
        // Checks run in order: self, invisibility, distance, then the per-category toggle.
        if (entity == mc.field_1724) return true;
        if (!showInvisible.get() && entity.method_5767()) return true;
        if (mc.field_1724.method_5739(entity) > maxDistance.get()) return true;
        // Returns true, meaning skip, when the toggle for the entity's kind is off.
        return switch (EntityKind.of(entity)) {
            case PLAYER -> !players.get();
            case ANIMAL -> !animals.get();
            case WATER_ANIMAL -> !waterAnimals.get();
            case MONSTER -> !monsters.get();
            case AMBIENT -> !ambient.get();
            case MISC -> !misc.get();
        };
    }

    private int getColor(class_1297 entity) {
        // A friend colour overrides both distance and category colours, but only while
        // FriendsModule is enabled.
        if (DradaNor.getFriends().isFriend(entity) && DradaNor.isEnabled(FriendsModule.class)) {
            return FriendsModule.color(entity, 0);
        }
        if (distanceColors.get()) {
            // Alpha is forced to 192 whatever distanceColor returned.
            return ColorUtil.withAlpha(EntityKind.distanceColor(mc.field_1724.method_5739(entity)), 192);
        }
        return switch (EntityKind.of(entity)) {
            case PLAYER -> playersColor.get();
            case ANIMAL -> animalsColor.get();
            case WATER_ANIMAL -> waterAnimalsColor.get();
            case MONSTER -> monstersColor.get();
            case AMBIENT -> ambientColor.get();
            case MISC -> miscColor.get();
        };
    }

    /** A 1..0..1 wave on the clock. */
    private float blinkAlpha() {
        // Speed 4 leaves time unscaled, so one 1000-unit cycle lasts 1000 * 4 / speed ms: 1 s at
        // the default, 0.5 s at 8. The result is 1 at a cycle's start, 0 halfway through, then 1
        // again.
        double elapsed = (System.currentTimeMillis() - startTime) * blinkSpeed.get() / 4.0;
        return (float) Math.abs((elapsed % 1000.0) - 500.0) / 500f;
    }
}
