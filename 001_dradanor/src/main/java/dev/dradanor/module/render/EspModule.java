package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ColorUtil;
import dev.dradanor.util.EntityKind;
import dev.dradanor.util.ProjectionUtil;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3966;

public class EspModule extends Module {
    public enum Mode { BOX, FLAT }
    public enum ColorMode { ENTITY_TYPE, DISTANCE, HEALTH }
    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Box draws world hitboxes, Flat draws 2D boxes on screen", Mode.BOX));

    private final BoolSetting players = add(new BoolSetting("Players", "Show players", true));
    private final BoolSetting animals = add(new BoolSetting("Animals", "Show animals", false));
    private final BoolSetting waterAnimals = add(new BoolSetting("Water Animals", "Show water animals", false));
    private final BoolSetting monsters = add(new BoolSetting("Monsters", "Show monsters", false));
    private final BoolSetting ambient = add(new BoolSetting("Ambient", "Show bats and other ambient mobs", false));
    private final BoolSetting misc = add(new BoolSetting("Misc", "Show items, projectiles, vehicles and the rest", false));
    private final BoolSetting ignoreSelf = add(new BoolSetting("Ignore Self", "Don't draw yourself in third person or freecam", true));
    private final NumberSetting fillOpacity = add(new NumberSetting("Fill Opacity", "Opacity of the box fill", 0.3, 0.0, 1.0, 0.05));
    private final NumberSetting fadeDistance = add(new NumberSetting("Fade Distance", "Boxes fade out closer than this", 3.0, 0.0, 12.0, 0.5));

    private final BoolSetting highlightTarget = add(new BoolSetting("Highlight Target", "Colour the entity under the crosshair differently", false));
    private final ColorSetting targetColor = (ColorSetting) add(new ColorSetting("Target Color", "Colour of the entity under the crosshair", 0xFFC8C8C8)).visibleWhen(highlightTarget::get);
    private final EnumSetting<ColorMode> colorMode = add(new EnumSetting<>("Color Mode", "Colour by entity type, distance, or health", ColorMode.ENTITY_TYPE));
    private final ColorSetting playersColor = (ColorSetting) add(new ColorSetting("Players Color", "Player colour", 0xFFFF77C8)).visibleWhen(() -> this.colorMode.is(ColorMode.ENTITY_TYPE));
    private final ColorSetting animalsColor = (ColorSetting) add(new ColorSetting("Animals Color", "Animal colour", 0xFF19FF19)).visibleWhen(() -> this.colorMode.is(ColorMode.ENTITY_TYPE));
    private final ColorSetting waterAnimalsColor = (ColorSetting) add(new ColorSetting("Water Animals Color", "Water animal colour", 0xFF1919FF)).visibleWhen(() -> this.colorMode.is(ColorMode.ENTITY_TYPE));
    private final ColorSetting monstersColor = (ColorSetting) add(new ColorSetting("Monsters Color", "Monster colour", 0xFFFF1919)).visibleWhen(() -> this.colorMode.is(ColorMode.ENTITY_TYPE));
    private final ColorSetting ambientColor = (ColorSetting) add(new ColorSetting("Ambient Color", "Ambient mob colour", 0xFF191919)).visibleWhen(() -> this.colorMode.is(ColorMode.ENTITY_TYPE));
    private final ColorSetting miscColor = (ColorSetting) add(new ColorSetting("Misc Color", "Everything else", 0xFFAFAFAF)).visibleWhen(() -> this.colorMode.is(ColorMode.ENTITY_TYPE));
    private final ColorSetting nonLivingColor = (ColorSetting) add(new ColorSetting("Non Living Color", "Colour of entities without health", 0xFF191919)).visibleWhen(() -> this.colorMode.is(ColorMode.HEALTH));

    private int count;

    public EspModule() {
        super("Esp", "Shows entities through walls", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(this.count);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!this.mode.is(Mode.BOX)) return;
        this.count = 0;
        float tickDelta = this.mc.method_61966().method_60637(true);

        for (class_1297 entity : this.mc.field_1687.method_18112()) {
            if (shouldSkip(entity)) continue;
            int color = getColor(entity);
            if (color >>> 24 == 0) continue;

            RenderUtil.drawBox(event, lerpedBox(entity, tickDelta), fill(color), color, 1.5f, true);
            this.count++;
        }
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (!this.mode.is(Mode.FLAT) || this.mc.field_1690.field_1842) return;
        this.count = 0;

        for (class_1297 entity : this.mc.field_1687.method_18112()) {
            if (shouldSkip(entity)) continue;
            int color = getColor(entity);
            if (color >>> 24 == 0) continue;

            class_238 box = lerpedBox(entity, tickDelta);
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            boolean behind = false;

            for (int i = 0; i < 8 && !behind; i++) {
                class_243 corner = new class_243(
                        (i & 1) == 0 ? box.field_1323 : box.field_1320,
                        (i & 2) == 0 ? box.field_1322 : box.field_1325,
                        (i & 4) == 0 ? box.field_1321 : box.field_1324
                );
                class_243 screen = ProjectionUtil.toScreen(corner);
                if (screen == null) {
                    behind = true;
                    continue;
                }
                minX = Math.min(minX, screen.field_1352);
                minY = Math.min(minY, screen.field_1351);
                maxX = Math.max(maxX, screen.field_1352);
                maxY = Math.max(maxY, screen.field_1351);
            }
            if (behind) continue;

            int x1 = (int) minX;
            int y1 = (int) minY;
            int x2 = (int) maxX;
            int y2 = (int) maxY;
            context.method_25294(x1, y1, x2, y2, fill(color));
            context.method_25294(x1, y1, x2, y1 + 1, color);
            context.method_25294(x1, y2 - 1, x2, y2, color);
            context.method_25294(x1, y1, x1 + 1, y2, color);
            context.method_25294(x2 - 1, y1, x2, y2, color);
            this.count++;
        }
    }

    private boolean shouldSkip(class_1297 entity) {
        if (isTarget(entity)) return false;
        if (entity == this.mc.field_1724 && (this.ignoreSelf.get() || this.mc.field_1690.method_31044().method_31034())) return true;

        return switch (EntityKind.of(entity)) {
            case PLAYER -> !this.players.get();
            case ANIMAL -> !this.animals.get();
            case WATER_ANIMAL -> !this.waterAnimals.get();
            case MONSTER -> !this.monsters.get();
            case AMBIENT -> !this.ambient.get();
            case MISC -> !this.misc.get();
        };
    }

    private boolean isTarget(class_1297 entity) {
        return this.highlightTarget.get() && this.mc.field_1765 instanceof class_3966 hit && hit.method_17782() == entity;
    }

    private int getColor(class_1297 entity) {
        if (isTarget(entity)) return this.targetColor.get();

        int color = switch (this.colorMode.get()) {
            case ENTITY_TYPE -> switch (EntityKind.of(entity)) {
                case PLAYER -> this.playersColor.get();
                case ANIMAL -> this.animalsColor.get();
                case WATER_ANIMAL -> this.waterAnimalsColor.get();
                case MONSTER -> this.monstersColor.get();
                case AMBIENT -> this.ambientColor.get();
                case MISC -> this.miscColor.get();
            };
            case DISTANCE -> EntityKind.distanceColor(this.mc.field_1773.method_19418().method_71156().method_1022(entity.method_73189()));
            case HEALTH -> healthColor(entity);
        };

        double distance = this.mc.field_1773.method_19418().method_71156().method_1022(entity.method_33571());
        double alpha = this.fadeDistance.get() <= 0.0 ? 1.0 : class_3532.method_15350(distance / this.fadeDistance.get(), 0.0, 1.0);
        if (alpha < 0.075) return 0;
        return ColorUtil.withAlpha(color, (int) ((color >>> 24) * alpha));
    }

    private int healthColor(class_1297 entity) {
        if (entity instanceof class_1309 living) {
            float percent = (living.method_6032() + living.method_6067()) / living.method_6063();
            return percent > 0.66f ? 0xFF19FF19 : percent > 0.33f ? 0xFFFFAA19 : 0xFFFF1919;
        }
        return this.nonLivingColor.get();
    }

    private int fill(int color) {
        return ColorUtil.withAlpha(color, (int) ((color >>> 24) * this.fillOpacity.get()));
    }

    private static class_238 lerpedBox(class_1297 entity, float tickDelta) {
        return entity.method_5829().method_997(entity.method_30950(tickDelta).method_1020(entity.method_73189()));
    }
}
