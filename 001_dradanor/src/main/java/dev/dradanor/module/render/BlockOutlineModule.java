package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;

/**
 * Redraws the outline of the block you are looking at with a chosen colour, fill
 * and width.
 *
 * The hit is read from the crosshair target, and nothing is drawn while the HUD
 * is hidden.
 */
public class BlockOutlineModule extends dev.dradanor.module.Module {

    private final ColorSetting line =
            add(new ColorSetting("Line Color", "Colour of the outline", 0xFFFF77C8));
    private final ColorSetting fill =
            add(new ColorSetting("Fill Color", "Tint inside the block; alpha is how strong", 0x30FF77C8));
    private final NumberSetting width =
            add(new NumberSetting("Width", "How thick the outline is", 2.5f, 1f, 6f, 0.5f));

    public BlockOutlineModule() {
        super("Block Outline", "A thicker, coloured outline on the block you look at", Category.COSMETIC);
    }

    /** True while this outline replaces the stock one. */
    public boolean replaces() {
        // Depends on the enabled state alone.
        return isEnabled();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // The HUD has been hidden, so nothing of yours should be drawn on it.
        if (Mc.hudHidden()) return;

        // Only a block hit counts. A miss or an entity target draws nothing.
        if (!(mc.field_1765 instanceof class_3965 hit)
                || hit.method_17783() != class_239.class_240.field_1332) return;

        class_2338 pos = hit.method_17777();
        class_2680 state = mc.field_1687.method_8320(pos);
        // Air draws nothing, and neither does a position that fails the world check.
        if (state.method_26215() || !mc.field_1687.method_8621().method_11952(pos)) return;

        // Draw the shape the block actually has rather than a full cube, so a slab or a
        // fence is outlined as it is.
        class_265 shape = state.method_26172(mc.field_1687, pos,
                class_3726.method_16195(mc.field_1724));
        // A block with an empty outline shape draws nothing.
        if (shape.method_1110()) return;

        for (class_238 box : shape.method_1090()) {
            // Shape boxes are block-local, so each is moved to pos. Each is then grown by 0.002 so
            // its edges sit just outside the block faces.
            RenderUtil.drawBox(event, box.method_996(pos).method_1014(0.002), fill.get(), line.get(), width.getFloat());
        }
    }
}
