/*
 * Draws a flat overlay on the water surfaces near the player, either frosted ice panels or dark
 * panels with a glowing grid. render asks GroundTops for the water tops within the radius and
 * calls build only when GroundTops reports a new version, so the vertex arrays are cached between
 * frames. Positions are stored relative to an anchor block fixed at build time, so each frame only
 * shifts them by the camera.
 */
package dev.dradanor.module.themes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.effects.GroundTops;
import dev.dradanor.module.effects.Noise;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.util.FxRender;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class WaterLook {
	public enum Style {
		/** Pale ice textured panels tinted by frost noise. */
		ICE,
		/** Dark panels with a pulsing glowing grid. */
		NEON
	}

	private static final Identifier ICE = Identifier.withDefaultNamespace("textures/block/ice.png");
	private final GroundTops water = new GroundTops(GroundTops.Mode.WATER);
	private final Style style;
	private final int radius;

	/**
	 * builtVersion starts at -1 so the first render always builds; vertices counts filled corners,
	 * four per kept top.
	 */
	private int builtVersion = -1, anchorX, anchorZ, vertices;
	private float[] positions = new float[0];
	private int[] colours = new int[0];
	/**
	 * Six floats per grid line: x1, z1, x2, z2, height, and the edge fade.
	 */
	private float[] lines = new float[0];
	private int lineCount;

	public WaterLook(Style style, int radius) {
		this.style = style;
		this.radius = radius;
	}

	public void clear() {
		water.clear();
		vertices = 0;
		lineCount = 0;
	}

	public void render(Render3DEvent event) {
		List<GroundTops.Top> tops = water.around(radius);
		if (tops.isEmpty()) return;
		if (water.version() != builtVersion) build(tops);
		// build can skip every top through the edge fade and leave nothing to draw.
		if (vertices == 0) return;

		Vec3 cam = event.camera().pos;
		PoseStack.Pose pose = event.matrices().last();
		// Stored x and z are relative to the anchor, but y is absolute, so y is offset by the
		// camera alone.
		float ox = (float) (anchorX - cam.x), oy = (float) (-cam.y), oz = (float) (anchorZ - cam.z);
		float[] p = positions;
		int[] c = colours;
		if (style == Style.ICE) {
			VertexConsumer consumer = FxRender.textured(event, ICE, false, false);
			// Each quad maps the whole ice texture, corner by corner.
			for (int v = 0; v < vertices; v++) {
				// k is the corner within a quad, in build's order, giving texture coordinates
				// (0,0), (0,1), (1,1), (1,0).
				int k = v & 3;
				FxRender.textured(consumer, pose,
						p[v * 3] + ox, p[v * 3 + 1] + oy, p[v * 3 + 2] + oz,
						k == 2 || k == 3 ? 1f : 0f, k == 1 || k == 2 ? 1f : 0f, c[v]);
			}
			return;
		}

		VertexConsumer quads = FxRender.quads(event, false, false);
		for (int v = 0; v < vertices; v++) {
			FxRender.vertex(quads, pose,
					p[v * 3] + ox, p[v * 3 + 1] + oy, p[v * 3 + 2] + oz, c[v]);
		}

		VertexConsumer glow = FxRender.quads(event, true, false);
		double time = System.nanoTime() / 1_000_000_000.0;
		for (int i = 0; i < lineCount; i++) {
			int o = i * 6;
			float mx = (lines[o] + lines[o + 2]) * 0.5f;
			float mz = (lines[o + 1] + lines[o + 3]) * 0.5f;
			float radial = (float) Math.sqrt(mx * mx + mz * mz);
			// Rings spread out from the anchor; the clipped sine keeps pulse between 0.55 and 1,
			// resting at 0.55 for half of each wave.
			float pulse = 0.55f + 0.45f * (float) Math.max(0, Math.sin(radial * 0.35 - time * 2.2));
			// Lines running along Z and lines running along X get different colours.
			int colour = FxRender.fade(lines[o] == lines[o + 2] ? 0xFFFF4FD8 : 0xFF3DE7FF, pulse * lines[o + 5]);
			FxRender.strokeXZ(glow, pose,
					lines[o] + ox, lines[o + 1] + oz, lines[o + 2] + ox,
					lines[o + 3] + oz, lines[o + 4] + oy, 0.06f, colour, colour);
		}
	}

	private void build(List<GroundTops.Top> tops) {
		Minecraft mc = Minecraft.getInstance();
		builtVersion = water.version();
		anchorX = mc.player.getBlockX();
		anchorZ = mc.player.getBlockZ();
		double px = mc.player.getX(), pz = mc.player.getZ();
		// Worst-case sizes are 12 position floats per top (four corners of three) and two grid
		// lines of six floats per top; the minimums keep the arrays non-empty.
		float[] pos = new float[Math.max(16, tops.size() * 12)];
		int[] col = new int[Math.max(4, tops.size() * 4)];
		float[] grid = new float[Math.max(12, tops.size() * 12)];
		int n = 0, lineN = 0;
		for (GroundTops.Top top : tops) {
			double dx = top.x() + 0.5 - px, dz = top.z() + 0.5 - pz;
			// Fades out over the outer max(4, radius/6) blocks: with radius 24, a top 22 blocks
			// away gets 0.5, one within 20 gets 1, and one at 24 or more is skipped.
			float edge = (float) Math.min(1, (radius - Math.sqrt(dx * dx + dz * dz)) / Math.max(4, radius / 6.0));
			if (edge <= 0) continue;
			float x = top.x() - anchorX, z = top.z() - anchorZ;
			// Lifted slightly so the panel sits just above the surface; grid lines go another
			// 0.005 higher.
			float y = top.y() + 0.01f;
			int colour;
			if (style == Style.ICE) {
				float frost = Noise.fbm(top.x() + 0.5, top.z() + 0.5, 6);
				colour = FxRender.fade(LarpLight.shade(FxRender.mix(0xFFCFE6F5, 0xFFF4FAFF, frost), top.light()), (0.82f + frost * 0.12f) * edge);
			} else {
				colour = FxRender.fade(LarpLight.shade(0xFF14072A, Math.max(0.6f, top.light())), 0.72f * edge);
			}
			for (float[] corner : new float[][]{{x, z}, {x, z + 1}, {x + 1, z + 1}, {x + 1, z}}) {
				pos[n * 3] = corner[0];
				pos[n * 3 + 1] = y;
				pos[n * 3 + 2] = corner[1];
				col[n++] = colour;
			}
			// A grid line on every third block seam in each direction.
			if (style == Style.NEON) {
				if (Math.floorMod(top.x(), 3) == 0) {
					grid[lineN * 6] = x;
					grid[lineN * 6 + 1] = z;
					grid[lineN * 6 + 2] = x;
					grid[lineN * 6 + 3] = z + 1;
					grid[lineN * 6 + 4] = y + 0.005f;
					grid[lineN * 6 + 5] = edge;
					lineN++;
				}
				if (Math.floorMod(top.z(), 3) == 0) {
					grid[lineN * 6] = x;
					grid[lineN * 6 + 1] = z;
					grid[lineN * 6 + 2] = x + 1;
					grid[lineN * 6 + 3] = z;
					grid[lineN * 6 + 4] = y + 0.005f;
					grid[lineN * 6 + 5] = edge;
					lineN++;
				}
			}
		}
		positions = pos;
		colours = col;
		vertices = n;
		// Trimmed to the lines actually made, keeping at least one line's worth of floats.
		lines = Arrays.copyOf(grid, Math.max(6, lineN * 6));
		lineCount = lineN;
	}
}
