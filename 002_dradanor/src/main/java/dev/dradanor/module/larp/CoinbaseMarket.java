package dev.dradanor.module.larp;

/**
 * Live Coinbase prices for the phone's wallet. The Coinbase service is not reached from this build, so
 * there is never a live price, change or chart: NaN and null say so, and callers fall back to their own.
 */
public final class CoinbaseMarket {
    private CoinbaseMarket() {
    }

    /** The live price of a ticker in dollars, or NaN when there is none. */
    public static double price(String ticker) {
        return Double.NaN;
    }

    /** The live change over a day, as a fraction, or NaN when there is none. */
    public static double change(String ticker) {
        return Double.NaN;
    }

    /** Prices over a range (an index of PhoneScreen.CB_RANGES), oldest first, or null when there is none. */
    public static double[] chart(String ticker, int range) {
        return null;
    }
}
