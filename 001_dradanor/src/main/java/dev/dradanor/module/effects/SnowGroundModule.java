/*
 * Draws a snow layer over the ground tops that GroundTops reports around the player on each 3D
 * render pass. For every top it fills a 4x4 lattice of corner heights and colours from noise and
 * sun lighting. It then emits 3x3 top quads and, on each edge whose neighbour is lower, side faces
 * down to the block surface. The lattice arrays are allocated once per frame and fully overwritten
 * for each top. Glints and snowfall follow in the same pass, and disabling the module clears the
 * ground state.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Snow lying in drifts on the ground tops around the player. Each top is split into a small grid
 * of quads that share corner heights and colours with their neighbours, so the surface stays smooth.
 * Edges that drop to lower ground slump down and get a side face. Optional glints and snowfall.
 */
public class SnowGroundModule extends FxModule {

	/** 3x3 quads per cell. */
	private static final int GRID = 3;

	/**
	 * Also sets the edge fade: tops fade linearly over the last 4 units inside this distance.
	 */
	private final NumberSetting radius = add(new NumberSetting("Radius", "How far round you it snows", 24.0, 6.0, 48.0, 1.0));
	/**
	 * Base depth scaled by height(), and the yardstick for the thin-ice tint in onRender3D.
	 */
	private final NumberSetting depth = add(new NumberSetting("Depth", "How deep the snow lies", 0.10, 0.02, 0.4, 0.01));
	private final NumberSetting drifts = add(new NumberSetting("Drifts", "How much the depth rolls", 1.3, 0.0, 2.0, 0.05));
	/**
	 * Below 1, tops whose noise at the cell centre exceeds this are skipped; at 1 the check is
	 * bypassed and every top is drawn.
	 */
	private final NumberSetting cover = add(new NumberSetting("Cover", "How completely it covers the ground", 1.0, 0.3, 1.0, 0.05));
	private final BoolSetting glints = add(new BoolSetting("Glints", "Ice crystals catching the light", true));
	private final BoolSetting falling = add(new BoolSetting("Snowfall", "Flakes falling round you", true));

	private final GroundTops ground = new GroundTops();

	public SnowGroundModule() {
		super("Snow Ground", "Snow lies in drifts on the ground around you", Category.SKY);
	}

	@Override protected void onDisable() { ground.clear(); }

	@Override
	public void onRender3D(Render3DEvent event) {
		int r = radius.getInt();
		List<GroundTops.Top> tops = ground.around(r);
		if (tops.isEmpty()) return;

		class_243 cam = event.camera().field_63078;
		class_4587.class_4665 pose = event.matrices().method_23760();
		class_4588 quads = FxRender.quads(event, false, false);
		double px = mc.field_1724.method_23317(), pz = mc.field_1724.method_23321(); // edge fades use the player position
		class_243 sun = sunDirection();
		float night = LarpLight.night();
		float step = 1f / GRID;

		// GRID + 1 corners per side, because neighbouring quads in a cell share their corner
		// heights and colours.
		float[][] h = new float[GRID + 1][GRID + 1];
		int[][] c = new int[GRID + 1][GRID + 1];

		for (GroundTops.Top t : tops) {
			if (cover.getFloat() < 1f && Noise.fbm(t.x() + 0.5, t.z() + 0.5, 4.0) > cover.getFloat()) continue;
			double dist = Math.sqrt((t.x() + 0.5 - px) * (t.x() + 0.5 - px) + (t.z() + 0.5 - pz) * (t.z() + 0.5 - pz));
			// Worked example with r = 24: dist 22 gives edge 0.5, dist 20 or less gives 1, and
			// dist 24 or more gives 0, so the top is skipped.
			float edge = (float) Math.max(0, Math.min(1, (r - dist) / 4.0));
			if (edge <= 0) continue;

			float[] n = t.neighbours(); // -z(N) +z(S) -x(W) +x(E)
			// The 0.01 tolerance keeps neighbours at the same height from counting as drops.
			boolean dropN = n[0] < t.y() - 0.01f, dropS = n[1] < t.y() - 0.01f;
			boolean dropW = n[2] < t.y() - 0.01f, dropE = n[3] < t.y() - 0.01f;

			for (int i = 0; i <= GRID; i++) {
				for (int j = 0; j <= GRID; j++) {
					double wx = t.x() + i * step, wz = t.z() + j * step;
					float d = height(wx, wz);
					float slump = 1f;
					// Corners on a dropping edge keep 30% of their depth, so the snow slumps
					// toward the ledge where the side face starts.
					if ((dropW && i == 0) || (dropE && i == GRID) || (dropN && j == 0) || (dropS && j == GRID)) {
						slump = 0.3f;
					}
					h[i][j] = d * slump;

					// Central differences over ±0.15 give the slope of the unslumped field; the
					// x22 gain lets slopes from depths near 0.1 visibly tilt the normal.
					float sx = height(wx + 0.15, wz) - height(wx - 0.15, wz);
					float sz = height(wx, wz + 0.15) - height(wx, wz - 0.15);
					class_243 normal = new class_243(-sx * 22f, 1, -sz * 22f).method_1029();
					float lambert = (float) Math.max(0, normal.method_1026(sun));

					// Blend factor runs from 0.3 (facing away from the sun, or full night) up to 1
					// (facing the sun in daylight).
					int tone = FxRender.mix(0xFFB4C6DE, 0xFFFBFDFF, 0.3f + 0.7f * lambert * (1f - night));
					// Example: d = 0 adds 25% ice blue, d = 0.25 x depth adds 12.5%, and half of
					// depth or more adds none.
					tone = FxRender.mix(tone, 0xFF9DB4D4, Math.max(0, 0.5f - d / depth.getFloat()) * 0.5f); // icy where it is thin
					c[i][j] = FxRender.fade(LarpLight.shade(tone, t.light()), edge);
				}
			}

			// Camera-relative coordinates keep the float vertex values small.
			float bx = (float) (t.x() - cam.field_1352), bz = (float) (t.z() - cam.field_1350), base = (float) (t.y() - cam.field_1351);

			for (int i = 0; i < GRID; i++) {
				for (int j = 0; j < GRID; j++) {
					float x1 = bx + i * step;
					float z1 = bz + j * step;
					float x2 = x1 + step;
					float z2 = z1 + step;
					// Corners go (i,j), (i,j+1), (i+1,j+1), (i+1,j), giving every quad the same
					// winding.
					FxRender.quad(quads, pose, x1, base + h[i][j], z1, c[i][j],
							x1, base + h[i][j + 1], z2, c[i][j + 1],
							x2, base + h[i + 1][j + 1], z2, c[i + 1][j + 1],
							x2, base + h[i + 1][j], z1, c[i + 1][j]);
				}
			}

			for (int k = 0; k < GRID; k++) {
				float a = bx + k * step;
				float b = a + step;
				float za = bz + k * step;
				float zb = za + step;
				// Faces trace the cell perimeter: N runs +x at z = 0, E runs +z at x = 1, S runs
				// -x at z = 1 and W runs -z at x = 0.
				if (dropN) side(quads, pose, a, base + h[k][0], bz, b, base + h[k + 1][0], bz, base, c[k][0], c[k + 1][0]);
				if (dropS) side(quads, pose, b, base + h[k + 1][GRID], bz + 1, a, base + h[k][GRID], bz + 1, base, c[k + 1][GRID], c[k][GRID]);
				if (dropW) side(quads, pose, bx, base + h[0][k + 1], zb, bx, base + h[0][k], za, base, c[0][k + 1], c[0][k], true);
				if (dropE) side(quads, pose, bx + 1, base + h[GRID][k], za, bx + 1, base + h[GRID][k + 1], zb, base, c[GRID][k], c[GRID][k + 1], true);
			}
		}

		if (glints.get()) glints(event, tops, cam);
		if (falling.get()) snowfall(event, cam);
	}

	/** A perimeter face from the snow edge down to the base, a little darker and bluer than the snow. */
	private static void side(class_4588 quads, class_4587.class_4665 pose, float x1, float y1, float z1, float x2, float y2, float z2,
			float base, int c1, int c2) {
		side(quads, pose, x1, y1, z1, x2, y2, z2, base, c1, c2, false);
	}

	private static void side(class_4588 quads, class_4587.class_4665 pose, float x1, float y1, float z1, float x2, float y2, float z2,
			float base, int c1, int c2, boolean unused) {
		// Mixes 25% toward blue-grey, then restores c1's alpha so the edge fade carries onto the
		// side face.
		int d1 = (FxRender.mix(c1, 0xFF8EA4C2, 0.25f) & 0xFFFFFF) | (c1 & 0xFF000000);
		int d2 = (FxRender.mix(c2, 0xFF8EA4C2, 0.25f) & 0xFFFFFF) | (c2 & 0xFF000000);
		FxRender.quad(quads, pose, x1, base, z1, d1, x1, y1, z1, d1, x2, y2, z2, d2, x2, base, z2, d2);
	}

	/** Snow depth at a point, rolled into drifts by fractal noise. */
	private float height(double x, double z) {
		float roll = Noise.fbm(x, z, 2.6);
		// Example with drifts 1.3: roll 0.5 gives the full depth, while roll 0 gives 1 - 0.8 x 1.3
		// = -0.04, which the floor lifts to 0.25 x depth.
		return (float) (depth.getFloat() * Math.max(0.25f, 1f + (roll - 0.5f) * 1.6f * drifts.getFloat()));
	}

	private void glints(Render3DEvent event, List<GroundTops.Top> tops, class_243 cam) {
		class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
		double t = time();
		float day = 1f - LarpLight.night() * 0.7f;
		for (GroundTops.Top top : tops) {
			for (int g = 0; g < 2; g++) {
				// Two candidate glints per top, kept only where the hash is 0.22 or less.
				float hsh = Noise.hash(top.x() * 3 + g * 101, top.z() * 7);
				if (hsh > 0.22f) continue;
				// Camera x and z enter the phase, so moving changes which glints flash.
				float twinkle = (float) Math.max(0, Math.sin(t * (1.2 + hsh * 5f) + hsh * 40f + cam.field_1352 * 0.7 + cam.field_1350 * 0.5));
				if (twinkle < 0.85f) continue;
				// Offsets are 0.1 plus 0.8 times a hash inside the cell.
				float gx = top.x() + 0.1f + 0.8f * Noise.hash(top.z() + g, top.x());
				float gz = top.z() + 0.1f + 0.8f * Noise.hash(top.x() + 9, top.z() + g);
				float gy = top.y() + height(gx, gz) + 0.01f;
				// Only sine values above 0.85 show, and they are rescaled to an alpha from 0 to 1
				// before light and day scaling.
				FxRender.billboard(event, glow, (float) (gx - cam.field_1352), (float) (gy - cam.field_1351), (float) (gz - cam.field_1350),
						0.035f, 0, FxRender.fade(-1, (twinkle - 0.85f) / 0.15f * top.light() * day));
			}
		}
	}

	/**
	 * Flakes wrapping in a box around the camera, lit by the light there.
	 */
	private void snowfall(Render3DEvent event, class_243 cam) {
		class_4588 glow = FxRender.textured(event, FxRender.GLOW, false, false);
		double t = time();
		float light = LarpLight.at(cam.field_1352, cam.field_1351 + 2, cam.field_1350);
		// Each flake's hashes come from its index alone, so a flake keeps its speed, size and
		// drift from frame to frame.
		final int count = 320;
		for (int i = 0; i < count; i++) {
			float hx = Noise.hash(i, 1), hz = Noise.hash(i, 2), hy = Noise.hash(i, 3);
			double speed = 0.6 + hy * 0.5;
			// Subtracting the camera before wrapping keeps flakes in a box centred on it: 26 wide,
			// and 18 tall shifted down 5, so y runs from -14 to 4.
			double fx = wrap(hx * 26 + Math.sin(t * 0.9 + i) * 0.35 + t * 0.25 - cam.field_1352, 26);
			double fz = wrap(hz * 26 + Math.cos(t * 0.7 + i * 1.3) * 0.35 - cam.field_1350, 26);
			double fy = wrap(hy * 18 - t * speed - cam.field_1351, 18) - 5;
			float size = 0.025f + hx * 0.025f;
			FxRender.billboard(event, glow, (float) fx, (float) fy, (float) fz, size, 0,
					FxRender.fade(LarpLight.shade(-1, light), 0.9f));
		}
	}

	private class_243 sunDirection() {
		// With no world loaded the light comes straight down.
		if (mc.field_1687 == null) return new class_243(0, 1, 0);
		// Example: a day time of 6000 gives an angle of π/2, so the direction is (0, 1, 0.25)
		// before normalising.
		double angle = Mc.dayTime() % 24000L / 24000.0 * Math.PI * 2;
		class_243 sun = new class_243(Math.cos(angle), Math.sin(angle), 0.25);
		// Below the horizon the vector is negated, keeping the light in the upper hemisphere.
		return (sun.field_1351 < 0 ? sun.method_1021(-1) : sun).method_1029();
	}

	private static double wrap(double v, double size) {
		// Wraps into [-size/2, size/2). Example: wrap(20, 26) = 20 - floor(1.27) x 26 = -6.
		return v - Math.floor(v / size + 0.5) * size;
	}

	static float hash(int x, int z) { return Noise.hash(x, z); }
}
