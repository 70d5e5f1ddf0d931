package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1671;
import net.minecraft.class_1781;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9284;
import net.minecraft.class_9334;

/**
 * Uses fireworks while flying without spending them: using one while gliding is intercepted
 * ({@link #onUseItem}) and a client-side rocket is spawned instead.
 */
public class ElytraBoostModule extends dev.dradanor.module.Module {
	private final BoolSetting dontConsume = add(new BoolSetting("Dont Consume", "Using a rocket while flying boosts without spending it", true));
	private final NumberSetting fireworkLevel = add(new NumberSetting("Firework Level", "Flight duration of the fake rocket", 0, 0, 10, 1));
	private final BoolSetting playSound = add(new BoolSetting("Play Sound", "Play the launch sound", true));

	/** Rockets we spawned, by identity. */
	private final Set<class_1671> fireworks = Collections.newSetFromMap(new IdentityHashMap<>());

	public ElytraBoostModule() {
		super("Elytra Boost", "Boosts your elytra without using rockets", Category.RAGE);
	}

	@Override
	protected void onDisable() {
		fireworks.clear();
	}

	@Override
	public void onTick() {
		// Forget rockets that are gone.
		fireworks.removeIf(class_1297::method_31481);
	}

	/** Using an item: returns true when a rocket was replaced by a boost. */
	public boolean onUseItem(class_1268 hand) {
		if (!isEnabled() || !dontConsume.get()) return false;

		// Only rockets — we never interfere with anything else the player is holding.
		if (!(mc.field_1724.method_5998(hand).method_7909() instanceof class_1781)) return false;

		if (mc.field_1724.method_6128() && Mc.screen() == null) {
			boost();
			return true;
		}
		return false;
	}

	private void boost() {
		class_1799 stack = class_1802.field_8639.method_7854();
		stack.method_57379(class_9334.field_49616, new class_9284(fireworkLevel.getInt(), List.of()));

		class_1671 firework = new class_1671(mc.field_1687, stack, mc.field_1724);
		// Tracked so isOurFirework recognises it.
		fireworks.add(firework);

		if (playSound.get()) mc.field_1687.method_8486(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(), class_3417.field_14702, class_3419.field_15256, 3.0f, 1.0f, false);
		mc.field_1687.method_53875(firework);
	}

	/** Whether this rocket is one of ours. */
	public boolean isOurFirework(class_1671 firework) {
		return isEnabled() && fireworks.contains(firework);
	}
}
