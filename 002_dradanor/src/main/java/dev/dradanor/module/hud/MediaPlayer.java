package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;

/**
 * The PC's media player as MediaSource reads it. This build carries no reader for the operating
 * systems' media sessions, so {@link #forThisPc} says so and gives none; MediaSource then shows no
 * track.
 */
interface MediaPlayer {
    static MediaPlayer forThisPc() {
        DradaNor.LOGGER.info("No reader for this PC's media controls in this build; media elements show no track");
        return null;
    }

    boolean open();

    /** Presses a media key (a Windows virtual-key code). */
    void control(int virtualKey);

    WindowsMedia.Track track();

    WindowsMedia.Art art();

    /** How often the player may be asked, in milliseconds. */
    long pollMillis();

    void close();
}
