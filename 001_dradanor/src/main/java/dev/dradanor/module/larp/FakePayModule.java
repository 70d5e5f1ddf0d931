/*
 * Turns a .fakepay command into one or more local chat lines saying a player paid you, optionally
 * crediting the fake balance and playing a sound. command checks the arguments, parses the amount
 * through parse, clamps the repeat count, switches the module on and then calls receive once per
 * repeat. With "random", each repeat draws a fresh name from the tab list through randomName.
 */
package dev.dradanor.module.larp;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_640;

/**
 * Fake incoming payments: notifies as if someone paid you, and (by default)
 * credits your fake balance.
 */
public class FakePayModule extends Module {
	private final BoolSetting toBalance = add(new BoolSetting("Add To Balance",
			"Payments go on your fake balance (see /fakebal)", true));
	private final BoolSetting ding = add(new BoolSetting("Sound", "The payment ding", true));

	public FakePayModule() {
		super("Fake Pay", "Fake payments coming in: .fakepay <player|random> <amount>", Category.LARP);
	}

	public void command(String[] args) {
		String usage = "Usage: .fakepay <player|random> <amount> [times]  (someone paying you, on your screen only)";
		// args[0] is the command word itself, so a player and an amount need at least three
		// entries.
		if (args.length < 3) {
			ChatUtil.info(usage);
			return;
		}

		double amount;
		int times = 1;
		try {
			amount = parse(args[2]);
			if (args.length > 3) {
				// The repeat count is clamped to 1..20, so "0" gives one payment and "500" gives
				// twenty.
				times = Math.max(1, Math.min(20, Integer.parseInt(args[3])));
			}
		} catch (RuntimeException e) {
			ChatUtil.info(usage);
			return;
		}
		if (!isEnabled()) {
			setEnabled(true); // typing the command is enough to turn it on
		}
		for (int i = 0; i < times; i++) {
			// Choosing inside the loop lets repeated random payments come from different players.
			String who = args[1].equalsIgnoreCase("random") ? randomName() : args[1];
			receive(who, amount);
		}
	}

	private void receive(String player, double amount) {
		Mc.addChat(class_2561.method_43470(player).method_27692(class_124.field_1075)
				.method_10852(class_2561.method_43470(" paid you ").method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(FakeEconomy.money(amount)).method_27692(class_124.field_1060))
				.method_10852(class_2561.method_43470(".").method_27692(class_124.field_1068)));

		if (toBalance.get()) {
			FakeEconomy.add(amount);
		}
		if (ding.get()) {
			mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14627, 1.5f, 0.6f));
		}
	}

	/** Someone actually here, so the name is at least a plausible one. */
	private String randomName() {
		List<String> names = new ArrayList<>();
		if (mc.method_1562() != null) {
			for (class_640 entry : mc.method_1562().method_2880()) {
				String name = entry.method_2966().name();
				// Your own name is left out of the list, but when the player is null no name is
				// filtered.
				if (mc.field_1724 == null || !name.equals(mc.field_1724.method_7334().name())) {
					names.add(name);
				}
			}
		}
		if (names.isEmpty()) {
			return "Steve";
		}
		return names.get(ThreadLocalRandom.current().nextInt(names.size()));
	}

	/** {@code 64}, {@code 12.5}, {@code 5k}, {@code 2m}, {@code 1b}. */
	private static double parse(String s) {
		s = s.replace(",", "").replace("$", "").trim().toLowerCase(Locale.ROOT);
		// The last character picks the multiplier, and empty input maps to a space so charAt is
		// never called on it. For example, "$2.5K" becomes "2.5k", which gives a scale of 1e3 and
		// a result of 2500.
		double scale = switch (s.isEmpty() ? ' ' : s.charAt(s.length() - 1)) {
			case 'k' -> 1e3;
			case 'm' -> 1e6;
			case 'b' -> 1e9;
			case 't' -> 1e12;
			default -> 1;
		};
		if (scale != 1) {
			s = s.substring(0, s.length() - 1);
		}
		return Double.parseDouble(s) * scale;
	}
}
