/*
 * Detects each hit on the local player by the hurt counter rising between ticks, then rolls a
 * cooldown and a chance before sending a line to chat. `onDamaged` separately records the
 * attacker's name when a player caused the damage, with a timestamp. `onTick` uses that name only
 * if the damage came within the last second. It then picks from the player list at the set chance,
 * or falls back to the general list, where lines needing {player} are kept out when there is no
 * name.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/** Moans in chat whenever you take damage :3 */
public class AutoMoanModule extends Module {
	/**
	 * The recorded attacker is used only if the damage event came within this many milliseconds of
	 * the hit being noticed.
	 */
	private static final long ATTACKER_FRESH = 1000;

	private final StringSetting messages = add(new StringSetting("Messages", "Messages separated by ;. Any with {player} are only used when a player hit you",
		"ahh~; mmh~ >_<; nyaa~ that hurt; hnngh~; ow~ uwu; ahh~ be gentle; mmf~"));
	private final StringSetting playerMessages = add(new StringSetting("Player Messages", "Messages for when a player hit you, separated by ;. {player} is their name",
		"owww that hurt {player}; stop {player} that hurts!; {player} be gentle >_<; ow {player} why :(; nyaa~ {player} stop it"));
	private final NumberSetting playerChance = add(new NumberSetting("Player Message Chance", "When a player hit you, percent of moans that come from Player Messages", 70, 0, 100, 5));
	private final NumberSetting cooldown = add(new NumberSetting("Cooldown", "Fewest seconds between moans, so servers don't kick for spam", 3, 0.5, 30, .5));
	private final NumberSetting chance = add(new NumberSetting("Chance", "Percent of hits that get a moan", 100, 1, 100, 1));

	private final Random random = new Random();
	/**
	 * The hurt counter from the previous tick; a rise such as 0 to 10 counts as a new hit.
	 */
	private int lastHurtTime;
	private long lastSent;
	private String attacker;
	private long attackedAt;

	public AutoMoanModule() {
		super("Auto Moan", "Moans in chat when you take damage", Category.MISC);
	}

	/**
	 * Ignored while disabled or when someone else is hurt. Every hit overwrites the attacker,
	 * setting it to null for non-player damage.
	 */
	public void onDamaged(class_1309 victim, class_1282 source) {
		if (!isEnabled() || victim != mc.field_1724) return;
		attacker = source.method_5529() instanceof class_1657 player && player != mc.field_1724 ? player.method_7334().name() : null;
		attackedAt = System.currentTimeMillis();
	}

	@Override
	public void onTick() {
		int hurtTime = mc.field_1724.field_6235;
		boolean hit = hurtTime > lastHurtTime;
		lastHurtTime = hurtTime;
		// `lastHurtTime` is updated before this check, so a hit while dead is not picked up later.
		if (!hit || mc.field_1724.method_29504()) return;

		long now = System.currentTimeMillis();
		if (now - lastSent < cooldown.get() * 1000) return;
		// At 100 every roll passes; at 30, rolls 0 to 29 pass, which is 30%.
		if (random.nextInt(100) >= chance.getInt()) return;

		String name = now - attackedAt <= ATTACKER_FRESH ? attacker : null;
		String message = null;

		// If the player list yields nothing, the general list is tried with the same name, so its
		// {player} lines can still be used.
		if (name != null && random.nextInt(100) < playerChance.getInt()) message = pick(playerMessages.get(), name);
		if (message == null) message = pick(messages.get(), name);
		if (message == null) return;

		mc.method_1562().method_45729(message);
		// Only a sent message starts the cooldown; a failed chance roll does not.
		lastSent = now;
	}

	private String pick(String list, String name) {
		List<String> options = new ArrayList<>();
		for (String message : list.split(";")) {
			// Without a name, lines containing {player} are skipped so the placeholder never
			// reaches chat.
			if (!message.isBlank() && (name != null || !message.contains("{player}"))) options.add(message.trim());
		}
		if (options.isEmpty()) return null;
		String message = options.get(random.nextInt(options.size()));
		return name == null ? message : message.replace("{player}", name);
	}
}
