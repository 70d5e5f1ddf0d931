/*
 * Sends chat lines on two paths: a timer that fires after a random wait between the two delays,
 * and a kill path. Players you attack, and the crystal module's current target, are timestamped in
 * `recentTargets`. Each tick `checkKills` queues one message for any of them seen dead within ten
 * seconds, and marks them in `celebrated` until they respawn. `onTick` sends at most one message
 * per tick, queued kill lines first, and both paths respect the minimum gap since `lastSent`.
 */
package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AutoCrystalModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

/** Meows in chat on a random timer and right after you kill someone :3 */
public class AutoMeowModule extends Module {
	private static final long KILL_WINDOW_MILLIS = 10_000;
	/**
	 * Letters that `stretch` may repeat, matched case-insensitively.
	 */
	private static final String STRETCHY = "eaiouwr";

	private final StringSetting messages = add(new StringSetting("Messages", "Messages separated by ;", "meow :3; mreiow :3; mrrp :3; nya~ :3; mew :3; meow meow :3"));
	private final BoolSetting timed = add(new BoolSetting("Timed", "Meow on a random timer", true));
	private final NumberSetting minDelay = (NumberSetting) add(new NumberSetting("Min Delay", "Shortest wait between timed meows, in seconds", 30, 5, 600, 5)).visibleWhen(timed::get);
	private final NumberSetting maxDelay = (NumberSetting) add(new NumberSetting("Max Delay", "Longest wait between timed meows, in seconds", 90, 5, 600, 5)).visibleWhen(timed::get);
	private final BoolSetting onKill = add(new BoolSetting("On Kill", "Meow when you kill a player", true));
	private final StringSetting killMessages = (StringSetting) add(new StringSetting("Kill Messages", "Messages after a kill, separated by ;. {player} is who died", "meow :3 gg {player}; mrrp~ sit {player} :3; nya~ {player} :3")).visibleWhen(onKill::get);
	private final NumberSetting killDelay = (NumberSetting) add(new NumberSetting("Kill Delay", "Most seconds to wait after a kill, picked at random", 1.5, 0, 10, .5)).visibleWhen(onKill::get);
	private final BoolSetting variations = add(new BoolSetting("Variations", "Stretch letters now and then, like meeeow or mrrrp", true));
	private final NumberSetting minGap = add(new NumberSetting("Min Gap", "Never send two meows closer than this many seconds, so servers don't kick for spam", 3, 0, 30, .5));

	private final Random random = new Random();
	/**
	 * Entity id mapped to the last time that player was hit or targeted.
	 */
	private final Map<Integer, Long> recentTargets = new HashMap<>();
	/**
	 * Ids that already got a kill message and are still dead, so one death is never queued twice.
	 */
	private final Set<Integer> celebrated = new HashSet<>();
	/**
	 * Sent oldest first; `nextQueued` is shared, so each new kill resets the delay for the whole
	 * queue.
	 */
	private final List<String> queued = new ArrayList<>();
	private long nextTimed;
	private long nextQueued;
	private long lastSent;
	private int sent;

	public AutoMeowModule() {
		super("Auto Meow", "Meows in chat on a timer and after kills :3", Category.MISC);
	}

	@Override
	public String getInfo() {
		return Integer.toString(sent);
	}

	@Override
	protected void onEnable() {
		// The first timed meow waits a full random delay after enabling.
		scheduleTimed();
		recentTargets.clear();
		celebrated.clear();
		queued.clear();
	}

	@Override
	public void onPostAttack(class_1297 target) {
		// Non-players, yourself and players who are already dead are not tracked.
		if (!(target instanceof class_1657 player) || player == mc.field_1724 || player.method_29504()) return;
		track(player, System.currentTimeMillis());
	}

	@Override
	public void onTick() {
		long now = System.currentTimeMillis();

		// With On Kill off, tracked hits are dropped so they cannot trigger later.
		if (onKill.get()) checkKills(now);
		else recentTargets.clear();

		// send queued kill meows before timed ones, and only if the minimum gap allows
		if (!queued.isEmpty() && now >= nextQueued && now - lastSent >= minGap.get() * 1000) {
			// Returning here means a timed meow waits at least until a later tick, and the new
			// `lastSent` holds it back for the gap.
			send(queued.removeFirst());
			return;
		}

		// If the gap blocks it, `nextTimed` stays in the past, so the meow fires as soon as the
		// gap allows.
		if (timed.get() && now >= nextTimed && now - lastSent >= minGap.get() * 1000) {
			String message = pick(messages.get(), null);
			if (message != null) send(message);
			scheduleTimed();
		}
	}

	private void checkKills(long now) {
		AutoCrystalModule crystal = DradaNor.getModules().get(AutoCrystalModule.class);
		// An alive crystal target is re-tracked every tick, which keeps its timestamp fresh.
		if (crystal.isEnabled() && crystal.getTarget() instanceof class_1657 target && !target.method_29504()) track(target, now);

		// re-arm anyone that respawned
		celebrated.removeIf(id -> !(mc.field_1687.method_8469(id) instanceof class_1657 player && player.method_29504()));

		recentTargets.entrySet().removeIf(entry -> {
			// Entries older than the window are dropped whether or not the player died.
			if (now - entry.getValue() > KILL_WINDOW_MILLIS) return true;

			class_1297 entity = mc.field_1687.method_8469(entry.getKey());
			if (!(entity instanceof class_1657 player) || !player.method_29504()) return false;

			// An entry for a player already celebrated is removed without a second message.
			if (!celebrated.add(entry.getKey())) return true;
			String message = pick(killMessages.get(), player.method_5477().getString());
			if (message != null) {
				queued.add(message);
				// A random wait from 0 to Kill Delay; the default 1.5 gives up to 1500 ms.
				nextQueued = now + (long) (random.nextDouble() * killDelay.get() * 1000);
			}
			return true;
		});
	}

	private void track(class_1657 player, long now) {
		// Celebrated players are not re-tracked until they leave `celebrated`.
		if (!celebrated.contains(player.method_5628())) recentTargets.put(player.method_5628(), now);
	}

	private String pick(String list, String player) {
		List<String> options = new ArrayList<>();
		for (String message : list.split(";")) {
			if (!message.isBlank()) options.add(message.trim());
		}
		if (options.isEmpty()) return null;
		String message = options.get(random.nextInt(options.size()));
		if (player != null) message = message.replace("{player}", player);
		return variations.get() ? stretch(message) : message;
	}

	private String stretch(String message) {
		// Half of all messages come back unchanged.
		if (random.nextBoolean()) return message;
		int wordEnd = message.indexOf(' ');
		if (wordEnd < 0) wordEnd = message.length();

		List<Integer> spots = new ArrayList<>();
		// Only the first word is scanned. For "meow :3" the spots are 1, 2 and 3; choosing 1 with
		// two extra copies gives "meeeow :3".
		for (int i = 0; i < wordEnd; i++) {
			if (STRETCHY.indexOf(Character.toLowerCase(message.charAt(i))) >= 0) spots.add(i);
		}
		if (spots.isEmpty()) return message;

		int at = spots.get(random.nextInt(spots.size()));
		String extra = String.valueOf(message.charAt(at)).repeat(1 + random.nextInt(3));
		return message.substring(0, at + 1) + extra + message.substring(at + 1);
	}

	private void send(String message) {
		// A leading slash sends the rest as a command instead of chat.
		if (message.startsWith("/")) mc.method_1562().method_45730(message.substring(1));
		else mc.method_1562().method_45729(message);
		lastSent = System.currentTimeMillis();
		sent++;
	}

	private void scheduleTimed() {
		// Min and max are ordered first, so settings of 90 and 30 still give a wait of 30 to 90
		// seconds.
		double min = Math.min(minDelay.get(), maxDelay.get());
		double max = Math.max(minDelay.get(), maxDelay.get());
		double wait = min + random.nextDouble() * (max - min);
		nextTimed = System.currentTimeMillis() + (long) (wait * 1000);
	}
}
