package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_3532;

/**
 * Mines the blocks that matter against the nearest enemy: their burrow
 * ("feet") block and the spots directly around them ("surround"). Two jobs
 * can run at once (double mine); a block that broke is remembered so it can
 * be broken again at once if it gets placed back (rebreak).
 */
public class AutoMineModule extends dev.dradanor.module.Module {

    private final NumberSetting range = add(new NumberSetting("Range", "Max mining distance", 5.0, 1.0, 6.0, 0.1));
    private final NumberSetting targetRange = add(new NumberSetting("Target Range", "Max distance to an enemy", 8.0, 2.0, 12.0, 0.5));
    private final BoolSetting burrow = add(new BoolSetting("Burrow", "Mine a block the enemy is standing inside first", true));
    private final BoolSetting city = add(new BoolSetting("City", "Mine the blocks around the enemy's feet", true));
    private final BoolSetting crystalCheck = add(new BoolSetting("Crystal Check", "Only mine spots a crystal can go into afterwards", true));
    private final BoolSetting doubleMine = add(new BoolSetting("Double Mine", "Mine two blocks at the same time", true));
    private final BoolSetting rebreak = add(new BoolSetting("Rebreak", "Instantly re-mine a block that gets placed back", true));
    private final BoolSetting crystalOnBreak = add(new BoolSetting("Crystal On Break", "Tell AutoCrystal to place the moment a block breaks", true));

    private final BoolSetting render = add(new BoolSetting("Render", "Show mining progress", true));
    private final ColorSetting primaryColor = (ColorSetting) add(new ColorSetting("Primary", "Main dig colour", 0x60FF77C8)).visibleWhen(render::get);
    private final ColorSetting secondaryColor = (ColorSetting) add(new ColorSetting("Secondary", "Background dig colour", 0x6077B5FF)).visibleWhen(render::get);
    private final ColorSetting rebreakColor = (ColorSetting) add(new ColorSetting("Rebreak", "Rebreak spot colour", 0xA0FFFFFF)).visibleWhen(render::get);

    private long ticks;
    private class_1657 target;
    private MineJob primary;
    private MineJob secondary;
    private class_2338 rebreakPos;

    /** One block being mined: when it started and which face we dug. */
    private static final class MineJob {
        final class_2338 pos;
        final class_2350 direction;
        final long startTick;     // digging began here
        long finishTick = -1L;    // progress threshold was first met here

        MineJob(class_2338 pos, class_2350 direction, long startTick) {
            this.pos = pos;
            this.direction = direction;
            this.startTick = startTick;
        }
    }

    /**
     * Hotbar slot to return to after switching to the best tool for the
     * secondary job, or -1 when nothing was switched.
     */
    private int holdReturnSlot = -1;

    public AutoMineModule() {
        super("Auto Mine", "Mines enemy surround blocks for AutoCrystal, with double mine and rebreak", Category.ATTACK);
    }

    @Override
    public String getInfo() {
        return target == null ? null : target.method_5477().getString();
    }

    @Override
    protected void onDisable() {
        if (!nullCheck() && primary != null) sendAction(class_2846.class_2847.field_12971, primary.pos, primary.direction);
        releaseHold();
        primary = null;
        secondary = null;
        rebreakPos = null;
        target = null;
    }

    @Override
    public void onTick() {
        ticks++;
        if (mc.field_1761.method_2923()) return;

        target = findTarget();
        updateSecondary();
        updatePrimary();

        if (primary == null && target != null) startNewMines();
    }

    @Override
    public void onBlockUpdate(class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            boolean broke = false;
            if (primary != null && pos.equals(primary.pos)) {
                rebreakPos = pos;
                primary = null;
                broke = true;
            }
            if (secondary != null && pos.equals(secondary.pos)) {
                secondary = null;
                releaseHold();
                broke = true;
            }
            if (broke && crystalOnBreak.get()) {
                DradaNor.getModules().get(AutoCrystalModule.class).placeNow();
            }
        } else if (rebreak.get() && pos.equals(rebreakPos) && inRange(pos)) {
            // Something just put a block back: break it again.
            breakNow(pos, closestFace(pos));
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get()) return;
        if (primary != null) drawProgress(event, primary, 0.7f, primaryColor);
        if (secondary != null) drawProgress(event, secondary, 1.0f, secondaryColor);
        if (rebreakPos != null && rebreak.get()) {
            RenderUtil.drawBox(event, new class_238(rebreakPos), 0, rebreakColor.get(), 1.5f);
        }
    }

    // ------------------------------------------------------------------
    // mining jobs
    // ------------------------------------------------------------------

    /**
     * Growing box for a job. "needed" is the accumulated break progress at
     * which the box reaches the full block size.
     */
    private void drawProgress(Render3DEvent event, MineJob job, float needed, ColorSetting color) {
        float progress = class_3532.method_15363(bestDelta(job.pos) * (ticks - job.startTick + 1) / needed, 0f, 1f);
        class_238 full = new class_238(job.pos);
        class_238 box = full.method_1011(0.5 * (1.0f - progress));
        RenderUtil.drawBox(event, box, color.get(), color.withAlpha(255), 1.5f);
    }

    /**
     * Sends the break for the primary block once its accumulated progress
     * reaches 0.7, and lets the job go if the block still stands 20 ticks
     * after that.
     */
    private void updatePrimary() {
        if (primary == null) return;
        if (mc.field_1687.method_8320(primary.pos).method_26215()) {
            rebreakPos = primary.pos;
            primary = null;
            return;
        }
        if (!inRange(primary.pos)) {
            // Walked away: cancel the half-finished dig cleanly.
            sendAction(class_2846.class_2847.field_12971, primary.pos, primary.direction);
            primary = null;
            return;
        }
        long elapsed = ticks - primary.startTick;
        if (bestDelta(primary.pos) * elapsed < 0.7f) {
            return; // not far enough yet
        }
        // Give the break 20 ticks to land. If it never comes we let go and
        // start again instead of sending break packets forever.
        if (primary.finishTick != -1 && ticks - primary.finishTick > 20) {
            primary = null;
            return;
        }
        if (primary.finishTick == -1) primary.finishTick = ticks;
        breakNow(primary.pos, primary.direction);
    }

    /**
     * Once the background block's progress reaches 1.0, holds the fastest
     * hotbar tool on it; drops the job (and the held slot) when the block is
     * gone, out of range, or still standing 20 ticks later.
     */
    private void updateSecondary() {
        if (secondary == null) return;
        if (mc.field_1687.method_8320(secondary.pos).method_26215() || !inRange(secondary.pos)) {
            secondary = null;
            releaseHold();
            return;
        }
        long elapsed = ticks - secondary.startTick;
        if (bestDelta(secondary.pos) * (elapsed + 1) < 1.0f) return;
        if (secondary.finishTick == -1) secondary.finishTick = ticks;
        if (ticks - secondary.finishTick > 20) {
            // It hasn't come down: let go and try the surround from scratch.
            secondary = null;
            releaseHold();
            return;
        }
        // Switch to the fastest tool, remembering the slot to return to.
        int slot = bestSlot(secondary.pos);
        if (slot != -1 && slot != mc.field_1724.method_31548().method_67532()) {
            if (holdReturnSlot == -1) holdReturnSlot = mc.field_1724.method_31548().method_67532();
            InventoryUtil.select(slot);
        }
    }

    /** Picks the surround/burrow blocks worth mining and kicks off the dig. */
    private void startNewMines() {
        // An open rebreak spot in the surround: wait on it instead of
        // starting somewhere else.
        if (rebreak.get() && rebreakPos != null
                && mc.field_1687.method_22347(rebreakPos)
                && surroundSpots(target).contains(rebreakPos)) return;

        List<class_2338> candidates = findCandidates(target);
        if (secondary != null) candidates.remove(secondary.pos);
        if (candidates.isEmpty()) return;

        if (doubleMine.get() && secondary == null && candidates.size() >= 2) {
            // The second candidate is started and stopped right away as the background job.
            class_2338 next = candidates.get(1);
            class_2350 nextDir = closestFace(next);
            sendAction(class_2846.class_2847.field_12968, next, nextDir);
            sendAction(class_2846.class_2847.field_12973, next, nextDir);
            secondary = new MineJob(next, nextDir, ticks);
        }

        class_2338 pos = candidates.get(0);
        class_2350 dir = closestFace(pos);
        sendAction(class_2846.class_2847.field_12968, pos, dir);
        mc.field_1724.method_6104(class_1268.field_5808);
        primary = new MineJob(pos, dir, ticks);
        rebreakPos = null;
    }

    /** Sends the stop-digging packet with the best tool silently selected. */
    private void breakNow(class_2338 pos, class_2350 face) {
        int slot = bestSlot(pos);
        InventoryUtil.withSlot(slot == -1 ? mc.field_1724.method_31548().method_67532() : slot,
                InventoryUtil.SwitchMode.SILENT, () -> {
                    sendAction(class_2846.class_2847.field_12973, pos, face);
                    mc.field_1724.method_6104(class_1268.field_5808);
                });
    }

    /** Drops back to whatever slot the job was borrowed from. */
    private void releaseHold() {
        if (holdReturnSlot != -1 && !nullCheck()) InventoryUtil.select(holdReturnSlot);
        holdReturnSlot = -1;
    }

    private void sendAction(class_2846.class_2847 action, class_2338 pos, class_2350 face) {
        mc.method_1562().method_52787(new class_2846(action, pos, face));
    }

    // ------------------------------------------------------------------
    // targeting
    // ------------------------------------------------------------------

    private class_1657 findTarget() {
        class_1657 best = null;
        double bestDist = targetRange.get() * targetRange.get();
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724 || !player.method_5805() || player.method_7325()
                    || player.method_68878()) {
                continue;
            }
            double dist = player.method_5858(mc.field_1724);
            if (dist < bestDist) {
                bestDist = dist;
                best = player;
            }
        }
        return best;
    }

    /** Blocks occupying the enemy's feet (burrow is when they stand in one). */
    private Set<class_2338> feetBlocks(class_1657 target) {
        class_238 box = target.method_5829();
        int y = class_3532.method_15357(target.method_23318() + 0.2);
        Set<class_2338> set = new LinkedHashSet<>();
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320 - 0.0001); x++) {
            for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324 - 0.0001); z++) {
                set.add(new class_2338(x, y, z));
            }
        }
        return set;
    }

    /** Blocks horizontally adjacent to the feet ring, same layer, not feet. */
    private Set<class_2338> surroundSpots(class_1657 target) {
        Set<class_2338> feet = feetBlocks(target);
        Set<class_2338> ring = new LinkedHashSet<>();
        for (class_2338 pos : feet) {
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                class_2338 side = pos.method_10093(direction);
                if (!feet.contains(side)) ring.add(side);
            }
        }
        return ring;
    }

    /**
     * Burrow blocks first, then surround blocks ordered by how much a crystal
     * there would hurt the enemy (highest first).
     */
    private List<class_2338> findCandidates(class_1657 target) {
        List<class_2338> burrowBlocks = new ArrayList<>();
        if (burrow.get()) {
            for (class_2338 pos : feetBlocks(target)) {
                if (isMineable(pos)) burrowBlocks.add(pos);
            }
        }

        List<class_2338> cityBlocks = new ArrayList<>();
        if (city.get()) {
            for (class_2338 pos : surroundSpots(target)) {
                if (!isMineable(pos)) continue;
                if (crystalCheck.get() && !isCrystalBase(pos.method_10074())) continue;
                cityBlocks.add(pos);
            }
            cityBlocks.sort(Comparator.comparingDouble((class_2338 pos) -> DamageCalculator.crystalDamage(
                    target, class_243.method_24955(pos), false, false)).reversed());
        }

        List<class_2338> result = new ArrayList<>(burrowBlocks);
        result.addAll(cityBlocks);
        return result;
    }

    private boolean isMineable(class_2338 pos) {
        class_2680 state = mc.field_1687.method_8320(pos);
        if (state.method_26215() || state.method_45474()) return false;
        if (state.method_26214(mc.field_1687, pos) < 0) return false; // unbreakable
        return inRange(pos) && bestDelta(pos) > 0;
    }

    /** A crystal needs obsidian or bedrock under it to land on. */
    private boolean isCrystalBase(class_2338 pos) {
        class_2680 state = mc.field_1687.method_8320(pos);
        return state.method_27852(class_2246.field_10540) || state.method_27852(class_2246.field_9987);
    }

    private boolean inRange(class_2338 pos) {
        return mc.field_1724.method_33571().method_1025(class_243.method_24953(pos))
                <= range.get() * range.get();
    }

    /** The face closest to our eyes: the one the break packet reports against. */
    private class_2350 closestFace(class_2338 pos) {
        class_243 eyes = mc.field_1724.method_33571();
        class_2350 best = class_2350.field_11036;
        double bestDist = Double.MAX_VALUE;
        for (class_2350 direction : class_2350.values()) {
            double dist = eyes.method_1025(BlockUtil.faceCenter(pos, direction));
            if (dist < bestDist) {
                bestDist = dist;
                best = direction;
            }
        }
        return best;
    }

    /**
     * The hotbar slot with the highest breaking speed on the pos, or -1 if
     * no slot can break it.
     */
    private int bestSlot(class_2338 pos) {
        int best = -1;
        float bestDelta = 0;
        for (int slot = 0; slot < 9; slot++) {
            float delta = deltaWithSlot(pos, slot);
            if (delta > bestDelta) {
                bestDelta = delta;
                best = slot;
            }
        }
        return best;
    }

    private float bestDelta(class_2338 pos) {
        int slot = bestSlot(pos);
        return slot == -1 ? 0 : deltaWithSlot(pos, slot);
    }

    /**
     * Breaking speed with the given slot briefly selected; the previous
     * selection is restored afterwards.
     */
    private float deltaWithSlot(class_2338 pos, int slot) {
        class_1661 inventory = mc.field_1724.method_31548();
        int previous = inventory.method_67532();
        inventory.method_61496(slot);
        float delta = mc.field_1687.method_8320(pos).method_26165(mc.field_1724, mc.field_1687, pos);
        inventory.method_61496(previous);
        return delta;
    }
}
