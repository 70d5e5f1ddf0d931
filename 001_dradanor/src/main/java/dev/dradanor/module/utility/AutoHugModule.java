/*
 * Each tick, while no screen is open, this picks a player within range and steers the local player
 * to a point beside them by holding the movement keys. The point sits on the chosen side of the
 * target's facing, and its distance swings in and out with a phase that advances at the set hugs
 * per second. Every key it presses is recorded in `held`, so `release()` can lift exactly those
 * keys when the target is lost or the module is disabled. When close enough, it also sends a
 * random line from the list on a jittered timer.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_3532;

/** Walks close to someone and pulses in and out, like a hug :3 */
public class AutoHugModule extends Module {
	/**
	 * Angles are degrees clockwise from directly behind the target and are added to the target's
	 * yaw plus 180; CUSTOM's 0 is never read, because the Angle setting is used instead.
	 */
	public enum Side {
		BEHIND(0), BEHIND_RIGHT(315), RIGHT(270), FRONT_RIGHT(225),
		FRONT(180), FRONT_LEFT(135), LEFT(90), BEHIND_LEFT(45), CUSTOM(0);

		final double angle;

		Side(double angle) {
			this.angle = angle;
		}
	}

	/**
	 * Blocks of offset along the player's own forward or side axis before a key is pressed, so the
	 * player does not twitch back and forth around the goal.
	 */
	private static final double DEADZONE = 0.06;

	private final StringSetting target = add(new StringSetting("Target", "Who to hug, blank for the nearest player", ""));
	private final EnumSetting<Side> side = add(new EnumSetting<>("Side", "Where around them to hug from", Side.BEHIND));
	private final NumberSetting angle = (NumberSetting) add(new NumberSetting("Angle", "Degrees clockwise from behind them", 0, 0, 345, 15)).visibleWhen(() -> side.is(Side.CUSTOM));
	private final NumberSetting range = add(new NumberSetting("Range", "How far away a target can be", 8.0, 2.0, 32.0, 0.5));
	private final NumberSetting speed = add(new NumberSetting("Speed", "Hugs per second (you can only walk so fast, so high speeds go shallower)", 1.5, 0.25, 5.0, 0.25));
	private final NumberSetting distance = add(new NumberSetting("Distance", "How close you get to them", 0.60, 0.2, 3.0, 0.05));
	private final NumberSetting depth = add(new NumberSetting("Depth", "How far you move forward and back", 0.35, 0.05, 1.5, 0.05));
	private final BoolSetting face = add(new BoolSetting("Face Them", "Turn to look at them", true));
	private final BoolSetting message = add(new BoolSetting("Message", "Say things while hugging", true));
	private final BoolSetting whisper = (BoolSetting) add(new BoolSetting("Whisper", "Say them with /msg instead of in public chat", false)).visibleWhen(message::get);
	private final NumberSetting delay = (NumberSetting) add(new NumberSetting("Message Delay", "Seconds between messages", 8.0, 3.0, 60.0, 1.0)).visibleWhen(message::get);
	private final StringSetting messages = (StringSetting) add(new StringSetting("Messages", "What to say, separated by ;. {player} is who you're hugging",
		"*hugs {player}* :3; *squeezes {player}*; {player} you're so warm :3; *nuzzles {player}*; never letting go of {player} :3; *snuggles into {player}*; huggies for {player} :3; *holds {player} tight*")).visibleWhen(message::get);

	private final Random random = new Random();
	/**
	 * Only keys that this module set down, which lets `release()` lift them without touching keys
	 * it never pressed.
	 */
	private final List<class_304> held = new ArrayList<>();
	/**
	 * Radians, kept within 0 to 2π; one full cycle is one hug.
	 */
	private double phase;
	/**
	 * Wall-clock milliseconds; 0 lets the first message go out immediately.
	 */
	private long nextMessage;
	/**
	 * The raw line, still holding {player}, so the next pick can leave it out.
	 */
	private String last;

	public AutoHugModule() {
		super("Auto Hug", "Walks up and hugs a player, forward and back", Category.MISC);
	}

	@Override
	protected void onEnable() {
		phase = 0;
		nextMessage = 0;
	}

	@Override
	protected void onDisable() {
		release();
	}

	@Override
	public void onTick() {
		if (nullCheck()) return;

		// An open screen counts as having no target, so the keys are let go while a menu is up.
		class_1657 hugging = Mc.screen() == null ? findTarget() : null;
		if (hugging == null) {
			release();
			return;
		}

		// Assumes 20 ticks a second; at speed 1.5 the phase grows by about 0.471 rad each tick, so
		// one hug takes about 13.3 ticks.
		phase += speed.get() * Math.PI * 2 / 20;
		if (phase > Math.PI * 2) phase -= Math.PI * 2;
		double degrees = side.is(Side.CUSTOM) ? angle.get() : side.get().angle;
		// yaw 0 looks towards +z, so treat it as a compass around them, 0 being directly behind
		double yaw = Math.toRadians(hugging.method_73188() + 180 + degrees);
		// For a target with yaw 0 and side BEHIND, yaw is 180°, so out = (0, 0, -1), which points
		// behind a target facing +z.
		class_243 out = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
		// Ranges from distance at phase 0 up to distance + depth at phase π, which is 0.60 to 0.95
		// blocks with the defaults.
		double back = distance.get() + depth.get() * (0.5 - 0.5 * Math.cos(phase));
		class_243 goal = hugging.method_73189().method_1019(out.method_1021(back));

		class_243 pos = mc.field_1724.method_73189();
		double dx = goal.field_1352 - pos.field_1352;
		double dz = goal.field_1350 - pos.field_1350;
		double away = Math.sqrt(dx * dx + dz * dz);

		// turn towards them, at most 30 degrees a tick
		if (face.get()) {
			class_243 to = hugging.method_73189().method_1020(pos);
			if (to.method_37268() > 1.0E-4) {
				// atan2(-x, z) yields a yaw in the same convention; the wrapped difference picks
				// the shorter turn, and the clamp limits it to ±30°.
				float look = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
				float current = mc.field_1724.method_36454();
				mc.field_1724.method_36456(current + class_3532.method_15363(class_3532.method_15393(look - current), -30f, 30f));
			}
		}

		// drive with the movement keys
		double ownYaw = Math.toRadians(mc.field_1724.method_36454());
		double sin = Math.sin(ownYaw);
		double cos = Math.cos(ownYaw);
		// Projects the world offset onto the player's facing: with yaw 0 and the goal 1 block
		// toward +z, forward = 1 and left = 0.
		double forward = -dx * sin + dz * cos;
		double left = dx * cos + dz * sin;

		press(mc.field_1690.field_1894, forward > DEADZONE);
		press(mc.field_1690.field_1881, forward < -DEADZONE);
		press(mc.field_1690.field_1913, left > DEADZONE);
		press(mc.field_1690.field_1849, left < -DEADZONE);
		// Sprint is held only beyond 3 blocks from the goal; inside that, the sprint state is also
		// switched off directly, not just the key.
		press(mc.field_1690.field_1867, away > 3.0);
		if (away <= 3.0) mc.field_1724.method_5728(false);
		// Jump is held only while both player checks are true, and is let go as soon as either one
		// fails.
		press(mc.field_1690.field_1903, mc.field_1724.field_5976 && mc.field_1724.method_24828());

		// The 1.5 block test measures distance to the goal point, not to the target.
		if (message.get() && away < 1.5) talk(hugging);
	}

	private void talk(class_1657 hugging) {
		long now = System.currentTimeMillis();
		if (now < nextMessage) return;
		// The wait is 80 to 120% of the delay, so the default 8 s gives 6.4 to 9.6 s. It is set
		// before picking, so an empty list still waits.
		nextMessage = now + (long) (delay.get() * 1000 * (0.8 + random.nextDouble() * 0.4));

		String name = hugging.method_7334().name();
		String line = pick(name);
		if (line == null) return;
		if (whisper.get()) mc.method_1562().method_45730("msg " + name + " " + line);
		else mc.method_1562().method_45729(line);
	}

	private String pick(String name) {
		List<String> options = new ArrayList<>();
		for (String line : messages.get().split(";")) {
			if (!line.isBlank()) options.add(line.trim());
		}
		// Leaves out one entry equal to the previous line, but only when another line remains, so
		// a single-line list still repeats.
		if (options.size() > 1) options.remove(last);
		if (options.isEmpty()) return null;
		last = options.get(random.nextInt(options.size()));
		return last.replace("{player}", name);
	}

	/**
	 * Sets the key state and keeps `held` in step; the contains check keeps a key from being added
	 * twice.
	 */
	private void press(class_304 key, boolean down) {
		key.method_23481(down);
		if (down) {
			if (!held.contains(key)) held.add(key);
		} else held.remove(key);
	}

	private void release() {
		for (class_304 key : held) key.method_23481(false);
		held.clear();
	}

	private class_1657 findTarget() {
		String name = target.get().trim();
		class_1657 best = null;
		// Range is the starting bound, so players farther than it are never chosen. With `<=`, a
		// later player at an equal distance replaces an earlier one.
		double bestDist = range.get();
		for (class_1657 player : mc.field_1687.method_18456()) {
			if (player == mc.field_1724 || !player.method_5805()) continue;
			// Names match regardless of case; a blank Target accepts any player.
			if (!name.isEmpty() && !player.method_7334().name().equalsIgnoreCase(name)) continue;
			double dist = mc.field_1724.method_5739(player);
			if (dist <= bestDist) {
				best = player;
				bestDist = dist;
			}
		}
		return best;
	}
}
