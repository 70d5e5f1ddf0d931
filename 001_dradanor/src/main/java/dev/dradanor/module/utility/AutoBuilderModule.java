/*
 * Turns the chosen shape and size into a list of block positions when switched on, then works
 * through that list each tick until it is empty or no matching block is left in the hotbar.
 * onEnable fills plan from the player's facing and position at that moment and sorts it by height.
 * onTick prunes the list and places from it, onRender3D outlines what remains, and getInfo reports
 * its size. plan is the only state the three share, and onDisable empties it, so each enable
 * starts a fresh build.
 */
package dev.dradanor.module.utility;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_7923;

/**
 * Builds a simple shape just ahead of you, placing blocks out of your hotbar a few per tick.
 */
public class AutoBuilderModule extends Module {

    public enum Shape { WALL, FLOOR, BOX, SPHERE, DOME, PYRAMID, PILLAR, RING }

    private final EnumSetting<Shape> shape = add(new EnumSetting<>("Shape", "What to build", Shape.WALL));
    private final NumberSetting width = add(new NumberSetting("Width", "Across, or the diameter for round shapes", 5, 1, 32, 1));
    private final NumberSetting height = add(new NumberSetting("Height", "How tall", 4, 1, 32, 1));
    private final NumberSetting length = add(new NumberSetting("Length", "How far forward, for floors and boxes", 5, 1, 32, 1));
    private final NumberSetting distance = add(new NumberSetting("Distance", "Blocks in front of you it starts", 2, 0, 16, 1));
    private final StringSetting block = add(new StringSetting("Block", "Item id to build with (blank: any block in your hotbar)", ""));
    private final NumberSetting perTick = add(new NumberSetting("Per Tick", "Blocks placed each tick", 2, 1, 8, 1));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Look at each block as you place it", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Outline of what's left to place", 0x5066CCFF));

    /**
     * Positions still to fill, in the order they will be tried; it is built only in onEnable and
     * only shrinks in onTick.
     */
    private final List<class_2338> plan = new ArrayList<>();

    public AutoBuilderModule() {
        super("Auto Builder", "Builds walls, floors, spheres and more in front of you", Category.BUILD);
    }

    @Override
    public String getInfo() {
        return Integer.toString(plan.size());
    }

    @Override
    protected void onEnable() {
        // When nullCheck reports true, the module turns itself back off instead of building a
        // plan.
        if (nullCheck()) {
            setEnabled(false);
            return;
        }
        // Clears any leftover plan so that re-enabling never stacks two builds.
        plan.clear();
        class_2350 facing = mc.field_1724.method_5735();
        class_2350 side = facing.method_10170();
        // Where the shape starts, the set distance ahead of your feet.
        class_2338 origin = mc.field_1724.method_24515().method_10079(facing, distance.getInt());
        int w = width.getInt();
        int h = height.getInt();
        int l = length.getInt();
        // half centres the width on origin: w = 5 gives half = 2 and columns -2..2, while an even
        // w = 4 gives half = 1 and columns -1..2, one more on the positive side.
        int half = (w - 1) / 2;

        switch (shape.get()) {
            case WALL -> {
                for (int x = -half; x < w - half; x++)
                    for (int y = 0; y < h; y++)
                        plan.add(origin.method_10079(side, x).method_10086(y));
            }
            case FLOOR -> {
                for (int x = -half; x < w - half; x++)
                    for (int z = 0; z < l; z++)
                        plan.add(origin.method_10079(side, x).method_10079(facing, z).method_10074());
            }
            case BOX -> {
                for (int x = -half; x < w - half; x++)
                    for (int z = 0; z < l; z++)
                        for (int y = 0; y < h; y++) {
                            // Only cells on an outer face of the w by l by h block are kept, which
                            // gives a hollow box; the y - 1 below sets each layer one lower than
                            // the WALL case's matching y.
                            boolean edge = x == -half || x == w - half - 1 || z == 0 || z == l - 1
                                    || y == 0 || y == h - 1;
                            if (edge)
                                plan.add(origin.method_10079(side, x).method_10079(facing, z).method_10086(y - 1));
                        }
            }
            case SPHERE, DOME -> {
                // The shell test keeps cells with r - 1 < d <= r: w = 5 gives r = 2.5 and rr = 3,
                // so cells with 1.5 < d <= 2.5 are kept, and w = 1 keeps only the centre cell.
                double r = w / 2.0;
                // centre sits rr ahead of origin, and a SPHERE's y is lifted by rr so its lowest
                // cells sit at origin's level; a DOME keeps only y >= 0 and gets no lift.
                class_2338 centre = origin.method_10079(facing, (int) Math.ceil(r));
                int rr = (int) Math.ceil(r);
                for (int x = -rr; x <= rr; x++)
                    for (int y = shape.is(Shape.DOME) ? 0 : -rr; y <= rr; y++)
                        for (int z = -rr; z <= rr; z++) {
                            double d = Math.sqrt(x * x + y * y + z * z);
                            if (d <= r && d > r - 1) // a one thick shell
                                plan.add(centre.method_10069(x, y + (shape.is(Shape.DOME) ? 0 : rr), z));
                        }
            }
            case PYRAMID -> {
                // Layer y is a square of half-side half - y, filled on the base layer and only its
                // border above. w = 5 gives a 5 by 5 base, an 8 cell ring at y = 1 and one cap at
                // y = 2; even widths round down, since half = (w - 1) / 2.
                class_2338 centre = origin.method_10079(facing, half);
                for (int y = 0; y <= half; y++) {
                    int s = half - y;
                    for (int x = -s; x <= s; x++)
                        for (int z = -s; z <= s; z++)
                            if (Math.abs(x) == s || Math.abs(z) == s || y == 0)
                                plan.add(centre.method_10069(x, y, z));
                }
            }
            case PILLAR -> {
                for (int y = 0; y < h; y++)
                    plan.add(origin.method_10086(y));
            }
            case RING -> {
                // Uses the same circle test as the sphere, but in the horizontal plane only,
                // repeated for h levels.
                double r = w / 2.0;
                class_2338 centre = origin.method_10079(facing, (int) Math.ceil(r));
                int rr = (int) Math.ceil(r);
                for (int x = -rr; x <= rr; x++)
                    for (int z = -rr; z <= rr; z++) {
                        double d = Math.sqrt(x * x + z * z);
                        if (d <= r && d > r - 1)
                            for (int y = 0; y < h; y++)
                                plan.add(centre.method_10069(x, y, z));
                    }
            }
        }
        // Lay it from the bottom up.
        plan.sort((a, b) -> a.method_10264() != b.method_10264() ? a.method_10264() - b.method_10264() : 0);
    }

    @Override
    protected void onDisable() {
        plan.clear();
    }

    /**
     * Builds the item filter from the Block setting each time it is called. The text is trimmed,
     * lower-cased with Locale.ROOT and stripped of one leading minecraft: prefix, then compared
     * with the registry path of each class_1747 item; blank text accepts any class_1747 item.
     */
    private Predicate<class_1799> blocks() {
        String id = block.get().trim().toLowerCase(Locale.ROOT).replaceFirst("^minecraft:", "");
        if (id.isEmpty())
            return stack -> stack.method_7909() instanceof class_1747;
        return stack -> stack.method_7909() instanceof class_1747
                && class_7923.field_41178.method_10221(stack.method_7909()).method_12832().equals(id);
    }

    @Override
    public void onTick() {
        // Positions failing the block state check leave the plan for good, so getInfo's count
        // falls as the build proceeds and an empty plan ends it.
        plan.removeIf(pos -> !mc.field_1687.method_8320(pos).method_45474());
        if (plan.isEmpty()) {
            ChatUtil.info("Auto Builder: done");
            setEnabled(false);
            return;
        }
        // The filter is rebuilt every tick, so edits to the Block setting apply on the next tick.
        Predicate<class_1799> item = blocks();
        if (InventoryUtil.findHotbar(item) < 0) {
            ChatUtil.info("Auto Builder: out of blocks");
            setEnabled(false);
            return;
        }
        int placed = 0;
        class_243 eyes = mc.field_1724.method_33571();
        for (class_2338 pos : plan) {
            // Compares squared distances to skip the square root: 5.5 * 5.5 = 30.25.
            if (eyes.method_1025(class_243.method_24953(pos)) > 5.5 * 5.5)
                continue; // out of reach
            if (!PlaceUtil.canPlace(pos, true))
                continue;
            // Only successful places count toward the Per Tick cap; skipped or failed positions
            // stay in plan and are tried again next tick.
            if (PlaceUtil.place(pos, item, InventoryUtil.SwitchMode.SILENT, rotate.get(), false)) {
                placed++;
                if (placed >= perTick.getInt())
                    return;
            }
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        for (class_2338 pos : plan)
            RenderUtil.drawBox(event, new class_238(pos).method_1011(0.05), color.get() & 0x30FFFFFF, color.withAlpha(200), 1f, false);
    }
}
