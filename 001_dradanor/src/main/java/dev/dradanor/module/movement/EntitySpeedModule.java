package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_243;

/** Speeds up the mob the player is riding by setting its horizontal velocity. Boats are left alone. */
public class EntitySpeedModule extends dev.dradanor.module.Module {
	private final NumberSetting speed = add(new NumberSetting("Speed", "Horizontal speed in blocks per tick", 0.8, 0.1, 5.0, 0.05));
	private final BoolSetting onlyOnGround = add(new BoolSetting("Only On Ground", "Only speed up while the mount is on the ground", false));

	public EntitySpeedModule() {
		super("Entity Speed", "Speeds up the mob you're riding", Category.RAGE);
	}

	@Override
	public void onTick() {
		class_1297 vehicle = mc.field_1724.method_5854();

		// Horizontal only — the vertical component is kept, so jumps and falls still work.
		if (vehicle == null || vehicle instanceof class_10255 || !MoveUtil.isMoving()) return;
		if (onlyOnGround.get() && !vehicle.method_24828()) return;

		class_243 horizontal = MoveUtil.strafe(speed.get().doubleValue());
		vehicle.method_18800(horizontal.field_1352, vehicle.method_18798().field_1351, horizontal.field_1350);
	}
}
