package dev.dradanor.module.larp;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_2960;

/**
 * The coins, with their display name, price, decimals, colour and icon.
 */
public enum Coin {
	BTC("Bitcoin", 104_250, 8, 0xFFF7931A),
	ETH("Ethereum", 3_880, 6, 0xFF627EEA),
	SOL("Solana", 228, 4, 0xFF9945FF),
	USDT("Tether", 1, 2, 0xFF26A17B),
	XRP("XRP", 2.31, 2, 0xFFB0B6BE),
	DOGE("Dogecoin", 0.41, 2, 0xFFC2A633),
	LTC("Litecoin", 112, 4, 0xFF345D9D);

	public final String fullName;
	/** Roughly where each coin sits. */
	public final double basePrice;
	public final int decimals;
	public final int color;
	public final class_2960 icon;

	Coin(String fullName, double basePrice, int decimals, int color) {
		this.fullName = fullName;
		this.basePrice = basePrice;
		this.decimals = decimals;
		this.color = color;
		// The icon path comes from the lowercased constant name, so each coin needs its own
		// coin_<name>.png.
		this.icon = class_2960.method_60655("dradanor",
				"textures/larp/coin_" + name().toLowerCase(Locale.ROOT) + ".png");
	}

	public static Coin parse(String s) {
		String up = s.toUpperCase(Locale.ROOT);
		for (Coin coin : values()) {
			// Matches the ticker or the full name in any case, such as "btc" or "Bitcoin". Returns
			// null for anything else, so callers must check.
			if (coin.name().equals(up) || coin.fullName.equalsIgnoreCase(s)) {
				return coin;
			}
		}
		return null;
	}

	/** {@code 0.41} style, with the coin's own number of decimals. */
	public String amount(double amount) {
		// Locale.US keeps comma grouping and a dot decimal on every system. BTC builds "%,.8f", so
		// 1234.5 becomes "1,234.50000000".
		return String.format(Locale.US, "%,." + decimals + "f", amount);
	}

	/** A wallet address that looks right for the coin, just never a real one. */
	public String randomAddress(Random rng) {
		return switch (this) {
			case BTC -> "bc1q" + chars(rng, "023456789acdefghjklmnpqrstuvwxyz", 38);
			case ETH, USDT -> "0x" + chars(rng, "0123456789abcdef", 40);
			case SOL -> chars(rng, BASE58, 44);
			case XRP -> "r" + chars(rng, BASE58, 33);
			case DOGE -> "D" + chars(rng, BASE58, 33);
			case LTC -> "ltc1q" + chars(rng, "023456789acdefghjklmnpqrstuvwxyz", 38);
		};
	}

	private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

	private static String chars(Random rng, String set, int length) {
		StringBuilder out = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			out.append(set.charAt(rng.nextInt(set.length())));
		}
		return out.toString();
	}

	/** First 8 and last 5 characters, for rows that only have room for a glance. */
	public static String shorten(String address) {
		// The shortened form is 16 characters (8 + 3 + 5), so strings of 14 or fewer are kept
		// whole.
		return address.length() <= 14
				? address
				: address.substring(0, 8) + "..." + address.substring(address.length() - 5);
	}
}
