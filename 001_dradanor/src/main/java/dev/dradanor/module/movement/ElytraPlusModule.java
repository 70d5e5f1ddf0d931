package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

import net.minecraft.class_243;

/** Controllable elytra flight. */
public class ElytraPlusModule extends dev.dradanor.module.Module {
	public enum Mode {
		/** The glide velocity is replaced by the set horizontal and vertical speeds. */
		CONTROL,
		/** Forward momentum builds on the real glide velocity. */
		BOOST
	}

	private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "How elytra flight is changed", Mode.CONTROL));

	private final NumberSetting speed = (NumberSetting) add(new NumberSetting("Speed", "Horizontal speed in blocks per tick", 1.8, 0.1, 5.0, 0.05)).visibleWhen(() -> mode.is(Mode.CONTROL));
	private final NumberSetting verticalSpeed = (NumberSetting) add(new NumberSetting("Vertical Speed", "Jump and sneak speed in blocks per tick", 1.0, 0.0, 5.0, 0.05)).visibleWhen(() -> mode.is(Mode.CONTROL));
	private final NumberSetting fall = (NumberSetting) add(new NumberSetting("Fall", "Constant sink speed while idle", 0.0, 0.0, 0.2, 0.005)).visibleWhen(() -> mode.is(Mode.CONTROL));
	private final NumberSetting acceleration = (NumberSetting) add(new NumberSetting("Acceleration", "Speed added per tick while holding forward", 0.05, 0.01, 0.5, 0.01)).visibleWhen(() -> mode.is(Mode.BOOST));
	private final NumberSetting maxSpeed = (NumberSetting) add(new NumberSetting("Max Speed", "Boost stops above this speed", 2.5, 0.5, 6.0, 0.1)).visibleWhen(() -> mode.is(Mode.BOOST));

	private final BoolSetting stopInWater = add(new BoolSetting("Stop In Water", "Don't change anything while in water", true));

	public ElytraPlusModule() {
		super("Elytra Plus", "Controllable elytra flight", Category.RAGE);
	}

	@Override
	public String getInfo() {
		return mode.getDisplayName();
	}

	/** The replacement for the player's glide velocity. */
	public class_243 modifyGliding(class_243 velocity) {
		if (!isEnabled() || (stopInWater.get() && mc.field_1724.method_5799())) return velocity;

		return switch (mode.get()) {
			case CONTROL -> {
				class_243 horizontal = MoveUtil.strafe(speed.get().doubleValue());
				double vertical = MoveUtil.vertical(verticalSpeed.get().doubleValue());
				yield new class_243(horizontal.field_1352, vertical == 0.0 ? -fall.get().doubleValue() : vertical, horizontal.field_1350);
			}
			case BOOST -> {
				// Accelerate along the look direction while forward is held, up to the max speed.
				if (!mc.field_1690.field_1894.method_1434() || velocity.method_1033() >= maxSpeed.get().doubleValue()) yield velocity;
				yield velocity.method_1019(mc.field_1724.method_5720().method_1021(acceleration.get().doubleValue()));
			}
		};
	}
}
