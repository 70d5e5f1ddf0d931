package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.mixin.HandModelLayerAccessor;
import dev.dradanor.mixin.HandModelStateAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;

import java.util.function.Consumer;

import net.minecraft.class_1007;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1309;
import net.minecraft.class_1664;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_7920;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_8685;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws your arm, with your skin and sleeves, holding the held item in first
 * person.
 *
 * <p>The grip point is taken from the item model: {@link #grip} applies the
 * item's display transform and reads the handle position from its quad
 * extents, or places blocks relative to the model's centre.
 */
public class HandModelModule extends Module {

    public enum ItemsMode {
        ALL_ITEMS,
        WEAPONS_AND_TOOLS
    }

    /** Direction from the grip towards the elbow. */
    static final Vector3f FOREARM = new Vector3f(0.75f, -0.45f, 0.5f).normalize();

    /** Distance from the grip to the elbow. */
    static final float ELBOW = 0.6f;

    /** Reference up axis the arm's front is turned towards. */
    private static final Vector3f ARM_UP = new Vector3f(0, 1, 0);

    /** Offset from the lowest handle corner of a flat item to the grip point. */
    private static final float HANDLE_INSET = 0.1875f;
    /** Blocks are gripped this far below the bottom of the model and shifted by BLOCK_SHIFT. */
    private static final float BLOCK_BELOW = 0.17f;
    private static final Vector3f BLOCK_SHIFT = new Vector3f(0.09f, 0, 0.06f);

    private final EnumSetting<ItemsMode> items = add(new EnumSetting<>("Items", "Which held items get an arm", ItemsMode.ALL_ITEMS));
    private final BoolSetting mainHand = add(new BoolSetting("Main Hand", "Arm on your main hand", true));
    private final BoolSetting offHand = add(new BoolSetting("Off Hand", "Arm on your off hand", true));

    public HandModelModule() {
        super("3D Hand", "Your arm holds the item in first person (1.21.11)", Category.COSMETIC);
    }

    public static HandModelModule active() {
        if (DradaNor.getModules() == null) return null;
        HandModelModule module = DradaNor.getModules().get(HandModelModule.class);
        return module != null && module.isEnabled() ? module : null;
    }

    /** True when {@code stack} should hang off an arm rather than a vanilla hand. */
    static boolean covers(class_1799 stack, boolean main) {
        HandModelModule module = active();
        if (module == null || !(main ? module.mainHand.get() : module.offHand.get())) return false;
        return module.items.get() == ItemsMode.ALL_ITEMS || weaponOrTool(stack);
    }

    /** Items in the weapon and tool tags, plus a few other tool-like items. */
    private static boolean weaponOrTool(class_1799 stack) {
        return stack.method_31573(class_3489.field_42611) || stack.method_31573(class_3489.field_42612)
                || stack.method_31573(class_3489.field_42614) || stack.method_31573(class_3489.field_42615)
                || stack.method_31573(class_3489.field_42613) || stack.method_31573(class_3489.field_63257)
                || stack.method_31574(class_1802.field_49814) || stack.method_31574(class_1802.field_8378)
                || stack.method_31574(class_1802.field_8868) || stack.method_31574(class_1802.field_8884)
                || stack.method_31574(class_1802.field_42716) || stack.method_31574(class_1802.field_8184)
                || stack.method_31574(class_1802.field_23254);
    }

    /** True for slim-armed skins. */
    private static boolean slim() {
        return mc.field_1724 != null
                && mc.field_1724.method_52814().comp_1629() == class_7920.field_41122;
    }

    /**
     * Mirror and stretch the arm about its middle, turned around the
     * shoulder pivot.
     */
    public static void shoulder(class_4587 pose, boolean right) {
        boolean slim = slim();
        float x = right ? -5f / 16 : 5f / 16;
        float y = 2f / 16;
        float angle = right ? 0.1f : -0.1f;
        float middle = (right ? -1f : 1f) * (slim ? 0.5f : 1f) / 16;
        float top = -2f / 16;

        pose.method_46416(x, y, 0);
        pose.method_22907(class_7833.field_40718.rotation(angle));
        pose.method_46416(middle, top, 0);
        pose.method_22905(-1, -3, 1);

        pose.method_46416(-middle, -top, 0);
        pose.method_22907(class_7833.field_40718.rotation(-angle));
        pose.method_46416(-x, -y, 0);
    }

    /** Reused render state the held item's model is resolved into. */
    private static final class_10444 MODEL = new class_10444();

    /** Draw the player's arm gripping {@code stack}, when this module covers it. */
    public static void renderArm(class_4587 pose, class_1309 holder, class_1799 stack,
                                 class_811 context, class_11659 collector, int light,
                                 boolean main) {
        if (!covers(stack, main)) return;
        class_746 player = mc.field_1724;
        if (player == null || player.method_5767()) return;

        class_1007<class_742> renderer = mc.method_1561().method_74405(player);
        class_8685 skin = player.method_52814();
        class_2960 texture = skin.comp_1626().comp_3627();

        boolean rightSleeve = player.method_74091(class_1664.field_7570);
        boolean leftSleeve = player.method_74091(class_1664.field_7568);
        boolean slim = skin.comp_1629() == class_7920.field_41122;

        // No arm when the grip can't be worked out.
        Vector3f grip = grip(stack, context, holder);
        if (grip == null) return;

        Vector3f elbow = new Vector3f(grip).fma(ELBOW, FOREARM);
        boolean left = context.method_67675();
        pose.method_22903();
        if (left) pose.method_22905(-1, 1, 1);
        place(pose, grip, elbow, slim, posed -> {
            if (left) {
                posed.method_22905(-1, 1, 1);
                renderer.method_4221(posed, collector, light, texture, leftSleeve);
            } else {
                renderer.method_4220(posed, collector, light, texture, rightSleeve);
            }
        });
        pose.method_22909();
    }

    /**
     * Where the hand grips {@code stack} in the item's display space, or null
     * when the item gets no arm or no grip can be found.
     */
    private static Vector3f grip(class_1799 stack, class_811 context, class_1309 holder) {
        if (stack.method_7960() || stack.method_31574(class_1802.field_8102) || stack.method_31574(class_1802.field_8399)
                || stack.method_31574(class_1802.field_8255) || stack.method_31574(class_1802.field_8547)
                || stack.method_31574(class_1802.field_27070)) {
            return null;
        }

        mc.method_65386().method_65598(MODEL, stack, context, holder.method_73183(), holder,
                holder.method_5628() + context.ordinal());
        HandModelStateAccessor state = (HandModelStateAccessor) MODEL;
        if (state.dradanor$layerCount() <= 0) return null;
        HandModelLayerAccessor layer = (HandModelLayerAccessor) state.dradanor$layers()[0];

        class_804 transform = layer.dradanor$transform();
        class_4587.class_4665 display = new class_4587.class_4665();
        if (transform != null) transform.method_23075(context.method_67675(), display);

        Matrix4f m = display.method_23761();

        if (!MODEL.method_65608()) {
            // flat items: grip at the handle corner of the sprite
            float[] handle = handle(layer.dradanor$extents() != null
                    ? layer.dradanor$extents().get() : null);
            Vector3f grip = m.transformPosition(handle[0] - 0.5f, handle[1] - 0.5f, 0, new Vector3f());
            if (context.method_67675()) grip.x = -grip.x;
            return grip;
        }
        if (!(stack.method_7909() instanceof class_1747)) return null;
        Vector3f center = m.transformPosition(0, 0, 0, new Vector3f());
        if (context.method_67675()) center.x = -center.x;
        // blocks: beside and below the model's scaled bottom face
        float scale = transform != null ? transform.comp_3749().y() : 1;
        return new Vector3f(center).add(BLOCK_SHIFT)
                .sub(0, 0.5f * scale + BLOCK_BELOW, 0);
    }

    /**
     * Grip point on a flat item: the average of the corners with the lowest
     * x+y that aren't corners of the unit square, inset by
     * {@link #HANDLE_INSET}. Falls back to the inset alone.
     */
    private static float[] handle(Vector3fc[] extents) {
        float ref = Float.MAX_VALUE;
        if (extents != null) {
            for (Vector3fc p : extents) {
                if (squareCorner(p)) continue;
                ref = Math.min(ref, p.x() + p.y());
            }
        }
        if (ref == Float.MAX_VALUE) return new float[]{HANDLE_INSET, HANDLE_INSET};
        float x = 0, y = 0;
        int n = 0;
        for (Vector3fc p : extents) {
            if (squareCorner(p) || p.x() + p.y() > ref + 1e-4f) continue;
            x += p.x();
            y += p.y();
            n++;
        }
        return new float[]{x / n + HANDLE_INSET, y / n + HANDLE_INSET};
    }

    /** A point sitting on one of the unit square's corners. */
    private static boolean squareCorner(Vector3fc p) {
        return (p.x() < 1e-4f || p.x() > 1 - 1e-4f) && (p.y() < 1e-4f || p.y() > 1 - 1e-4f);
    }

    /**
     * Orient the arm along elbow→hand with its front turned as close to
     * {@link #ARM_UP} as possible, then draw it twice: once as is and once
     * mirrored and stretched.
     */
    private static void place(class_4587 pose, Vector3f hand, Vector3f elbow, boolean slim, Consumer<class_4587> draw) {
        Vector3f along = new Vector3f(hand).sub(elbow).normalize();
        float cross = ARM_UP.dot(along);

        Vector3f front = new Vector3f(ARM_UP).fma(-cross, along).normalize();

        Vector3f side = new Vector3f(along).cross(front);

        pose.method_22903();
        pose.method_46416(hand.x, hand.y, hand.z);
        pose.method_22907(new Quaternionf().setFromNormalized(new Matrix3f(side, along, front)));
        drawPart(pose, slim, draw);
        pose.method_46416(0, -10f / 16, 0);
        pose.method_22905(-1, -3, 1);
        pose.method_46416(0, 10f / 16, 0);
        drawPart(pose, slim, draw);
        pose.method_22909();
    }

    private static void drawPart(class_4587 pose, boolean slim, Consumer<class_4587> draw) {
        pose.method_22903();
        pose.method_46416(slim ? 0.5f / 16 : 1f / 16, -1f / 2, 0);
        pose.method_22907(class_7833.field_40718.rotation(-0.1f));
        pose.method_46416(5f / 16, -2f / 16, 0);
        draw.accept(pose);
        pose.method_22909();
    }
}
