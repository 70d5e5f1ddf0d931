/*
 * Each tick runs one of two states. When no bucket has been placed and the player has fallen at
 * least Min Fall, a downward ray looks for a block within reach. If it finds one, a water bucket
 * from the hotbar is used while looking straight down, and the module switches to the placed
 * state. From then on it waits for ground or water contact, then uses an empty bucket and returns
 * to watching for falls.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_12206;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;

/** Water bucket clutch for long falls, then picks the water back up :3 */
public class AutoLandModule extends Module {
	private final NumberSetting minFall = add(new NumberSetting("Min Fall", "Only clutch falls longer than this", 4, 3, 50, .5));
	private final BoolSetting pickUp = add(new BoolSetting("Pick Up", "Take the water back after landing", true));

	/**
	 * While true, no new clutch is attempted, even if a second fall begins.
	 */
	private boolean placed;
	private int pickUpTicks;

	public AutoLandModule() {
		super("Auto Land", "Water bucket clutches your falls", Category.WORLD);
	}

	@Override
	public void onTick() {
		if (placed) {
			if (mc.field_1724.method_24828() || mc.field_1724.method_5799()) {
				// pick it up one tick after landing so we don't pick up mid air
				if (++pickUpTicks >= 2) {
					if (pickUp.get()) use(class_1802.field_8550);
					// Cleared even when Pick Up is off or no empty bucket is found, so the next
					// fall can clutch again.
					placed = false;
				}
			}
			return;
		}

		if (mc.field_1724.method_6128() || mc.field_1724.method_31549().field_7479) return;
		if (mc.field_1724.field_6017 < minFall.get() || mc.field_1724.method_5799()) return;
		if (mc.field_1687.method_75728().method_75697(class_12206.field_63755, mc.field_1724.method_24515())) return;

		// look further down the faster we fall, but no further than the bucket reaches from the eyes
		double reach = Math.min(mc.field_1724.method_55754() - mc.field_1724.method_5751(), Math.max(2.5, -mc.field_1724.method_18798().field_1351 * 2 + 1));
		class_243 from = mc.field_1724.method_73189();
		// The ray runs straight down from the player's position, and only a block hit lets the
		// clutch go ahead.
		class_239 ground = mc.field_1687.method_17742(new class_3959(from, from.method_1031(0, -reach, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1347, mc.field_1724));
		if (ground.method_17783() != class_239.class_240.field_1332) return;

		if (use(class_1802.field_8705)) {
			placed = true;
			pickUpTicks = 0;
		}
	}

	private boolean use(class_1792 item) {
		int slot = InventoryUtil.findHotbar(s -> s.method_31574(item));
		if (slot < 0) return false;

		float pitch = mc.field_1724.method_36455();
		// Returns whatever `withSlot` reports; pitch is set to 90 for the use and swing, then put
		// back to the saved value.
		return InventoryUtil.withSlot(slot, InventoryUtil.SwitchMode.SILENT, () -> {
			mc.field_1724.method_36457(90);
			mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
			mc.field_1724.method_6104(class_1268.field_5808);
			mc.field_1724.method_36457(pitch);
		});
	}
}
