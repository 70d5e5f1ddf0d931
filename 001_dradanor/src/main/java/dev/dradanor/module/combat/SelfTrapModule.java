package dev.dradanor.module.combat;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3532;

/** Wraps you in obsidian. Optionally the feet ring too, and a floor while airborne. */
public class SelfTrapModule extends dev.dradanor.module.Module {

    private final BoolSetting feet = add(new BoolSetting("Feet", "Also place the feet ring (leave off if Surround runs)", false));
    private final BoolSetting roof = add(new BoolSetting("Roof", "Place a block above your head", true));
    private final NumberSetting blocksPerTick = add(new NumberSetting("Blocks Per Tick", "Max placements per tick", 4, 1, 12, 1));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before placing", true));
    private final BoolSetting strict = add(new BoolSetting("Strict", "Only click faces you can see", false));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch",
        "How to switch to obsidian", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting inAir = add(new BoolSetting("In Air", "Keep trapping while airborne, laying a floor under you first so the box forms mid-jump", false));
    private final BoolSetting airPlace = add(new BoolSetting("Air Place",
        "Place even with no block to click against (needs a lenient server)", false))
        .visibleWhen(inAir::get);
    private final BoolSetting disableOnMove = add(new BoolSetting("Disable On Y Change", "Turn off when you jump or fall", true))
        .visibleWhen(() -> !inAir.get());
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight missing positions", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0x4055FF99)).visibleWhen(render::get);
    private final BoolSetting grim = addGrim();

    private Set<class_2338> positions = Set.of();
    private double startY;

    public SelfTrapModule() {
        super("Self Trap", "Traps yourself in obsidian", Category.PROTECT);
    }

    @Override protected void onEnable() { if (!nullCheck()) startY = mc.field_1724.method_23318(); }

    @Override
    public void onTick() {
        if (disableOnMove.get() && !inAir.get() && Math.abs(mc.field_1724.method_23318() - startY) > 0.5) {
            setEnabled(false);
            return;
        }

        Set<class_2338> trap = TrapModule.trapPositions(mc.field_1724, feet.get(), roof.get());
        if (inAir.get()) {
            // Floor first, then the rest of the box.
            Set<class_2338> withFloor = new LinkedHashSet<>(floorPositions());
            withFloor.addAll(trap);
            positions = withFloor;
        } else {
            positions = trap;
        }

        int placed = 0;
        for (class_2338 pos : positions) {
            if (placed >= blocksPerTick.getInt()) break;
            if (PlaceUtil.place(pos, PlaceUtil.OBSIDIAN, switchMode.get(), rotate.get(), strict.get())) {
                placed++;
            } else if (airPlace.get() && PlaceUtil.airPlace(pos, PlaceUtil.OBSIDIAN, switchMode.get(), rotate.get())) {
                placed++;
            }
        }
    }

    /** The cells right under the hitbox */
    private Set<class_2338> floorPositions() {
        class_238 box = mc.field_1724.method_5829();
        int y = class_3532.method_15357(mc.field_1724.method_23318() + 0.2) - 1;

        Set<class_2338> set = new LinkedHashSet<>();
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320 - 0.0001); x++)
            for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324 - 0.0001); z++)
                set.add(new class_2338(x, y, z));
        return set;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get()) return;
        for (class_2338 pos : positions) {
            if (!mc.field_1687.method_8320(pos).method_45474()) continue;
            RenderUtil.drawBox(event, new class_238(pos), color.get(), color.withAlpha(255), 1.5f);
        }
    }
}
