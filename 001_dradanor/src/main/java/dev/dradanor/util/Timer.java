/*
 * Tracks wall-clock milliseconds since construction or the last reset() and reports whether a
 * threshold has elapsed.
 */
package dev.dradanor.util;

public class Timer {
    private long last = System.currentTimeMillis();

    public boolean passed(double millis) {
        return System.currentTimeMillis() - last >= millis;
    }

    public void reset() {
        last = System.currentTimeMillis();
    }
}
