package dev.dradanor.module.larp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The pump.fun app's coins: made up here on launch (nothing is sent anywhere). A coin's market cap climbs
 * on a seeded curve from its launch until it is rugged, then collapses.
 */
public final class PumpFun {
    private static final String[] WORDS = {"Moon", "Doge", "Pepe", "Based", "Giga", "Chad", "Frog", "Cat", "Rocket", "Lambo"};
    private static final String[] ENDS = {"Coin", "Inu", "AI", "Cash", "Token", "Bonk"};
    private static final int[] COLORS = {0xFF86EFAC, 0xFFFDE047, 0xFF93C5FD, 0xFFF9A8D4, 0xFFC4B5FD, 0xFFFCA5A5};
    /** Market cap at which the bonding curve is full. */
    private static final double CURVE_CAP = 69_000;
    private static final List<Coin> COINS = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private PumpFun() {
    }

    public static final class Coin {
        public final String name;
        public final String ticker;
        public final int color;
        public final long launched;
        private final long seed;
        private final double growth;
        private long ruggedAt = -1;

        Coin(String name, String ticker, int color, long launched, long seed, double growth) {
            this.name = name;
            this.ticker = ticker;
            this.color = color;
            this.launched = launched;
            this.seed = seed;
            this.growth = growth;
        }

        public boolean rugged() {
            return ruggedAt >= 0;
        }

        /** Market cap in dollars at a time: grows from $4k with a seeded wobble; after a rug, 1% of it. */
        public double cap(long at) {
            long t = Math.max(at, launched);
            boolean after = rugged() && t >= ruggedAt;
            if (after) t = ruggedAt;
            double minutes = (t - launched) / 60_000.0;
            double wobble = 1 + 0.08 * Math.sin(minutes * 3 + seed % 7);
            double cap = 4_000 * Math.exp(growth * Math.sqrt(minutes)) * wobble;
            return after ? cap * 0.01 : cap;
        }

        /** How far along the bonding curve the coin is, 0 to 1. */
        public double curve(long at) {
            return Math.min(1, cap(at) / CURVE_CAP);
        }
    }

    /** Your coins, newest first. */
    public static List<Coin> coins() {
        return List.copyOf(COINS);
    }

    /** Launches a new coin with a made-up name. */
    public static Coin launch() {
        String word = WORDS[RANDOM.nextInt(WORDS.length)];
        String name = word + " " + ENDS[RANDOM.nextInt(ENDS.length)];
        String ticker = word.toUpperCase();
        Coin coin = new Coin(name, ticker, COLORS[RANDOM.nextInt(COLORS.length)], System.currentTimeMillis(),
                RANDOM.nextLong() & Long.MAX_VALUE, 0.3 + RANDOM.nextDouble() * 0.7);
        COINS.addFirst(coin);
        return coin;
    }

    /** The live coin with the highest market cap now, or null. */
    public static Coin king(long now) {
        Coin king = null;
        for (Coin c : COINS)
            if (!c.rugged() && (king == null || c.cap(now) > king.cap(now))) king = c;
        return king;
    }

    /** Pulls the liquidity: the coin collapses and you get what was in it (a fifth of its cap). */
    public static double rug(Coin coin) {
        if (coin.rugged()) return 0;
        long now = System.currentTimeMillis();
        double made = coin.cap(now) / 5;
        coin.ruggedAt = now;
        return made;
    }
}
