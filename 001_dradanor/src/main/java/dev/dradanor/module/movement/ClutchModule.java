package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.lb.RotationSettings;
import dev.dradanor.lb.TargetFinding;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FallSimulator;
import dev.dradanor.util.Grim;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Rotation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10185;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.class_4050;
import net.minecraft.class_746;

/**
 * Places a block under you when you're about to fall: knocked off an edge or sliding off one.
 * The fall is simulated and a block is looked for at each whole block the feet pass on the way down.
 *
 * Only acts while scaffold is off and scaffold has blocks to place with.
 */
public class ClutchModule extends dev.dradanor.module.Module {
	/** Priority of the rotation request. */
	private static final int ROTATION_PRIORITY = 85;
	/** How many ticks of the fall are simulated. */
	private static final int MAX_FALL_TICKS = 60;

	/** When the block is clicked. */
	public enum Timing {
		/** The aim is requested pre-motion and the click follows on the next motion. */
		NORMAL,
		/** The aim is sent together with the click. */
		ON_TICK
	}

	private final NumberSetting minFallDistance = add(new NumberSetting("Min Fall Distance", "Falls that end before this are left alone (one into the void never ends)", 5.0, 2.0, 50.0, 0.5));
	private final EnumSetting<Timing> timing = add(new EnumSetting<>("Timing", "Normal aims a tick ahead; On Tick sends the aim with the click (catches more, extra packet)", Timing.NORMAL));
	private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to blocks", InventoryUtil.SwitchMode.SILENT));
	private final BoolSetting grim = addGrim();
	private final RotationSettings rotations = new RotationSettings(this::add, () -> true, 180.0f);

	/** The predicted fall path, or null when nothing is being caught. */
	private List<class_243> fall;
	/** The block queued for this tick, if any. */
	private TargetFinding.PlacementTarget target;

	public ClutchModule() {
		super("Clutch", "Builds under you when you're knocked or fall off an edge (LiquidBounce)", Category.BUILD);
	}

	@Override
	protected void onDisable() {
		fall = null;
		target = null;
	}

	private ScaffoldModule scaffold() {
		return DradaNor.getModules().get(ScaffoldModule.class);
	}

	private boolean canCatch() {
		class_746 player = mc.field_1724;
		if (player.method_5765() || player.method_6128() || player.method_31549().field_7479) return false;

		// Scaffold is on its own, and empty-handed there is nothing to catch with.
		ScaffoldModule scaffold = scaffold();
		return !scaffold.isEnabled() && scaffold.blockCount() > 0;
	}

	@Override
	public void onPreMotion() {
		if (nullCheck()) return;

		target = null;
		fall = canCatch() ? predictFall() : null;
		if (fall == null || fall.isEmpty()) return;

		int slot = scaffold().bestHotbarSlot();
		if (slot < 0) return;
		class_1799 stack = mc.field_1724.method_31548().method_5438(slot);

		// On Tick without Grim plans its target in post-motion instead.
		if (timing.is(Timing.ON_TICK) && !Grim.on()) return;

		target = target(mc.field_1724.method_73189(), fall, stack);

		/* Keep this tick's target if the current server rotation already clicks it; otherwise plan
		 * from the next point of the fall. */
		boolean canPlaceThisTick = target != null && target.verifyClick(DradaNor.getRotations().getServerRotation(), false) != null;
		if (!canPlaceThisTick) target = target(fall.get(0), fall.subList(1, fall.size()), stack);

		if (target != null)
			DradaNor.getRotations().request(target.rotation(), ROTATION_PRIORITY, rotations, false);
	}

	/** The predicted fall path from here, or null to leave the player alone. */
	private List<class_243> predictFall() {
		class_746 player = mc.field_1724;
		class_10185 keys = player.field_3913.field_54155;

		// On the ground, only a slide without any movement key held counts; steering or standing still is left to the player.
		boolean steering = keys.comp_3159() || keys.comp_3160() || keys.comp_3161() || keys.comp_3162();
		if (player.method_24828() && (steering || player.method_18798().method_37268() == 0.0)) return null;

		return FallSimulator.fallPath(minFallDistance.getFloat(), MAX_FALL_TICKS);
	}

	/** Whether a block could be stood on, i.e. has a collision shape. */
	private boolean canStandOn(class_2338 pos) {
		return !mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110();
	}

	/**
	 * The block to place this tick, or null to wait.
	 *
	 * @param from        where the click comes from
	 * @param fall        the points from {@code from} down to the ground
	 * @param stack       what we place with
	 */
	private TargetFinding.PlacementTarget target(class_243 from, List<class_243> fall, class_1799 stack) {
		TargetFinding.PlayerLocation clickFrom = TargetFinding.PlayerLocation.of(from, class_4050.field_18076);
		double range = mc.field_1724.method_55754();

		double feetY = from.field_1351;
		for (class_243 position : fall) {
			// Only points where the feet drop below a whole block, at or under the start, are candidates.
			double top = Math.floor(feetY);
			feetY = position.field_1351;
			if (position.field_1351 >= top || top > from.field_1351) continue;

			// Blocks further down are only farther away.
			if (clickFrom.eyePos().field_1351 - top > range) break;

			class_2338 below = class_2338.method_49637(from.field_1352, top - 1.0, from.field_1350);
			if (canStandOn(below)) return null; // Something holds us, the fall is over.

			// Only offsets whose neighbour has nothing solid beneath it.
			List<class_2382> offsets = new ArrayList<>();
			for (class_2338 offset : TargetFinding.FULL)
				if (!canStandOn(below.method_10081(offset).method_10074())) offsets.add(offset);

			TargetFinding.Options options = new TargetFinding.Options(offsets,
					TargetFinding.leastBlockDistanceToPos(new class_243(from.field_1352, top - 0.5, from.field_1350)),
					TargetFinding.factory(TargetFinding.AimMode.CENTER, null), false, stack, clickFrom, range);

			TargetFinding.PlacementTarget found = TargetFinding.findBest(below, options);
			if (found != null) return found;
		}
		return null;
	}

	@Override
	public void onPostMotion() {
		if (nullCheck()) return;

		boolean onTick = timing.is(Timing.ON_TICK) && !Grim.on();

		// On Tick plans here, from the current position against the rest of the fall.
		if (onTick && fall != null && fall.size() > 1) {
			int s = scaffold().bestHotbarSlot();
			if (s >= 0)
				target = target(mc.field_1724.method_73189(), fall.subList(1, fall.size()), mc.field_1724.method_31548().method_5438(s));
		}

		if (target == null) return;

		// Normal clicks against the rotation the server already has; On Tick against the one sent with the click.
		Rotation server = DradaNor.getRotations().getServerRotation();
		Rotation rotation = onTick ? target.rotation() : server;

		class_3965 hit = target.verifyClick(rotation, false);
		if (hit == null) return;

		int slot = scaffold().bestHotbarSlot();
		boolean inHand = ScaffoldModule.isValidBlock(mc.field_1724.method_6047());
		if (!inHand && slot < 0) return;

		// On Tick sends the aim itself when it differs from what the server has.
		if (onTick && server.distanceTo(rotation) > 0.01f)
			DradaNor.getRotations().sendPacketRotation(rotation);

		Runnable place = () -> {
			if (mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, hit).method_23665())
				mc.field_1724.method_6104(class_1268.field_5808);
		};
		if (inHand) place.run();
		else InventoryUtil.withSlot(slot, switchMode.get(), place);

		target = null;
	}

	@Override
	public String getInfo() {
		return fall != null ? "Catching" : null;
	}
}
