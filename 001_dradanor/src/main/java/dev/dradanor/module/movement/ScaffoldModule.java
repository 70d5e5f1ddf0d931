package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Rotation;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_3965;

public class ScaffoldModule extends dev.dradanor.module.Module {

    private static final int ROTATION_PRIORITY = 80;

    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Face each placement (needed on most servers)", true));
    private final NumberSetting rotationSpeed = (NumberSetting) add(new NumberSetting("Rotation Speed", "Max degrees turned per tick", 180, 10, 180, 1)).visibleWhen(rotate::get);
    private final BoolSetting tower = add(new BoolSetting("Tower", "Climb straight up while holding jump", true));
    private final BoolSetting strict = add(new BoolSetting("Strict", "Only click faces you can see", false));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to blocks", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight the next placement", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Highlight colour", 0x40FF77C8)).visibleWhen(render::get);
    private final NumberSetting timer = add(new NumberSetting("Timer", "How fast the game ticks while bridging (1 is normal)", 1.0, 0.1, 5.0, 0.05));

    private class_2338 target;
    private class_3965 hit;

    public ScaffoldModule() {
        super("Scaffold", "Bridges under you automatically", Category.BUILD);
    }

    /** While bridging you do not walk off the edge you are building from. */
    public boolean safeWalks() {
        return isEnabled();
    }

    @Override
    protected void onDisable() {
        target = null;
        hit = null;
    }

    @Override
    public void onPreMotion() {
        target = class_2338.method_49637(mc.field_1724.method_23317(), mc.field_1724.method_23318() - 0.5, mc.field_1724.method_23321());
        hit = null;
        if (!mc.field_1687.method_8320(target).method_45474()) return;

        hit = BlockUtil.getPlacement(target, strict.get());
        if (hit == null) {
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                class_2338 side = target.method_10093(direction);
                if (!mc.field_1687.method_8320(side).method_45474()) continue;
                class_3965 sideHit = BlockUtil.getPlacement(side, strict.get());
                if (sideHit != null) {
                    target = side;
                    hit = sideHit;
                    break;
                }
            }
        }

        if (hit != null && rotate.get()) {
            DradaNor.getRotations().request(Rotation.between(mc.field_1724.method_33571(), hit.method_17784()), ROTATION_PRIORITY, rotationSpeed.getFloat(), false);
        }
    }

    @Override
    public void onPostMotion() {
        if (hit == null) return;
        // Wait until the rotation faces the placement
        if (rotate.get() && !DradaNor.getRotations().isFacing(Rotation.between(mc.field_1724.method_33571(), hit.method_17784()), 20)) return;
        if (!PlaceUtil.interact(hit, ScaffoldModule::isScaffoldBlock, switchMode.get(), false)) return;

        if (tower.get() && mc.field_1690.field_1903.method_1434() && mc.field_1724.field_3913.method_3128().method_35587() == 0) {
            mc.field_1724.method_18800(0, 0.42, 0);
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get() || target == null || hit == null) return;
        RenderUtil.drawBox(event, new class_238(target), color.get(), color.withAlpha(0xFF), 1.5f);
    }

    private static boolean isScaffoldBlock(class_1799 stack) {
        if (!((Object) stack.method_7909() instanceof class_1747 item)) return false;
        class_2248 block = item.method_7711();
        // Skip falling blocks and blocks with block entities
        if ((Object) block instanceof class_2346 || (Object) block instanceof class_2343) return false;
        return block.method_9564().method_26234(mc.field_1687, class_2338.field_10980);
    }

    /** Whether Scaffold can build with this stack. */
    public static boolean isValidBlock(class_1799 stack) {
        return isScaffoldBlock(stack);
    }

    /** How many blocks Scaffold could build with in the hotbar. */
    public int blockCount() {
        int total = 0;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (isScaffoldBlock(stack)) total += stack.method_7947();
        }
        return total;
    }

    /** The hotbar slot holding the biggest stack Scaffold can build with, or -1 when none. */
    public int bestHotbarSlot() {
        int best = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (isScaffoldBlock(stack) && (best < 0 || stack.method_7947() > mc.field_1724.method_31548().method_5438(best).method_7947())) best = i;
        }
        return best;
    }

    /** The timer speed Scaffold wants while on (asked by TickRate); 1 while off. */
    public float timerSpeed() {
        return isEnabled() ? timer.getFloat() : 1.0f;
    }
}
