/*
 * Every sixth tick, rebuilds a list of spots in a box around the player's feet, reaching Range
 * blocks sideways, four below and three above. A spot is a space with an empty collision shape and
 * no fluid, resting on a block whose top face is solid, and it stores that space's block and sky
 * light. onRender3D draws each spot in a colour chosen from its light and the world's darkness,
 * and labels nearby ones. Spots stay between rescans, and disabling clears them.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;

/**
 * Shows the light level over every block you could stand on.
 *
 * <p>Each open, dry space above a solid top face is coloured by its block and sky light,
 * and can be labelled with its block light level.
 */
public class LightDebugModule extends Module {

    private final NumberSetting range = add(new NumberSetting(
        "Range", "Blocks around you to show", 10, 3, 24, 1));

    private final BoolSetting numbers = add(new BoolSetting(
        "Numbers", "Write the block light level on each block", true));
    /**
     * Only shown while Numbers is on.
     */
    private final NumberSetting numberRange = (NumberSetting) add(new NumberSetting(
        "Number Range", "Only write numbers this close", 6, 2, 16, 1))
        .visibleWhen(numbers::get);

    private final BoolSetting onlySpawnable = add(new BoolSetting(
        "Only Spawnable", "Hide blocks that are lit", false));

    /** An open space above a solid floor, with the light it is getting. */
    private record Spot(class_2338 pos, int block, int sky) {}

    private final List<Spot> spots = new ArrayList<>();
    /**
     * Ticks left before the next rescan. It starts at 0, so the first tick scans at once.
     */
    private int refresh;

    public LightDebugModule() {
        super("Light Debug", "Shows light levels and where mobs can spawn", Category.ESP);
    }

    @Override
    protected void onDisable() {
        spots.clear();
    }

    @Override
    public void onTick() {
        // Rescan every sixth tick.
        if (refresh-- > 0) {
            return;
        }
        refresh = 5;

        spots.clear();

        int r = range.getInt();
        class_2338 feet = mc.field_1724.method_24515();

        // Both corners are inclusive. Range 10 gives 21 by 8 by 21, or 3528 positions per scan.
        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-r, -4, -r), feet.method_10069(r, 3, r))) {
            class_2680 here = mc.field_1687.method_8320(pos);
            if (!here.method_26220(mc.field_1687, pos).method_1110() || !here.method_26227().method_15769()) {
                continue;
            }

            class_2338 below = pos.method_10074();
            if (!mc.field_1687.method_8320(below).method_26206(mc.field_1687, below, class_2350.field_11036)) {
                continue;
            }

            int block = mc.field_1687.method_8314(class_1944.field_9282, pos);
            int sky = mc.field_1687.method_8314(class_1944.field_9284, pos);

            // Only block light counts here, so a dark spot under open sky is kept.
            if (onlySpawnable.get() && block > 0) {
                continue;
            }

            // The iterated position is reused as the loop advances, so an immutable copy is
            // stored.
            spots.add(new Spot(pos.method_10062(), block, sky));
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 eyes = mc.field_1724.method_33571();
        double numberSq = numberRange.get() * numberRange.get();

        // A darkness value of 4 or more counts as night, when sky light alone is shown as dark.
        boolean night = mc.field_1687.method_8594() >= 4;

        for (Spot spot : spots) {
            int color;
            if (spot.block > 0) {
                color = 0x6033DD55; // Lit by a block light source.
            } else if (spot.sky != 0 && !night) {
                color = 0x60FFCC33; // Only sky light, while it is bright.
            } else {
                color = 0x70FF3344; // Dark.
            }

            class_2338 pos = spot.pos;
            // A thin slab, 0.02 tall, on the floor of the space.
            class_238 box = new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 0.02, pos.method_10260() + 1);
            RenderUtil.drawBox(event, box, color, color | 0xFF000000, 1.0F, false);

            // Distances are compared squared: Number Range 6 gives 36.
            if (numbers.get() && eyes.method_1025(class_243.method_24955(pos)) <= numberSq) {
                // The number sits 0.25 above the floor at the block's centre, with alpha forced
                // opaque.
                RenderUtil.drawText(
                    event,
                    Integer.toString(spot.block),
                    new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5),
                    color | 0xFF000000,
                    0.4F
                );
            }
        }
    }
}
