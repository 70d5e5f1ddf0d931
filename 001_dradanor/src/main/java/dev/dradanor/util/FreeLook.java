/*
 * Runs free look: while a key is held the camera keeps its own yaw and pitch, fed by turn, and can
 * switch to third person. hold must be called on every tick the key is down and tick once per tick
 * after it. A tick with no hold call since the previous tick starts the return, which requests a
 * rotation toward the camera each tick until the player is within 1.0 of it. end then snaps the
 * last bit and restores the perspective. yaw and pitch give the camera angle to use, or the
 * player's own angle when free look is inactive.
 */
package dev.dradanor.util;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.FreeLookModule;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;

/**
 * Free look: the camera turns while the player keeps their own body rotation. Once the key
 * is released, a rotation request turns the body back to the camera.
 */
public final class FreeLook {
	private static final class_310 mc = class_310.method_1551();

	// Priority and speed of the rotation request that turns the body back.
	private static final int RETURN_PRIORITY = -1000;
	private static final float RETURN_SPEED = 40.0F;

	private static boolean active;
	/**
	 * Set by hold and cleared by every tick, so it reports whether hold ran since the previous
	 * tick.
	 */
	private static boolean held;
	private static boolean returning;

	private static float yaw;
	private static float pitch;

	// The perspective in use before free look switched to third person.
	private static class_5498 previousCamera;

	private FreeLook() {
	}

	public static void hold(boolean thirdPerson) {
		if (mc.field_1724 == null) {
			return;
		}

		if (!active) {
			active = true;
			yaw = mc.field_1724.method_36454();
			pitch = mc.field_1724.method_36455();

			// With the Free Look module on, continue from its camera.
			FreeLookModule module = DradaNor.getModules().get(FreeLookModule.class);

			if (module.isEnabled()) {
				yaw = module.getYaw();
				pitch = module.getPitch();
			}

			previousCamera = null;
		}

		// Switch from first person to third person while held.
		if (thirdPerson && previousCamera == null && mc.field_1690.method_31044().method_31034()) {
			previousCamera = mc.field_1690.method_31044();
			mc.field_1690.method_31043(class_5498.field_26665);
		}

		held = true;
		// Pressing the key again during the return cancels it and keeps the camera free.
		returning = false;
	}

	/** Per tick: a tick without the key held starts the body's return. */
	public static void tick() {
		if (!active) {
			return;
		}

		if (mc.field_1724 == null) {
			end();
			return;
		}

		if (!held) {
			// Key released: start turning the body back.
			returning = true;
		}

		held = false;

		if (!returning) {
			return;
		}

		Rotation camera = new Rotation(yaw, pitch);
		Rotation player = new Rotation(mc.field_1724.method_36454(), mc.field_1724.method_36455());

		if (player.distanceTo(camera) < 1.0F) {
			// Close enough: take over the camera rotation exactly and stop.
			mc.field_1724.method_36456(mc.field_1724.method_36454() + class_3532.method_15393(yaw - mc.field_1724.method_36454()));
			mc.field_1724.method_36457(pitch);
			end();

			return;
		}

		// Requested anew every tick until close enough, at priority -1000, so any request with a
		// higher priority wins over the return.
		DradaNor.getRotations().request(camera, RETURN_PRIORITY, RETURN_SPEED, true);
	}

	private static void end() {
		returning = false;
		held = false;
		active = false;

		// Restore the perspective from before free look.
		if (previousCamera != null) {
			mc.field_1690.method_31043(previousCamera);
		}

		previousCamera = null;
	}

	public static boolean active() {
		return active;
	}

	public static void turn(double cursorDeltaX, double cursorDeltaY) {
		// Yaw is left unbounded while pitch is clamped to -90..90.
		yaw += (float) cursorDeltaX * 0.15F;
		pitch = class_3532.method_15363(pitch + (float) cursorDeltaY * 0.15F, -90.0F, 90.0F);
	}

	public static float yaw() {
		// When inactive this reads mc.field_1724, so callers need a player present.
		return active ? yaw : mc.field_1724.method_36454();
	}

	public static float pitch() {
		return active ? pitch : mc.field_1724.method_36455();
	}
}
