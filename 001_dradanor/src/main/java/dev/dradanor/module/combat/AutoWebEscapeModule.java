package dev.dradanor.module.combat;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MouseTurner;
import dev.dradanor.util.Rotation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Gets you out of a cobweb you're standing in by pouring a water bucket on it, then scoops the water
 * back up.
 *
 * Each pour is tracked as a {@link Pour} until its water is reclaimed or gone, so only water this
 * module placed gets scooped back.
 */
public class AutoWebEscapeModule extends dev.dradanor.module.Module {

	/**
	 * One bucket we've poured.
	 *
	 * @param web    the web we poured on
	 * @param beside the cell next to the web on the face we clicked
	 * @param tick   world time when we poured
	 */
	private record Pour(class_2338 web, class_2338 beside, long tick) {

		/** The still water source this pour left behind, or null if there is none. */
		class_2338 source(class_1937 world) {
			for (class_2338 pos : new class_2338[] {web, beside}) {
				if (world.method_8316(pos).method_39360(class_3612.field_15910)
						&& world.method_8316(pos).method_15771()) return pos;
			}
			return null;
		}
	}

	private final BoolSetting pickUp = add(new BoolSetting("Pick Up", "Scoop the water back up once the web's gone,"
			+ " so you can use it again and aren't left in water", true));
	private final BoolSetting switchBack = add(new BoolSetting("Switch Back",
			"Go back to what you were holding when you're out", true));
	private final NumberSetting flickSpeed = add(new NumberSetting("Flick Speed",
			"How fast your view flicks onto the web, in whole mouse steps at your sensitivity", 40, 6, 80, 1));

	private final MouseTurner turner = new MouseTurner();
	private final List<Pour> poured = new ArrayList<>();
	private class_243 aimPoint;
	private long lastFrame;
	/** The selected slot as of the last tick, to notice slot switches. */
	private int lastSlot = -1;
	/** Ticks since the slot last changed, so we never click the same tick we switched to it. */
	private int sinceSwitch;
	/** The slot we first switched away from, to go back to when done. -1 when nothing's switched. */
	private int originalSlot = -1;
	private boolean busy;

	public AutoWebEscapeModule() {
		super("Auto Web Escape", "Washes away the web you're stuck in with a water bucket,"
				+ " then scoops the water back up", Category.LEGIT);
	}

	@Override
	protected void onDisable() {
		poured.clear();
		aimPoint = null;
		busy = false;
		originalSlot = -1;
	}

	/** Whether this is currently busy escaping a web or reclaiming its water. */
	public boolean isBusy() {
		return isEnabled() && busy;
	}

	@Override
	public void onTick() {
		aimPoint = null;
		if (nullCheck()) return;

		int slot = mc.field_1724.method_31548().method_67532();
		if (slot != lastSlot) {
			lastSlot = slot;
			sinceSwitch = 0;
		} else sinceSwitch++;

		List<class_2338> webs = websOnYou();

		// Forget pours whose water has been gone for a while or is out of reach.
		long now = mc.field_1687.method_75260();
		poured.removeIf(pour -> {
			class_2338 source = pour.source(mc.field_1687);
			if (source == null) return now - pour.tick() > 10;
			return mc.field_1724.method_33571().method_1022(class_243.method_24953(source)) > mc.field_1724.method_55754();
		});

		if (Mc.screen() != null || mc.field_1724.method_6115()) return;

		boolean empty = holding(false);

		// Scoop our water back up: once out of the webs if Pick Up is on, or while still stuck if
		// there's no full bucket left to pour.
		boolean canScoop = empty || InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8550)) >= 0;
		if (!poured.isEmpty() && canScoop && (webs.isEmpty() ? pickUp.get() : !hasFullBucket())) {
			class_2338 water = poured.get(0).source(mc.field_1687);
			busy = true;
			// Wait until the web is washed away, or stop waiting after 25 ticks.
			if (water == null || (mc.field_1687.method_8320(poured.get(0).web()).method_27852(class_2246.field_10343)
					&& now - poured.get(0).tick() < 25)) return;
			if (!empty) { hold(false); return; }
			aimPoint = class_243.method_24953(water);
			// Click only once the crosshair is on the water, not while the view is still turning.
			if (sinceSwitch >= 1 && looksAtWater(water)) ((MinecraftClientAccessor) mc).dradanor$rightClick();
			return;
		}

		if (webs.isEmpty() || !hasFullBucket()) {
			if (busy) finish();
			return;
		}
		busy = true;
		if (!holding(true)) { hold(true); return; }

		class_2338 target = mc.field_1765 instanceof class_3965 hit
				&& hit.method_17783() == class_239.class_240.field_1332
				&& webs.contains(hit.method_17777()) ? hit.method_17777() : null;
		// Pour once the crosshair is on one of the webs; otherwise turn towards the nearest one.
		if (target != null && sinceSwitch >= 1) {
			((MinecraftClientAccessor) mc).dradanor$rightClick();
			class_3965 hit = (class_3965) mc.field_1765;
			poured.add(new Pour(target.method_10062(), target.method_10093(hit.method_17780()).method_10062(), now));
			return;
		}
		aimPoint = class_243.method_24953(nearestToView(webs));
	}

	/** Goes idle and switches back to the slot we started from, if enabled. */
	private void finish() {
		busy = false;
		if (switchBack.get() && originalSlot >= 0 && mc.field_1724.method_31548().method_67532() != originalSlot) {
			InventoryUtil.select(originalSlot);
		}
		originalSlot = -1;
	}

	/** Every cobweb block in the cells that intersect your box. */
	private List<class_2338> websOnYou() {
		List<class_2338> webs = new ArrayList<>();
		class_238 box = mc.field_1724.method_5829().method_1011(0.001);
		for (class_2338 pos : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
				class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
			if (mc.field_1687.method_8320(pos).method_27852(class_2246.field_10343)) webs.add(pos.method_10062());
		}
		return webs;
	}

	/** The web closest to the direction you're looking in. */
	private class_2338 nearestToView(List<class_2338> webs) {
		class_243 eyes = mc.field_1724.method_33571(), look = mc.field_1724.method_5828(1.0F);
		class_2338 best = webs.get(0);
		double bestDot = -2;
		for (class_2338 pos : webs) {
			double dot = class_243.method_24953(pos).method_1020(eyes).method_1029().method_1026(look);
			if (dot > bestDot) { bestDot = dot; best = pos; }
		}
		return best;
	}

	/** Whether the crosshair ray, counting water sources, hits the given block right now. */
	private boolean looksAtWater(class_2338 pos) {
		class_243 eyes = mc.field_1724.method_33571();
		class_243 end = eyes.method_1019(mc.field_1724.method_5828(1.0F).method_1021(mc.field_1724.method_55754()));
		class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, end,
				class_3959.class_3960.field_17559,
				class_3959.class_242.field_1345, mc.field_1724));
		return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(pos);
	}

	private boolean holding(boolean full) {
		return mc.field_1724.method_6047().method_31574(full ? class_1802.field_8705 : class_1802.field_8550);
	}

	private boolean hasFullBucket() {
		return holding(true) || InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8705)) >= 0;
	}

	/** Selects an empty or a full bucket, remembering what we came from. */
	private void hold(boolean full) {
		int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(full ? class_1802.field_8705 : class_1802.field_8550));
		if (slot < 0) return;
		if (originalSlot < 0) originalSlot = mc.field_1724.method_31548().method_67532();
		InventoryUtil.select(slot);
	}

	/**
	 * Eases the view onto the aim point, covering a frame-rate independent fraction of the remaining
	 * angle each frame, with a little random wobble.
	 */
	@Override
	public void onFrame() {
		long now = System.nanoTime();
		float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
		lastFrame = now;
		if (aimPoint == null || dt <= 0 || mc.field_1724 == null || Mc.screen() != null) {
			turner.reset();
			return;
		}
		float tickDelta = mc.method_61966().method_60637(true);
		Rotation wanted = Rotation.between(mc.field_1724.method_5836(tickDelta), aimPoint);
		double yawLeft = class_3532.method_15393(wanted.yaw() - mc.field_1724.method_36454());
		double pitchLeft = wanted.pitch() - mc.field_1724.method_36455();
		double fraction = 1 - Math.exp(-flickSpeed.get().doubleValue() * dt);
		double wobble = 0.85 + ThreadLocalRandom.current().nextDouble() * 0.3;
		turner.turn(yawLeft * fraction * wobble, pitchLeft * fraction * wobble);
	}
}
