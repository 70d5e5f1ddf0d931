package dev.dradanor.module.combat;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.HoleUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

public class BlockerModule extends dev.dradanor.module.Module {

    private final NumberSetting minDamage = add(new NumberSetting("Min Damage", "Block crystal spots that would deal at least this much to you", 6.0, 1.0, 20.0, 0.5));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far around you to check", 3.0, 1.0, 5.0, 1.0));
    private final BoolSetting holeOnly = add(new BoolSetting("Hole Only", "Only run while you're standing in a hole", true));
    private final NumberSetting blocksPerTick = add(new NumberSetting("Blocks Per Tick", "Max placements per tick", 2.0, 1.0, 8.0, 1.0));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before placing", true));
    private final BoolSetting strict = add(new BoolSetting("Strict", "Only click faces you can see", false));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to obsidian", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight blocked spots", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Highlight colour", 0x40FFAA55)).visibleWhen(render::get);
    private final BoolSetting grim = addGrim();

    private List<class_2338> spots = List.of();

    public BlockerModule() {
        super("Blocker", "Blocks crystal spots that could hurt you", Category.PROTECT);
    }

    @Override
    public void onTick() {
        class_2338 feet = mc.field_1724.method_24515();
        if (holeOnly.get() && !HoleUtil.isHole(feet)) {
            spots = List.of();
            return;
        }

        int r = radius.getInt();
        class_238 self = mc.field_1724.method_5829();
        List<class_2338> found = new ArrayList<>();
        for (class_2338 base : class_2338.method_10097(feet.method_10069(-r, -1, -r), feet.method_10069(r, 1, r))) {
            class_2338 crystal = base.method_10084();
            // a crystal must sit on something that survives its blast, with room left to explode
            if (!HoleUtil.isBlastProof(mc.field_1687.method_8320(base))) continue;
            if (!mc.field_1687.method_22347(crystal)) continue;
            if (self.method_994(new class_238(crystal))) continue;
            if (DamageCalculator.crystalDamage(mc.field_1724, base.method_10062(), false, false) < minDamage.get()) continue;
            found.add(crystal.method_10062());
        }
        found.sort(Comparator.comparingDouble(pos -> mc.field_1724.method_5707(class_243.method_24953(pos))));
        spots = found;

        int placed = 0;
        for (class_2338 spot : found) {
            if (placed >= blocksPerTick.getInt()) break;
            if (PlaceUtil.place(spot, PlaceUtil.OBSIDIAN, switchMode.get(), rotate.get(), strict.get())) placed++;
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get()) return;
        for (class_2338 spot : spots) RenderUtil.drawBox(event, new class_238(spot), color.get(), color.withAlpha(0xFF), 1.5f);
    }
}
