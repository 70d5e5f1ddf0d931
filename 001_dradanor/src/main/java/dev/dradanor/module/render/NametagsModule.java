/*
 * Draws a label over each player on the 2D overlay and, when Box is on, outlines other players in
 * the 3D pass. onRender2D projects a point above each player's head onto the screen and wraps it
 * in a Tag. It sorts the tags by distance and passes each one to drawTag. drawTag sets up a scaled
 * matrix at that point, then draws the coloured text through drawLine and a row of items from
 * collectItems. buildLine and drawLine must add the same parts in the same order, because the
 * width measured from one is used to centre the other.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ProjectionUtil;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_640;

public class NametagsModule extends dev.dradanor.module.Module {
    /**
     * Armour slots in the order they appear in the item row; isArmor checks a stack against these
     * same slots.
     */
    private static final class_1304[] ARMOR_ORDER = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    private final NumberSetting scale = add(new NumberSetting("Scale", "Tag size", 1.0, 0.3, 3.0, 0.05));
    private final BoolSetting distanceScaling = add(new BoolSetting("Distance Scaling", "Shrink tags with distance", true));
    private final BoolSetting health = add(new BoolSetting("Health", "Show health and absorption", true));
    private final BoolSetting ping = add(new BoolSetting("Ping", "Show ping", true));
    private final BoolSetting distance = add(new BoolSetting("Distance", "Show distance", false));
    private final BoolSetting armor = add(new BoolSetting("Armor", "Show armour pieces", true));
    /**
     * This only controls whether the setting is visible, so drawTag checks armor.get() again
     * before drawing percentages.
     */
    private final BoolSetting durability = (BoolSetting) add(new BoolSetting("Durability", "Show armour durability %", true)).visibleWhen(armor::get);
    private final BoolSetting heldItems = add(new BoolSetting("Held Items", "Show main and off hand items", true));
    private final BoolSetting itemName = (BoolSetting) add(new BoolSetting("Item Name", "Show the held item's name", true)).visibleWhen(heldItems::get);
    private final BoolSetting background = add(new BoolSetting("Background", "Dark box behind the name", true));
    private final BoolSetting self = add(new BoolSetting("Self", "Show your own nametag in third person", false));

    private final BoolSetting box = add(new BoolSetting("Box", "Outline players in the world", false));
    private final ColorSetting boxColor = (ColorSetting) add(new ColorSetting("Box Color", "Player box colour", 0xFFFF77C8)).visibleWhen(box::get);

    public NametagsModule() {
        super("Nametags", "Shows player names, health, ping, armour and held items", Category.ESP);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // The 3D pass draws nothing but boxes, so it stops at once when Box is off.
        if (!box.get()) return;
        float tickDelta = mc.method_61966().method_60637(true);
        for (class_1657 player : mc.field_1687.method_18456()) {
            // Skips the local player and any player for which method_5767() is true.
            if (player == mc.field_1724 || player.method_5767()) continue;
            class_243 lerped = player.method_30950(tickDelta);
            // Shifts the player's box by the vector from method_73189() to the interpolated
            // position, so the outline follows the smoothed position between ticks.
            class_238 bounds = player.method_5829().method_997(lerped.method_1020(player.method_73189()));
            // The fill is the box colour at alpha 25, with a solid outline of width 1.5.
            RenderUtil.drawBox(event, bounds, boxColor.withAlpha(25), boxColor.get(), 1.5F);
        }
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        // No tags are drawn at all while the field_1842 option is true.
        if (mc.field_1690.field_1842) return;

        List<Tag> tags = new ArrayList<>();
        for (class_1657 player : mc.field_1687.method_18456()) {
            // The local player gets a tag only when Self is on and method_31034() on the current
            // perspective is false.
            if (player == mc.field_1724 && (!self.get() || mc.field_1690.method_31044().method_31034())) continue;
            // The anchor sits 0.35 above the top of the player's interpolated height, so the label
            // floats just above the head.
            class_243 pos = player.method_30950(tickDelta).method_1031(0, player.method_17682() + 0.35, 0);
            class_243 screen = ProjectionUtil.toScreen(pos);
            // A null projection means this player gets no tag for this frame.
            if (screen == null) continue;
            // The distance is stored once here and reused for sorting, scaling and the distance
            // text.
            tags.add(new Tag(player, screen, mc.field_1724.method_5739(player)));
        }

        // furthest first, so the closer name paints on top
        tags.sort(Comparator.comparingDouble(Tag::distance).reversed());
        for (Tag tag : tags) drawTag(context, tag);
    }

    private void drawTag(class_332 context, Tag tag) {
        class_327 font = mc.field_1772;
        class_1657 player = tag.player;

        // With distance scaling and Scale 1, a player 10 away gets 8/10 = 0.8. A player 4 away
        // gets 2, clamped to 1.25. A player 20 away gets 0.4, raised to 0.45. Distances under 1
        // count as 1.
        float size = scale.getFloat();
        if (distanceScaling.get()) {
            // 8 / distance, kept between 0.45 and 1.25
            size *= (float) class_3532.method_15350(8.0 / Math.max(tag.distance, 1.0), 0.45, 1.25);
        }

        // The full line is measured only to centre it; drawLine then draws it in separately
        // coloured pieces.
        String line = buildLine(player, tag.distance);
        int width = font.method_1727(line);

        context.method_51448().pushMatrix();
        // After this, every coordinate is relative to the projected anchor and scales with the
        // tag.
        context.method_51448().translate((float) tag.screen.field_1352, (float) tag.screen.field_1351);
        context.method_51448().scale(size, size);

        // Centres the text horizontally and puts its bottom edge on the anchor.
        int textX = -width / 2;
        int textY = -font.field_2000;
        if (background.get()) {
            // The backdrop pads 2 pixels on the left, right and top, and its bottom matches the
            // text bottom at y = 0.
            context.method_25294(textX - 2, textY - 2, textX + width + 2, textY + font.field_2000, 0x90000000);
        }

        drawLine(context, font, player, textX, textY, tag.distance);

        List<class_1799> items = collectItems(player);
        // Each item is 16 pixels wide and the row sits 20 pixels above the top of the text.
        int itemsY = textY - 20;
        if (!items.isEmpty()) {
            // The row is centred; for example, three items span 48 pixels and start at -24.
            int itemsX = -(items.size() * 16) / 2;
            for (int i = 0; i < items.size(); i++) {
                class_1799 stack = items.get(i);
                int x = itemsX + i * 16;
                context.method_51427(stack, x, itemsY);
                context.method_51431(font, stack, x, itemsY);

                // isArmor compares by reference, so held items never get a durability label even
                // when they pass method_7963().
                if (durability.get() && armor.get() && stack.method_7963() && isArmor(player, stack)) {
                    // For example, a maximum of 400 with 100 used gives round(100 × 300 / 400) =
                    // 75%.
                    int percent = Math.round(100f * (stack.method_7936() - stack.method_7919()) / stack.method_7936());
                    String text = percent + "%";
                    context.method_51448().pushMatrix();
                    // The half-size label is centred over the 16-pixel icon (x + 8) and sits 5
                    // pixels above it.
                    context.method_51448().translate(x + 8, itemsY - 5);
                    context.method_51448().scale(0.5F, 0.5F);
                    context.method_25303(font, text, -font.method_1727(text) / 2, 0, durabilityColor(percent / 100f));
                    context.method_51448().popMatrix();
                }
            }
        }

        class_1799 main = player.method_6047();
        if (heldItems.get() && itemName.get() && !main.method_7960()) {
            String name = main.method_7964().getString();
            // The item name sits 11 pixels above the item row, or 15 when durability labels may be
            // there. With no items it goes above the text line instead.
            int nameY = (items.isEmpty() ? textY : itemsY) - (durability.get() && armor.get() ? 15 : 11);
            context.method_51448().pushMatrix();
            context.method_51448().translate(0, nameY);
            context.method_51448().scale(0.75F, 0.75F);
            context.method_25303(font, name, -font.method_1727(name) / 2, 0, 0xFFE0D8E8);
            context.method_51448().popMatrix();
        }

        // Closes the matrix pushed before the translate, so the next tag starts from an unchanged
        // transform.
        context.method_51448().popMatrix();
    }

    private String buildLine(class_1657 player, double dist) {
        // Uses the same NameProtectModule.shown text as drawLine, so the measured width matches
        // what is drawn.
        StringBuilder builder = new StringBuilder(NameProtectModule.shown(player.method_5477().getString()));
        if (health.get()) builder.append(' ').append(formatHealth(player));
        if (ping.get()) builder.append(' ').append(getPing(player)).append("ms");
        if (distance.get()) builder.append(' ').append(String.format("%.0fm", dist));
        return builder.toString();
    }

    private void drawLine(class_332 context, class_327 font, class_1657 player, int x, int y, double dist) {
        String name = NameProtectModule.shown(player.method_5477().getString());
        context.method_25303(font, name, x, y, 0xFFFFFFFF);
        x += font.method_1727(name);

        if (health.get()) {
            String text = " " + formatHealth(player);
            // Absorption can push the fraction above 1, which picks the first branch in
            // healthColor.
            float fraction = (player.method_6032() + player.method_6067()) / player.method_6063();
            context.method_25303(font, text, x, y, healthColor(fraction));
            x += font.method_1727(text);
        }
        if (ping.get()) {
            int latency = getPing(player);
            String text = " " + latency + "ms";
            // Under 80 ms is green, 80 to 179 is yellow, and 180 or more is red.
            context.method_25303(font, text, x, y, latency < 80 ? 0xFF77FF99 : latency < 180 ? 0xFFFFD966 : 0xFFFF6666);
            x += font.method_1727(text);
        }
        if (distance.get()) {
            context.method_25303(font, String.format(" %.0fm", dist), x, y, 0xFFAAAAAA);
        }
    }

    private List<class_1799> collectItems(class_1657 player) {
        List<class_1799> items = new ArrayList<>();
        // Order is main hand, then armour in ARMOR_ORDER, then off hand; empty stacks are skipped,
        // so the list can be empty.
        if (heldItems.get() && !player.method_6047().method_7960()) items.add(player.method_6047());
        if (armor.get()) {
            for (class_1304 slot : ARMOR_ORDER) {
                class_1799 stack = player.method_6118(slot);
                if (!stack.method_7960()) items.add(stack);
            }
        }
        if (heldItems.get() && !player.method_6079().method_7960()) items.add(player.method_6079());
        return items;
    }

    private static boolean isArmor(class_1657 player, class_1799 stack) {
        // True only when this exact stack object sits in one of the armour slots.
        for (class_1304 slot : ARMOR_ORDER) if (player.method_6118(slot) == stack) return true;
        return false;
    }

    private int getPing(class_1657 player) {
        class_640 info = mc.method_1562().method_2871(player.method_5667());
        // A player with no entry reports 0 ms, which shows in the green band.
        return info == null ? 0 : info.method_2959();
    }

    private static String formatHealth(class_1657 player) {
        float total = player.method_6032() + player.method_6067();
        return String.format("%.1f", total);
    }

    private static int healthColor(float fraction) {
        if (fraction > 1.0F) return 0xFFFFD966;
        if (fraction > 0.66F) return 0xFF77FF99;
        if (fraction > 0.33F) return 0xFFFFB347;
        return 0xFFFF6666;
    }

    private static int durabilityColor(float fraction) {
        // Red and green cross at half durability. At 1.0 the colour is pure green, at 0.5 both
        // channels are 255, and at 0.25 red is 255 and green is 127. Blue is fixed at 0x40.
        int red = (int) (255f * class_3532.method_15363(2f * (1f - fraction), 0f, 1f));
        int green = (int) (255f * class_3532.method_15363(2f * fraction, 0f, 1f));
        return 0xFF000000 | (red << 16) | (green << 8) | 0x40;
    }

    /**
     * One snapshot per player for the current frame: the player, the screen point and the
     * distance.
     */
    private record Tag(class_1657 player, class_243 screen, double distance) {}
}
