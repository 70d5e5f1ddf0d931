package dev.dradanor.module.combat;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.HoleUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.TargetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

public class HoleFillerModule extends Module {

    public enum Fill { OBSIDIAN, WEB }

    private final NumberSetting targetRange = add(new NumberSetting("Target Range",
            "How far away targets can be", 10.0, 2.0, 16.0, 0.5));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check",
            "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting holeRange = add(new NumberSetting("Hole Range",
            "Fill holes this close to the target", 2.5, 1.0, 6.0, 0.5));
    private final EnumSetting<Fill> fill = add(new EnumSetting<>("Fill",
            "What to fill holes with", Fill.OBSIDIAN));
    private final NumberSetting blocksPerTick = add(new NumberSetting("Blocks Per Tick",
            "Max placements per tick", 2.0, 1.0, 8.0, 1.0));
    private final BoolSetting rotate = add(new BoolSetting("Rotate",
            "Send a rotation packet before placing", true));
    private final BoolSetting strict = add(new BoolSetting("Strict",
            "Only click faces you can see", false));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch",
            "How to switch to the fill block", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting render = add(new BoolSetting("Render",
            "Highlight holes about to be filled", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color",
            "Hole highlight colour", 0x40FF5577)).visibleWhen(render::get);
    private final BoolSetting grim = addGrim();

    private List<class_2338> holes = java.util.List.of();

    public HoleFillerModule() {
        super("Hole Filler", "Fills holes around your target", Category.BUILD);
    }

    @Override
    public void onTick() {
        class_1657 target = TargetUtil.closestPlayer(targetRange.get(), teamCheck.get());
        if (target == null) {
            holes = java.util.List.of();
            return;
        }

        class_2338 center = target.method_24515();
        class_2338 own = mc.field_1724.method_24515();
        int radius = (int) Math.ceil(holeRange.get());
        List<class_2338> found = new ArrayList<>();

        for (class_2338 pos : class_2338.method_10097(
                center.method_10069(-radius, -2, -radius),
                center.method_10069(radius, 1, radius))) {
            if (pos.equals(own) || pos.equals(center)) continue;
            if (target.method_5707(class_243.method_24953(pos))
                    > holeRange.get() * holeRange.get()) continue;
            if (!HoleUtil.isHole(pos)) continue;
            found.add(pos.method_10062());
        }

        found.sort(java.util.Comparator.comparingDouble(
                pos -> target.method_5707(class_243.method_24953(pos))));
        holes = found;

        Predicate<class_1799> item = fill.is(Fill.WEB)
                ? stack -> stack.method_31574(class_1802.field_8786)
                : PlaceUtil.OBSIDIAN;
        int placed = 0;
        for (class_2338 hole : found) {
            if (placed >= blocksPerTick.getInt()) break;
            if (PlaceUtil.place(hole, item, switchMode.get(), rotate.get(), strict.get()))
                placed++;
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get()) return;
        for (class_2338 hole : holes) {
            RenderUtil.drawBox(event, new class_238(hole)
                            .method_35578(hole.method_10264() + 0.1), color.get(), color.withAlpha(255), 1.5f);
        }
    }
}
