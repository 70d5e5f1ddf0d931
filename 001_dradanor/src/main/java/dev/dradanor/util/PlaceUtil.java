package dev.dradanor.util;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2828;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/// Places blocks within reach: optionally faces the click, swaps to the placing
/// item, clicks, and swaps back.
public final class PlaceUtil {
    private static final class_310 mc = class_310.method_1551();

    /// The most you can reach from the eye.
    public static final double RANGE = 5.5;

    /// Items accepted as obsidian for placement.
    public static final Predicate<class_1799> OBSIDIAN
            = stack -> stack.method_31574(class_1802.field_8281) || stack.method_31574(class_1802.field_22421);

    private PlaceUtil() {}

    /// Places a block against a side found for the cell, within reach of the eye.
    /// Returns whether the placement was initiated.
    public static boolean place(class_2338 pos, Predicate<class_1799> item,
                                InventoryUtil.SwitchMode switchMode,
                                boolean rotate, boolean strict) {
        return place(pos, item, switchMode, rotate, strict, true);
    }

    /// Like {@link #place}, but without checking the cell for blocking entities.
    public static boolean placeInside(class_2338 pos,
                                      Predicate<class_1799> item,
                                      InventoryUtil.SwitchMode switchMode,
                                      boolean rotate, boolean strict) {
        return place(pos, item, switchMode, rotate, strict, false);
    }

    private static boolean place(class_2338 pos,
                                 Predicate<class_1799> item,
                                 InventoryUtil.SwitchMode switchMode,
                                 boolean rotate, boolean strict, boolean checkEntities) {
        if (!canPlace(pos, checkEntities)) return false;
        class_3965 hit = BlockUtil.getPlacement(pos, strict || Grim.on());
        if (hit == null) return false;
        return interact(hit, item, switchMode, rotate);
    }

    /// Places a block in mid-air by clicking the bottom face of the cell itself.
    /// Fails under Grim.
    public static boolean airPlace(class_2338 pos,
                                   Predicate<class_1799> item,
                                   InventoryUtil.SwitchMode switchMode,
                                   boolean rotate) {
        if (Grim.on() || !canPlace(pos, true)) return false;
        class_3965 hit = new class_3965(
                class_243.method_24953(pos), class_2350.field_11033, pos, false);
        return interact(hit, item, switchMode, rotate);
    }

    /// Whether a block can go in the cell: replaceable, within reach and, when
    /// asked, free of blocking entities.
    public static boolean canPlace(class_2338 pos, boolean checkEntities) {
        if (!mc.field_1687.method_8320(pos).method_45474()) return false;
        if (mc.field_1724.method_33571().method_1025(class_243.method_24953(pos))
                > RANGE * RANGE) return false;
        return !checkEntities || !BlockUtil.hasBlockingEntity(pos, false);
    }

    /// Places against a chosen face, using the offhand when it holds the item and
    /// otherwise switching to a hotbar slot that does. When {@code rotate} is
    /// false the caller is responsible for the facing. Under Grim the click comes
    /// from Grim's placement and the view is not turned here.
    public static boolean interact(class_3965 planned,
                                   Predicate<class_1799> item,
                                   InventoryUtil.SwitchMode switchMode,
                                   boolean rotate) {
        class_3965 hit = planned;
        if (Grim.on()) {
            if (InventoryUtil.findHotbar(item) < 0 && !item.test(mc.field_1724.method_6079())) return false;
            hit = Grim.placement(planned);
            if (hit == null) return false;
            rotate = false;
        }
        class_3965 click = hit;
        boolean look = rotate;
        class_1268 hand = item.test(mc.field_1724.method_6079())
                ? class_1268.field_5810 : class_1268.field_5808;
        Runnable action = () -> {
            if (look) lookAt(click.method_17784());
            mc.field_1761.method_2896(mc.field_1724, hand, click);
            mc.field_1724.method_6104(hand);
        };
        if (hand == class_1268.field_5810) { action.run(); return true; }
        int slot = InventoryUtil.findHotbar(item);
        if (slot < 0) return false;
        return InventoryUtil.withSlot(slot, switchMode, action);
    }

    /// Uses the item from the offhand when it is there, otherwise from a hotbar
    /// slot switched to.
    public static boolean useItem(Predicate<class_1799> item,
                                  InventoryUtil.SwitchMode switchMode) {
        if (item.test(mc.field_1724.method_6079())) {
            mc.field_1761.method_2919(mc.field_1724, class_1268.field_5810);
            mc.field_1724.method_6104(class_1268.field_5810);
            return true;
        }
        int slot = InventoryUtil.findHotbar(item);
        if (slot < 0) return false;
        return InventoryUtil.withSlot(slot, switchMode, () -> {
            mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
            mc.field_1724.method_6104(class_1268.field_5808);
        });
    }

    /// Faces a point. Under Grim it turns the view; otherwise it sends a rotation
    /// packet without moving the player's own view.
    public static void lookAt(class_243 point) {
        if (Grim.on()) {
            Grim.turnTo(point);
            return;
        }
        Rotation rotation = Rotation.between(mc.field_1724.method_33571(), point);
        mc.method_1562()
                .method_52787(new class_2828.class_2831(
                        rotation.yaw(), rotation.pitch(), mc.field_1724.method_24828(), mc.field_1724.field_5976));
    }
}
