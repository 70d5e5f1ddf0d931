/*
 * Plays a short pat on a player hit by the use key while no screen is open. startPat records the
 * target, optionally plays a purr at them, and sends one chat line or /msg, limited by
 * MESSAGE_GAP. Every TICKS_PER_PAT ticks, onTick then calls pat for the hand and heart particles.
 * This stops after PATS pats, or earlier once the target is removed, fails method_5805(), or is
 * more than 6 blocks away. pick draws the line from the Messages setting and avoids the previous
 * one when it can.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_2398;
import net.minecraft.class_3419;
import net.minecraft.class_3966;

/** Right click a player to pat them. Hearts and purr are only shown to you; the message is sent to chat. */
public class HeadpatModule extends dev.dradanor.module.Module {
	private static final int PATS = 4;
	private static final int TICKS_PER_PAT = 5;
	private static final long MESSAGE_GAP = 5000L;

	private final BoolSetting message = add(new BoolSetting("Message", "Tell them you patted them", true));
	private final BoolSetting whisper = (BoolSetting) add(new BoolSetting("Whisper", "Tell them with /msg instead of in public chat", true)).visibleWhen(message::get);
	private final StringSetting messages = (StringSetting) add(new StringSetting("Messages",
			"What to say, separated by ;. {player} is who you patted",
			"*pats {player}* :3; *headpats {player}*; pat pat {player} :3; *gently pats {player}* good job :3; {player} *pat pat*; *ruffles {player}'s hair* :3"))
					.visibleWhen(message::get);
	private final BoolSetting hearts = add(new BoolSetting("Hearts", "Hearts over their head, only you see them", true));
	private final BoolSetting purr = add(new BoolSetting("Purr", "A soft purr, only you hear it", true));

	private final Random random = new Random();

	private class_1657 patting;
	private int patTicks;
	private long lastMessage;
	private String last;

	public HeadpatModule() {
		super("Headpat", "Right click a player to pat their head :3", Category.MISC);
	}

	@Override
	protected void onDisable() {
		patting = null;
	}

	// A use-key press on a living player starts a pat, which lasts PATS pats.
	@Override
	public void onTick() {
		if (Mc.screen() == null && mc.field_1765 instanceof class_3966 hit
				&& hit.method_17782() instanceof class_1657 player && player.method_5805()) {
			boolean clicked = false;
			// All queued presses are drained in one tick, so several clicks start at most one pat.
			// A press while a pat is running is used up without effect.
			while (mc.field_1690.field_1904.method_1436()) {
				clicked = true;
			}

			if (clicked && patting == null) {
				startPat(player);
			}
		}

		if (patting == null) {
			return;
		}

		if (patting.method_31481() || !patting.method_5805() || mc.field_1724.method_5739(patting) > 6.0F) {
			patting = null;
			return;
		}

		// Pats fall on patTicks 0, 5, 10 and 15, so with PATS 4 and TICKS_PER_PAT 5 there are four
		// pats, and patting is cleared when patTicks reaches 20.
		if (patTicks % TICKS_PER_PAT == 0) {
			pat();
		}

		if (++patTicks >= PATS * TICKS_PER_PAT) {
			patting = null;
		}
	}

	private void startPat(class_1657 player) {
		patting = player;
		patTicks = 0;

		if (purr.get()) {
			mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
					Mc.catSound(Mc.CatSound.PURR), class_3419.field_15248, 1.0F, 1.0F, false);
		}

		long now = System.currentTimeMillis();
		// lastMessage only advances when a line is actually sent, so an empty Messages setting
		// never delays a later message. The purr and the pat still run either way.
		if (message.get() && now - lastMessage >= MESSAGE_GAP) {
			String line = pick(player.method_7334().name());
			if (line != null) {
				lastMessage = now;
				if (whisper.get()) {
					mc.method_1562().method_45730("msg " + player.method_7334().name() + " " + line);
				} else {
					mc.method_1562().method_45729(line);
				}
			}
		}
	}

	private void pat() {
		mc.field_1724.method_6104(class_1268.field_5808);

		if (!hearts.get()) {
			return;
		}

		double top = patting.method_23318() + patting.method_17682() + 0.2D;
		// The bound is re-rolled on each pass, so the first particle always spawns and a second
		// one has even odds; a third never spawns.
		for (int i = 0; i < 1 + random.nextInt(2); i++) {
			mc.field_1687.method_8406(class_2398.field_11201,
					patting.method_23317() + random.nextGaussian() * 0.25D,
					top + random.nextDouble() * 0.2D,
					patting.method_23321() + random.nextGaussian() * 0.25D,
					0.0D, 0.05D, 0.0D);
		}
	}

	private String pick(String name) {
		List<String> options = new ArrayList<>();
		for (String line : messages.get().split(";")) {
			if (!line.isBlank()) {
				// Parts are trimmed and blank ones dropped, so "a; ;b" gives two options.
				options.add(line.trim());
			}
		}

		if (options.size() > 1) {
			// With two or more options the previously sent line is removed, so it never repeats
			// twice in a row. A single option is kept and may repeat.
			options.remove(last);
		}

		if (options.isEmpty()) {
			return null;
		}

		last = options.get(random.nextInt(options.size()));
		// last keeps the template before substitution, so the next call's repeat check compares
		// templates, not the named text.
		return last.replace("{player}", name);
	}
}
