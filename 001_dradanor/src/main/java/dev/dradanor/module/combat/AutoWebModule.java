package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.TargetUtil;
import dev.dradanor.util.Timer;

import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;

/**
 * Places a cobweb at the closest target's feet, and optionally at their head.
 */
public class AutoWebModule extends dev.dradanor.module.Module {

	private static final Predicate<class_1799> WEB = stack -> stack.method_31574(class_1802.field_8786);

	private final NumberSetting targetRange = add(new NumberSetting("Target Range", "How far away targets can be", 5, 2, 8, 0.5));
	private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
	private final BoolSetting head = add(new BoolSetting("Head", "Also web the block at the target's head", false));
	private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between placements", 150, 0, 1000, 10));
	private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before placing", true));
	private final BoolSetting strict = add(new BoolSetting("Strict", "Only click faces you can see", false));
	private final BoolSetting grim = addGrim();
	private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to cobwebs", InventoryUtil.SwitchMode.SILENT));

	private final Timer timer = new Timer();

	public AutoWebModule() {
		super("Auto Web", "Places cobwebs on your target", Category.ATTACK);
	}

	@Override
	public void onTick() {
		if (!timer.passed(delay.get().doubleValue())) return;

		class_1657 target = TargetUtil.closestPlayer(targetRange.get().doubleValue(), teamCheck.get());
		if (target == null) return;

		class_2338 feet = target.method_24515();
		if (tryWeb(feet) || head.get() && tryWeb(feet.method_10084())) timer.reset();
	}

	private boolean tryWeb(class_2338 pos) {
		// Already webbed - nothing to do, and the delay isn't restarted.
		if (mc.field_1687.method_8320(pos).method_27852(class_2246.field_10343)) return false;

		return PlaceUtil.placeInside(pos, WEB, switchMode.get(), rotate.get(), strict.get());
	}
}
