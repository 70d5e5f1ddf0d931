package dev.dradanor.module.themes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.effects.GroundTops;
import dev.dradanor.module.effects.SkyShaderModule;
import dev.dradanor.module.effects.StarfieldModule;
import dev.dradanor.module.effects.WorldColorModule;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.render.TimeChangerModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.FxRender;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Full synthwave: a neon dusk sky, a giant striped sun, a glowing grid over the ground and glossy neon water. */
public class SynthwaveThemeModule extends ThemeModule {

	// The sun, from its magenta bottom up to its yellow top
	private static final int SUN_TOP = 0xFFFFE45C;
	private static final int SUN_BOTTOM = 0xFFFF2E93;

	private static final int GRID = 0xFFFF4FD8;
	private static final int GRID_CYAN = 0xFF3DE7FF;

	/** Blocks either side of you the grid is drawn out over. */
	private static final int GRID_RADIUS = 28;

	/** One line every this many blocks, so the ground is a grid rather than a wash. */
	private static final int GRID_SPACING = 4;

	private final GroundTops ground = new GroundTops();

	private final BoolSetting dusk = add(new BoolSetting("Dusk", "Keep it at sunset all the time", true));
	private final BoolSetting sun = add(new BoolSetting("Retro Sun", "A huge striped sun on the western horizon", true));
	private final BoolSetting grid = add(new BoolSetting("Grid", "Neon grid lines over the ground round you", true));
	private final BoolSetting stars = add(new BoolSetting("Stars", "Stars and shooting stars, even by day", true));
	private final BoolSetting neonTrees = add(new BoolSetting("Neon Trees", "Leaves edged in glowing magenta and cyan", true));
	private final BoolSetting glossyWater = add(new BoolSetting("Glossy Water", "Dark glossy water with a neon grid rippling across it", true));
	private final BoolSetting music = add(new BoolSetting("Music", "A quiet synth arpeggio playing (with Sounds on)", false));

	private final WaterLook water = new WaterLook(WaterLook.Style.NEON, 48);

	public SynthwaveThemeModule() {
		super("Synthwave", "Neon dusk: a striped retro sun over a glowing grid, a pink to violet sky, purple grass and cyan water");
	}

	@Override
	protected void build(Preset preset) {
		// Hold it at dusk
		if (dusk.get()) preset.on(TimeChangerModule.class).set("Time", 12700);

		// A custom pink to violet dusk gradient across the whole sky
		preset.on(SkyShaderModule.class)
			.set("Look", SkyShaderModule.Look.CUSTOM)
			.set("Horizon", 0xFFFF4F8B)
			.set("Middle", 0xFF8A2BB0)
			.set("Zenith", 0xFF12051F)
			.set("Strength", tinted(0.85))
			.set("Light Bands", true)
			.set("Speed", 1)
			.set("Night Only", false);

		// Stars, shooting stars included, kept through the day
		if (stars.get()) preset.on(StarfieldModule.class)
			.set("Shape", StarfieldModule.Shape.SPARKLES)
			.set("Count", 1400)
			.set("Daytime", true)
			.set("Twinkle", true)
			.set("Shooting Stars", true);

		// A pink wash over the sky, fog, clouds, water and the world itself
		preset.on(PinkSkyModule.class)
			.set("Color", 0xFFFF4FD8)
			.set("Strength", tinted(0.7))
			.set("Everything", true)
			.set("Everything Strength", tinted(0.3))
			.set("Sky", true)
			.set("Fog", true)
			.set("Clouds", true)
			.set("Sunset", true)
			.set("Water Fog", true)
			.set("World Tint", true)
			.set("World Strength", tinted(0.3));

		preset.on(WorldColorModule.class)
			.set("Look", WorldColorModule.Look.VAPORWAVE)
			.set("Strength", tinted(0.12));

		if (menu.get()) preset.on(WallpaperModule.class).set("Preset", WallpaperModule.Preset.SYNTHWAVE);
	}

	@Override
	protected ThemeBlocks.Look blocks() {
		return neonTrees.get() ? ThemeBlocks.Look.SYNTHWAVE : ThemeBlocks.Look.NONE;
	}

	@Override
	protected void sounds(ThemeSounds sounds) {
		// The ambient loop plays whether or not the music is on.
		sounds.loop(SoundEvents.BEACON_AMBIENT, 0.12f, 0.6f);
		if (!music.get()) {
			// Resetting the step makes the music start from the first chord when it is switched
			// back on.
			step = 0;
			return;
		}

		// A quiet arpeggio stepping through the chords below, one note every three game ticks
		if (mc.level.getGameTime() % 3 != 0L) return;

		// Each chord lasts one bar of eight beats. For step 13: chord 13 / 8 = 1, beat 13 % 8 = 5,
		// and PATTERN[5] = 1, so the note is 3 + 12 = 15.
		int[] chord = CHORDS[step / PATTERN.length % CHORDS.length];
		int beat = step % PATTERN.length;
		int note = chord[PATTERN[beat]] + 12;

		double x = mc.player.getX(), y = mc.player.getEyeY(), z = mc.player.getZ();
		// Notes above 24 are clamped, so 18 + 12 = 30 plays as 24. The bass root is floored at 0,
		// and its lowest value, -1 + 12, gives 11.
		sounds.at(SoundEvents.NOTE_BLOCK_BIT.value(), x, y, z, 0.16f, ThemeSounds.note(Math.min(24, note)));

		// and the low root twice a bar, so there is something to land on
		if (beat == 0 || beat == 4) sounds.at(SoundEvents.NOTE_BLOCK_BASS.value(), x, y, z, 0.3f, ThemeSounds.note(Math.max(0, chord[0] + 12)));

		// Steps wrap after 8 × 4 = 32, which is once through every chord. Ticks skipped by the
		// every-third-tick check do not advance it.
		step = (step + 1) % (PATTERN.length * CHORDS.length);
	}

	private int step;

	/** The chords the arpeggio walks through, as semitone offsets. */
	private static final int[][] CHORDS = {
		{3, 6, 10, 15}, {-1, 3, 6, 11}, {6, 10, 13, 18}, {1, 5, 8, 13}
	};

	/** Which note of the chord each beat of a bar plays. */
	private static final int[] PATTERN = {0, 1, 2, 3, 2, 1, 3, 2};

	@Override
	protected Tint grass() {
		return new Tint(0xFF3A0F6B, 0.85f);
	}

	@Override
	protected Tint foliage() {
		// leaves turn magenta
		return new Tint(0xFFFF3FC8, 0.8f);
	}

	@Override
	protected Tint water() {
		// cyan water
		return new Tint(0xFF2BF0FF, 0.75f);
	}

	@Override
	protected void onDisable() {
		super.onDisable();
		ground.clear();
		water.clear();
	}

	@Override
	public void onRender3D(Render3DEvent event) {
		// Dimensions without sky light get none of the water, grid or sun.
		if (!mc.level.dimensionType().hasSkyLight()) return;

		// Converts the render distance from chunks to blocks and pushes it past that distance: 12
		// chunks gives 12 × 16 × 2.2 = 422.4 blocks.
		float distance = mc.options.getEffectiveRenderDistance() * 16 * 2.2f;
		if (glossyWater.get()) water.render(event);
		if (grid.get()) grid(event);
		if (sun.get()) sun(event, distance);
	}

	/** The sun: a billboard for its glow, with the disc itself drawn as quads so it can take the stripe cutouts. */
	private void sun(Render3DEvent event, float distance) {
		// due west, a little above the horizon
		Vector3f centre = direction(270, 6);

		// a plane facing back along that direction, for the disc to lie in
		Vector3f across = new Vector3f(centre).cross(0, 1, 0).normalize();
		// The centre sits 6 degrees above the horizon and is never vertical, so its cross product
		// with straight up is never zero and can be normalized. The vectors across and up span the
		// disc's plane.
		Vector3f up = new Vector3f(across).cross(centre).normalize();

		// The disc spans 13 degrees of sky either side of its middle at any distance. At 422.4
		// blocks the radius comes to about 97.5.
		float radius = (float) Math.tan(Math.toRadians(13)) * distance;
		Vector3f middle = new Vector3f(centre).mul(distance);

		// the halo behind it
		VertexConsumer glow = FxRender.textured(event, FxRender.GLOW, true, false);
		FxRender.billboard(event, glow, middle.x, middle.y, middle.z, radius * 2.4f, 0, FxRender.fade(0xFFFF5FA0, 0.55f));

		// the disc: slices up its height give the quads the solid horizontal cuts the stripes need
		PoseStack.Pose pose = event.matrices().last();
		VertexConsumer quads = FxRender.quads(event, false, false);

		int slices = 48;
		for (int i = 0; i < slices; i++) {
			// v runs from -1 at the bottom of the disc to 1 at the top, in 48 slices of 2/48 each.
			float v1 = -1f + 2f * i / slices;
			float v2 = -1f + 2f * (i + 1) / slices;

			// stripes only below a line a little above the middle, with gaps widening towards the bottom
			float v = (v1 + v2) / 2f;
			// Below 0.35, stripes repeat every 0.16 of v, and the gap fraction grows from 0 at
			// 0.35 to 0.7 at the bottom. At v = -0.5: depth is 0.63, gap is 0.44 and band is 5.31.
			// Its fraction 0.31 is below 0.44, so that slice is skipped.
			if (v < 0.35f) {
				float depth = (0.35f - v) / 1.35f;
				float gap = Math.min(1f, depth) * 0.7f;
				float band = (0.35f - v) / 0.16f;
				if (band - (float) Math.floor(band) < gap) continue;
			}

			// half the width of a circle at this height
			float w1 = (float) Math.sqrt(Math.max(0f, 1 - v1 * v1));
			float w2 = (float) Math.sqrt(Math.max(0f, 1 - v2 * v2));

			// The mix weight is 0 at the bottom for magenta and 1 at the top for yellow.
			int c1 = FxRender.mix(SUN_BOTTOM, SUN_TOP, (v1 + 1) / 2);
			int c2 = FxRender.mix(SUN_BOTTOM, SUN_TOP, (v2 + 1) / 2);

			Vector3f bl = point(middle, across, up, -w1 * radius, v1 * radius);
			Vector3f br = point(middle, across, up, w1 * radius, v1 * radius);
			Vector3f tr = point(middle, across, up, w2 * radius, v2 * radius);
			Vector3f tl = point(middle, across, up, -w2 * radius, v2 * radius);
			FxRender.quad(quads, pose, bl.x, bl.y, bl.z, c1, br.x, br.y, br.z, c1, tr.x, tr.y, tr.z, c2, tl.x, tl.y, tl.z, c2);
			// wound the other way too, so it is seen from behind as well
			FxRender.quad(quads, pose, tl.x, tl.y, tl.z, c2, tr.x, tr.y, tr.z, c2, br.x, br.y, br.z, c1, bl.x, bl.y, bl.z, c1);
		}
	}

	private static Vector3f point(Vector3f middle, Vector3f across, Vector3f up, float x, float y) {
		return new Vector3f(middle).add(new Vector3f(across).mul(x)).add(new Vector3f(up).mul(y));
	}

	private static Vector3f direction(double azimuth, double elevation) {
		double az = Math.toRadians(azimuth), el = Math.toRadians(elevation);
		// Azimuth 0 points to -Z and 90 to +X, so 270 is -X. Elevation tilts the direction up from
		// the horizontal.
		return new Vector3f((float) (Math.sin(az) * Math.cos(el)), (float) Math.sin(el), (float) (-Math.cos(az) * Math.cos(el)));
	}

	/** Neon lines on the ground tops round you, with a pulse travelling outwards through them. */
	private void grid(Render3DEvent event) {
		List<GroundTops.Top> tops = ground.around(GRID_RADIUS);
		if (tops.isEmpty()) return;

		Vec3 cam = event.camera().pos;
		PoseStack.Pose pose = event.matrices().last();

		VertexConsumer quads = FxRender.quads(event, true, false);

		double px = mc.player.getX(), pz = mc.player.getZ();
		double t = time();

		for (GroundTops.Top top : tops) {
			// only blocks on the grid's rows and columns carry a line
			boolean alongZ = Math.floorMod(top.x(), GRID_SPACING) == 0;
			boolean alongX = Math.floorMod(top.z(), GRID_SPACING) == 0;
			if (!alongZ && !alongX) continue;

			// Distance across the ground from the player to the block's centre, ignoring height.
			double d = Math.sqrt((top.x() + .5 - px) * (top.x() + .5 - px) + (top.z() + .5 - pz) * (top.z() + .5 - pz));

			// fade with distance, so there is no hard edge to the grid
			float reach = (float) Math.max(0, 1 - d / GRID_RADIUS);
			if (reach <= 0) continue;

			// a travelling pulse: faint in the troughs, alive on the crests
			float pulse = 0.65f + 0.35f * (float) Math.sin(d * 0.45 - t * 3.0);
			// At reach 0.5 on a crest, alpha is 0.5^1.2 × 0.9 ≈ 0.39.
			float alpha = (float) Math.pow(reach, 1.2) * pulse * 0.9f;

			// Positions are given relative to the camera.
			float x = (float) (top.x() - cam.x);
			float z = (float) (top.z() - cam.z);
			// a slight lift, so the lines sit on the surface without flickering behind it
			float y = (float) (top.y() - cam.y) + 0.02f;

			if (alongZ) {
				int c = FxRender.fade(GRID, alpha);
				// A stroke 0.07 wide along the block's low-x edge, one block long in z.
				FxRender.strokeXZ(quads, pose, x, z, x, z + 1, y, 0.07f, c, c);
			}
			if (alongX) {
				int c = FxRender.fade(GRID_CYAN, alpha);
				FxRender.strokeXZ(quads, pose, x, z, x + 1, z, y, 0.07f, c, c);
			}
		}
	}
}
