package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1657;
import net.minecraft.class_243;

/** Flies your elytra towards the nearest player. */
public class ElytraTargetModule extends dev.dradanor.module.Module {
	/** Priority of the rotation request. */
	private static final int ROTATION_PRIORITY = 60;

	private final NumberSetting range = add(new NumberSetting("Range", "How far away targets can be", 64.0, 8.0, 256.0, 1.0));

	private final NumberSetting turnSpeed = add(new NumberSetting("Turn Speed", "Max degrees turned per tick", 20.0, 1.0, 180.0, 1.0));

	private final NumberSetting heightOffset = add(new NumberSetting("Height Offset", "Aim this many blocks above the target", 0.0, -5.0, 30.0, 0.5));

	public ElytraTargetModule() {
		super("Elytra Target", "Flies your elytra towards players", Category.RAGE);
	}

	@Override
	public void onPreMotion() {
		if (!mc.field_1724.method_6128()) return;

		class_1657 target = TargetUtil.closestPlayer(range.get().doubleValue());
		if (target == null) return;

		class_243 aim = target.method_5829().method_1005().method_1031(0.0, heightOffset.get().doubleValue(), 0.0);

		// Aim from the eyes at the centre of the target's box, raised by the offset.
		DradaNor.getRotations().request(Rotation.between(mc.field_1724.method_33571(), aim), ROTATION_PRIORITY, turnSpeed.getFloat(), true);
	}
}
