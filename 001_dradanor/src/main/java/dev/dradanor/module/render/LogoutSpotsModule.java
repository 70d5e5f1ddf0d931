/*
 * Each tick, the UUIDs in the player list are compared with the previous tick's list. Any UUID
 * that has gone, and whose player entity was in the world last tick, becomes a Spot holding that
 * entity's name, hitbox and health. Spots are dropped when the dimension changes, replaced when
 * the same player leaves again, and removed when that player shows up in the world. onRender3D
 * draws a box for each spot and onRender2D draws a name-and-health label above it.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;
import dev.dradanor.util.ProjectionUtil;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5321;
import net.minecraft.class_640;

public class LogoutSpotsModule extends dev.dradanor.module.Module {
    /**
     * Snapshot taken on the tick the player left. Both health values include absorption and are
     * rounded to whole numbers.
     */
    private record Spot(UUID uuid, String name, class_238 box, int health, int maxHealth) {
    }

    private final NumberSetting scale = add(new NumberSetting("Scale", "Label size", 1.0, 0.3, 3.0, 0.05));
    private final BoolSetting fullHeight = add(new BoolSetting("Full Height", "Draw the player's whole hitbox, not just the floor", true));
    private final ColorSetting fillColor = add(new ColorSetting("Fill", "Box fill colour", 0x37FF00FF));
    private final ColorSetting lineColor = add(new ColorSetting("Line", "Box outline colour", 0xFFFF00FF));
    private final ColorSetting nameColor = add(new ColorSetting("Name Color", "Label text colour", 0xFFFFFFFF));
    private final ColorSetting backgroundColor = add(new ColorSetting("Background", "Label background colour", 0x4B000000));

    private final List<Spot> spots = new ArrayList<>();
    /**
     * Player entities seen in the world on the previous tick, keyed by UUID, without the local
     * player. The departure loop in onTick reads this before it is rebuilt.
     */
    private final Map<UUID, class_1657> lastPlayers = new HashMap<>();
    /**
     * The map is replaced rather than cleared each tick. Starting it empty means the first tick
     * after enabling finds no departures.
     */
    private Set<UUID> lastTab = new HashSet<>();
    /**
     * Null until the first tick, so that tick always clears spots and records the current
     * dimension.
     */
    private class_5321<class_1937> dimension;

    public LogoutSpotsModule() {
        super("Logout Spots", "Marks where players logged out", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(spots.size());
    }

    @Override
    protected void onDisable() {
        spots.clear();
        lastPlayers.clear();
        lastTab = new HashSet<>();
        dimension = null;
    }

    @Override
    public void onTick() {
        // New dimension, old spots belong to another world.
        if (mc.field_1687.method_27983() != dimension) {
            // The keys are compared by identity with !=.
            spots.clear();
            dimension = mc.field_1687.method_27983();
        }

        // Whoever left the player list since last tick logged out where we
        // last saw them. Matched by UUID.
        Set<UUID> tab = new HashSet<>();
        for (class_640 entry : mc.method_1562().method_2880()) {
            tab.add(entry.method_2966().id());
        }

        // A departure is a UUID that was in last tick's list but is missing now.
        for (UUID uuid : lastTab) {
            if (tab.contains(uuid)) continue;
            class_1657 player = lastPlayers.get(uuid);
            // No spot is made for a player who left the list without having been in the world last
            // tick.
            if (player == null) continue;

            // Keep only the newest spot per player.
            spots.removeIf(spot -> spot.uuid.equals(uuid));
            // For example, health 14.4 plus absorption 4 gives 18, and max health 20 plus 4 gives
            // 24.
            spots.add(new Spot(uuid, player.method_5477().getString(), player.method_5829(), Math.round(player.method_6032() + player.method_6067()), Math.round(player.method_6063() + player.method_6067())));
        }

        lastTab = tab;

        // Remember where everyone is right now, players coming back into view
        // lose their stale spot.
        lastPlayers.clear();
        // Rebuilt after departures are handled. Any spot whose player is in the world now is
        // removed, including one added this tick if that entity is still listed.
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724) continue;
            lastPlayers.put(player.method_5667(), player);
            spots.removeIf(spot -> spot.uuid.equals(player.method_5667()));
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        for (Spot spot : spots) {
            // When full height is off, the box top is lowered to 0.05 above its bottom, which
            // leaves only a thin floor slab.
            class_238 box = fullHeight.get() ? spot.box : spot.box.method_35578(spot.box.field_1322 + 0.05);
            RenderUtil.drawBox(event, box, fillColor.get(), lineColor.get(), 1.5f);
        }
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (Mc.hudHidden()) return;
        class_327 font = mc.field_1772;

        for (Spot spot : spots) {
            // Anchored at the box's horizontal centre, half a block above its top. A null result
            // means the point can't be shown on screen.
            class_243 screen = ProjectionUtil.toScreen(new class_243(spot.box.method_1005().field_1352, spot.box.field_1325 + 0.5, spot.box.method_1005().field_1350));
            if (screen == null) continue;

            // The max(1, ...) keeps a zero max health from dividing by zero. With 18/24 = 0.75 the
            // colour is green, 8/24 ≈ 0.3333 (just above 0.333) gives orange, and 7/24 ≈ 0.29
            // gives red.
            float percent = (float) spot.health / Math.max(1, spot.maxHealth);
            int healthColor = percent <= 0.333f ? 0xFFE11919 : percent <= 0.666f ? 0xFFE16919 : 0xFF19E119;
            String health = " " + spot.health;

            int width = font.method_1727(spot.name) + font.method_1727(health);

            // Translating to the projected point and then scaling keeps the label centred on it at
            // any scale.
            context.method_51448().pushMatrix();
            context.method_51448().translate((float) screen.field_1352, (float) screen.field_1351);
            context.method_51448().scale(scale.getFloat(), scale.getFloat());

            // The background reaches 2 px past the text on the left, the right and the top.
            context.method_25294(-width / 2 - 2, -2, -width / 2 + width + 2, font.field_2000, backgroundColor.get());
            context.method_25303(font, spot.name, -width / 2, 0, nameColor.get());
            // The health text starts where the name ends.
            context.method_25303(font, health, -width / 2 + font.method_1727(spot.name), 0, healthColor);

            context.method_51448().popMatrix();
        }
    }
}
