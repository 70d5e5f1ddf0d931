/*
 * Each frame, walks the world's entities, keeps the dropped items and experience orbs whose
 * toggles are on, and skips any farther from the camera than Range. Each one left gets a box at
 * its interpolated position and, if Names is on, a label above it. Items take their rarity colour
 * when Rarity Colors is on and the fixed item colour otherwise, while orbs use the XP colour. The
 * number drawn in the latest frame is kept for getInfo.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Draws boxes and optional labels over dropped items and experience orbs within range.
 *
 * <p>Items can be coloured by rarity; experience orbs use their own colour.
 */
public class ItemEspModule extends Module {

    private final BoolSetting items = add(new BoolSetting("Items", "Highlight dropped items", true));
    private final BoolSetting xp = add(new BoolSetting("XP Orbs", "Highlight experience orbs", true));
    private final BoolSetting names = add(new BoolSetting("Names", "Show the item's name and count above it", true));
    private final BoolSetting rarityColors = add(new BoolSetting(
        "Rarity Colors", "Colour items by rarity (enchanted and rare items stand out)", true));

    private final ColorSetting itemColor = add(new ColorSetting("Item Color", "Colour of common items", 0xFFFF77C8));
    /**
     * Only shown while XP Orbs is on; the cast restores the concrete setting type from what
     * visibleWhen returns.
     */
    private final ColorSetting xpColor = (ColorSetting) add(new ColorSetting("XP Color", "Colour of experience orbs", 0xFF7CFC00))
        .visibleWhen(xp::get);

    private final NumberSetting range = add(new NumberSetting("Range", "Furthest to draw", 64, 8, 256, 8));
    private final NumberSetting textScale = (NumberSetting) add(new NumberSetting("Text Scale", "Size of the names", 1.0, 0.5, 3.0, 0.1))
        .visibleWhen(names::get);

    /**
     * Entities drawn in the most recent frame; reset at the start of each onRender3D, so getInfo
     * reports the last frame's total.
     */
    private int count;

    public ItemEspModule() {
        super("Item Esp", "Highlight dropped items and experience orbs", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(count);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        count = 0;
        float tickDelta = mc.method_61966().method_60637(true);
        // Distances are compared squared to avoid a square root: Range 64 gives 4096, so an entity
        // 65 blocks away (4225) is skipped.
        double maxSq = range.get() * range.get();
        class_243 cam = event.camera().field_63078;

        for (class_1297 entity : mc.field_1687.method_18112()) {
            int color;
            String label = null;

            // The toggle sits in the same condition, so with Items off an item falls through,
            // fails the orb test and reaches continue; color is therefore always set before use.
            if (entity instanceof class_1542 item && items.get()) {
                class_1799 stack = item.method_6983();
                color = rarityColors.get() ? rarityColor(stack) : itemColor.get();

                if (names.get()) {
                    // A stack of 12 gets its name plus " x12", while a single item gets just its
                    // name.
                    label = stack.method_7964().getString() + (stack.method_7947() > 1 ? " x" + stack.method_7947() : "");
                }
            } else if (entity instanceof class_1303 orb && xp.get()) {
                color = xpColor.get();

                if (names.get()) {
                    label = orb.method_5919() + " xp";
                }
            } else {
                continue;
            }

            // tickDelta places the entity between its last two tick positions, so the box moves
            // smoothly between ticks.
            class_243 pos = entity.method_30950(tickDelta);
            if (pos.method_1025(cam) > maxSq) {
                continue;
            }

            // The bounding box moved to the interpolated position.
            class_238 bounds = entity.method_5829().method_997(pos.method_1020(entity.method_73189()));
            // The fill keeps the colour's RGB with alpha forced to 0x40, and the outline uses the
            // full colour.
            RenderUtil.drawBox(event, bounds, (color & 0x00FFFFFF) | 0x40000000, color, 1.5F, true);

            if (label != null) {
                // The label floats 0.35 above the top of the box at the entity's x and z, drawn at
                // half the Text Scale: 1.0 gives 0.5.
                RenderUtil.drawText(
                    event,
                    label,
                    new class_243(pos.field_1352, bounds.field_1325 + 0.35, pos.field_1350),
                    color,
                    0.5F * textScale.getFloat()
                );
            }

            // Only entities that passed the range check are counted.
            count++;
        }
    }

    private int rarityColor(class_1799 stack) {
        class_1814 rarity = stack.method_7932();

        // Enchanted common items are coloured like the next rarity up.
        if (stack.method_7942() && rarity == class_1814.field_8906) {
            rarity = class_1814.field_8907;
        }

        // Common items use the configurable colour and the other three rarities use fixed opaque
        // colours.
        return switch (rarity) {
            case field_8906 -> itemColor.get();
            case field_8907 -> 0xFFFFFF55;
            case field_8903 -> 0xFF55FFFF;
            case field_8904 -> 0xFFFF55FF;
        };
    }
}
