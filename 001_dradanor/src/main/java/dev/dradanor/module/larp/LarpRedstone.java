/*
 * Keeps a client-only redstone model of the area around the player, driven once per tick by
 * tick(). tick() first rebuilds the list of tracked positions in any of three cases: no scan has
 * happened yet, the rescan countdown has run out, or the player has moved more than 8 blocks from
 * the last scan centre. It then runs buttons, plates, wire, delayed torches and repeaters, and
 * mechanisms in that fixed order, so each later stage reads block states the earlier stages wrote
 * in the same tick. use() handles right-clicks and changed(pos, state) forces an early rescan. The
 * button, plate and pending timer maps carry over between ticks and are emptied only by reset().
 */
package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.mixin.ClientLevelAccessor;
import dev.dradanor.module.client.FakePlayerModule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2231;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2312;
import net.minecraft.class_2315;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2341;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2401;
import net.minecraft.class_2440;
import net.minecraft.class_2453;
import net.minecraft.class_2457;
import net.minecraft.class_2458;
import net.minecraft.class_2459;
import net.minecraft.class_2462;
import net.minecraft.class_2533;
import net.minecraft.class_2557;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3965;
import net.minecraft.class_7202;

/**
 * Client-side redstone simulation around the player: buttons, levers and pressure plates,
 * wire, torches and repeaters, and the lamps, doors, trapdoors, gates and dispensers they
 * drive. All changes are applied to the local world only.
 */
public final class LarpRedstone {
    /**
     * Half-width of the horizontal scan box; with the fixed ±10 vertical range, scan() reads 41 ×
     * 21 × 41 = 35,301 positions each time it runs.
     */
    private static final int RADIUS = 20;
    /**
     * Ticks between re-reading the surroundings for redstone parts.
     */
    private static final int RESCAN_TICKS = 40;

    private final class_310 mc = class_310.method_1551();

    /**
     * Pressed button -> ticks until it pops back out.
     */
    private final Map<class_2338, Integer> buttons = new HashMap<>();
    /**
     * Pressure plate -> ticks until it releases once nobody stands on it.
     */
    private final Map<class_2338, Integer> plates = new HashMap<>();
    /**
     * Ticks until each pending repeater/torch flip lands.
     */
    private final Map<class_2338, Integer> pending = new HashMap<>();
    /**
     * The redstone components near the player.
     */
    private final List<class_2338> parts = new ArrayList<>();

    /**
     * Player position at the last scan. Null means no scan has happened yet, so the next tick()
     * scans unconditionally.
     */
    private class_2338 scannedAt;
    /**
     * Countdown to the next scan. scan() sets it to RESCAN_TICKS and tick() decrements it once per
     * call, so setting it to 0 makes the very next tick() rescan, because the pre-decrement then
     * gives -1.
     */
    private int rescan;

    /**
     * Clearing scannedAt guarantees a fresh scan on the next tick. Any button or plate that is
     * still down stays down in the world, because its timer is dropped here and nothing pops it
     * back out afterwards.
     */
    public void reset() {
        buttons.clear();
        plates.clear();
        pending.clear();
        parts.clear();
        partSet.clear();
        scannedAt = null;
    }

    /**
     * Mirror of parts for constant-time membership checks in changed(pos, state); scan() and
     * reset() always clear and fill the two together.
     */
    private final Set<class_2338> partSet = new HashSet<>();

    /**
     * Forces a rescan when a block enters or leaves the set of tracked parts.
     */
    public void changed(class_2338 pos, class_2680 state) {
        // A rescan happens only when a block's kind flips relative to the set, e.g. a matching
        // block placed at an untracked position (true vs false) or a tracked one replaced by
        // something else (false vs true); a state change within a tracked block does nothing.
        if (interesting(state) != partSet.contains(pos)) rescan = 0;
    }

    /**
     * Called by use() after a lever or button changes, so the next tick() rescans instead of
     * waiting up to RESCAN_TICKS.
     */
    private void changed() {
        rescan = 0;
    }

    /**
     * Decides what goes into parts. tickWire, tickDelayed and tickMechanisms only walk parts, so
     * any block kind not matched here is never updated by them.
     */
    private static boolean interesting(class_2680 s) {
        class_2248 b = s.method_26204();
        return b instanceof class_2457 || b instanceof class_2401 || b instanceof class_2269 ||
            b instanceof class_2459 || b instanceof class_2312 || b instanceof class_2453 ||
            b instanceof class_2323 || b instanceof class_2533 || b instanceof class_2349 ||
            b instanceof class_2315 || b instanceof class_2231 || s.method_27852(class_2246.field_10002);
    }

    private void scan(class_2338 center) {
        parts.clear();
        partSet.clear();
        scannedAt = center;
        rescan = RESCAN_TICKS;
        // One position object is reused for the whole loop, so each match is stored as its own
        // copy via method_10062 for both collections.
        class_2338.class_2339 p = new class_2338.class_2339();
        // RADIUS blocks horizontally, 10 blocks up and down.
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int y = -10; y <= 10; y++) {
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    p.method_10103(center.method_10263() + x, center.method_10264() + y, center.method_10260() + z);
                    if (interesting(mc.field_1687.method_8320(p))) {
                        parts.add(p.method_10062());
                        partSet.add(p.method_10062());
                    }
                }
            }
        }
    }

    /**
     * Sets the block in the client world inside a block-update prediction scope.
     */
    private void set(class_2338 pos, class_2680 state) {
        // The scope opened from the prediction handler, fetched through the accessor mixin, wraps
        // exactly one write. Try-with-resources closes it even if the write throws.
        class_7202 handler = ((ClientLevelAccessor) mc.field_1687).dradanor$getPredictionHandler();
        try (class_7202 predicting = handler.method_41937()) {
            mc.field_1687.method_8652(pos, state, 18);
        }
    }

    private void sound(class_2338 pos, class_3414 sound, float pitch) {
        // The 0.5 offsets place the sound at the block centre rather than its corner.
        mc.field_1687.method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
            sound, class_3419.field_15245, 0.6f, pitch, false);
    }

    /**
     * Right-click: toggle levers, press buttons. Returns {@code true} when we handled it.
     */
    public boolean use(class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2680 state = mc.field_1687.method_8320(pos);

        if (state.method_26204() instanceof class_2401) {
            // The new value also picks the pitch: 0.6 when switching on, 0.5 when switching off.
            boolean on = !state.method_11654(class_2401.field_11265);
            set(pos, state.method_11657(class_2401.field_11265, on));
            sound(pos, class_3417.field_14962, on ? 0.6f : 0.5f);
            changed();
            return true;
        }

        if (state.method_26204() instanceof class_2269) {
            // Reports the click as handled but does nothing else, so the pop-back timer is not
            // restarted by repeated clicks.
            if (state.method_11654(class_2269.field_10729)) return true; // already pressed
            boolean wooden = state.method_26164(class_3481.field_15499);
            set(pos, state.method_11657(class_2269.field_10729, true));
            // The timer length depends on the tag check: 30 ticks when it matches, 20 otherwise.
            buttons.put(pos.method_10062(), wooden ? 30 : 20);
            sound(pos, wooden ? class_3417.field_14699 : class_3417.field_14791, 0.6f);
            changed();
            return true;
        }

        // False leaves the click to the caller.
        return false;
    }

    /**
     * The block a torch, lever or button at {@code pos} is attached to.
     */
    private static class_2338 support(class_2338 pos, class_2680 state) {
        // For class_2458 the attached block lies opposite its facing property; for class_2459 it
        // is directly below. For everything else the field_11007 face decides: below, above, or
        // opposite field_11177.
        if (state.method_26204() instanceof class_2458) {
            return pos.method_10093(state.method_11654(class_2458.field_11443).method_10153());
        }
        if (state.method_26204() instanceof class_2459) {
            return pos.method_10074();
        }
        return switch (state.method_11654(class_2341.field_11007)) {
            case field_12475 -> pos.method_10074();
            case field_12473 -> pos.method_10084();
            default -> pos.method_10093(state.method_11654(class_2341.field_11177).method_10153());
        };
    }

    public void tick() {
        class_1657 player = mc.field_1724;
        // Without a player or world every timer simply pauses.
        if (player == null || mc.field_1687 == null) return;

        class_2338 here = player.method_24515();
        // Short-circuit order matters here. rescan is only decremented once a scan exists, and the
        // method_19455 distance check triggers once it exceeds 8 from scannedAt.
        if (scannedAt == null || --rescan <= 0 || scannedAt.method_19455(here) > 8) scan(here);
        // With no tracked parts every stage is skipped, including the button and plate timers,
        // which stay frozen until parts appear again.
        if (parts.isEmpty()) return;

        Set<class_2338> changedNow = new HashSet<>();
        tickButtons(changedNow);
        tickPlates(changedNow);
        // Wire runs after buttons and plates so it sees their new states, and before tickDelayed
        // so repeaters read this tick's wire levels.
        tickWire();
        tickDelayed();
        tickMechanisms();
    }

    private void tickButtons(Set<class_2338> changedNow) {
        Iterator<Map.Entry<class_2338, Integer>> it = buttons.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_2338, Integer> entry = it.next();
            // setValue returns the old value, so a 20-tick button counts 20, 19, … 2 and is
            // released on the 20th call, when the old value is 1.
            if (entry.setValue(entry.getValue() - 1) > 1) continue;
            it.remove();
            // The block may have been broken or changed meanwhile; only a class_2269 that is still
            // pressed gets popped out.
            class_2680 state = mc.field_1687.method_8320(entry.getKey());
            if (state.method_26204() instanceof class_2269 && state.method_11654(class_2269.field_10729)) {
                set(entry.getKey(), state.method_11657(class_2269.field_10729, false));
                boolean wooden = state.method_26164(class_3481.field_15499);
                sound(entry.getKey(), wooden ? class_3417.field_15105 : class_3417.field_14954, 0.5f);
                changedNow.add(entry.getKey());
            }
        }
    }

    private void tickPlates(Set<class_2338> changedNow) {
        // The player and the fake players hold plates down.
        Set<class_2338> stoodOn = new HashSet<>();
        List<class_1657> people = new ArrayList<>();
        people.add(mc.field_1724);
        // Every entity returned by FakePlayerModule.fakeEntities() also counts as standing on
        // plates.
        people.addAll(DradaNor.getModules().get(FakePlayerModule.class).fakeEntities());
        for (class_1657 p : people) {
            class_238 box = p.method_5829();
            // The 0.01 nudge above field_1322 makes a value lying a hair below a whole number
            // still resolve to the block above it.
            class_2338 feet = class_2338.method_49637(p.method_23317(), box.field_1322 + 0.01, p.method_23321());
            if (mc.field_1687.method_8320(feet).method_26204() instanceof class_2231) stoodOn.add(feet);
        }

        for (class_2338 pos : stoodOn) {
            class_2680 state = mc.field_1687.method_8320(pos);
            // put always refreshes the timer to 20. Only a plate that was not tracked before and
            // is not already powered switches on, so standing still does not replay the sound.
            if (plates.put(pos, 20) == null && !platePowered(state)) {
                set(pos, platePower(state, true));
                sound(pos, class_3417.field_15217, 0.6f);
                changedNow.add(pos);
            }
        }

        Iterator<Map.Entry<class_2338, Integer>> it = plates.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_2338, Integer> entry = it.next();
            // An occupied plate keeps its timer at 20. Once it is vacated, the old-value check
            // against 0 counts 20 down to 0, so the plate is released on the 21st tick after
            // stepping off.
            if (stoodOn.contains(entry.getKey()) || entry.setValue(entry.getValue() - 1) > 0) continue;
            it.remove();
            class_2680 state = mc.field_1687.method_8320(entry.getKey());
            if (state.method_26204() instanceof class_2231 && platePowered(state)) {
                set(entry.getKey(), platePower(state, false));
                sound(entry.getKey(), class_3417.field_15116, 0.5f);
                changedNow.add(entry.getKey());
            }
        }
    }

    private static boolean platePowered(class_2680 state) {
        // Two plate variants are handled: a boolean property, or an integer level where anything
        // above 0 counts. A state with neither property reads as unpowered.
        if (state.method_28498(class_2440.field_11358)) return state.method_11654(class_2440.field_11358);
        return state.method_28498(class_2557.field_11739) && state.method_11654(class_2557.field_11739) > 0;
    }

    private static class_2680 platePower(class_2680 state, boolean on) {
        if (state.method_28498(class_2440.field_11358)) return state.method_11657(class_2440.field_11358, on);
        // The integer variant is set to 1 or 0. A state with neither property comes back
        // unchanged, so set() writes the same state.
        if (state.method_28498(class_2557.field_11739)) return state.method_11657(class_2557.field_11739, on ? 1 : 0);
        return state;
    }

    /**
     * How strongly something other than wire powers the wire at {@code pos}.
     */
    private int sourceSignal(class_2338 pos) {
        // Takes the maximum of each neighbour's method_26195 towards this wire. For neighbours
        // passing method_26212 it also takes method_26203 from their own neighbours. Wire is
        // skipped at both levels, so this tick's wire values never feed back into their own seeds.
        int best = 0;
        for (class_2350 d : class_2350.values()) {
            class_2338 n = pos.method_10093(d);
            class_2680 s = mc.field_1687.method_8320(n);
            if (s.method_26204() instanceof class_2457) continue; // wire is what we compute
            best = Math.max(best, s.method_26195(mc.field_1687, n, d));
            // A solid neighbour passes on the direct power it receives from its own neighbours.
            if (s.method_26212(mc.field_1687, n)) {
                for (class_2350 e : class_2350.values()) {
                    class_2338 m = n.method_10093(e);
                    class_2680 sm = mc.field_1687.method_8320(m);
                    if (sm.method_26204() instanceof class_2457) continue;
                    best = Math.max(best, sm.method_26203(mc.field_1687, m, e));
                }
            }
            // Stops at 15 and clamps to it; e.g. a first neighbour reporting 15 ends the loop
            // without checking the other directions.
            if (best >= 15) return 15;
        }
        return best;
    }

    /**
     * Wires connected to {@code pos}, including stepping up and down a block.
     */
    private List<class_2338> wireNeighbours(class_2338 pos) {
        List<class_2338> out = new ArrayList<>();
        // If the block above pos passes method_26212, wire one level up on the sides is not
        // connected.
        boolean blockedAbove = mc.field_1687.method_8320(pos.method_10084()).method_26212(mc.field_1687, pos.method_10084());
        // For each direction in field_11062 the method collects three candidates: same-level wire,
        // wire one up (unless blocked above), and wire one down when the side block itself fails
        // method_26212.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 side = pos.method_10093(d);
            class_2680 s = mc.field_1687.method_8320(side);
            if (s.method_26204() instanceof class_2457) out.add(side);
            if (!blockedAbove && mc.field_1687.method_8320(side.method_10084()).method_26204() instanceof class_2457) {
                out.add(side.method_10084());
            }
            if (!s.method_26212(mc.field_1687, side) && mc.field_1687.method_8320(side.method_10074()).method_26204() instanceof class_2457) {
                out.add(side.method_10074());
            }
        }
        return out;
    }

    /**
     * Dust loses a level per block from its source.
     */
    private void tickWire() {
        // Each tracked wire is seeded with its own sourceSignal, so wire the spread never reaches
        // keeps that seed, 0 when nothing powers it.
        Map<class_2338, Integer> power = new HashMap<>();
        List<class_2338> wires = new ArrayList<>();
        for (class_2338 pos : parts) {
            if (mc.field_1687.method_8320(pos).method_26204() instanceof class_2457) {
                wires.add(pos);
                power.put(pos, sourceSignal(pos));
            }
        }
        if (wires.isEmpty()) return;

        // Spread power outwards from the powered wires, one level lower per step.
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        // Only levels above 1 can pass power on, since a neighbour would otherwise get 0.
        for (class_2338 pos : wires) if (power.get(pos) > 1) queue.add(pos);
        while (!queue.isEmpty()) {
            class_2338 pos = queue.poll();
            int next = power.get(pos) - 1;
            for (class_2338 n : wireNeighbours(pos)) {
                Integer have = power.get(n);
                // Null means the neighbour is not a tracked wire, so power never leaves the
                // scanned box. A neighbour already at next or higher is left alone, which also
                // stops cycles. Example: a wire seeded 15 gives 14 to its neighbour and 13 to the
                // next one, while a neighbour seeded 14 keeps 14.
                if (have == null || have >= next) continue;
                power.put(n, next);
                if (next > 1) queue.add(n);
            }
        }

        // Only wires whose stored level differs are rewritten, which avoids a block write per wire
        // every tick.
        for (class_2338 pos : wires) {
            class_2680 state = mc.field_1687.method_8320(pos);
            int p = power.get(pos);
            if (state.method_11654(class_2457.field_11432) != p) {
                set(pos, state.method_11657(class_2457.field_11432, p));
            }
        }
    }

    private boolean torchShouldBeLit(class_2338 pos, class_2680 state) {
        class_2350 towards = state.method_26204() instanceof class_2458
            ? state.method_11654(class_2458.field_11443).method_10153() : class_2350.field_11033;
        // The torch is lit unless method_49807 reports a signal into its support block from
        // `towards`: opposite the facing for class_2458, field_11033 otherwise.
        return !mc.field_1687.method_49807(support(pos, state), towards);
    }

    private boolean repeaterShouldBeOn(class_2338 pos, class_2680 state) {
        class_2350 facing = state.method_11654(class_2312.field_11177);
        class_2338 back = pos.method_10093(facing);
        // The signal comes from the block at pos offset by field_11177. If that block is wire, its
        // stored level also counts, so powered wire behind switches the repeater on.
        int signal = mc.field_1687.method_49808(back, facing);
        class_2680 behind = mc.field_1687.method_8320(back);
        if (behind.method_26204() instanceof class_2457) {
            signal = Math.max(signal, behind.method_11654(class_2457.field_11432));
        }
        return signal > 0;
    }

    /**
     * Torches and repeaters switch once their delay has run out.
     */
    private void tickDelayed() {
        for (class_2338 pos : parts) {
            class_2680 state = mc.field_1687.method_8320(pos);
            boolean want, now;
            int delay;
            if (state.method_26204() instanceof class_2459) {
                want = torchShouldBeLit(pos, state);
                now = state.method_11654(class_2459.field_11446);
                delay = 2;
            } else if (state.method_26204() instanceof class_2462) {
                want = repeaterShouldBeOn(pos, state);
                now = state.method_11654(class_2312.field_10911);
                // The delay is the property times two; e.g. a setting of 3 waits 6 calls, while
                // torches always wait 2.
                delay = state.method_11654(class_2462.field_11451) * 2;
            } else {
                continue;
            }

            // If the wanted state returns before the delay runs out, the countdown is dropped, so
            // a pulse shorter than the delay is swallowed.
            if (want == now) {
                pending.remove(pos);
                continue;
            }
            // With delay 2 the first mismatched call stores 1 and the second gets 0 and flips; in
            // general a flip lands on the delay-th consecutive mismatched call.
            int left = pending.getOrDefault(pos, delay) - 1;
            if (left > 0) {
                pending.put(pos, left);
                continue;
            }
            pending.remove(pos);
            set(pos, state.method_26204() instanceof class_2459
                ? state.method_11657(class_2459.field_11446, want)
                : state.method_11657(class_2312.field_10911, want));
        }
    }

    /**
     * Lamps, doors, trapdoors, gates and dispensers reacting to power.
     */
    private void tickMechanisms() {
        ForceDispenserModule dispenser = DradaNor.getModules().get(ForceDispenserModule.class);

        for (class_2338 pos : parts) {
            class_2680 state = mc.field_1687.method_8320(pos);
            class_2248 block = state.method_26204();

            if (block instanceof class_2453) {
                // Lamp state simply follows method_49803 at its own position each tick.
                boolean lit = mc.field_1687.method_49803(pos);
                if (lit != state.method_11654(class_2453.field_11413)) {
                    set(pos, state.method_11657(class_2453.field_11413, lit));
                }
            }
            else if (block instanceof class_2323 door) {
                // Only a state whose field_10946 equals field_12607 drives the door. It writes
                // itself and the block above, so each pair is handled once.
                if (state.method_11654(class_2323.field_10946) != class_2756.field_12607) continue;
                class_2338 top = pos.method_10084();
                // Power at either this block or the one above counts.
                boolean powered = mc.field_1687.method_49803(pos) || mc.field_1687.method_49803(top);
                if (powered == state.method_11654(class_2323.field_10940)) continue;

                // Both halves switch in the same tick.
                set(pos, state.method_11657(class_2323.field_10940, powered).method_11657(class_2323.field_10945, powered));
                class_2680 upper = mc.field_1687.method_8320(top);
                if (upper.method_26204() instanceof class_2323) {
                    set(top, upper.method_11657(class_2323.field_10940, powered).method_11657(class_2323.field_10945, powered));
                }
                // The sound plays only when field_10945 actually changes; if it already matched,
                // only field_10940 is updated, silently.
                if (powered != state.method_11654(class_2323.field_10945)) {
                    sound(pos, powered ? door.method_51169().comp_1292() : door.method_51169().comp_1291(), 1.0f);
                }
            }
            else if (block instanceof class_2533) {
                boolean powered = mc.field_1687.method_49803(pos);
                if (powered == state.method_11654(class_2533.field_11629)) continue;
                set(pos, state.method_11657(class_2533.field_11629, powered).method_11657(class_2533.field_11631, powered));
                // Same rule as for doors: the properties switch together, and the sound plays only
                // when field_11631 really changes.
                if (powered != state.method_11654(class_2533.field_11631)) {
                    sound(pos, powered ? class_3417.field_14932 : class_3417.field_15080, 1.0f);
                }
            }
            else if (block instanceof class_2349) {
                boolean powered = mc.field_1687.method_49803(pos);
                if (powered == state.method_11654(class_2349.field_11021)) continue;
                set(pos, state.method_11657(class_2349.field_11021, powered).method_11657(class_2349.field_11026, powered));
                // The sound is likewise skipped when field_11026 already had the new value.
                if (powered != state.method_11654(class_2349.field_11026)) {
                    sound(pos, powered ? class_3417.field_14766 : class_3417.field_14861, 1.0f);
                }
            }
            else if (block instanceof class_2315) {
                // Power at the block or directly above it counts.
                boolean powered = mc.field_1687.method_49803(pos) || mc.field_1687.method_49803(pos.method_10084());
                boolean was = state.method_11654(class_2315.field_10920);
                // Past this check there is an edge. The property is written either way, but fire
                // runs only on the rising one, so held power does not re-fire every tick.
                if (powered == was) continue;
                set(pos, state.method_11657(class_2315.field_10920, powered));
                // Fire on the rising edge.
                if (powered) dispenser.fire(pos, state);
            }
        }
    }
}
