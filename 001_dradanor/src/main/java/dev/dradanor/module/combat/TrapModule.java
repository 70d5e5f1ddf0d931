package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.lb.RotationSettings;
import dev.dradanor.mixin.ClientPlayerEntityAccessor;
import dev.dradanor.mixin.InputAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.FreeLook;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MoveFix;
import dev.dradanor.util.Pathfinder;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.class_10185;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

/**
 * Walls a target in. With Web First: a cobweb at their feet, then one on their nearest
 * way out, then the back wall, the rest of the walls and the roof.
 */
public class TrapModule extends Module {
	public enum Mode { LEGIT, PACKET }
	public enum Fill { NONE, COBWEB, LAVA }

	public enum Stage { BACK, HIT, FILL, ESCAPE, WALLS, DONE }
	private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode",
			"Legit aims at every block (and can turn your real head); Packet places several a tick with look packets", Mode.LEGIT));
	private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));

	private final NumberSetting targetRange = add(new NumberSetting("Target Range", "How far away targets can be", 6, 2, 10, 0.5));
	private final BoolSetting mobs = add(new BoolSetting("Mobs", "Trap mobs too, not just players", false));
	private final BoolSetting anyBlock = add(new BoolSetting("Any Block", "Use any solid block when out of obsidian (the toughest one you have)", true));
	private final BoolSetting feet = add(new BoolSetting("Feet", "Place the ring around the target's feet", true));
	private final BoolSetting roof = add(new BoolSetting("Roof", "Place a block above the target's head", true));
	private final BoolSetting backFirst = add(new BoolSetting("Back First", "Wall them in from behind before anything else", true));
	private final BoolSetting knockback = add(new BoolSetting("Knockback Hit", "After the back wall, a sprint hit with your best knockback weapon pins them against it", true));
	private final BoolSetting webFirst = add(new BoolSetting("Web First", "Web them before anything else: a cobweb at their feet, then on the side they're nearest to getting out of, then the walls go up round them", true));
	private final NumberSetting escapeWebs = (NumberSetting) add(new NumberSetting("Escape Webs", "How many of the open sides next to them get a web, nearest (or the one they're heading for) first", 1, 0, 4, 1)).visibleWhen(webFirst::get);
	private final EnumSetting<Fill> fill = (EnumSetting<Fill>) add(new EnumSetting<>("Fill", "Put a cobweb or lava at their feet before closing the walls", Fill.NONE)).visibleWhen(() -> !webFirst.get());
	private final BoolSetting hitGap = (BoolSetting) add(new BoolSetting("Hit Gap", "While fighting with Legit Aura (or Aura), leave the head-height block on your side open: their feet stay boxed in so they can't get out, and your hits still land through the gap", true)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final BoolSetting crystalGap = (BoolSetting) add(new BoolSetting("Crystal Gap", "With end crystals on you: leave the head-height block on your side open (and the one above it), with obsidian under it in their feet ring, so a crystal sits right against them. The feet ring and roof still hold them, and Hit Crystal crystals that spot", true)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final BoolSetting jump = (BoolSetting) add(new BoolSetting("Jump", "Jump while trapping, to reach the high blocks and look the part", true)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final BoolSetting realLook = (BoolSetting) add(new BoolSetting("Real Look", "Really turn your head to each block (no silent rotation), with free look so you can still look anywhere", true)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final BoolSetting thirdPerson = (BoolSetting) add(new BoolSetting("Third Person", "Switch to third person while Real Look turns your head", true)).visibleWhen(() -> mode.is(Mode.LEGIT) && realLook.get());
	private final BoolSetting rushWebbed = (BoolSetting) add(new BoolSetting("Rush When Webbed", "In a fight, once they're stuck in a web the rest of the trap goes in straight away, before your next hit, instead of a few blocks between swings", true)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final BoolSetting autoOffhand = (BoolSetting) add(new BoolSetting("Auto Offhand", "Put your trap blocks in your offhand the way you would (select them, press swap hands, back to your sword), so you keep fighting with the sword while it places. Never swaps out a totem", true)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final NumberSetting flickSpeed = (NumberSetting) add(new NumberSetting("Flick Speed", "How fast your view flicks onto each block: turned every frame in whole mouse steps at your sensitivity, easing in as it arrives", 45, 4, 80, 1)).visibleWhen(() -> mode.is(Mode.LEGIT));
	private final RotationSettings rotations = new RotationSettings(s -> add(s), () -> mode.is(Mode.LEGIT), 45F);
	private final NumberSetting blocksPerTick = (NumberSetting) add(new NumberSetting("Blocks Per Tick", "Max placements per tick", 4, 1, 12, 1)).visibleWhen(() -> mode.is(Mode.PACKET));
	private final BoolSetting rotate = (BoolSetting) add(new BoolSetting("Rotate", "Send a rotation packet before placing", true)).visibleWhen(() -> mode.is(Mode.PACKET));
	private final BoolSetting strict = (BoolSetting) add(new BoolSetting("Strict", "Only click faces you can see", false)).visibleWhen(() -> mode.is(Mode.PACKET));
	private final BoolSetting airPlace = (BoolSetting) add(new BoolSetting("Air Place", "Place trap blocks with nothing next to them straight into the air, so the roof needs no support block first", false)).visibleWhen(() -> mode.is(Mode.PACKET));
	private final EnumSetting<InventoryUtil.SwitchMode> switchMode = (EnumSetting<InventoryUtil.SwitchMode>) add(new EnumSetting<>("Switch", "How to switch to blocks (Legit always really switches, a tick before using it, and goes back after)", InventoryUtil.SwitchMode.SILENT)).visibleWhen(() -> mode.is(Mode.PACKET));
	private final BoolSetting render = add(new BoolSetting("Render", "Highlight trap positions", true));
	private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Highlight colour", 0x40FF5577)).visibleWhen(render::get);

	private final BoolSetting grim = addGrim();

	private Set<class_2338> positions = Set.of();
	private class_1309 target;
	private class_2338 trappedAt;
	private Stage stage = Stage.DONE;
	private boolean hitDone, filled, working;
	private int hitTicks, fillWait;
	private List<class_2338> webSpots = List.of();
	private int escapesPlaced;
	/** The spot being placed at this tick, if any. */
	private class_2338 aimingAt;

	/** Set while planning: a spot needs a jump, walking closer, or stepping out of it. */
	private boolean needJump, needApproach, needBackOff;
	/** The slot that was held before we switched away from it. */
	private int originalSlot = -1;
	/** The selected hotbar slot, tracked every tick. */
	private int lastSlot = -1;
	/** How many ticks the selected slot has been held; an item is only used a tick after switching to it. */
	private int sinceSwitch;
	/** Ticks into the current placing turn while fighting, 0 when there is none. */
	private int turnTicks;
	/** Put the original slot back on the next tick. */
	private boolean restoreNext;
	/** The turn ended this tick. */
	private boolean turnEndedThisTick;
	private int turnPlaced;
	/** Ticks left for the aura to fight before another turn may start. */
	private int fightTicks;
	/** Where the target was trapped when the knockback hit landed. */
	private class_2338 hitAt;
	/** No click on the first tick of a turn. */
	private boolean clickBlocked;
	private boolean toGap;
	/** A spot being aimed at but not yet placed: kept until it is placed or can't be seen. */
	private class_2338 committed;
	/** Where the view is settling to. */
	private class_243 aimPoint;
	private long lastFrame;
	private double yawCarry, pitchCarry;
	/** 0 nothing, 1 the trap block slot is selected, 2 it has been swapped into the offhand. */
	private int offhandStep;
	/** The head-height block left open on our side. */
	private class_2338 gap;
	private class_2338 crystalBase;
	/** Ticks without placing anything; too many and a walk gets planned. */
	private int stuckTicks;
	/** A spot to walk to, from where the missing blocks can be placed. */
	private class_243 walkTo;
	private List<class_243> path;
	private int pathIndex, walkTicks;

	private static final int ROTATION_PRIORITY = 70;

	private static final int HAND_BACK_TICKS = 3, MAX_TURN_TICKS = 14, RUSH_TURN_TICKS = 30, FIGHT_TICKS = 8, LEAD_TICKS = 2;

	public TrapModule() {
		super("Trap", "Traps your target: webs them and their nearest way out, then the back wall and the rest", Category.ATTACK);
	}

	@Override public String getInfo() {
		return target == null ? null : stage == Stage.DONE ? "Trapped" : EnumSetting.prettify(stage.name());
	}

	@Override protected void onDisable() {
		positions = Set.of();
		target = null;
		trappedAt = null;
		working = false;
		restoreSlot();
	}

	/** True while the trap is using the hands, so other modules should hold off. */
	public boolean isBusy() {
		return isEnabled() && mode.is(Mode.LEGIT) && (offhandStep > 0 || working && (!fighting() || turnTicks > 0 || turnEndedThisTick));
	}

	private boolean blocked(class_2338 pos) {
		if (webSpots.contains(pos)) return mc.field_1724.method_5829().method_994(new class_238(pos)); // only our own box keeps a web out
		return BlockUtil.hasBlockingEntity(pos, false);
	}

	private boolean fillOn() { return webFirst.get() || !fill.is(Fill.NONE); }
	private boolean webFill() { return webFirst.get() || fill.is(Fill.COBWEB); }

	/**
	 * The open sides of the block at their feet, nearest to where they are (or are heading) first.
	 * Only the nearest one is returned.
	 */
	private List<class_2338> escapePositions(class_238 box) {
		List<class_2338> open = new ArrayList<>();
		if (!webFirst.get() || escapesPlaced >= escapeWebs.getInt() || trappedAt == null) return open;
		// Needs a cobweb in the offhand or the hotbar.
		if (!mc.field_1724.method_6079().method_31574(class_1802.field_8786)
				&& InventoryUtil.findHotbar(st -> st.method_31574(class_1802.field_8786)) < 0) return open;
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 pos = trappedAt.method_10093(side);
			if (mc.field_1687.method_8320(pos).method_45474()
					&& mc.field_1687.method_8320(pos.method_10084()).method_45474()
					&& !mc.field_1724.method_5829().method_994(new class_238(pos))) open.add(pos);
		}
		class_243 at = box.method_1005();
		open.sort((a, b) -> Double.compare(
				class_243.method_24953(a).method_18805(1, 0, 1).method_1028(at.field_1352, 0, at.field_1350),
				class_243.method_24953(b).method_18805(1, 0, 1).method_1028(at.field_1352, 0, at.field_1350)));
		// The nearest way out only.
		return open.isEmpty() ? open : new ArrayList<>(open.subList(0, 1));
	}

	/** Ticks until the attack cooldown is full. */
	private int ticksToCharged() {
		return (int) Math.ceil((1F - mc.field_1724.method_7261(0.5F)) * mc.field_1724.method_7279());
	}

	/** They're stuck in a web, so the rest of the trap can go in at once. */
	private boolean rushing() {
		return rushWebbed.get() && target != null && mc.field_1687.method_8320(target.method_24515()).method_27852(class_2246.field_10343);
	}

	/** An aura is fighting alongside the trap (Legit mode only). */
	private boolean fighting() {
		return mode.is(Mode.LEGIT) && (DradaNor.getModules().get(AuraModule.class).isEnabled() || legitFighting());
	}

	/** Legit Aura is on. */
	private boolean legitFighting() {
		return mode.is(Mode.LEGIT) && DradaNor.getModules().get(LegitAuraModule.class).isEnabled();
	}

	private class_1309 legitTarget() {
		return DradaNor.getModules().get(LegitAuraModule.class).getTarget();
	}

	/** The target's last few positions, for reading how they move. */
	private final ArrayDeque<class_243> history = new ArrayDeque<>();
	private class_1309 historyOf;

	/** Their horizontal movement per tick, averaged over the recent positions. */
	private class_243 velocity() {
		if (history.size() < 2) return new class_243(target.method_23317() - target.field_6014, 0, target.method_23321() - target.field_5969);
		class_243 first = history.peekFirst(), last = history.peekLast();
		return last.method_1020(first).method_18805(1, 0, 1).method_1021(1.0 / (history.size() - 1));
	}

	/** Records the target's position; a sharp change of direction drops the older ones. */
	private void trackHistory() {
		if (target != historyOf) {
			history.clear();
			historyOf = target;
		}
		if (target == null) return;
		history.addLast(target.method_73189());
		while (history.size() > 4) history.removeFirst();

		if (history.size() >= 3) {
			class_243[] p = history.toArray(new class_243[0]);
			class_243 a = p[p.length - 2].method_1020(p[p.length - 3]).method_18805(1, 0, 1);
			class_243 b = p[p.length - 1].method_1020(p[p.length - 2]).method_18805(1, 0, 1);
			if (a.method_1027() > 0.0001 && b.method_1027() > 0.0001
					&& a.method_1029().method_1026(b.method_1029()) < 0.5) {
				// Turned: keep only the latest step.
				class_243 keep = history.peekLast();
				history.clear();
				history.addLast(p[p.length - 2]);
				history.addLast(keep);
			}
		}
	}

	/** How many ticks ahead to aim, from how far the view has to turn and the flick speed. */
	private int leadTicks() {
		class_243 ahead = target.method_73189().method_1019(velocity().method_1021(LEAD_TICKS));
		Rotation wanted = Rotation.between(mc.field_1724.method_33571(), ahead);
		float turn = new Rotation(mc.field_1724.method_36454(), mc.field_1724.method_36455()).distanceTo(wanted);
		// The frame aim closes the gap exponentially, so the flick time grows with the log of the turn.
		double flickSeconds = Math.log(Math.max(1.5, turn / 2)) / Math.max(4, flickSpeed.get());
		int flick = (int) Math.ceil(flickSeconds * 20);
		return class_3532.method_15340(flick + LEAD_TICKS, LEAD_TICKS, 10);
	}

	/** Moving enough to be worth predicting. */
	private boolean moving() { return velocity().method_1027() > 0.06 * 0.06; }

	private class_238 predictedBox() {
		if (!moving()) return target.method_5829();
		class_243 ahead = velocity().method_1021(mode.is(Mode.LEGIT) ? leadTicks() : LEAD_TICKS);
		class_238 moved = target.method_5829().method_997(ahead);
		// A guess that ends inside a block is no good: stay with where they are.
		for (class_2338 pos : class_2338.method_10097(class_2338.method_49637(moved.field_1323, moved.field_1322 + 0.2, moved.field_1321),
				class_2338.method_49637(moved.field_1320 - 0.0001, moved.field_1322 + 0.2, moved.field_1324 - 0.0001))) {
			if (!mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110()) return target.method_5829();
		}
		return moved;
	}

	/** Ends the current turn: the slot goes back next tick and the aura gets a few ticks to fight. */
	private void endTurn() {
		if (turnTicks == 0) return;
		turnTicks = 0;
		fightTicks = FIGHT_TICKS;
		restoreNext = true;
		turnEndedThisTick = true;
	}

	/** Puts the slot we switched away from back. */
	private void restoreSlot() {
		if (originalSlot >= 0 && mc.field_1724 != null && mc.field_1724.method_31548().method_67532() != originalSlot) InventoryUtil.select(originalSlot);
		originalSlot = -1;
	}

	/**
	 * Gets the item ready to use. With it in the offhand, a block in the main hand would be
	 * placed instead, so a slot without a block gets selected first.
	 */
	private boolean ready(Predicate<class_1799> item) {
		if (item.test(mc.field_1724.method_6079()) && !item.test(mc.field_1724.method_6047())) {
			if (!(mc.field_1724.method_6047().method_7909() instanceof class_1747)) return sinceSwitch >= 1;
			int back = -1;
			// Prefer the slot that was held before, if it has no block in it.
			if (originalSlot >= 0 && !(mc.field_1724.method_31548().method_5438(originalSlot).method_7909() instanceof class_1747)) back = originalSlot;
			for (int i = 0; i < 9 && back < 0; i++)
				if (!(mc.field_1724.method_31548().method_5438(i).method_7909() instanceof class_1747)) back = i;
			if (back >= 0) {
				InventoryUtil.select(back);
				originalSlot = -1;
				return false;
			}
		}
		int slot = InventoryUtil.findHotbar(item);
		return slot >= 0 && readySlot(slot);
	}

	/** Selects the slot; it is ready only once it has been held for a tick. */
	private boolean readySlot(int slot) {
		if (mc.field_1724.method_31548().method_67532() != slot) {
			if (originalSlot < 0) originalSlot = mc.field_1724.method_31548().method_67532();
			InventoryUtil.select(slot);
			lastSlot = slot;
			sinceSwitch = 0;
			return false;
		}
		return sinceSwitch >= 1;
	}

	/** Obsidian, or with Any Block, any other solid block. */
	private boolean isTrapBlock(class_1799 stack) {
		if (stack.method_31574(class_1802.field_8281) || stack.method_31574(class_1802.field_22421)) return true;
		if (!anyBlock.get() || !(stack.method_7909() instanceof class_1747 bi)) return false;
		// No falling blocks and no block entities.
		class_2248 block = bi.method_7711();
		if (block instanceof class_2346 || block instanceof class_2237) return false;
		return block.method_9564().method_26234(mc.field_1687, class_2338.field_10980);
	}

	/**
	 * Puts your trap blocks in your offhand the way you would: select them, press swap hands, then back to the slot you had.
	 * A totem is never displaced, and nothing changes while you are using an item or with a screen open.
	 */
	private boolean autoOffhandTick() {
		if (offhandStep == 2) { // swapped last tick
			offhandStep = 0;
			restoreSlot();
			return true;
		}
		if (!mode.is(Mode.LEGIT) || !autoOffhand.get() || Mc.screen() != null || mc.field_1724.method_6115()) { offhandStep = 0; return false; }
		class_1799 offhand = mc.field_1724.method_6079();
		if (isTrapBlock(offhand) || offhand.method_31574(class_1802.field_8288)) { offhandStep = 0; return false; } // already trap blocks, or a totem

		// The most blast-resistant trap block in the hotbar.
		int slot = -1;
		for (int i = 0; i < 9; i++) {
			class_1799 stack = mc.field_1724.method_31548().method_5438(i);
			if (isTrapBlock(stack) && (slot < 0 || resistance(stack) > resistance(mc.field_1724.method_31548().method_5438(slot)))) slot = i;
		}
		if (slot < 0) { offhandStep = 0; return false; } // no trap blocks

		if (mc.field_1724.method_31548().method_67532() != slot) {
			readySlot(slot);
			offhandStep = 1;
			return true;
		}
		if (sinceSwitch < 1) { offhandStep = 1; return true; } // held for a tick before swapping
		// Press swap hands.
		mc.method_1562().method_52787(new class_2846(class_2846.class_2847.field_12969, class_2338.field_10980, class_2350.field_11033));
		offhandStep = 2;
		return true;
	}

	/** The best trap block is the one in the offhand. */
	private boolean offhandBlocks() {
		class_1799 best = bestBlock();
		return best != null && best == mc.field_1724.method_6079();
	}

	/** The most blast-resistant trap block in the offhand or hotbar. */
	private class_1799 bestBlock() {
		class_1799 best = null;
		if (isTrapBlock(mc.field_1724.method_6079())) best = mc.field_1724.method_6079();
		for (int i = 0; i < 9; i++) {
			class_1799 stack = mc.field_1724.method_31548().method_5438(i);
			if (isTrapBlock(stack) && (best == null || resistance(stack) > resistance(best))) best = stack;
		}
		return best;
	}

	private static float resistance(class_1799 stack) {
		return ((class_1747) stack.method_7909()).method_7711().method_9520();
	}

	private class_1309 findTarget() {
		class_1309 fight = legitFighting() ? legitTarget() : null;
		if (fight != null && mc.field_1724.method_5739(fight) <= targetRange.get()) return fight;
		class_1297 nearest = TargetUtil.closestPlayer(targetRange.get(), teamCheck.get());
		if (!mobs.get()) return (class_1309) nearest;
		double bestDistance = nearest == null ? targetRange.get() * targetRange.get() : mc.field_1724.method_5858(nearest);
		for (class_1297 entity : mc.field_1687.method_18112()) {
			if (!(entity instanceof class_1308 mob) || !mob.method_5805() || FriendsModule.protects(mob)) continue;
			double d = mc.field_1724.method_5858(mob);
			if (d < bestDistance) {
				bestDistance = d;
				nearest = mob;
			}
		}
		return (class_1309) nearest;
	}

	@Override public void onTick() {
		working = false; turnEndedThisTick = false; aimingAt = null; needBackOff = false; needApproach = false; needJump = false;
		if (restoreNext) { restoreNext = false; restoreSlot(); }
		// Count the ticks the selected slot has been held, whoever selected it.
		int selected = mc.field_1724.method_31548().method_67532();
		if (selected != lastSlot) { lastSlot = selected; sinceSwitch = 0; } else sinceSwitch++;
		aimPoint = null;
		if (autoOffhandTick()) return; // nothing else happens on a tick spent on the offhand

		class_1309 found = findTarget();
		if (found != target) {
			target = found;
			resetStages();
		}
		trackHistory();
		if (target == null) {
			positions = Set.of();
			turnTicks = 0;
			restoreSlot();
			return;
		}

		class_238 box = predictedBox();
		class_243 feetAt = box.method_64033();
		class_2338 feetPos = class_2338.method_49637(feetAt.field_1352, box.field_1322 + 0.2, feetAt.field_1350);

		// In the air: follow the open space below them down, at most two blocks, to where they'll land.
		int i = 0;
		for (; i < 2 && !target.method_24828() && mc.field_1687.method_8320(feetPos.method_10074()).method_45474(); feetPos = feetPos.method_10074(), i++);

		if (!feetPos.equals(trappedAt)) {
			trappedAt = feetPos;
			gap = null;
			crystalBase = null;
			if (!mc.field_1687.method_8320(feetPos).method_27852(class_2246.field_10343)) filled = false;
			fillWait = 0; escapesPlaced = 0;
			if (hitAt != null && hitAt.method_10262(feetPos) > 9) { hitDone = false; hitTicks = 0; hitAt = null; }
		}

		positions = withRoofSupport(trapPositions(box, box.field_1322, feet.get(), roof.get()));
		boolean fighting = fighting();
		positions = withCrystalGap(positions);
		// A crystal gap already leaves the head-height block open.
		if (crystalBase == null && fighting && hitGap.get()) positions = withHitGap(positions);
		List<class_2338> missing = new ArrayList<>();
		for (class_2338 pos : positions) if (mc.field_1687.method_8320(pos).method_45474()) missing.add(pos);
		List<class_2338> back = backPositions(missing);
		// Escape webs only once their feet are webbed.
		List<class_2338> escape = webFirst.get() && (filled || mc.field_1687.method_8320(feetPos).method_27852(class_2246.field_10343)) ? escapePositions(box) : List.of();
		webSpots = escape;

		// In a fight, a stage only goes first when it can be placed right now.
		if (fighting) {
			if (webFirst.get() && !filled && fillReachable(feetPos)) stage = Stage.FILL;
			else if (!escape.isEmpty() && reachNow(escape) == 2) stage = Stage.ESCAPE;
			else if (backFirst.get() && reachNow(back) == 2) stage = Stage.BACK;
			else if (fillOn() && !filled && fillReachable(feetPos)) stage = Stage.FILL;
			else stage = missing.isEmpty() ? Stage.DONE : Stage.WALLS;
		} else if (webFirst.get() && !filled) stage = Stage.FILL;
		else if (!escape.isEmpty() && (mode.is(Mode.PACKET) || anyVisible(escape))) stage = Stage.ESCAPE;
		else if (backFirst.get() && !back.isEmpty() && (mode.is(Mode.PACKET) || anyVisible(back))) stage = Stage.BACK;
		else if (knockback.get() && !hitDone && !webFirst.get()) stage = Stage.HIT; // only without Web First
		else if (fillOn() && !filled) stage = Stage.FILL;
		else stage = missing.isEmpty() ? Stage.DONE : Stage.WALLS;

		if (stage == Stage.DONE) {
			walkTo = null; path = null; turnTicks = 0; restoreSlot();
			// Trapped but for the hit gap, and Legit Aura has nobody to hit: walk over to the gap so it can reach them through it.
			toGap = legitFighting() && hitGap.get() && gap != null && legitTarget() == null
					&& mc.field_1687.method_8320(gap).method_45474();
			if (toGap) aimPoint = target.method_33571(); // look at them
			return;
		}
		toGap = false;
		working = true;
		if (fighting) {
			boolean legit = legitFighting();
			if (turnTicks == 0) {
				// A turn only starts while the attack is still charging, so it doesn't cost a hit.
				boolean offhand = offhandBlocks() && stage != Stage.FILL && stage != Stage.ESCAPE;
				float window = offhand ? 0.6F : legit ? 0.35F : 0.45F;
				float charge = mc.field_1724.method_7261(0.5F);
				// Give the aura a few ticks after a turn, unless the attack has just been used.
				if (fightTicks > 0) {
					fightTicks--;
					if (charge > 0.3F) return;
					fightTicks = 0;
				}
				// A charged hit that can land comes first.
				if (charge > window && auraCanHit()) return;
				int chance = stage == Stage.FILL ? fillReachable(feetPos) ? 2 : 0
						: reachNow(stage == Stage.BACK ? back : stage == Stage.ESCAPE ? escape : missing);
				if (chance == 0 || chance == 1 && (!jump.get() || !mc.field_1724.method_24828())) {
					// Nothing reachable from here while they're pinned: walk somewhere that is.
					if (walkTo == null && !missing.isEmpty() && isPinned(target) && ++stuckTicks > 6) { stuckTicks = 0; planWalk(missing); }
					return;
				}
				turnTicks = 1; turnPlaced = 0; clickBlocked = true;
			} else {
				clickBlocked = false;
				turnTicks++;
				// A turn ends when it runs too long, or when the attack is nearly charged again; webbed targets get a longer turn.
				if (rushing()) { if (turnTicks > RUSH_TURN_TICKS) { endTurn(); return; } }
				else if (turnTicks > MAX_TURN_TICKS || turnTicks > 2 && ticksToCharged() <= HAND_BACK_TICKS) { endTurn(); return; }
			}
		} else clickBlocked = false;
		// Real Look turns the real head, so free look keeps the camera yours.
		if (mode.is(Mode.LEGIT) && realLook.get() && !legitFighting()) {
			FreeLook.hold(thirdPerson.get());
		}
		// Using an item or a screen open.
		if (mode.is(Mode.LEGIT) && (mc.field_1724.method_6115() || Mc.screen() != null)) return;

		boolean placed = switch (stage) {
			case BACK -> placeAll(back);
			case HIT -> { hit(); yield false; }
			case FILL -> fill(feetPos);
			case ESCAPE -> { boolean in = placeAll(escape, st -> st.method_31574(class_1802.field_8786)); if (in) escapesPlaced++; yield in; }
			case WALLS -> placeAll(missing);
			default -> false;
		};

		// A turn ends after 8 blocks, or after the fill unless rushing.
		if (fighting && placed && (++turnPlaced >= 8 || stage == Stage.FILL && !rushing())) endTurn();
		if (placed) {
			stuckTicks = 0; walkTo = null; path = null;
		} else if (++stuckTicks > (aimingAt != null ? 30 : 8) && walkTo == null && !missing.isEmpty()) {
			planWalk(missing);
		}
	}

	/** How soon any of these can be placed from where we stand. */
	private int reachNow(List<class_2338> list) {
		boolean jumpBefore = needJump, approachBefore = needApproach;
		int best = 0; // 2 = now, 1 = after a single jump, 0 = not from here
		for (class_2338 pos : list) {
			if (!mc.field_1687.method_8320(pos).method_45474() || blocked(pos)) continue;
			needJump = false;
			if (visiblePlacement(pos) != null) { best = 2; break; }
			if (needJump) best = 1;
		}
		needJump = jumpBefore; needApproach = approachBefore;
		return best;
	}

	private boolean fillReachable(class_2338 feetPos) {
		Predicate<class_1799> item = webFill() ? st -> st.method_31574(class_1802.field_8786) : st -> st.method_31574(class_1802.field_8187);
		if (!item.test(mc.field_1724.method_6079()) && InventoryUtil.findHotbar(item) < 0) return false;
		if (webFill() && mc.field_1687.method_8320(feetPos).method_27852(class_2246.field_10343)) return false;
		boolean jumpBefore = needJump, approachBefore = needApproach;
		boolean ok = visiblePlacement(feetPos) != null;
		needJump = jumpBefore; needApproach = approachBefore;
		return ok;
	}

	private boolean anyVisible(List<class_2338> list) {
		boolean jumpBefore = needJump, approachBefore = needApproach;
		boolean any = false;
		for (class_2338 pos : list) {
			if (blocked(pos)) continue;
			// A spot that could be placed after walking closer counts too.
			needApproach = false;
			if (visiblePlacement(pos) != null || needApproach) { any = true; break; }
		}
		needJump = jumpBefore; needApproach = approachBefore;
		return any;
	}

	/**
	 * Leaves one head-height block out of the plan: their feet are still walled in, so they
	 * cannot get out, and there is a gap at eye level to hit through. If more than one
	 * head-height block is open, the gap is picked again.
	 */
	private Set<class_2338> withHitGap(Set<class_2338> trap) {
		if (gap != null && (!trap.contains(gap) || !mc.field_1687.method_8320(gap).method_45474())) gap = null;
		int open = 0;
		for (class_2338 pos : trap)
			if (pos.method_10264() == trappedAt.method_10264() + 1 && mc.field_1687.method_8320(pos).method_45474()) open++;
		if (gap == null || open > 1) {
			gap = null;
			// The open one nearest our eyes.
			class_243 eyes = mc.field_1724.method_33571();
			double best = Double.MAX_VALUE;
			for (class_2338 pos : trap) {
				if (pos.method_10264() != trappedAt.method_10264() + 1 || !mc.field_1687.method_8320(pos).method_45474()) continue;
				double d = class_243.method_24953(pos).method_1025(eyes);
				if (d < best) { best = d; gap = pos; }
			}
		}
		if (gap == null) return trap;
		Set<class_2338> result = new LinkedHashSet<>(trap);
		result.remove(gap);
		return result;
	}

	/** End crystals in the offhand or hotbar. */
	private boolean hasCrystals() {
		return mc.field_1724.method_6079().method_31574(class_1802.field_8301)
				|| InventoryUtil.findHotbar(st -> st.method_31574(class_1802.field_8301)) >= 0;
	}

	private Set<class_2338> withCrystalGap(Set<class_2338> trap) {
		if (!crystalGap.get() || !mode.is(Mode.LEGIT) || !hasCrystals() || trappedAt == null) { crystalBase = null; return trap; }
		int y = trappedAt.method_10264();
		if (crystalBase != null && (!trap.contains(crystalBase) || !gapWorks(crystalBase, trap))) crystalBase = null;
		if (crystalBase == null) {
			class_243 eyes = mc.field_1724.method_33571();
			double best = Double.MAX_VALUE;
			for (class_2338 pos : trap) {
				if (pos.method_10264() != y || !trap.contains(pos.method_10084()) || !gapWorks(pos, trap)) continue;
				// The one whose gap is nearest our eyes.
				double d = class_243.method_24953(pos.method_10084()).method_1025(eyes);
				if (d < best) { best = d; crystalBase = pos; }
			}
		}
		if (crystalBase == null) return trap;
		gap = crystalBase.method_10084();
		Set<class_2338> result = new LinkedHashSet<>(trap);
		result.remove(crystalBase.method_10084());
		result.remove(crystalBase.method_10086(2)); // head height and the block above it
		return result;
	}

	private boolean gapWorks(class_2338 base, Set<class_2338> trap) {
		class_2680 state = mc.field_1687.method_8320(base);
		// Obsidian or bedrock, or room to place obsidian.
		if (!state.method_45474() && !state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_9987)) return false;
		// Still to be placed: needs obsidian to hand.
		if (state.method_45474() && !mc.field_1724.method_6079().method_31574(class_1802.field_8281)
				&& InventoryUtil.findHotbar(st -> st.method_31574(class_1802.field_8281)) < 0) return false;
		// The two blocks above must be air or replaceable.
		for (int up = 1; up <= 2; up++) {
			class_2338 above = base.method_10086(up);
			if (!mc.field_1687.method_8320(above).method_26215() && !mc.field_1687.method_8320(above).method_45474()) return false;
		}
		return true;
	}

	/** The block to put a crystal on against this entity, if it is our target. */
	public class_2338 crystalSpot(class_1309 entity) {
		if (!isEnabled() || entity == null || entity != target || crystalBase == null) return null;
		// Only once the base is obsidian or bedrock.
		class_2680 state = mc.field_1687.method_8320(crystalBase);
		if (!state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_9987)) return null;
		return crystalBase;
	}

	private boolean auraCanHit() {
		if (legitFighting()) return legitTarget() != null && mc.field_1724.method_5739(target) < 3.6;
		return mc.field_1724.method_5739(target) < 3.6;
	}

	/** Adds a support block beside any roof block with nothing to be placed against, on the side away from us. */
	private Set<class_2338> withRoofSupport(Set<class_2338> trap) {
		if (!roof.get() || airPlacing()) return trap;
		Set<class_2338> result = new LinkedHashSet<>();
		for (class_2338 pos : trap) {
			if (pos.method_10264() == trappedAt.method_10264() + 2 && mc.field_1687.method_8320(pos).method_45474() && BlockUtil.getPlacement(pos, false) == null) {
				class_2350 away = class_2350.method_10142(target.method_23317() - mc.field_1724.method_23317(), 0, target.method_23321() - mc.field_1724.method_23321());
				result.add(pos.method_10093(away));
			}
			result.add(pos);
		}
		return result;
	}

	/** They stand in a web, or every feet-level block of the trap is in. */
	public boolean isPinned(class_1309 entity) {
		if (!isEnabled() || entity == null || entity != target || trappedAt == null) return false;
		if (mc.field_1687.method_8320(trappedAt).method_27852(class_2246.field_10343)) return true;
		for (class_2338 pos : positions) {
			if (pos.method_10264() == trappedAt.method_10264() && mc.field_1687.method_8320(pos).method_45474()) return false;
		}
		return !positions.isEmpty();
	}

	private void resetStages() {
		committed = null;
		gap = null; crystalBase = null; stuckTicks = 0;
		hitDone = false;
		filled = false;
		hitTicks = 0;
		fillWait = 0; escapesPlaced = 0; hitAt = null; turnTicks = 0;
	}

	/** The missing blocks below the roof on the far side of the target from us. */
	private List<class_2338> backPositions(List<class_2338> missing) {
		List<class_2338> back = new ArrayList<>();
		class_243 away = target.method_73189().method_1020(mc.field_1724.method_73189());
		away = new class_243(away.field_1352, 0, away.field_1350);
		// Standing right on them: there is no back.
		if (away.method_1027() < 0.0001) return back;
		away = away.method_1029();
		for (class_2338 pos : missing) {
			if (pos.method_10264() > trappedAt.method_10264() + 1) continue; // not the roof
			class_243 offset = class_243.method_24953(pos).method_1020(target.method_73189());
			if (new class_243(offset.field_1352, 0, offset.field_1350).method_1029().method_1026(away) > 0.3) back.add(pos);
		}
		return back;
	}

	private boolean airPlacing() { return airPlace.get() && mode.is(Mode.PACKET); }

	private boolean placeAll(List<class_2338> list) {
		class_1799 block = bestBlock();
		return block == null ? false : placeAll(list, st -> st.method_31574(block.method_7909()));
	}

	private boolean placeAll(List<class_2338> list, Predicate<class_1799> item) {
		if (mode.is(Mode.PACKET)) {
			int placed = 0;
			for (class_2338 pos : list) {
				if (placed >= blocksPerTick.getInt()) break;
				if (PlaceUtil.place(pos, item, switchMode.get(), rotate.get(), strict.get())) placed++;
				else if (airPlacing() && PlaceUtil.canPlace(pos, true) && BlockUtil.getPlacement(pos, strict.get()) == null
						// Nothing to place against: click the spot's own top face.
						&& PlaceUtil.interact(new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false), item, switchMode.get(), rotate.get())) placed++;
			}
			return placed > 0;
		}
		// Lowest first in a fight, then the side they're heading for, then farthest first.
		class_243 eyes = mc.field_1724.method_33571();
		class_243 heading = moving() ? velocity().method_1029() : null;
		class_243 centre = target.method_73189();
		List<class_2338> ordered = new ArrayList<>(list);
		boolean lowFirst = fighting();
		ordered.sort((a, b) -> {
			if (lowFirst && a.method_10264() != b.method_10264()) return Integer.compare(a.method_10264(), b.method_10264());
			if (heading != null) {
				double da = class_243.method_24953(a).method_1020(centre).method_18805(1, 0, 1).method_1029().method_1026(heading);
				double db = class_243.method_24953(b).method_1020(centre).method_18805(1, 0, 1).method_1029().method_1026(heading);
				if (Math.abs(da - db) > 0.3) return Double.compare(db, da); // the way out first
			}
			return Double.compare(class_243.method_24953(b).method_1025(eyes), class_243.method_24953(a).method_1025(eyes));
		});
		// The spot already being aimed at goes first, as long as it can still be seen.
		if (committed != null) {
			if (list.contains(committed) && mc.field_1687.method_8320(committed).method_45474() && !blocked(committed)) {
				class_3965 planned = visiblePlacement(committed);
				if (planned != null) {
					aimingAt = committed;
					// The crystal base is obsidian.
					boolean placed = placeAimed(planned, committed.equals(crystalBase) ? st -> st.method_31574(class_1802.field_8281) : item);
					if (placed) committed = null;
					return placed; // one at a time
				}
				// There is no sense waiting for a spot we cannot see.
				committed = null;
			} else committed = null;
		}
		class_243 lookAt = null;
		for (class_2338 pos : ordered) {
			if (!mc.field_1687.method_8320(pos).method_45474()) continue;
			if (blocked(pos)) {
				// We're standing in it: step back.
				if (mc.field_1724.method_5829().method_994(new class_238(pos))) needBackOff = true;
				continue;
			}
			// Remember a spot that a jump would make visible, to look toward it.
			boolean jumpBefore = needJump; needJump = false;
			class_3965 planned = visiblePlacement(pos);
			boolean hiddenInReach = needJump;
			needJump |= jumpBefore;
			if (planned == null) {
				if (lookAt == null && hiddenInReach) lookAt = class_243.method_24953(pos);
				continue;
			}
			aimingAt = pos;
			boolean placed = placeAimed(planned, pos.equals(crystalBase) ? st -> st.method_31574(class_1802.field_8281) : item);
			// Not placed yet: stay on this spot.
			committed = placed ? null : pos;
			return placed;
		}
		// Nothing placeable: look toward a spot a jump would reach.
		if (lookAt != null) aim(lookAt);
		return false;
	}

	/** The click that would place at pos from our eyes, against a face we can see; null if there is none. */
	private class_3965 visiblePlacement(class_2338 pos) { return visiblePlacement(pos, mc.field_1724.method_33571()); }

	private class_3965 visiblePlacement(class_2338 pos, class_243 eyes) {
		double reach = mc.field_1724.method_55754() - 0.3;
		boolean inReach = false, anyNeighbour = false;
		class_3965 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2350 direction : class_2350.values()) {
			class_2338 neighbour = pos.method_10093(direction);
			if (mc.field_1687.method_8320(neighbour).method_45474()) continue;
			anyNeighbour = true;
			class_2350 face = direction.method_10153();
			class_243 center = BlockUtil.faceCenter(neighbour, face);
			// The face centre and points around it, so a partly hidden face can still be clicked.
			for (double[] o : new double[][]{{0, 0}, {0.3, 0}, {-0.3, 0}, {0, 0.3}, {0, -0.3}, {0.3, 0.3}, {-0.3, -0.3}, {0.3, -0.3}, {-0.3, 0.3}}) {
				class_243 point = center.method_1019(offset(face, o[0], o[1]));
				double distance = eyes.method_1022(point);
				if (distance > reach) continue;
				inReach = true;
				if (distance >= bestDistance) continue; // already have one at least as close
				// Aim a little past the face so the ray reaches it.
				class_243 through = point.method_1019(eyes.method_1020(point).method_1029().method_1021(-0.05));
				class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, through,
						class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
				if (hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(neighbour) && hit.method_17780() == face) {
					best = new class_3965(point, face, neighbour, false);
					bestDistance = distance;
				}
			}
		}
		// Something to place against but no face in sight: a jump may help if it's in reach, otherwise walk closer.
		if (best == null && anyNeighbour) {
			if (inReach) needJump = true;
			else needApproach = true;
		}
		return best;
	}

	/**
	 * Picks a standable spot near the trap, outside it and not right by the target, from where the most
	 * missing blocks can be placed, nearest first, and walks there.
	 */
	private void planWalk(List<class_2338> missing) {
		boolean jumpBefore = needJump, approachBefore = needApproach;
		class_2338 centre = trappedAt;
		class_2338 best = null;
		int bestCount = 0;
		double bestDistance = Double.MAX_VALUE;
		class_243 me = mc.field_1724.method_73189();
		for (class_2338 spot : class_2338.method_10097(centre.method_10069(-4, -1, -4), centre.method_10069(4, 1, 4))) {
			if (positions.contains(spot) || !standable(spot)) continue;
			// Not right up against the target.
			class_243 feet = class_243.method_24955(spot);
			if (feet.method_18805(1, 0, 1).method_1022(target.method_73189().method_18805(1, 0, 1)) < 1.3) continue;
			class_243 eyes = feet.method_1031(0, mc.field_1724.method_5751(), 0);
			int count = 0;
			for (class_2338 pos : missing) if (visiblePlacement(pos, eyes) != null) count++;
			double distance = feet.method_1022(me);
			if (count > bestCount || (count == bestCount && count > 0 && distance < bestDistance)) {
				bestCount = count;
				bestDistance = distance;
				best = spot.method_10062();
			}
		}
		needJump = jumpBefore; needApproach = approachBefore;
		walkTicks = 0; pathIndex = 0;
		if (best == null) {
			// Nowhere found: stand two blocks out beyond the first missing block.
			path = null;
			class_2338 want = missing.get(0);
			class_243 out = class_243.method_24953(want).method_1020(target.method_73189()).method_18805(1, 0, 1);
			if (out.method_1027() > 0.0001) walkTo = class_243.method_24955(want).method_1019(out.method_1029().method_1021(2.0));
			return;
		}
		walkTo = class_243.method_24955(best);
		path = Pathfinder.find(mc.field_1687,
				class_2338.method_49638(me.method_1031(0, 0.2, 0)), best, 3000);
	}

	/** Room to stand, no web or fluid, and a floor underneath. */
	private boolean standable(class_2338 pos) {
		class_2680 low = mc.field_1687.method_8320(pos), head = mc.field_1687.method_8320(pos.method_10084());
		if (!low.method_26220(mc.field_1687, pos).method_1110() || !head.method_26220(mc.field_1687, pos.method_10084()).method_1110()) return false;
		if (low.method_27852(class_2246.field_10343) || head.method_27852(class_2246.field_10343) || !low.method_26227().method_15769()) return false;
		return !mc.field_1687.method_8320(pos.method_10074()).method_26220(mc.field_1687, pos.method_10074()).method_1110();
	}

	/** Walks to just outside the gap, so Legit Aura can reach the target through it. */
	private void walkToGap() {
		class_10185 keys = mc.field_1724.field_3913.field_54155;
		// Only while no movement key is held.
		if (keys.comp_3159() || keys.comp_3160() || keys.comp_3161() || keys.comp_3162()) return;
		class_243 out = class_243.method_24953(gap).method_1020(class_243.method_24953(trappedAt)).method_18805(1, 0, 1).method_1029();
		class_243 spot = class_243.method_24955(gap).method_1019(out.method_1021(1.2));
		if (mc.field_1724.method_73189().method_18805(1, 0, 1).method_1022(spot.method_18805(1, 0, 1)) < 0.35) return;
		// Jump when walking into a wall.
		int[] k = MoveFix.keysToward(mc.field_1724.method_36454(), Rotation.between(mc.field_1724.method_73189(), around(spot)).yaw());
		mc.field_1724.field_3913.field_54155 = new class_10185(k[0] > 0, k[0] < 0, k[1] > 0, k[1] < 0,
				mc.field_1724.field_5976 && mc.field_1724.method_24828(), false, false);
		((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(new class_241(k[1], k[0]).method_35581());
	}

	/**
	 * Where the straight line to goal passes within 1.9 blocks of the target, heads for a
	 * waypoint to one side of them instead.
	 */
	private class_243 around(class_243 goal) {
		class_243 me = mc.field_1724.method_73189().method_18805(1, 0, 1), centre = target.method_73189().method_18805(1, 0, 1), g = goal.method_18805(1, 0, 1);
		class_243 line = g.method_1020(me);
		if (line.method_1027() < 0.0001) return goal;
		double t = class_3532.method_15350(centre.method_1020(me).method_1026(line) / line.method_1027(), 0, 1);
		if (me.method_1019(line.method_1021(t)).method_1022(centre) > 1.9) return goal;
		class_243 out = me.method_1020(centre);
		if (out.method_1027() < 0.0001) return goal;
		out = out.method_1029();
		class_243 side = new class_243(-out.field_1350, 0, out.field_1352);
		class_243 a = centre.method_1019(side.method_1021(2.4)).method_1019(out.method_1021(0.5)), b = centre.method_1020(side.method_1021(2.4)).method_1019(out.method_1021(0.5));
		class_243 waypoint = a.method_1022(g) < b.method_1022(g) ? a : b;
		return new class_243(waypoint.field_1352, goal.field_1351, waypoint.field_1350);
	}

	private static class_243 offset(class_2350 face, double a, double b) {
		return switch (face.method_10166()) {
			case field_11048 -> new class_243(0, a, b);
			case field_11052 -> new class_243(a, 0, b);
			case field_11051 -> new class_243(a, b, 0);
		};
	}

	/** Turns toward a point: by frame when frameAim(), otherwise through the rotation manager. */
	private void aim(class_243 point) {
		if (frameAim()) { aimPoint = point; return; }
		DradaNor.getRotations().request(Rotation.between(mc.field_1724.method_33571(), point), ROTATION_PRIORITY, rotations, false);
	}

	/** Legit mode with Real Look or Legit Aura: the real view is turned each frame. */
	private boolean frameAim() {
		return mode.is(Mode.LEGIT) && (realLook.get() || legitFighting());
	}

	/** Eases the real view toward aimPoint each frame, in whole mouse steps at the player's sensitivity. */
	@Override public void onFrame() {
		long now = System.nanoTime();
		float seconds = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1e9f);
		lastFrame = now;
		if (aimPoint == null || seconds <= 0 || mc.field_1724 == null || Mc.screen() != null) {
			pitchCarry = 0; yawCarry = 0;
			return;
		}
		float tickDelta = mc.method_61966().method_60637(true);
		class_243 from = mc.field_1724.method_5836(tickDelta);
		Rotation wanted = Rotation.between(from, aimPoint);
		double yawLeft = class_3532.method_15393(wanted.yaw() - mc.field_1724.method_36454());
		double pitchLeft = wanted.pitch() - mc.field_1724.method_36455();

		// Close a share of what is left each frame, with a little wobble.
		double follow = 1 - Math.exp(-flickSpeed.get() * seconds);
		double wobble = 0.85 + ThreadLocalRandom.current().nextDouble() * 0.30;
		double yawStep = yawLeft * follow * wobble + yawCarry;
		double pitchStep = pitchLeft * follow * wobble + pitchCarry;

		// Degrees per mouse count at the current sensitivity.
		double s = mc.field_1690.method_42495().method_41753() * 0.6 + 0.2;
		double perCount = s * s * s * 8.0;
		double degreesPerCount = perCount * 0.15;

		long yawCounts = Math.round(yawStep / degreesPerCount);
		long pitchCounts = Math.round(pitchStep / degreesPerCount);
		yawCarry = yawStep - yawCounts * degreesPerCount;
		pitchCarry = pitchStep - pitchCounts * degreesPerCount;
		if (yawCounts == 0 && pitchCounts == 0) return;

		float dYaw = (float) (yawCounts * degreesPerCount);
		float dPitch = (float) (pitchCounts * degreesPerCount);
		float pitch = class_3532.method_15363(mc.field_1724.method_36455() + dPitch, -90.0f, 90.0f);
		dPitch = pitch - mc.field_1724.method_36455();
		mc.field_1724.method_36456(mc.field_1724.method_36454() + dYaw);
		mc.field_1724.method_36457(pitch);
		mc.field_1724.field_5982 += dYaw;
		mc.field_1724.field_6004 += dPitch;
	}

	/** The rotation last sent to the server, which is not where the view is. */
	private Rotation sentRotation() {
		if (frameAim() && mc.field_1724 instanceof class_746) {
			var sent = (ClientPlayerEntityAccessor) mc.field_1724;
			return new Rotation(sent.dradanor$getLastYaw(), sent.dradanor$getLastPitch());
		}
		return DradaNor.getRotations().getServerRotation();
	}

	/** The block the sent rotation is on, if any. */
	private class_3965 seen() {
		class_243 eyes = mc.field_1724.method_33571();
		class_243 end = eyes.method_1019(sentRotation().toVector().method_1021(mc.field_1724.method_55754()));
		class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, end,
				class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
		return hit.method_17783() == class_239.class_240.field_1332 ? hit : null;
	}

	/** Places once the sent rotation is on the planned spot; until then, aims at it. */
	private boolean placeAimed(class_3965 planned, Predicate<class_1799> item) {
		class_3965 seen = seen();
		class_2338 wanted = planned.method_17777().method_10093(planned.method_17780());
		if (seen == null || !seen.method_17777().method_10093(seen.method_17780()).equals(wanted)) {
			aim(planned.method_17784());
			return false;
		}
		if (clickBlocked || !ready(item)) return false;
		// Click what the view is actually on.
		class_3965 click = new class_3965(seen.method_17784(), seen.method_17780(), seen.method_17777(), false);
		class_1268 hand = item.test(mc.field_1724.method_6047()) ? class_1268.field_5808 : class_1268.field_5810;
		// Like a real right click: a non-empty main hand gets tried first.
		if (hand == class_1268.field_5810 && !mc.field_1724.method_6047().method_7960()
				&& mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, click).method_23665()) {
			mc.field_1724.method_6104(class_1268.field_5808);
			return true;
		}
		if (mc.field_1761.method_2896(mc.field_1724, hand, click).method_23665()) mc.field_1724.method_6104(hand);
		return true;
	}

	/** The hotbar slot with the highest Knockback level; the selected one unless another is higher. */
	private int bestKnockbackSlot() {
		int best = mc.field_1724.method_31548().method_67532();
		int bestLevel = InventoryUtil.getEnchantmentLevel(mc.field_1724.method_31548().method_5438(best), class_1893.field_9121);
		for (int i = 0; i < 9; i++) {
			int level = InventoryUtil.getEnchantmentLevel(mc.field_1724.method_31548().method_5438(i), class_1893.field_9121);
			if (level > bestLevel) {
				bestLevel = level;
				best = i;
			}
		}
		return best;
	}

	private void hit() {
		if (++hitTicks > 60) { hitDone = true; return; }
		class_238 box = target.method_5829();
		class_243 eyes = mc.field_1724.method_33571();
		aim(BlockUtil.closestPoint(box.method_1011(0.1), eyes));
		// Only hit when the sent rotation points at them with no block in between.
		class_243 end = eyes.method_1019(sentRotation().toVector().method_1021(3));
		Optional<class_243> point = box.method_992(eyes, end);
		boolean onTarget = box.method_1006(eyes) || point.isPresent() && mc.field_1687.method_17742(new class_3959(eyes, point.get(),
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724))
				.method_17783() == class_239.class_240.field_1333;
		int slot = bestKnockbackSlot();
		boolean legit = mode.is(Mode.LEGIT);
		if (legit && !readySlot(slot)) return;
		if (onTarget && mc.field_1724.method_7261(0.5F) >= 0.95F && (mc.field_1724.method_5624() || hitTicks >= 30)) {
			class_1309 victim = target;
			Runnable attack = () -> { mc.field_1761.method_2918(mc.field_1724, victim); mc.field_1724.method_6104(class_1268.field_5808); };
			if (legit) attack.run();
			else InventoryUtil.withSlot(slot, InventoryUtil.SwitchMode.SILENT, attack);
			hitDone = true;
			hitAt = trappedAt;
		}
	}

	// --- Cobwebbing ---

	private class_2338 webAhead;
	private int webAheadTicks;
	private boolean webAheadValid(class_2338 spot) {
		if (spot == null || ++webAheadTicks > 30) return false;
		if (!mc.field_1687.method_8320(spot).method_45474() || mc.field_1687.method_8320(spot.method_10074()).method_45474()) return false;
		class_243 toSpot = class_243.method_24955(spot).method_1020(target.method_73189()).method_18805(1, 0, 1);
		return toSpot.method_1033() < 5 && toSpot.method_1026(velocity().method_1029()) > -0.3;
	}

	/**
	 * Puts a cobweb (or lava) at their feet. In Legit, a moving target's web goes on the spot
	 * predicted first, for as long as that spot stays open, near and ahead of them.
	 */
	private boolean fill(class_2338 feetPos) {
		if (mode.is(Mode.LEGIT) && webFill() && moving()) {
			if (webAheadValid(webAhead)) feetPos = webAhead;
			else { webAhead = feetPos; webAheadTicks = 0; }
		} else webAhead = null;
		boolean done = webFill() ? mc.field_1687.method_8320(feetPos).method_27852(class_2246.field_10343)
				: mc.field_1687.method_8316(feetPos).method_15767(class_3486.field_15518);
		Predicate<class_1799> item = webFill() ? st -> st.method_31574(class_1802.field_8786) : st -> st.method_31574(class_1802.field_8187);
		boolean have = item.test(mc.field_1724.method_6079()) || InventoryUtil.findHotbar(item) >= 0;
		if (done || !have) { filled = true; return false; }

		// In the air and not moving: wait up to 40 ticks for them to land.
		class_2338 under = feetPos.method_10074();
		boolean standing = target.method_24828() || target.method_23318() - feetPos.method_10264() < 0.05 && !mc.field_1687.method_8320(under).method_26220(mc.field_1687, under).method_1110();
		if (!moving() && !standing && ++fillWait < 40) {
			if (mode.is(Mode.LEGIT)) aim(new class_243(feetPos.method_10263() + 0.5, feetPos.method_10264(), feetPos.method_10260() + 0.5));
			return false;
		}
		class_2338 ground = feetPos.method_10074();
		if (mc.field_1687.method_8320(ground).method_45474()) { filled = true; return false; }
		class_3965 planned = new class_3965(new class_243(feetPos.method_10263() + 0.5, feetPos.method_10264(), feetPos.method_10260() + 0.5), class_2350.field_11036, ground, false);

		if (webFill()) {
			aimingAt = feetPos;
			if (mode.is(Mode.PACKET)) {
				PlaceUtil.placeInside(feetPos, item, switchMode.get(), rotate.get(), strict.get());
				return true;
			}
			class_3965 visible = visiblePlacement(feetPos);
			if (visible == null) { webAhead = null; return false; } // no visible face to place against
			boolean placed = placeAimed(visible, item);
			if (placed) { filled = true; webAhead = null; }
			return placed;
		}

		// Lava: poured while looking at the top of the floor block.
		class_3965 seen = seen();
		if (seen == null || !seen.method_17777().equals(ground) || seen.method_17780() != class_2350.field_11036) {
			aim(planned.method_17784());
			if (mode.is(Mode.LEGIT)) return false; // the click waits for the view to get there
		}
		Rotation server = DradaNor.getRotations().getServerRotation();
		Rotation pour = mode.is(Mode.PACKET) ? Rotation.between(mc.field_1724.method_33571(), planned.method_17784()) : server;
		class_1268 hand = item.test(mc.field_1724.method_6079()) ? class_1268.field_5810 : class_1268.field_5808;
		Runnable action = () -> {
			// Use the bucket facing the pour rotation, then put the view back.
			float yaw = mc.field_1724.method_36454(), pitch = mc.field_1724.method_36455();
			mc.field_1724.method_36456(pour.yaw());
			mc.field_1724.method_36457(pour.pitch());
			if (mc.field_1761.method_2919(mc.field_1724, hand).method_23665()) mc.field_1724.method_6104(hand);
			mc.field_1724.method_36456(yaw);
			mc.field_1724.method_36457(pitch);
		};
		if (mode.is(Mode.LEGIT)) {
			if (clickBlocked || !ready(item)) return false;
			class_1268 held = item.test(mc.field_1724.method_6047()) ? class_1268.field_5808 : class_1268.field_5810;
			if (mc.field_1761.method_2919(mc.field_1724, held).method_23665()) mc.field_1724.method_6104(held);
		} else {
			if (hand == class_1268.field_5810) action.run();
			else InventoryUtil.withSlot(InventoryUtil.findHotbar(item), switchMode.get(), action);
		}
		filled = true;
		return true;
	}

	// --- Walking ---

	/** Legit mode movement: walking to the gap or a better spot, backing off, and jumping for high blocks. */
	@Override public void onInput() {
		if (toGap && target != null && gap != null) { walkToGap(); return; }
		if (!working || target == null) return;

		if (mode.is(Mode.LEGIT)) {
			class_10185 keys = mc.field_1724.field_3913.field_54155;
			boolean doJump = jump.get() && mc.field_1724.method_24828() && needJump && aimingAt == null;
			// Legit Aura has a target: only walk when they're pinned and a walk is planned.
			if (legitFighting() && legitTarget() != null && (walkTo == null || !isPinned(target) || !followWalk(keys))) {
				// Step back out of a spot we're standing in, mid-turn, when nothing else is being placed.
				if (needBackOff && turnTicks > 0 && aimingAt == null) {
					float frame = mc.field_1724.method_36454();
					int[] k = MoveFix.keysToward(frame, Rotation.between(target.method_73189(), mc.field_1724.method_73189()).yaw());
					mc.field_1724.field_3913.field_54155 = new class_10185(k[0] > 0, k[0] < 0, k[1] > 0, k[1] < 0,
							false, false, false);
					((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
							new class_241(k[1], k[0]).method_35581());
					return;
				}
				// Otherwise leave the keys alone, adding a jump mid-turn if one is needed.
				if (doJump && turnTicks > 0) mc.field_1724.field_3913.field_54155 = new class_10185(keys.comp_3159(), keys.comp_3160(),
						keys.comp_3161(), keys.comp_3162(), true, keys.comp_3164(), keys.comp_3165());
				return;
			}
			if (followWalk(keys)) return;
			// Fighting and moving by hand: leave the keys alone.
			if (fighting() && (keys.comp_3159() || keys.comp_3160() || keys.comp_3161() || keys.comp_3162())) {
				if (doJump && turnTicks > 0) mc.field_1724.field_3913.field_54155 = new class_10185(keys.comp_3159(), keys.comp_3160(),
						keys.comp_3161(), keys.comp_3162(), true, keys.comp_3164(), keys.comp_3165());
				return;
			}
			walkRest(keys, doJump);
			return;
		}
	}

	/** Walks to walkTo while no movement key is held. */
	private boolean followWalk(class_10185 keys) {
		if (walkTo == null || keys.comp_3159() || keys.comp_3160() || keys.comp_3161() || keys.comp_3162()) return false;
		class_243 me = mc.field_1724.method_73189();
		// Arrived, or taking too long: give up on it.
		if (me.method_18805(1, 0, 1).method_1022(walkTo.method_18805(1, 0, 1)) < 0.4 || ++walkTicks > 120) {
			walkTo = null; path = null; stuckTicks = 0; return false;
		}
		// Follow the path if there is one, otherwise go around the target.
		class_243 next = walkTo;
		if (path != null) {
			while (pathIndex < path.size() && Math.hypot(path.get(pathIndex).field_1352 - me.field_1352, path.get(pathIndex).field_1350 - me.field_1350) < 0.45) pathIndex++;
			if (pathIndex < path.size()) next = path.get(pathIndex);
		} else next = around(walkTo);
		float frame = FreeLook.active() ? FreeLook.yaw() : mc.field_1724.method_36454();
		int[] k = MoveFix.keysToward(frame, Rotation.between(me, next).yaw());
		mc.field_1724.field_3913.field_54155 = new class_10185(k[0] > 0, k[0] < 0, k[1] > 0, k[1] < 0,
				mc.field_1724.field_5976 && mc.field_1724.method_24828(), false, k[0] > 0);
		((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
				new class_241(k[1], k[0]).method_35581());
		return true;
	}

	/** Otherwise: backs off a spot we're in, walks toward the target when closer is needed, and jumps for high blocks. */
	private void walkRest(class_10185 keys, boolean doJump) {
		// Standing in a spot to be placed: step away from the target.
		if (needBackOff && aimingAt == null && stage != Stage.HIT) {
			float frame = FreeLook.active() ? FreeLook.yaw() : mc.field_1724.method_36454();
			float away = Rotation.between(target.method_73189(), mc.field_1724.method_73189()).yaw();
			int[] k = MoveFix.keysToward(frame, away);
			mc.field_1724.field_3913.field_54155 = new class_10185(k[0] > 0, k[0] < 0, k[1] > 0, k[1] < 0,
					false, false, false);
			((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
					new class_241(k[1], k[0]).method_35581());
			return;
		}
		if (stage != Stage.HIT && (!needApproach || aimingAt != null)) {
			if (doJump) mc.field_1724.field_3913.field_54155 = new class_10185(keys.comp_3159(), keys.comp_3160(),
					keys.comp_3161(), keys.comp_3162(), true, keys.comp_3164(), keys.comp_3165());
			return;
		}
		// Walk toward the target, relative to the body's yaw while free look is on.
		float frame = FreeLook.active() ? FreeLook.yaw() : mc.field_1724.method_36454();
		float towards = Rotation.between(mc.field_1724.method_73189(), target.method_73189()).yaw();
		int[] k = MoveFix.keysToward(frame, towards);
		if (stage != Stage.HIT && mc.field_1724.method_5739(target) < 2.0) {
			if (doJump) mc.field_1724.field_3913.field_54155 = new class_10185(keys.comp_3159(), keys.comp_3160(),
					keys.comp_3161(), keys.comp_3162(), true, keys.comp_3164(), keys.comp_3165());
			return;
		}
		mc.field_1724.field_3913.field_54155 = new class_10185(k[0] > 0, k[0] < 0, k[1] > 0, k[1] < 0,
				doJump || keys.comp_3163(), false, true);
		((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
				new class_241(k[1], k[0]).method_35581());
	}

	@Override public void onRender3D(Render3DEvent event) {
		if (!render.get()) return;
		for (class_2338 pos : positions) {
			if (!mc.field_1687.method_8320(pos).method_45474()) continue;
			RenderUtil.drawBox(event, new class_238(pos), color.get(), color.withAlpha(255), 1.5F);
		}
	}

	/**
	 * The blocks around the feet and head of every block column the box covers, plus the
	 * roof above each column.
	 */
	public static Set<class_2338> trapPositions(class_1309 entity, boolean includeFeet, boolean includeRoof) {
		return trapPositions(entity.method_5829(), entity.method_23318(), includeFeet, includeRoof);
	}

	public static Set<class_2338> trapPositions(class_238 box, double feetY, boolean includeFeet, boolean includeRoof) {
		int y = class_3532.method_15357(feetY + 0.2);
		Set<class_2338> columns = new LinkedHashSet<>();
		for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320 - 0.0001); x++)
			for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324 - 0.0001); z++)
				columns.add(new class_2338(x, y, z));

		Set<class_2338> result = new LinkedHashSet<>();
		for (int level = includeFeet ? 0 : 1; level <= 1; level++) // feet ring optional, head ring always
			for (class_2338 column : columns)
				// Only sides outside the box's own columns.
				for (class_2350 side : class_2350.class_2353.field_11062) {
					class_2338 pos = column.method_10086(level).method_10093(side);
					if (!columns.contains(pos.method_10087(level))) result.add(pos);
				}
		if (includeRoof) for (class_2338 column : columns) result.add(column.method_10086(2));
		return result;
	}
}
