/*
 * Each tick that the attack key is held on a block, it selects the hotbar slot with the highest
 * level of the enchantment that fits that block, and it remembers the slot held before the first
 * switch. The fortune enchantment is used for ore-tagged blocks and three listed blocks. The other
 * enchantment is used for seven listed blocks, and only when the Silk Touch setting is on. Once
 * the key is released or the target stops being a block hit, the remembered slot is restored if
 * Swap Back is on, and the memory is cleared either way.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.InventoryUtil;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

// Picks the best tool slot in the hotbar while you're breaking something: Fortune for the ores
// that drop more, Silk Touch for the blocks you don't want smashed to pieces.
public class FtHelperModule extends dev.dradanor.module.Module {
	private final BoolSetting silkTouch = add(new BoolSetting("Silk Touch", "Use Silk Touch on ender chests, glass and similar blocks", true));
	private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Go back to your previous slot when you stop mining", true));

	/**
	 * -1 means no switch has been made since mining began; any other value is the slot to return
	 * to.
	 */
	private int previousSlot = -1;

	public FtHelperModule() {
		super("Ft Helper", "Picks Fortune or Silk Touch tools while mining", Category.AUTO);
	}

	@Override
	public void onTick() {
		boolean mining = mc.field_1690.field_1886.method_1434()
				&& mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332;
		if (!mining) {
			// Restore the previous slot once you stop mining.
			if (previousSlot >= 0 && swapBack.get()) {
				InventoryUtil.select(previousSlot);
			}

			previousSlot = -1;
			return;
		}

		// The cast holds because mining already required the hit type to be field_1332.
		class_2680 state = mc.field_1687.method_8320(((class_3965) mc.field_1765).method_17777());
		int slot = -1;

		if (isFortuneBlock(state)) {
			slot = bestTool(state, true);
		} else if (silkTouch.get() && isSilkBlock(state)) {
			slot = bestTool(state, false);
		}

		// If no tool fits, or it is already selected, both the selection and previousSlot stay
		// unchanged.
		if (slot < 0 || slot == mc.field_1724.method_31548().method_67532()) {
			return;
		}

		// Only the first switch records the slot. Moving from an ore to a listed silk block still
		// returns to the slot held before mining, not to an intermediate one.
		if (previousSlot < 0) {
			previousSlot = mc.field_1724.method_31548().method_67532();
		}

		InventoryUtil.select(slot);
	}

	private int bestTool(class_2680 state, boolean fortune) {
		// bestLevel starts at 0, so a level-0 stack never wins, and the result is -1 when no
		// hotbar stack has the enchantment.
		int best = -1;
		int bestLevel = 0;

		for (int slot = 0; slot < 9; slot++) {
			class_1799 stack = mc.field_1724.method_31548().method_5438(slot);
			// In the fortune case, or when state.method_29291() is true, a stack must pass
			// method_7951(state) to count. In the other case any stack counts. Ties keep the
			// lowest slot, since only a strictly higher level replaces best.
			if (!stack.method_7951(state) && (fortune || state.method_29291())) {
				continue;
			}

			int level = InventoryUtil.getEnchantmentLevel(stack, fortune ? class_1893.field_9130 : class_1893.field_9099);
			if (level > bestLevel) {
				bestLevel = level;
				best = slot;
			}
		}

		return best;
	}

	private static boolean isFortuneBlock(class_2680 state) {
		return state.method_26164(ConventionalBlockTags.COAL_ORES)
				|| state.method_26164(ConventionalBlockTags.IRON_ORES)
				|| state.method_26164(ConventionalBlockTags.GOLD_ORES)
				|| state.method_26164(ConventionalBlockTags.COPPER_ORES)
				|| state.method_26164(ConventionalBlockTags.REDSTONE_ORES)
				|| state.method_26164(ConventionalBlockTags.LAPIS_ORES)
				|| state.method_26164(ConventionalBlockTags.DIAMOND_ORES)
				|| state.method_26164(ConventionalBlockTags.EMERALD_ORES)
				|| state.method_27852(class_2246.field_10213)
				|| state.method_27852(class_2246.field_27161)
				|| state.method_27852(class_2246.field_10171);
	}

	private static boolean isSilkBlock(class_2680 state) {
		return state.method_27852(class_2246.field_10443)
				|| state.method_27852(class_2246.field_10033)
				|| state.method_27852(class_2246.field_10504)
				|| state.method_27852(class_2246.field_10174)
				|| state.method_27852(class_2246.field_10384)
				|| state.method_27852(class_2246.field_10225)
				|| state.method_27852(class_2246.field_10295);
	}
}
