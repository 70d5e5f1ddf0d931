package dev.dradanor.gui;

import net.minecraft.class_310;

/**
 * Rendering resolution for our GUI, as a whole-number multiple ("density") of a 360-line
 * virtual height.
 *
 * <p>At 360 virtual rows a 720p window runs a density-2 canvas and a 2160p window
 * density 6.
 */
public final class UiScale {
	private UiScale() {}

	/** The virtual resolution height every GUI is authored against. */
	public static final int VIRTUAL_HEIGHT = 360;

	/** Lowest density {@link #canvasDensity()} picks for the window. */
	public static final int MIN_CLEAN_DENSITY = 2;

	/** Highest density the canvas may use. */
	public static final int MAX_DENSITY = 12;

	/** Density of the canvas currently being recorded, 0 between frames. */
	private static int canvasDensity;

	/** Nesting depth of client-pipeline drawing. */
	private static int clientDepth;

	/** The integer canvas density for the current window height. */
	public static int canvasDensity() {
		int screen = class_310.method_1551().method_22683().method_4506();
		// Rounds the window height over 360, clamped to 2..12. 1440 rows gives 4; 480 rows rounds
		// to 1 and is raised to 2.
		return Math.min(MAX_DENSITY, Math.max(MIN_CLEAN_DENSITY, Math.round(screen / (float) VIRTUAL_HEIGHT)));
	}

	/** Ratio of the canvas density to the window's GUI scale. */
	public static float scale() {
		// Density 3 at a GUI scale of 2 gives 1.5.
		return (float) canvasDensity() / class_310.method_1551().method_22683().method_4495();
	}

	/** Start recording a frame and enter client drawing. Must pair with {@link #end}. */
	public static void begin() {
		canvasDensity = canvasDensity();
		beginClient();
	}

	/** Start recording a frame at an explicit {@code density} and enter client drawing. */
	public static void begin(int density) {
		canvasDensity = density;
		beginClient();
	}

	/**
	 * Switches the canvas to {@code density} (clamped to 1..{@link #MAX_DENSITY}), returning the
	 * old value to pass to {@link #popDensity}.
	 */
	public static int pushDensity(int density) {
		int old = canvasDensity;
		// Never 0 while pushed, so density() keeps returning the canvas value. Popping a value
		// saved between frames restores 0 and the window fallback.
		canvasDensity = Math.max(1, Math.min(MAX_DENSITY, density));
		return old;
	}

	/** Restores the density saved by {@link #pushDensity}. */
	public static void popDensity(int old) {
		canvasDensity = old;
	}

	/** Ends the frame: clears the canvas density and leaves the client drawing entered by {@link #begin}. */
	public static void end() {
		// Zero makes density() fall back to the window's GUI scale.
		canvasDensity = 0;
		endClient();
	}

	/** Marks client-pipeline drawing as active until {@link #endClient}. */
	public static void beginClient() {
		clientDepth++;
	}

	public static void endClient() {
		// Floored at 0, so an unmatched call cannot leave a negative depth that later nested
		// begins fail to lift above 0.
		clientDepth = Math.max(0, clientDepth - 1);
	}

	/** Clears the client depth, returning the old value to pass to {@link #resumeClient}. */
	public static int suspendClient() {
		int old = clientDepth;
		clientDepth = 0;
		return old;
	}

	/**
	 * Restores the exact depth saved by suspendClient. Any begin/end done while suspended is
	 * discarded.
	 */
	public static void resumeClient(int old) {
		clientDepth = old;
	}

	/** True while client-pipeline drawing is active. */
	public static boolean isClientText() {
		return clientDepth > 0;
	}

	/**
	 * The canvas density while recording, otherwise the window's GUI scale rounded to a whole
	 * number (at least 1).
	 */
	public static int density() {
		if (canvasDensity > 0) {
			return canvasDensity;
		}
		return Math.max(1, Math.round(class_310.method_1551().method_22683().method_4495()));
	}
}
