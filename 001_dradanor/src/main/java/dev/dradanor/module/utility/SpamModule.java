package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_638;

/** Sends your messages in chat on a timer. */
public class SpamModule extends Module {

	private final StringSetting messages = add(new StringSetting("Messages", "Messages to send, separated by | (start one with / for a command)", "dradanor on top"));
	private final NumberSetting delay = add(new NumberSetting("Delay", "Ticks between messages (20 = 1 second)", 20, 0, 1200, 1));
	private final BoolSetting random = add(new BoolSetting("Randomise", "Pick a random message each time instead of going in order", false));
	private final BoolSetting split = add(new BoolSetting("Auto Split", "Send long messages in pieces", false));
	private final NumberSetting splitLength = add(new NumberSetting("Split Length", "Characters per piece", 256, 1, 256, 1));
	private final NumberSetting splitDelay = add(new NumberSetting("Split Delay", "Ticks between pieces", 20, 0, 200, 1));
	private final BoolSetting bypass = add(new BoolSetting("Bypass", "Add random letters to the end so it isn't a repeat", false));
	private final BoolSetting uppercase = add(new BoolSetting("Uppercase", "Bypass letters can be capitals", true));
	private final NumberSetting length = add(new NumberSetting("Bypass Length", "How many random letters", 16, 1, 64, 1));
	private final BoolSetting offOnLeave = add(new BoolSetting("Off On Leave", "Turn off when you leave or switch worlds", true));

	private int index;
	private int timer;
	/** Which piece of the current message is being sent. */
	private int piece;
	/** The message being chopped up, or null when it's time to pick the next one. */
	private String text;
	private class_638 level;

	public SpamModule() {
		super("Spam", "Sends your messages in chat on a timer", Category.MISC);
	}

	@Override
	protected void onEnable() {
		timer = delay.get().intValue();
		index = 0;
		piece = 0;
		text = null;
		level = mc.field_1687;
	}

	@Override
	public void onTick() {
		// Not in game, or no connection to send over
		if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1562() == null) {
			if (offOnLeave.get()) setEnabled(false);
			return;
		}
		// Switched worlds
		if (mc.field_1687 != level) {
			level = mc.field_1687;
			if (offOnLeave.get()) {
				setEnabled(false);
				return;
			}
			timer = delay.get().intValue();
		}

		List<String> list = new ArrayList<>();
		for (String m : messages.get().split("\\|")) {
			if (!m.isBlank()) list.add(m.trim());
		}
		if (list.isEmpty()) return;

		if (timer > 0) {
			timer--;
			return;
		}

		if (text == null) {
			// Grab the next message
			int i = random.get() ? ThreadLocalRandom.current().nextInt(list.size()) : index++ % list.size();
			text = list.get(i);

			// Changes the message each time so the server doesn't treat it as a repeat
			if (bypass.get()) text = text + " " + letters(length.get().intValue(), uppercase.get());
		}

		// Piece size for Auto Split
		int chunk = splitLength.get().intValue();

		if (split.get() && text.length() > chunk) {
			int pieces = (text.length() + chunk - 1) / chunk;
			int start = piece * chunk;
			send(text.substring(start, Math.min(start + chunk, text.length())));

			piece = (piece + 1) % pieces;
			timer = splitDelay.get().intValue();

			// All pieces are sent, so the next message can be started
			if (piece == 0) {
				timer = delay.get().intValue();
				text = null;
			}
		} else {
			send(text.length() > 256 ? text.substring(0, 256) : text);
			timer = delay.get().intValue();
			text = null;
		}
	}

	/** Makes a string of random letters to add to the end of a message. */
	private static String letters(int n, boolean upper) {
		String pool = upper ? "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" : "abcdefghijklmnopqrstuvwxyz";
		StringBuilder out = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			out.append(pool.charAt(ThreadLocalRandom.current().nextInt(pool.length())));
		}
		return out.toString();
	}

	private void send(String message) {
		// Add it to the chat history like a typed message
		Mc.chat().method_1803(message);

		if (message.startsWith("/")) {
			mc.method_1562().method_45730(message.substring(1));
		} else {
			mc.method_1562().method_45729(message);
		}
	}
}
