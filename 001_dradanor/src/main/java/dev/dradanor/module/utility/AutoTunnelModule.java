/*
 * Keeps a straight tunnel going along the facing and from the position recorded in onEnable. Each
 * onTick turns the yaw back to that facing and builds candidate blocks from slice(0) and slice(1).
 * It stops on any fluid beside them; otherwise it hands them to nearestToDig and keeps hitting one
 * target across ticks through the current field. When nothing is left to dig, it checks the floor
 * of the slice ahead and then sets the forward key from Walk. onRender3D boxes current, and
 * onDisable releases the key and clears current.
 */
package dev.dradanor.module.utility;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_746;

/**
 * Digs a straight horizontal tunnel facing wherever you turned when you
 * switched it on. Each tick it mines the closest block of the slice you
 * stand in or the one ahead and highlights it; once those are clear you
 * walk forward on your own. Stops when lava or water touches the tunnel
 * or at a hole in the floor, unless it can fill the hole instead.
 */
public class AutoTunnelModule extends dev.dradanor.module.Module {
    /**
     * Width counts blocks across the facing, centred by slice; height counts blocks upward from
     * foot level.
     */
    public enum Size {
        ONE_BY_TWO(1, 2), TWO_BY_TWO(2, 2), THREE_BY_THREE(3, 3), FIVE_BY_FIVE(5, 5);

        final int width, height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final EnumSetting<Size> size = add(new EnumSetting<>("Size", "Width and height of the tunnel", Size.ONE_BY_TWO));
    private final BoolSetting walk = add(new BoolSetting("Walk", "Walk down the tunnel as it's dug", true));
    private final BoolSetting avoidFluids = add(new BoolSetting("Avoid Fluids", "Stop before digging into lava or water", true));
    private final BoolSetting avoidDrops = add(new BoolSetting("Avoid Drops", "Stop at a hole in the floor", true));
    private final BoolSetting fillFloor = add(new BoolSetting("Fill Floor", "Place blocks over holes in the floor instead of stopping", false));
    private final BoolSetting bestTool = add(new BoolSetting("Best Tool", "Hold the fastest tool for each block", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight of what it's digging", 0x40FFAA33));

    /**
     * Set only in onEnable; onTick and slice dereference both fields without a null check, so they
     * rely on onEnable having run.
     */
    private class_2350 facing;
    private class_2338 start;
    /**
     * the block currently being mined
     */
    private class_2338 current;

    public AutoTunnelModule() {
        super("Auto Tunnel", "Digs and walks a straight tunnel", Category.WORLD);
    }

    @Override
    protected void onEnable() {
        // When nullCheck fails, the module turns itself back off before facing or start is set.
        if (nullCheck()) {
            setEnabled(false);
            return;
        }
        facing = mc.field_1724.method_5735();
        start = mc.field_1724.method_24515();
    }

    @Override
    protected void onDisable() {
        // onTick leaves the forward key held when Walk is on, so releasing it here keeps the
        // player from walking on after the module stops.
        if (mc.field_1690 != null)
            mc.field_1690.field_1894.method_23481(false);
        if (current != null && mc.field_1761 != null)
            mc.field_1761.method_2925();
        current = null;
    }

    @Override
    public String getInfo() {
        return facing == null ? null : facing.method_10151();
    }

    /**
     * The blocks to dig at a given depth ahead, ordered left to right,
     * kept on the line the tunnel started on.
     */
    private List<class_2338> slice(int ahead) {
        List<class_2338> blocks = new ArrayList<>();
        Size s = size.get();
        class_2338 feet = mc.field_1724.method_24515();
        // Depending on the facing's axis, one horizontal coordinate follows the feet and the other
        // is copied from start. Drifting sideways therefore never moves the slice off the original
        // line; only depth and height follow the player.
        class_2338 base = facing.method_10166() == class_2350.class_2351.field_11048
                ? new class_2338(feet.method_10263(), feet.method_10264(), start.method_10260())
                : new class_2338(start.method_10263(), feet.method_10264(), feet.method_10260());
        base = base.method_10079(facing, ahead);
        class_2350 side = facing.method_10170();
        // Java division truncates toward zero. Width 1 gives offsets 0..0, width 2 gives 0..1,
        // width 3 gives -1..1 and width 5 gives -2..2. Even widths therefore extend to one side
        // only.
        int left = -(s.width - 1) / 2;
        for (int w = left; w < left + s.width; w++)
            for (int h = 0; h < s.height; h++)
                blocks.add(base.method_10079(side, w).method_10086(h));
        return blocks;
    }

    @Override
    public void onTick() {
        class_746 p = mc.field_1724;
        // The yaw is set again every tick, so turning the mouse never bends the tunnel.
        p.method_36456(facing.method_10144());

        // The depth the player stands in and the depth ahead are both candidates, so a block left
        // beside or above the player is still cleared.
        List<class_2338> next = new ArrayList<>(slice(0));
        next.addAll(slice(1));

        if (avoidFluids.get()) {
            // Every neighbour of every candidate is checked, so fluid touching a wall, the roof or
            // the floor stops the module before the block holding it back is broken. A fluid
            // matching class_3486.field_15518 is named lava, and anything else water.
            for (class_2338 pos : next)
                for (class_2350 d : class_2350.values()) {
                    class_3610 fluid = mc.field_1687.method_8316(pos.method_10093(d));
                    if (!fluid.method_15769()) {
                        stop((fluid.method_15767(class_3486.field_15518) ? "lava" : "water") + " ahead at " + ChatUtil.coords(pos.method_10093(d)));
                        return;
                    }
                }
        }

        class_2338 target = nearestToDig(next);
        if (target != null) {
            // The forward key is released while digging so the player does not press into the
            // block being mined.
            mc.field_1690.field_1894.method_23481(false);
            if (bestTool.get())
                holdBest(mc.field_1687.method_8320(target));
            PlaceUtil.lookAt(class_243.method_24953(target));
            // A new target starts a break and the same target as last tick continues it. current
            // must therefore survive between ticks, or every tick would restart the break.
            if (!target.equals(current)) {
                mc.field_1761.method_2910(target, class_2350.field_11036);
                current = target;
            } else
                mc.field_1761.method_2902(target, class_2350.field_11036);
            p.method_6104(class_1268.field_5808);
            return;
        }
        // Reaching this point means both slices are clear, so dropping current also removes the
        // highlight.
        current = null;
        p.method_36457(10);
        for (class_2338 pos : slice(1)) {
            class_2338 floor = pos.method_10074();
            // Only blocks at the player's foot height are considered, and the block under each one
            // counts as a hole only when its shape test passes.
            if (pos.method_10264() != p.method_24515().method_10264() || !mc.field_1687.method_8320(floor).method_26220(mc.field_1687, floor).method_1110())
                continue;
            // A successful placement ends the tick, and the hole is checked again on the next one.
            // If placement fails or Fill Floor is off, Avoid Drops decides. With both off, the
            // hole is ignored and walking goes on.
            if (fillFloor.get() && PlaceUtil.place(floor,
                    stack -> stack.method_7909() instanceof class_1747, InventoryUtil.SwitchMode.SILENT, true, false))
                return;
            if (avoidDrops.get()) {
                stop("hole in the floor at " + ChatUtil.coords(floor));
                return;
            }
        }
        // The key is held only after digging is done and no hole has stopped the module; with Walk
        // off it stays released.
        mc.field_1690.field_1894.method_23481(walk.get());
    }

    /** The block closest to the eyes among these that can be dug (Auto Area Miner digs the same way), or null. */
    static class_2338 nearestToDig(Iterable<class_2338> blocks) {
        // Positions that are empty, hold a fluid or report negative hardness are skipped. The
        // strict < keeps the first of equal distances, so ties go by list order: slice 0 before
        // slice 1, then left to right, then bottom to top.
        class_2338 target = null;
        double nearest = Double.MAX_VALUE;
        for (class_2338 pos : blocks) {
            class_2680 state = mc.field_1687.method_8320(pos);
            if (state.method_26215() || !state.method_26227().method_15769())
                continue;
            // unbreakable blocks report a negative hardness
            if (state.method_26214(mc.field_1687, pos) < 0)
                continue;
            double d = mc.field_1724.method_33571().method_1025(class_243.method_24953(pos));
            if (d < nearest) {
                nearest = d;
                target = pos.method_10062();
            }
        }
        return target;
    }

    /**
     * Posts the reason to chat and then disables the module.
     */
    private void stop(String why) {
        ChatUtil.info("Auto Tunnel: stopped, " + why);
        setEnabled(false);
    }

    private void holdBest(class_2680 state) {
        int best = -1;
        // Starting at 1.0 means a hotbar slot is chosen only when its speed is strictly above 1.0;
        // otherwise the held item stays.
        float fastest = 1.0f;
        for (int slot = 0; slot < 9; slot++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(slot);
            float speed = stack.method_7924(state);
            if (speed > fastest) {
                fastest = speed;
                best = slot;
            }
        }
        // The selected slot changes only when the best slot is not already selected.
        if (best >= 0 && best != mc.field_1724.method_31548().method_67532())
            InventoryUtil.select(best);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Only draws while onTick has a target in current.
        if (current != null)
            RenderUtil.drawBox(event, new class_238(current), color.get(), color.withAlpha(255), 1.5f);
    }
}
