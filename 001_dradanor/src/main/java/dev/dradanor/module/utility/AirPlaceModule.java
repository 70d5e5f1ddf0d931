package dev.dradanor.module.utility;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1742;
import net.minecraft.class_1747;
import net.minecraft.class_1781;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;

public class AirPlaceModule extends Module {

    private final BoolSetting render = add(new BoolSetting("Render", "Show where the block will go", true));
    private final ColorSetting fillColor = (ColorSetting) add(new ColorSetting("Fill", "Highlight fill colour", 0x1ACC0000))
            .visibleWhen(render::get);
    private final ColorSetting lineColor = (ColorSetting) add(new ColorSetting("Line", "Highlight outline colour", 0xFFCC0000))
            .visibleWhen(render::get);
    private final BoolSetting customRange = add(new BoolSetting("Custom Range", "Use your own range instead of your reach", false));
    private final NumberSetting range = (NumberSetting) add(new NumberSetting("Range", "How far out to place", 5.0D, 0.0D, 6.0D, 0.1D))
            .visibleWhen(customRange::get);

    private class_2338 target;

    public AirPlaceModule() {
        super("Air Place", "Places blocks in mid-air where you look", Category.PLAYER);
    }

    @Override
    protected void onDisable() {
        target = null;
    }

    @Override
    public void onTick() {
        target = null;

        if (!placeable(mc.field_1724.method_6047()) && !placeable(mc.field_1724.method_6079())) return;
        if (mc.field_1765 != null && mc.field_1765.method_17783() != class_239.class_240.field_1333) return;

        double reach = customRange.get() ? range.get() : mc.field_1724.method_55754();
        class_239 hit = mc.method_1560().method_5745(reach, 0.0F, false);
        if (hit instanceof class_3965 blockHit) {
            target = blockHit.method_17777();
        }
    }

    /**
     * Places the held block at the target position and returns true if it did.
     */
    public boolean onUseItem(class_1268 hand) {
        if (!isEnabled() || target == null) return false;

        class_1799 stack = mc.field_1724.method_5998(hand);
        if (!placeable(stack) || !canPlace(target, stack.method_7909())) return false;

        // Click the centre of the target position, on the side facing the player.
        class_3965 hit = new class_3965(class_243.method_24953(target), mc.field_1724.method_5755().method_10153(), target, false);
        mc.field_1761.method_2896(mc.field_1724, hand, hit);
        mc.field_1724.method_6104(hand);
        return true;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (render.get() && target != null && mc.field_1687.method_8320(target).method_45474()) {
            RenderUtil.drawBox(event, new class_238(target), fillColor.get(), lineColor.get(), 1.5F);
        }
    }

    private boolean canPlace(class_2338 pos, class_1792 item) {
        class_2680 state = mc.field_1687.method_8320(pos);
        if (!state.method_45474()) return false;

        if (item instanceof class_1747 blockItem) {
            // Won't place a block where an entity is standing, or where it wouldn't fit anyway.
            return mc.field_1687.method_8628(blockItem.method_7711().method_9564(), pos, class_3726.method_16194());
        }
        return true;
    }

    private boolean placeable(class_1799 stack) {
        class_1792 item = stack.method_7909();
        return item instanceof class_1747
                || item instanceof class_1826
                || item instanceof class_1742
                || (item instanceof class_1781 && !mc.field_1724.method_6128());
    }
}
