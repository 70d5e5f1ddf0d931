/*
 * Predicts whether the local player is about to fall further than a given distance. fallPath
 * starts from the player's current box, position, velocity and fall distance, then repeats per
 * tick: collide clips the velocity against the world one axis at a time through clipAxis, the box
 * and position advance, and the fall distance and velocity are updated. Everything reads
 * mc.field_1724 and mc.field_1687, so both must be set when fallPath is called. The player itself
 * is never moved.
 */
package dev.dradanor.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Steps the player's movement forward through gravity, drag and client-side collision against
 * the world to see whether they would fall further than a given distance.
 */
public final class FallSimulator {
	private static final class_310 mc = class_310.method_1551();

	private FallSimulator() {
	}

	/**
	 * Simulates the player for up to {@code ticks} ticks. Returns the positions passed through
	 * once the accumulated fall exceeds {@code distance}, or {@code null} if that doesn't happen
	 * within the given ticks or the player comes to rest on the ground.
	 */
	public static List<class_243> fallPath(float distance, int ticks) {
		class_746 player = mc.field_1724;

		class_238 box = player.method_5829();
		class_243 pos = player.method_73189();
		class_243 motion = player.method_18798();

		// The fall already built up before the simulation counts toward the limit, so a player
		// mid-fall needs less simulated drop to exceed it.
		double fallAfter = Math.max(0.0, player.field_6017);
		double gravity = player.method_56989();

		List<class_243> positions = new ArrayList<>();

		for (int tick = 0; tick < ticks; tick++) {
			class_243 moved = collide(box, motion);

			box = box.method_997(moved);
			pos = pos.method_1019(moved);
			positions.add(pos);

			// Only downward movement adds to the fall; rising never reduces it.
			if (moved.field_1351 < 0) {
				fallAfter -= moved.field_1351;
			}

			// Fell further than the given distance.
			if (fallAfter > distance) {
				return positions;
			}

			// Landing means downward motion was cut short by collision. Example: motion.y = -0.5
			// but moved.y = -0.2 counts as landed; the 1.0E-7 margin keeps rounding error from
			// counting as a landing.
			boolean landed = motion.field_1351 < 0 && moved.field_1351 > motion.field_1351 + 1.0E-7;

			if (landed) {
				// Landed with almost no horizontal speed: the fall is over.
				if (motion.method_37268() < 1.0E-4) {
					return null;
				}

				// Touching ground resets the fall distance; slide on with ground friction.
				fallAfter = 0.0;
				// Vertical speed is dropped entirely on landing, so the next tick sweeps y with
				// zero length and only x and z move.
				motion = new class_243(moved.field_1352 * 0.546, 0.0, moved.field_1350 * 0.546);
			} else {
				// Wall collisions zero the velocity of the blocked axis.
				double mx = moved.field_1352 != motion.field_1352 ? 0.0 : motion.field_1352;
				double mz = moved.field_1350 != motion.field_1350 ? 0.0 : motion.field_1350;

				motion = new class_243(mx * 0.91, (motion.field_1351 - gravity) * 0.98, mz * 0.91);
			}
		}

		return null;
	}

	/**
	 * Client-side collision: moves the box along y, then x, then z, clipping each axis
	 * against the world.
	 */
	private static class_243 collide(class_238 box, class_243 motion) {
		// y is resolved first so that x and z are tested from the box's height after the vertical
		// move.
		double y = clipAxis(box, 0, motion.field_1351, 0);

		box = box.method_989(0, y, 0);

		double x = clipAxis(box, motion.field_1352, 0, 0);

		box = box.method_989(x, 0, 0);

		double z = clipAxis(box, 0, 0, motion.field_1350);

		return new class_243(x, y, z);
	}

	private static double clipAxis(class_238 box, double dx, double dy, double dz) {
		// Each call passes only one nonzero component, so the sum is the signed travel and its
		// absolute value is the length.
		double length = Math.abs(dx + dy + dz);

		if (length < 1.0E-9) {
			return 0.0;
		}

		// Sweep in steps of at most 0.25 blocks and stop before the first blocked one.
		int steps = Math.max(1, (int) Math.ceil(length / 0.25));
		double done = 0.0;

		for (int i = 1; i <= steps; i++) {
			double f = i / (double) steps;

			if (!mc.field_1687.method_8587(mc.field_1724, box.method_989(dx * f, dy * f, dz * f))) {
				break;
			}

			done = f;
		}

		return (dx + dy + dz) * done;
	}
}
