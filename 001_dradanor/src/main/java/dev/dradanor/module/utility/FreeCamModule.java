/*
 * Keeps a camera position and look angles that move with the movement keys while the module is on,
 * apart from the player body. onEnable takes the start position from Mc.camera() and the angles
 * from the player. Each onMovementInput call moves the camera one step and clears the body's
 * input, and changeLook turns cursor deltas into yaw and pitch. getPos blends lastPos toward pos
 * by tickDelta, so a frame drawn between two steps sits part way along the last step.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import net.minecraft.class_10185;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Flies the camera independently of the player body. While it's up the camera reads position
 * and look from here, interpolated between ticks.
 */
public class FreeCamModule extends dev.dradanor.module.Module {
	private final NumberSetting speed =
			add(new NumberSetting("Speed", "Camera speed in blocks per tick", 1.0D, 0.1D, 5.0D, 0.1D));

	/**
	 * pos and lastPos start equal, and onMovementInput copies pos into lastPos before each step,
	 * so they are one step apart at most.
	 */
	private class_243 pos = class_243.field_1353;
	private class_243 lastPos = class_243.field_1353;
	private float yaw;
	private float pitch;

	public FreeCamModule() {
		super("Free Cam", "Fly the camera away from your body", Category.WORLD);
	}

	@Override
	protected void onEnable() {
		// When nullCheck() is true the module switches itself back off before any state is seeded.
		if (nullCheck()) {
			setEnabled(false);
			return;
		}
		pos = Mc.camera().method_71156();
		lastPos = pos;
		yaw = mc.field_1724.method_36454();
		pitch = mc.field_1724.method_36455();
		mc.field_1730 = false;
	}

	@Override
	protected void onDisable() {
		// Sets back to true the mc.field_1730 flag that onEnable cleared.
		mc.field_1730 = true;
	}

	// The movement keys move the camera instead of the body, which gets an empty input.
	@Override
	public void onMovementInput() {
		class_10185 input = mc.field_1724.field_3913.field_54155;
		// Each axis is +1, -1 or 0 from a pair of opposing keys, and holding both keys of a pair
		// cancels to 0.
		double forward = (input.comp_3159() ? 1 : 0) - (input.comp_3160() ? 1 : 0);
		double strafe = (input.comp_3161() ? 1 : 0) - (input.comp_3162() ? 1 : 0);
		double vertical = (input.comp_3163() ? 1 : 0) - (input.comp_3164() ? 1 : 0);
		double r = Math.toRadians(yaw);
		// Rotates the key axes by yaw. With forward held alone, yaw 0 gives worldX 0 and worldZ 1,
		// while yaw 90 gives worldX -1 and worldZ about 0.
		double worldX = strafe * Math.cos(r) - forward * Math.sin(r);
		double worldZ = forward * Math.cos(r) + strafe * Math.sin(r);
		class_243 move = new class_243(worldX, vertical, worldZ);
		if (move.method_1027() > 0.0D) {
			// A non-zero move is scaled by the speed setting, doubled while comp_3165() is true,
			// so speed 1.5 gives a factor of 3.0.
			move = move.method_1029().method_1021(input.comp_3165() ? speed.get().doubleValue() * 2.0D : speed.get().doubleValue());
		}
		lastPos = pos;
		pos = pos.method_1019(move);
		// The body's input and the two movement floats are cleared only after the camera has read
		// the keys.
		mc.field_1724.field_3913.field_54155 = class_10185.field_54098;
		mc.field_1724.field_6212 = 0.0F;
		mc.field_1724.field_6250 = 0.0F;
		mc.field_1724.method_6100(false);
	}

	public void changeLook(double cursorDeltaX, double cursorDeltaY) {
		// Each unit of cursor delta turns 0.15 degrees, so a delta of 100 turns yaw by 15. Only
		// pitch is clamped to -90..90, and yaw is never wrapped.
		yaw += (float) cursorDeltaX * 0.15F;
		pitch = class_3532.method_15363(pitch + (float) cursorDeltaY * 0.15F, -90.0F, 90.0F);
	}

	public class_243 getPos(float tickDelta) {
		return lastPos.method_35590(pos, tickDelta);
	}

	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}
}
