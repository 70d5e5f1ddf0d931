package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_2848;
import net.minecraft.class_746;

/**
 * Restarts elytra flight: optionally jumps on landing while moving forward, and starts gliding
 * again once airborne.
 */
public class ElytraRecastModule extends dev.dradanor.module.Module {
	public enum Mode {
		/** Recast whenever airborne. */
		ALWAYS,
		/** Recast only while jump is held. */
		JUMP_HELD
	}

	private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "When to recast", Mode.ALWAYS));
	private final BoolSetting autoJump = add(new BoolSetting("Auto Jump", "Jump as soon as you land while moving forward", true));

	public ElytraRecastModule() {
		super("Elytra Recast", "Automatically restarts elytra flight", Category.BASIC);
	}

	@Override
	public void onTick() {
		class_746 player = mc.field_1724;

		// Nothing to do while already gliding, riding, flying or climbing.
		if (player.method_6128()
				|| player.method_5765() || player.method_31549().field_7479 || player.method_6101()) return;

		if (player.method_24828()) {
			// Jump off the ground when the chest slot can glide and forward is held.
			if (autoJump.get() && class_1309.method_63624(player.method_6118(class_1304.field_6174), class_1304.field_6174) && player.field_3913.method_20622())
				player.method_6043();
			return;
		}
		if (mode.is(Mode.JUMP_HELD) && !mc.field_1690.field_1903.method_1434()) return;

		// Start gliding locally and tell the server.
		if (player.method_23668())
			mc.method_1562().method_52787(new class_2848(player, class_2848.class_2849.field_12982));
	}
}
