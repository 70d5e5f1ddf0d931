/*
 * Each tick, after the delay, finds a hotbar slot holding class_1802.field_8868. It then takes the
 * first class_1472 in the world that is within range and whose method_27072 is true. It interacts
 * with that entity in the main hand through InventoryUtil.withSlot, swings, and resets the timer,
 * so at most one sheep is handled per tick.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1472;
import net.minecraft.class_1802;

public class AutoShearModule extends Module {
	private final NumberSetting range = add(new NumberSetting("Range", "How far to reach", 4, 1, 6, 0.5));
	private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between shears", 200, 0, 1000, 10));
	private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to shears", InventoryUtil.SwitchMode.SILENT));

	private final Timer timer = new Timer();

	public AutoShearModule() {
		super("Auto Shear", "Shears nearby sheep", Category.AUTO);
	}

	@Override
	public void onTick() {
		if (!timer.passed(delay.get())) {
			return;
		}

		int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8868));

		// Without such a slot nothing happens and the timer is untouched, so shearing can start on
		// the first tick a slot appears.
		if (slot < 0) {
			return;
		}

		for (class_1297 entity : mc.field_1687.method_18112()) {
			if (!(entity instanceof class_1472 sheep) || !sheep.method_27072() || mc.field_1724.method_5739(sheep) > range.get()) {
				continue;
			}

			InventoryUtil.withSlot(slot, switchMode.get(), () -> {
				mc.field_1761.method_2905(mc.field_1724, sheep, class_1268.field_5808);
				mc.field_1724.method_6104(class_1268.field_5808);
			});
			// Reset only after an interaction, so ticks with no eligible sheep never push back the
			// next shear.
			timer.reset();
			return;
		}
	}
}
