/*
 * Draws an animated backdrop in two layers. The first is one large swirl square, turned about the
 * screen centre and drifting around it. The second is five soft blobs, each on its own sine and
 * cosine path and each swelling over time. Every motion comes from one time value: seconds since
 * the class loaded, scaled by the menu module's swirl speed and BASE_SPEED. Each layer's
 * transforms are pushed and popped around its own drawing, so they never leak into the next layer
 * or the caller.
 */
package dev.dradanor.gui;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.MainMenuModule;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class SwirlBackground {
	private static final class_2960 SWIRL = class_2960.method_60655("dradanor", "textures/gui/swirl.png");
	/** Greyscale source for tinted themes; only consulted when the palette isn't pure white. */
	private static final class_2960 SWIRL_GRAY = class_2960.method_60655("dradanor", "textures/gui/swirl_gray.png");
	private static final int SWIRL_SIZE = 1024;
	private static final class_2960 BLOB = class_2960.method_60655("dradanor", "textures/gui/blob.png");
	private static final int BLOB_SIZE = 256;
	private static final double BASE_SPEED = 2.0;
	/**
	 * Captured once when the class initialises, so the animation clock counts from the first use
	 * of this class.
	 */
	private static final long START = System.currentTimeMillis();

	private record Blob(int color, float size, float rangeX, float rangeY, float speedX, float speedY, float phase) {}

	private static final Blob[] BLOBS = {
		new Blob(0x99FF5FB4, 0.95f, 0.32f, 0.26f, 0.025f, 0.018f, 0.0f),
		new Blob(0x80C23BE0, 0.85f, 0.36f, 0.30f, 0.015f, 0.023f, 2.1f),
		new Blob(0x70FF9AC8, 0.70f, 0.30f, 0.34f, 0.021f, 0.014f, 4.0f),
		new Blob(0x55FFB38A, 0.60f, 0.38f, 0.24f, 0.013f, 0.020f, 5.3f),
		new Blob(0x669070FF, 0.75f, 0.28f, 0.32f, 0.018f, 0.011f, 1.2f),
	};

	private SwirlBackground() {}

	public static void draw(class_332 context, int width, int height) {
		// Falls back to a speed of 1.0 when getModules() returns null.
		float speed = DradaNor.getModules() == null ? 1.0f : DradaNor.getModules().get(MainMenuModule.class).swirlSpeed();
		// Example: 10 s elapsed at speed 1.0 gives time = 10 × 1 × 2 = 20.
		double time = ((System.currentTimeMillis() - START) / 1000.0) * speed * BASE_SPEED;
		float extent = Math.max(width, height);

		// Keep the rotating square large enough to cover the screen at every angle and drift offset.
		float driftX = width * 0.06f * (float) Math.sin(time * 0.065);
		float driftY = height * 0.06f * (float) Math.cos(time * 0.055);
		// The square's half side must reach the half diagonal plus the drift distance, so size ≥
		// hypot(w,h) + 2·drift; e.g. 1920×1080 at peak drift gives about 2203 + 264, ceil 2468, +4
		// = 2472.
		int size = (int) Math.ceil(Math.hypot(width, height) + Math.hypot(driftX, driftY) * 2.0) + 4;
		context.method_51448().pushMatrix();
		context.method_51448().translate(width / 2.0f + driftX, height / 2.0f + driftY);
		// The modulo keeps the angle in [0, 2π) before the float cast, so precision holds as time
		// grows.
		context.method_51448().rotate((float) ((time * 0.025) % (Math.PI * 2.0)));
		int tint = Theme.swirl();
		// A pure white tint draws the full swirl texture; any other tint colours the greyscale one.
		class_2960 swirl = (tint & 0xFFFFFF) == 0xFFFFFF ? SWIRL : SWIRL_GRAY;
		context.method_25293(class_10799.field_56883, swirl, -size / 2, -size / 2, 0.0f, 0.0f, size, size, SWIRL_SIZE, SWIRL_SIZE, SWIRL_SIZE, SWIRL_SIZE, tint);
		context.method_51448().popMatrix();

		// The loop index also picks the theme colour, so the order of BLOBS matters.
		for (int i = 0; i < BLOBS.length; i++) {
			Blob blob = BLOBS[i];
			// The centre swings by ±rangeX of the width about the middle; e.g. rangeX 0.32 keeps x
			// between 18% and 82% of the width.
			float x = width * (0.5f + blob.rangeX * (float) Math.sin(time * blob.speedX * Math.PI * 2.0 + blob.phase));
			// Scaling the phase by 1.3 keeps the y path out of step with x.
			float y = height * (0.5f + blob.rangeY * (float) Math.cos(time * blob.speedY * Math.PI * 2.0 + blob.phase * 1.3f));
			float swell = 1.0f + 0.10f * (float) Math.sin(time * 0.18 + blob.phase);
			// Size follows the larger screen side, with swell between 0.9 and 1.1; e.g. extent
			// 1920, size 0.95 and swell 1.1 give 2006.
			int blobSize = Math.round(extent * blob.size * swell);
			context.method_51448().pushMatrix();
			context.method_51448().translate(x, y);
			// Tinted with the active theme's colour for this blob.
			context.method_25293(class_10799.field_56883, BLOB, -blobSize / 2, -blobSize / 2, 0.0f, 0.0f, blobSize, blobSize, BLOB_SIZE, BLOB_SIZE, BLOB_SIZE, BLOB_SIZE, Theme.blob(i));
			context.method_51448().popMatrix();
		}
	}
}
