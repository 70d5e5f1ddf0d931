package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Timer;

import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3489;
import net.minecraft.class_3965;

public class SoilRipperModule extends Module {

	/** Seeds that get planted on farmland. */
	private static final Predicate<class_1799> SEEDS = stack ->
			stack.method_31574(class_1802.field_8317) || stack.method_31574(class_1802.field_8179) || stack.method_31574(class_1802.field_8567)
			|| stack.method_31574(class_1802.field_8309) || stack.method_31574(class_1802.field_46250) || stack.method_31574(class_1802.field_46249);

	private final NumberSetting range = add(new NumberSetting("Range", "How far to reach", 4.5, 1, 6, 0.5));
	private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between actions", 100, 0, 1000, 10));
	private final BoolSetting plant = add(new BoolSetting("Plant", "Plant seeds on empty farmland", true));
	private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before each action", true));
	private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to the hoe and seeds", InventoryUtil.SwitchMode.SILENT));

	private final Timer timer = new Timer();

	public SoilRipperModule() {
		super("Soil Ripper", "Tills and plants the ground around you", Category.AUTO);
	}

	@Override
	public void onTick() {
		if (!timer.passed(delay.get().doubleValue())) return;

		int r = (int) Math.ceil(range.get().doubleValue());
		class_2338 feet = mc.field_1724.method_24515();
		class_243 eyes = mc.field_1724.method_33571();

		for (class_2338 pos : class_2338.method_10097(feet.method_10069(-r, -2, -r), feet.method_10069(r, 1, r))) {
			if (eyes.method_1025(class_243.method_24953(pos)) > range.get().doubleValue() * range.get().doubleValue()) continue;
			if (!mc.field_1687.method_8320(pos.method_10084()).method_26215()) continue;

			class_2680 state = mc.field_1687.method_8320(pos);
			Predicate<class_1799> tool;
			if (isTillable(state)) {
				tool = stack -> stack.method_31573(class_3489.field_42613);
			} else if (plant.get() && state.method_27852(class_2246.field_10362)) {
				tool = SEEDS;
			} else {
				continue;
			}

			// Aim at the middle of the block's top face
			class_3965 hit = new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0),
					class_2350.field_11036, pos.method_10062(), false);
			if (PlaceUtil.interact(hit, tool, switchMode.get(), rotate.get())) {
				timer.reset();
				return;
			}
		}
	}

	private static boolean isTillable(class_2680 state) {
		return state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10194)
				|| state.method_27852(class_2246.field_10253);
	}
}
