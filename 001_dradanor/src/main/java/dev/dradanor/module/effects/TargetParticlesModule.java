package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/**
 * A collage of effects on whoever you are fighting: a white highlight plus half a dozen layers you
 * can stack, all drawn from the palette and faded in and out with the target.
 */
public class TargetParticlesModule extends TargetFxModule {
	/** Points around horizontal rings. */
	private static final int RING_SEGMENTS = 56;

	/** Points around the vertical aura shell. More points, rounder aura. */
	private static final int AURA_SEGMENTS = 36;

	public enum AuraStyle {SHELL, FLAME, PILLARS, VOID, HOLY}

	public enum SwirlMode {HELIX, TORNADO, ATOM, RINGS, SPIRITS}

	public enum MarkerMode {CRYSTAL, RETICLE, ARROW}

	private final BoolSetting highlight = add(new BoolSetting("White Highlight",
			"Bright white light round them: edges up their sides, a spinning ring, sparkles and a flash on every hit", true));
	private final ColorSetting highlightColor = under(highlight,
			new ColorSetting("Highlight Color", "The highlight's main colour", 0xFFFFFFFF));
	private final ColorSetting highlightRim = under(highlight,
			new ColorSetting("Highlight Rim", "The colour round its edges", 0xFFC8E4FF));
	private final NumberSetting highlightIntensity = under(highlight,
			new NumberSetting("Highlight Intensity", "How bright it is", 1.0, 0.2, 2.0, 0.05));

	private final BoolSetting aura = add(new BoolSetting("Glow Aura",
			"A shell of light rising off them, with a glow on the ground and motes drifting up", true));
	private final EnumSetting<AuraStyle> auraStyle = under(aura,
			new EnumSetting<>("Aura Style", "Shell: a smooth glow. Flame: licking tongues. Pillars: separate beams. Void: dark smoke with a burning rim. Holy: rays of light and a halo", AuraStyle.SHELL));
	private final NumberSetting auraHeight = under(aura,
			new NumberSetting("Aura Height", "How far up the aura rises, times their height", 1.15, 0.4, 2.0, 0.05));
	private final NumberSetting auraRadius = under(aura,
			new NumberSetting("Aura Radius", "How far out it stands from them", 0.55, 0.3, 1.5, 0.05));
	private final NumberSetting auraIntensity = under(aura,
			new NumberSetting("Aura Intensity", "How bright it is", 0.60, 0.1, 1.0, 0.05));
	private final NumberSetting auraSpeed = under(aura,
			new NumberSetting("Aura Speed", "How fast it shimmers", 1.0, 0.2, 3.0, 0.05));
	private final BoolSetting ground = under(aura,
			new BoolSetting("Ground Glow", "A pool of light on the ground under them", true));
	private final BoolSetting motes = under(aura,
			new BoolSetting("Motes", "Specks of light drifting up (or sinking, for Void)", true));

	private final BoolSetting astral = add(new BoolSetting("Astral",
			"Twinkling stars round them, joined into constellations, with stardust rising", true));
	private final NumberSetting stars = under(astral,
			new NumberSetting("Stars", "How many stars", 22, 6, 60, 1));
	private final NumberSetting astralRadius = under(astral,
			new NumberSetting("Astral Radius", "How far out the stars sit", 1.0, 0.4, 2.5, 0.05));
	private final NumberSetting astralSpeed = under(astral,
			new NumberSetting("Astral Speed", "How fast the stars drift round", 1.0, 0.0, 4.0, 0.05));
	private final NumberSetting starSize = under(astral,
			new NumberSetting("Star Size", "How big each star is", 1.0, 0.3, 3.0, 0.05));
	private final BoolSetting constellations = under(astral,
			new BoolSetting("Constellations", "Faint lines joining nearby stars", true));
	private final BoolSetting stardust = under(astral,
			new BoolSetting("Stardust", "Fine dust spiralling up through them", true));

	private final BoolSetting galaxy = add(new BoolSetting("Galaxy",
			"A spiral galaxy slowly turning under their feet", false));
	private final NumberSetting galaxySize = under(galaxy,
			new NumberSetting("Galaxy Size", "How wide the galaxy is", 1.4, 0.5, 4.0, 0.05));
	private final NumberSetting galaxySpeed = under(galaxy,
			new NumberSetting("Galaxy Speed", "How fast it turns", 1.0, 0.0, 4.0, 0.05));
	private final NumberSetting arms = under(galaxy,
			new NumberSetting("Arms", "How many spiral arms", 3, 2, 6, 1));
	private final NumberSetting galaxyHeight = under(galaxy,
			new NumberSetting("Galaxy Height", "Where it sits: 0 at their feet, 1 at their head", 0.0, 0.0, 1.0, 0.05));

	private final BoolSetting swirl = add(new BoolSetting("Swirl",
			"Glowing orbs with comet tails swirling round them", false));
	private final EnumSetting<SwirlMode> swirlMode = under(swirl,
			new EnumSetting<>("Swirl Mode", "Helix: a DNA spiral. Tornado: a widening funnel. Atom: tilted orbits. Rings: stacked orbits. Spirits: wandering wisps", SwirlMode.HELIX));
	private final NumberSetting strands = under(swirl,
			new NumberSetting("Strands", "How many orbs swirl", 3, 1, 8, 1));
	private final NumberSetting swirlSpeed = under(swirl,
			new NumberSetting("Swirl Speed", "How fast they swirl", 1.0, 0.1, 4.0, 0.05));
	private final NumberSetting swirlRadius = under(swirl,
			new NumberSetting("Swirl Radius", "How far out from the body", 1.0, 0.4, 2.5, 0.05));
	private final NumberSetting trail = under(swirl,
			new NumberSetting("Trail", "Length of each tail", 18, 1, 50, 1));
	private final NumberSetting orbSize = under(swirl,
			new NumberSetting("Orb Size", "Size of each orb", 0.16, 0.03, 0.5, 0.01));
	private final BoolSetting orbGlow = under(swirl,
			new BoolSetting("Orb Glow", "A soft halo of light round each orb", true));

	private final BoolSetting ring = add(new BoolSetting("Ring",
			"A glowing ring gliding up and down them, trailing a skirt of light", false));
	private final NumberSetting ringSpeed = under(ring,
			new NumberSetting("Ring Speed", "How fast the ring travels", 1.0, 0.1, 4.0, 0.05));
	private final NumberSetting ringRadius = under(ring,
			new NumberSetting("Ring Radius", "How far out from the body", 1.0, 0.5, 2.5, 0.05));
	private final NumberSetting trailHeight = under(ring,
			new NumberSetting("Trail Height", "How tall the fading skirt behind the ring is", 0.45, 0.0, 1.2, 0.05));
	private final NumberSetting thickness = under(ring,
			new NumberSetting("Ring Thickness", "How thick the bright band is", 0.03, 0.005, 0.15, 0.005));
	private final NumberSetting opacity = under(ring,
			new NumberSetting("Skirt Opacity", "How strong the skirt is", 0.55, 0.05, 1.0, 0.05));
	private final BoolSetting ringGlow = under(ring,
			new BoolSetting("Ring Glow", "Add the ring as light, so it shines", true));

	private final BoolSetting marker = add(new BoolSetting("Marker",
			"A spinning crystal, lock-on reticle or arrow over them", false));
	private final EnumSetting<MarkerMode> markerMode = under(marker,
			new EnumSetting<>("Marker Mode", "Crystal: a spinning gem over their head. Reticle: lock-on brackets round them. Arrow: points down at them", MarkerMode.CRYSTAL));
	private final NumberSetting markerSize = under(marker,
			new NumberSetting("Marker Size", "How big the marker is", 1.0, 0.4, 2.5, 0.05));
	private final NumberSetting spin = under(marker,
			new NumberSetting("Marker Spin", "How fast it turns", 1.0, 0.0, 4.0, 0.05));
	private final BoolSetting markerGlow = under(marker,
			new BoolSetting("Marker Glow", "A soft light behind the marker", true));

	private final Palette palette = palette(0xFFFF4FD8, 0xFF7A5CFF);
	private final BoolSetting throughWalls = targetSettings();

	/** Who you last hit, and when, for the on-hit flash. */
	private class_1309 lastHit;
	private long lastHitTime;

	/** Each sub-setting is only offered while its layer is switched on. */
	private <T, S extends Setting<T>> S under(BoolSetting layer, S setting) {
		// Registered before its visibility is tied to the layer. Returns the setting so it can
		// initialise a field.
		add(setting);
		return setting.visibleWhen(layer::get);
	}

	public TargetParticlesModule() {
		super("Target Particles", "Auras, astral stars, galaxies, orbs, rings and markers on whoever you're fighting");
	}

	@Override
	public String getInfo() {
		int on = 0;
		for (BoolSetting layer : new BoolSetting[]{highlight, aura, astral, galaxy, swirl, ring, marker}) {
			if (layer.get()) {
				on++;
			}
		}
		// The aura style is shown only when aura is the sole layer. Otherwise a count: "1 layer",
		// "3 layers", or "0 layers" when nothing is on.
		return on == 1 && aura.get() ? auraStyle.getDisplayName() : on + (on == 1 ? " layer" : " layers");
	}

	@Override
	public void onRender3D(Render3DEvent event) {
		Map<class_1309, Float> targets = fadedTargets();
		// Nothing is drawn without a faded-in target.
		if (targets.isEmpty()) {
			return;
		}

		// Galaxy and aura first, under the other layers.
		if (galaxy.get()) {
			galaxy(event, targets);
		}
		if (aura.get()) {
			aura(event, targets);
		}
		if (ring.get()) {
			// The skirt pass runs first, so the band is drawn over its own curtain. Each call
			// opens its own buffer because the two use different blends.
			ring(event, targets, true);
			ring(event, targets, false);
		}
		if (swirl.get()) {
			swirl(event, targets);
		}
		if (astral.get()) {
			astral(event, targets);
		}
		if (marker.get()) {
			marker(event, targets);
		}
		// Highlight last, over everything else.
		if (highlight.get()) {
			highlight(event, targets);
		}
	}

	@Override
	public void onPostAttack(class_1297 target) {
		super.onPostAttack(target);
		// Hits on anything that is not a class_1309 are ignored and leave the current flash
		// running.
		if (target instanceof class_1309 living) {
			lastHit = living;
			lastHitTime = System.currentTimeMillis();
		}
	}

	// ---- White highlight ----------------------------------------------------------------------

	/** A bright white treatment on the whole body: edges up its sides, a ring on the ground,
	 *  sparkles drifting through it, and a brief flash of light from whatever you just hit. */
	private void highlight(Render3DEvent event, Map<class_1309, Float> targets) {
		float tickDelta = tickDelta();
		class_243 cam = event.camera().field_63078;
		boolean seeThrough = throughWalls.get();
		double now = time();
		int core = highlightColor.get();
		int rim = highlightRim.get();
		float power = highlightIntensity.getFloat();
		class_4588 quads = FxRender.quads(event, true, seeThrough);
		class_4587 matrices = event.matrices();

		// Pass 1 — glowing edges going up the body and a ring of light at its feet.
		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			// Can reach 2 at full Highlight Intensity, which is why alphas below are capped with
			// min.
			float shown = entry.getValue() * power;
			float hit = hitFlash(e);
			class_243 feet = e.method_30950(tickDelta);
			float h = e.method_17682();
			float w = e.method_17681();
			matrices.method_22903();
			matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
					(float) (feet.field_1351 - cam.field_1351) + 0.02F, (float) (feet.field_1350 - cam.field_1350));
			class_4587.class_4665 pose = matrices.method_23760();
			// A bright segment travels round the ring, so it reads as spinning.
			float r = w * 0.9F + 0.15F * hit;
			float spin = (float) now * 1.5F;
			FxRender.ring(quads, pose, r - 0.05F, r, 0.0F, 48, (t, inner) -> {
				// The factor 2 in the cosine gives two bright arcs on opposite sides, moving round
				// as spin grows. The max clamps the dim half of the ring to a floor of 0.55.
				float bright = 0.55F + 0.45F * (float) Math.max(0.0,
						Math.cos((t * Math.PI * 2.0 - spin) * 2.0));
				// The inner edge uses the rim colour at 30%, the outer edge the core at 90%.
				// Capped at 1 because Highlight Intensity can reach 2.
				return FxRender.fade(inner ? rim : core, Math.min(1.0F, shown * (inner ? 0.30F : 0.9F) * bright));
			});
			if (hit > 0.0F) {
				// A disc lit only at its inner edge and clear at its outer one. Its outer radius
				// shrinks from 1.6r at the hit to 0.96r as the flash decays.
				FxRender.ring(quads, pose, r * 0.2F, r * 1.6F * (0.6F + 0.4F * hit), 0.0F, 32,
						(t, inner) -> FxRender.fade(core, inner ? Math.min(1.0F, 0.35F * hit * shown) : 0.0F));
			}
			// Edge lines running up the four corners of the body.
			float half = w / 2.0F + 0.06F;
			float edge = 0.06F;
			int bottom = FxRender.fade(core, Math.min(1.0F, 0.8F * shown));
			int top = FxRender.fade(rim, Math.min(1.0F, 0.15F * shown));
			// The two low bits of i pick the corner: 0 is (-,-), 1 is (+,-), 2 is (-,+), 3 is
			// (+,+).
			for (int i = 0; i < 4; i++) {
				float x = (i & 1) == 0 ? -half : half;
				float z = (i & 2) == 0 ? -half : half;
				// Two crossed strips per corner, one along x and one along z, so each edge keeps
				// some width from any viewing direction.
				FxRender.quad(quads, pose, x - edge / 2, 0.0F, z,
						bottom, x + edge / 2, 0.0F, z, bottom,
						x + edge / 2, h + 0.1F, z, top, x - edge / 2, h + 0.1F, z, top);
				FxRender.quad(quads, pose, x, 0.0F, z - edge / 2,
						bottom, x, 0.0F, z + edge / 2, bottom,
						x, h + 0.1F, z + edge / 2, top, x, h + 0.1F, z - edge / 2, top);
			}
			matrices.method_22909();
		}

		// Pass 2 — sparkle motes drifting up through them, a halo of light at their centre, and a
		// flare of brightness around whoever you just struck.
		class_4588 sprites = FxRender.textured(event, FxRender.GLOW, true, seeThrough);
		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			float shown = entry.getValue() * power;
			float hit = hitFlash(e);
			class_243 feet = e.method_30950(tickDelta);
			float h = e.method_17682();
			float w = e.method_17681();
			// Sparkles: deterministic points that ride up the body and wrap around.
			for (int i = 0; i < 22; i++) {
				double seed = i * 2.39996;
				// The i * 0.618034 term staggers start heights and now * 0.25 makes them climb.
				// The modulo wraps each sparkle back to the feet every 4 time units; the height
				// range is 0 to h + 0.3.
				double y = ((i * 0.618034) + now * 0.25) % 1.0 * (h + 0.3);
				class_243 at = feet.method_1031(
						Math.cos(seed + now * 0.9) * w * 0.6, y, Math.sin(seed + now * 0.9) * w * 0.6);
				float flicker = 0.6F + 0.4F * (float) Math.sin(now * 6.0 + i * 1.7);
				// Fade them out near the ends, so they fill the body instead of ringing its ends.
				float along = (float) Math.sin(y / (h + 0.3) * Math.PI);
				FxRender.glow(event, sprites, at, 0.14F + 0.08F * flicker, FxRender.fade(core, Math.min(1.0F, 0.85F * shown * flicker * along)));
				FxRender.glow(event, sprites, at, 0.35F, FxRender.fade(rim, Math.min(1.0F, 0.05F * shown * along)));
			}
			// The screen-facing bloom at their chest — a soft light that makes the target shine.
			class_243 middle = feet.method_1031(0.0, h / 2.0F, 0.0);
			float pulse = 0.85F + 0.15F * (float) Math.sin(now * 4.0);
			FxRender.glow(event, sprites, middle, h * 1.1F, FxRender.fade(core, Math.min(1.0F, 0.10F * shown * pulse)));
			FxRender.glow(event, sprites, middle, h * 1.5F, FxRender.fade(rim, Math.min(1.0F, 0.10F * shown * pulse)));
			// A pool of light at their feet, so you can always find them.
			FxRender.glow(event, sprites, feet.method_1031(0, 0.05, 0), w * 2.2F, FxRender.fade(core, Math.min(1.0F, 0.3F * shown)));
			// The flash on a hit — a soft bloom round their middle.
			for (int k = 0; k < 2 && hit > 0.0F; k++) {
				// Two nested blooms, the second 75% as wide. They grow from 0.8h to 1.3h while
				// dimming as the flash fades.
				FxRender.glow(event, sprites, middle, h * (0.8F + 0.5F * (1.0F - hit)) * (1.0F - k * 0.25F),
						FxRender.fade(core, Math.min(1.0F, 0.75F * hit * shown)));
			}
		}
	}

	/** How strong the on-hit flash is, 0..1, easing out quickly. */
	private float hitFlash(class_1309 e) {
		// Compared by identity, so only the most recently hit entity flashes, and hitting someone
		// else ends the previous target's flash at once.
		if (this.lastHit != e) {
			return 0.0F;
		}
		long since = System.currentTimeMillis() - lastHitTime;
		// A linear ramp from 1 at the hit to 0 after 350 ms, squared so it drops off fast. At 175
		// ms t is 0.5 and the flash is 0.25.
		float t = Math.max(0.0F, 1.0F - since / 350.0F);
		return t * t;
	}

	// ---- Aura ---------------------------------------------------------------------------------

	private static double frac(double value) {
		// The fractional part, in 0..1 even for negative input: frac(-0.25) is 0.75, where -0.25 %
		// 1.0 stays -0.25.
		return value - Math.floor(value);
	}

	/**
	 * A translucent shell of light rising off the body, brightest at the ground and fading to
	 * nothing at the top — with a pool of light at the feet and motes drifting up out of it.
	 */
	private void aura(Render3DEvent event, Map<class_1309, Float> targets) {
		float tickDelta = tickDelta();
		double now = time() * auraSpeed.get();
		class_243 cam = event.camera().field_63078;
		class_4587.class_4665 pose = event.matrices().method_23760();
		AuraStyle style = auraStyle.get();
		boolean dark = style == AuraStyle.VOID;
		float bright = auraIntensity.getFloat();

		// Three passes over every aura: shells, then rims and ground glow, then glowing motes.
		for (int pass = 0; pass < 3; pass++) {
			// Pass 1 only has work for Void's rim or the ground glow. Skipping it before the
			// switch means no buffer is opened for nothing.
			if (pass == 1 && !dark && !ground.get()) {
				continue;
			}
			// Pass 2 only draws the Holy halo or motes.
			if (pass == 2 && style != AuraStyle.HOLY && !motes.get()) {
				continue;
			}
			// The standard glow is additive — right for anything made of light. Void's smoke is
			// dark, so it uses the normal blend instead.
			class_4588 shells = switch (pass) {
				case 0 -> FxRender.quads(event, !dark, throughWalls.get());
				case 1 -> FxRender.quads(event, true, throughWalls.get());
				default -> FxRender.textured(event, FxRender.GLOW, true, throughWalls.get());
			};
			for (var entry : targets.entrySet()) {
				class_1309 e = entry.getKey();
				// The target's fade, eased, then scaled by Aura Intensity.
				float fade = ease(entry.getValue()) * bright;
				class_243 feet = e.method_30950(tickDelta);
				float x = (float) (feet.field_1352 - cam.field_1352);
				float y = (float) (feet.field_1351 - cam.field_1351);
				float z = (float) (feet.field_1350 - cam.field_1350);
				// With width 0.6 and Aura Radius 0.55, r = 0.3 + 0.33 = 0.63.
				float r = e.method_17681() * 0.5F + auraRadius.getFloat() * 0.6F;
				float top = e.method_17682() * auraHeight.getFloat();
				switch (pass) {
					case 0 -> auraShell(shells, pose, style, x, y, z, r, top, now, fade);
					case 1 -> {
						if (dark) {
							auraRim(shells, pose, style, x, y, z, r, now, fade);
						}
						if (ground.get()) {
							auraGround(shells, pose, x, y, z, r, now, fade);
						}
					}
					default -> {
						// Holy keeps a bright ring just over their head, like a halo hovering there.
						if (style == AuraStyle.HOLY) {
							// The halo sits 0.25 above the head and bobs by 0.03. Its 16 glows at
							// radius 0.32 circle slowly.
							class_243 crown = feet.method_1031(0.0, e.method_17682() + 0.25 + Math.sin(now * 2.0) * 0.03, 0.0);
							for (int h = 0; h < 16; h++) {
								double seed = 2.0 * Math.PI * h / 16.0 + now * 0.5;
								FxRender.glow(event, shells, crown.method_1031(Math.cos(seed) * 0.32, 0.0, Math.sin(seed) * 0.32),
										0.09F, FxRender.fade(FxRender.mix(palette.at(h / 16.0F), 0xFFFFF4C8, 0.6F), fade));
							}
						}
						if (motes.get()) {
							for (int m = 0; m < 14; m++) {
								double seed = m * 1.618;
								double rise = frac(now * 0.35 + seed * 0.37);
								// Void motes sink out of the body; the others float up off it.
								double height = dark ? (1.0 - rise) : rise;
								double mAngle = seed * 2.3 + now * 0.6;
								// Each mote circles at its own radius, between 0.7r and 1.1r.
								float mr = r * (0.7F + 0.4F * (float) frac(seed * 0.71));
								// Tapered at both ends so they fade in and out instead of popping.
								float alpha = fade * (float) Math.sin(Math.PI * rise);
								FxRender.glow(event, shells,
										feet.method_1031(Math.cos(mAngle) * mr, height * top * 1.1, Math.sin(mAngle) * mr),
										0.06F, FxRender.fade(FxRender.lighten(palette.at((float) frac(seed)), 0.5F), alpha));
							}
						}
					}
				}
			}
		}
	}

	/** The translucent shell: a vertical band of quads round the body, shaped by the style into a
	 *  smooth glow, tongues, pillars or rays. */
	private void auraShell(class_4588 vc, class_4587.class_4665 pose, AuraStyle style,
						   float x, float y, float z, float r, float top, double now, float fade) {
		float inner = 0.82F;
		// Holy's top edge flares out to 1.25r so its rays fan outwards. The other styles pull in
		// to 0.82r, so the shell tapers.
		float widen = style == AuraStyle.HOLY ? 1.25F : inner;
		// Void's base is stronger (0.75) because its smoke uses the normal blend, not additive
		// light.
		float alphaAt = style == AuraStyle.VOID ? 0.75F : 0.55F;
		for (int i = 0; i < AURA_SEGMENTS; i++) {
			double a1 = 2.0 * Math.PI * i / AURA_SEGMENTS;
			double a2 = 2.0 * Math.PI * (i + 1) / AURA_SEGMENTS;
			// For the last segment i + 1 equals AURA_SEGMENTS, giving angle 2 pi, the same as
			// segment 0, so the band closes without a seam.
			float s1 = strength(style, i, now);
			float s2 = strength(style, i + 1, now);
			// Segments with both ends near zero, such as the gaps between pillars, are skipped
			// entirely.
			if (s1 <= 0.01F && s2 <= 0.01F) {
				continue;
			}
			float h1 = top * reach(style, i, now);
			float h2 = top * reach(style, i + 1, now);
			int c1 = auraColor(style, i / (float) AURA_SEGMENTS);
			int c2 = auraColor(style, (i + 1) / (float) AURA_SEGMENTS);
			float cx1 = (float) Math.cos(a1) * r, cz1 = (float) Math.sin(a1) * r;
			float cx2 = (float) Math.cos(a2) * r, cz2 = (float) Math.sin(a2) * r;
			// A trapezoid: bright at the ground, fading out towards its top.
			FxRender.quad(vc, pose,
					x + cx1, y, z + cz1, FxRender.fade(c1, fade * s1 * alphaAt),
					x + cx2, y, z + cz2, FxRender.fade(c2, fade * s2 * alphaAt),
					x + cx2 * widen, y + h2, z + cz2 * widen, FxRender.fade(c2, 0.0F),
					x + cx1 * widen, y + h1, z + cz1 * widen, FxRender.fade(c1, 0.0F));
		}
	}

	/** A thin, bright band hugging the bottom edge of a Void aura, so the smoke has a burning rim. */
	private void auraRim(class_4588 vc, class_4587.class_4665 pose, AuraStyle style,
						 float x, float y, float z, float r, double now, float fade) {
		for (int i = 0; i < AURA_SEGMENTS; i++) {
			double a1 = 2.0 * Math.PI * i / AURA_SEGMENTS;
			double a2 = 2.0 * Math.PI * (i + 1) / AURA_SEGMENTS;
			float s1 = strength(style, i, now);
			float s2 = strength(style, i + 1, now);
			// Raw palette colours, not the darkened Void shell colours, so the rim burns against
			// the smoke.
			int c1 = palette.at(i / (float) AURA_SEGMENTS);
			int c2 = palette.at((i + 1) / (float) AURA_SEGMENTS);
			float cx1 = (float) Math.cos(a1) * r, cz1 = (float) Math.sin(a1) * r;
			float cx2 = (float) Math.cos(a2) * r, cz2 = (float) Math.sin(a2) * r;
			// The rim height wavers between 0.06 and 0.18, in five waves round the circle.
			float rh = 0.12F + 0.06F * (float) Math.sin(a1 * 5.0 + now * 4.0);
			FxRender.quad(vc, pose,
					x + cx1, y, z + cz1, FxRender.fade(c1, fade * s1),
					x + cx2, y, z + cz2, FxRender.fade(c2, fade * s2),
					x + cx2, y + rh, z + cz2, FxRender.fade(c2, 0.0F),
					x + cx1, y + rh, z + cz1, FxRender.fade(c1, 0.0F));
		}
	}

	/** A pool of light under the whole aura, fading out towards its edge. */
	private void auraGround(class_4588 vc, class_4587.class_4665 pose,
							float x, float y, float z, float r, double now, float fade) {
		float outer = r * 2.1F;
		float gy = y + 0.02F;
		// The pool colour cycles through the palette once every 10 units of aura-speed-scaled
		// time.
		int core = palette.at((float) ((now * 0.1) % 1.0));
		for (int i = 0; i < AURA_SEGMENTS; i++) {
			double a1 = 2.0 * Math.PI * i / AURA_SEGMENTS;
			double a2 = 2.0 * Math.PI * (i + 1) / AURA_SEGMENTS;
			// The first two vertices coincide at the centre, so each quad is a wedge. The 36
			// wedges make a disc out to 2.1r, clear at its edge.
			FxRender.quad(vc, pose,
					x, gy, z, FxRender.fade(core, fade * 0.45F),
					x, gy, z, FxRender.fade(core, fade * 0.45F),
					x + (float) Math.cos(a2) * outer, gy, z + (float) Math.sin(a2) * outer, FxRender.fade(core, 0.0F),
					x + (float) Math.cos(a1) * outer, gy, z + (float) Math.sin(a1) * outer, FxRender.fade(core, 0.0F));
		}
	}

	/** The shell's colour at a point round it. */
	private int auraColor(AuraStyle style, float t) {
		int color = palette.at(t);
		return switch (style) {
			case VOID -> FxRender.darken(color, 0.82F);
			case HOLY -> FxRender.mix(color, 0xFFFFF1C2, 0.65F);
			default -> color;
		};
	}

	/** Where along the circle a style is thickest, 0..1. */
	private static float strength(AuraStyle style, int i, double now) {
		double a = 2.0 * Math.PI * i / AURA_SEGMENTS;
		return switch (style) {
			// Three bright lobes, ranging 0.4 to 1.0.
			case SHELL -> (float) (0.7 + 0.3 * Math.sin(a * 3.0 + now * 2.2));
			// The product of two waves gives irregular tongues. Values stay within 0.1 to 1.0.
			case FLAME -> (float) (0.55 + 0.45 * Math.sin(a * 5.0 + now * 3.1) * Math.sin(a * 2.0 - now * 1.7));
			// Four beams round the circle. The max zeroes the gaps and the power of 6 narrows the
			// beams.
			case PILLARS -> (float) Math.pow(Math.max(0.0, Math.cos(a * 4.0 + now * 0.8)), 6.0);
			case VOID -> (float) (0.75 + 0.25 * Math.sin(a * 4.0 - now * 1.6));
			// Six rays narrowed by the power of 10. The 0.12 floor keeps a faint shell between
			// them, so no Holy segment is ever skipped.
			case HOLY -> (float) Math.pow(Math.max(0.0, Math.cos(a * 6.0 + now * 0.4)), 10.0) + 0.12F;
		};
	}

	/** How far up each style reaches at a point round it, as a share of the top height. */
	private static float reach(AuraStyle style, int i, double now) {
		double a = 2.0 * Math.PI * i / AURA_SEGMENTS;
		return switch (style) {
			// Shell reaches 0.7 to 1.0 of the top, Flame 0.55 to 1.0 and Void 0.6 to 0.9. Pillars
			// (1.10) and Holy (1.60) are fixed and rise past the top.
			case SHELL -> (float) (0.85 + 0.15 * Math.sin(a * 2.0 + now * 1.3));
			case FLAME -> (float) (0.55 + 0.45 * Math.abs(Math.sin(a * 4.0 + now * 2.6 + Math.sin(now * 1.3 + a * 7.0))));
			case PILLARS -> 1.10F;
			case VOID -> (float) (0.6 + 0.3 * Math.abs(Math.sin(a * 3.0 + now * 1.1 + Math.sin(now * 0.7 + a * 5.0))));
			case HOLY -> 1.60F;
		};
	}

	// ---- Astral -------------------------------------------------------------------------------

	/** A star: where it sits, its current brightness, its twinkle and its colour. */
	private record Star(class_243 at, float alpha, float twinkle, int color) {}

	/**
	 * A shell of drifting stars with a four-point glint on the brightest, linked into constellations
	 * by faint line segments, and stardust spiralling up through the body — the whole field turns.
	 */
	private void astral(Render3DEvent event, Map<class_1309, Float> targets) {
		float tickDelta = tickDelta();
		double now = time();
		double turn = now * astralSpeed.get();
		int count = stars.getInt();
		float scale = starSize.getFloat();
		class_243 cam = event.camera().field_63078;
		class_4587.class_4665 pose = event.matrices().method_23760();

		// Stars, links and dust from every target are gathered first. Each layer below is then
		// drawn for all targets in a single buffer, and the layer order holds across targets.
		List<Star> all = new ArrayList<>();
		List<class_243[]> links = new ArrayList<>();
		List<Integer> linkColors = new ArrayList<>();
		List<Star> dust = new ArrayList<>();

		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			float fade = ease(entry.getValue());
			class_243 feet = e.method_30950(tickDelta);
			float h = e.method_17682();
			float r = (e.method_17681() * 0.5F + 0.45F) * astralRadius.getFloat();
			Star[] mine = new Star[count];
			for (int i = 0; i < count; i++) {
				// Deterministic from the index, so a star keeps one place in the sky as the field
				// turns — only the rotation and the twinkle animate.
				double seed = i * 0.618034;
				// Even stars turn one way and odd stars the other, each at 0.25 to 0.45 times the
				// turn, so the field shears instead of rotating as one block.
				double angle = i * 2.39996 + turn * (0.25 + 0.20 * frac(seed * 1.7)) * (i % 2 == 0 ? 1 : -1);
				// Each star sits between 0.85r and 1.25r from the axis.
				double rr = r * (0.85 + 0.4 * frac(seed * 3.1));
				// Heights spread from -0.05 to 1.2h, with a small 0.06 bob.
				double y = frac(seed) * h * 1.25 - 0.05 + 0.06 * Math.sin(now * 0.9 + i);
				// Twinkle changes the brightness, not the presence — dim stars stay where they are.
				float twinkle = (float) (0.35 + 0.65 * Math.pow(0.5 + 0.5 * Math.sin(
						now * (2.2 + 2.5 * frac(seed * 5.3)) + i * 1.7), 3.0));
				mine[i] = new Star(feet.method_1031(Math.cos(angle) * rr, y, Math.sin(angle) * rr),
						fade * twinkle, twinkle, palette.at((float) i / count));
				all.add(mine[i]);
			}
			if (constellations.get()) {
				// Join each star to the one after it, skipping some so the sky reads as constellations
				// rather than a web. Distance-limited, so a wide orbit doesn't draw lines across itself.
				for (int i = 0; i + 1 < count; i++) {
					// Every fourth link is dropped, so stars form chains of four: 0-1-2-3, then
					// 4-5-6-7.
					if (i % 4 == 3) {
						continue;
					}
					// Links only ever join stars of the same target, since mine holds just this
					// target's stars.
					if (mine[i].at.method_1022(mine[i + 1].at) > r * 1.5) {
						continue;
					}
					links.add(new class_243[]{mine[i].at, mine[i + 1].at});
					linkColors.add(FxRender.fade(FxRender.lighten(mine[i].color, 0.4F),
							fade * 0.30F * Math.min(mine[i].twinkle, mine[i + 1].twinkle)));
				}
			}
			if (stardust.get()) {
				for (int d = 0; d < 26; d++) {
					double seed = d * 0.7548;
					// rise loops through 0..1. Dust climbs to 1.4h, and the sin of pi * rise fades
					// it in at the bottom and out at the top.
					double rise = frac(now * 0.18 + seed);
					double angle = seed * 9.0 + rise * 5.0 + now * 0.4;
					double rr = r * (0.35 + 0.6 * frac(seed * 2.3));
					dust.add(new Star(feet.method_1031(Math.cos(angle) * rr, rise * h * 1.4, Math.sin(angle) * rr),
							fade * 0.7F * (float) Math.sin(Math.PI * rise), 1.0F, FxRender.lighten(palette.at((float) frac(seed * 3.0)), 0.5F)));
				}
			}
		}

		// Constellations first, as hairlines under the stars.
		if (!links.isEmpty()) {
			class_4588 line = FxRender.lines(event);
			for (int i = 0; i < links.size(); i++) {
				class_243 a = links.get(i)[0];
				class_243 b = links.get(i)[1];
				FxRender.line(line, pose,
						(float) (a.field_1352 - cam.field_1352),
						(float) (a.field_1351 - cam.field_1351),
						(float) (a.field_1350 - cam.field_1350),
						(float) (b.field_1352 - cam.field_1352),
						(float) (b.field_1351 - cam.field_1351),
						(float) (b.field_1350 - cam.field_1350),
						linkColors.get(i), 1.0F);
			}
		}
		// Haloed stars — additive, so they shine over anything.
		class_4588 halo = FxRender.textured(event, FxRender.GLOW, true, throughWalls.get());
		for (Star s : all) {
			FxRender.glow(event, halo, s.at, 0.20F * scale * (0.7F + 0.5F * s.twinkle), FxRender.fade(s.color, s.alpha * 0.45F));
		}
		for (Star s : dust) {
			FxRender.glow(event, halo, s.at, 0.035F * scale, FxRender.fade(s.color, s.alpha));
		}
		// Bright cores on top.
		class_4588 cores = FxRender.textured(event, FxRender.GLOW, false, throughWalls.get());
		for (Star s : all) {
			FxRender.glow(event, cores, s.at, 0.045F * scale, FxRender.fade(FxRender.lighten(s.color, 0.75F), s.alpha));
		}
		// Four-point glints on the brightest, built in screen space so the star faces you.
		class_4588 glints = FxRender.quads(event, true, throughWalls.get());
		// The unit axes are rotated by the camera's field_63081, so the glint lies flat in the
		// view plane.
		Vector3f right = new Vector3f(1, 0, 0).rotate(event.camera().field_63081);
		Vector3f up = new Vector3f(0, 1, 0).rotate(event.camera().field_63081);
		for (Star s : all) {
			// Only stars twinkling above 0.6 get a glint. Its arm runs from 0.032 * scale at 0.6
			// to 0.16 * scale at full twinkle.
			if (s.twinkle <= 0.6F) {
				continue;
			}
			float len = 0.16F * scale * (s.twinkle - 0.5F) * 2.0F;
			float w = 0.008F * scale;
			float sx = (float) (s.at.field_1352 - cam.field_1352);
			float sy = (float) (s.at.field_1351 - cam.field_1351);
			float sz = (float) (s.at.field_1350 - cam.field_1350);
			int c = FxRender.fade(FxRender.lighten(s.color, 0.6F), s.alpha);
			spike(glints, pose, sx, sy, sz, right, up, len, w, c);
			// The second call swaps the axes to draw the vertical arm, completing the four-point
			// cross.
			spike(glints, pose, sx, sy, sz, up, right, len, w, c);
		}
	}

	/** One arm of a star's glint: a thin diamond along one axis. */
	private static void spike(class_4588 vc, class_4587.class_4665 pose, float x, float y, float z,
							  Vector3f along, Vector3f side, float len, float w, int color) {
		float ax = along.x * len, ay = along.y * len, az = along.z * len;
		float sx = side.x * w, sy = side.y * w, sz = side.z * w;
		// The tips are clear and the side vertices are full colour, so the diamond fades to a
		// point at both ends. Vertices go tip, side, tip, side.
		int clear = FxRender.fade(color, 0.0F);
		FxRender.quad(vc, pose, x - ax, y - ay, z - az, clear, x - sx, y - sy, z - sz, color,
				x + ax, y + ay, z + az, clear, x + sx, y + sy, z + sz, color);
	}

	// ---- Galaxy -------------------------------------------------------------------------------

	/**
	 * A flat spiral of star clouds turning near them: a bright core and arms of stars peeling
	 * outwards, fading towards their ends.
	 */
	private void galaxy(Render3DEvent event, Map<class_1309, Float> targets) {
		float tickDelta = tickDelta();
		double now = time() * galaxySpeed.get();
		int armCount = arms.getInt();
		class_4588 vc = FxRender.textured(event, FxRender.GLOW, true, throughWalls.get());

		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			float fade = ease(entry.getValue());
			class_243 feet = e.method_30950(tickDelta);
			class_243 center = feet.method_1031(0.0, 0.05 + e.method_17682() * galaxyHeight.get(), 0.0);
			// Scales up for bodies wider than 0.6: a width of 1.2 doubles Galaxy Size. Narrower
			// bodies keep the setting as is.
			float size = galaxySize.getFloat() * Math.max(1.0F, e.method_17681() / 0.6F);

			// A bright heart, white-hot through its middle.
			FxRender.glow(event, vc, center, size * 0.45F, FxRender.fade(FxRender.lighten(palette.at(0.0F), 0.5F), fade * 0.55F));
			FxRender.glow(event, vc, center, size * 0.18F, FxRender.fade(0xFFFFFFFF, fade * 0.5F));

			for (int arm = 0; arm < armCount; arm++) {
				// Each arm is a spiral; stars along it, bigger and brighter near the core.
				for (int i = 0; i < 42; i++) {
					// t peaks at 41/42, so the (1 - t) factors below never reach zero.
					float t = i / 42.0F;
					// Scattering, so it reads as stars and not a ring of dots.
					double scatter = (frac(Math.sin((arm * 91.7 + i * 12.9898)) * 43758.5453) - 0.5) * 0.5;
					// Arms are spaced evenly round the circle, each wound 3.4 radians from core to
					// tip. The whole spiral turns backwards at now * 0.5.
					double angle = 2.0 * Math.PI * arm / armCount + t * 3.4 + scatter * (0.3 + t) - now * 0.5;
					// Distance runs from 0.12 * size at the core to about size at the tip.
					double rr = size * (0.12 + 0.88 * t);
					class_243 at = center.method_1031(Math.cos(angle) * rr, Math.sin(now * 0.8 + i) * 0.01, Math.sin(angle) * rr);
					// Alpha falls as (1 - t)^0.7 towards the tips and twinkles between 0.6 and 1.0
					// of that.
					float alpha = fade * 0.75F * (float) Math.pow(1.0F - t, 0.7) * (0.6F + 0.4F * (float) Math.sin(now * 3.0 + i * 1.3 + arm));
					int color = palette.at(t * 0.7F + (float) arm / armCount * 0.3F);
					// Star size shrinks to 45% at the tips. Dividing by 1.4 makes the default
					// Galaxy Size give 0.11 at the core.
					FxRender.glow(event, vc, at, 0.11F * (1.0F - t * 0.55F) * size / 1.4F,
							FxRender.fade(i % 5 == 0 ? FxRender.lighten(color, 0.6F) : color, alpha));
				}
			}
		}
	}

	// ---- Swirl --------------------------------------------------------------------------------

	/** One point of a swirl: where it is, how big, its colour and alpha, and whether it gets a halo. */
	private record Orb(class_243 pos, float size, int color, float alpha, boolean halo) {}

	/**
	 * Glowing orbs spinning round them in one of several geometries, each leaving a fading tail —
	 * the tail is what makes the path legible, and it lengthens with the orb's speed naturally
	 * because the trail is sampled from the same motion.
	 */
	private void swirl(Render3DEvent event, Map<class_1309, Float> targets) {
		float tickDelta = tickDelta();
		double now = time() * swirlSpeed.get();
		int count = strands.getInt();
		int length = trail.getInt();
		// Time between the points of a trail along the path.
		double spacing = 0.03;

		List<Orb> orbs = new ArrayList<>();
		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			float fade = ease(entry.getValue());
			class_243 feet = e.method_30950(tickDelta);
			float h = e.method_17682();
			float r = (e.method_17681() * 0.5F + 0.35F) * swirlRadius.getFloat();

			for (int strand = 0; strand < count; strand++) {
				// Sample backwards along the motion: index 0 is the orb itself, and brightness
				// falls away towards the tail.
				for (int k = length - 1; k >= 0; k--) {
					float along = k / (float) length;
					// Each trail point is 0.03 swirl-time earlier, so a Trail of 18 spans 0.54.
					double t = now - k * spacing;
					class_243 offset = orbit(strand, count, t, r, h);
					float tail = 1.0F - along;
					// Tail alpha falls as (1 - k / length)^1.4. With length 18, point 9 is at
					// 0.5^1.4, about 0.38.
					float alpha = fade * (float) Math.pow(tail, 1.4) * envelope(strand, count, t);
					if (alpha <= 0.01F) {
						continue;
					}
					int color = palette.at((float) strand / count + along * 0.35F);
					// Size falls from the full Orb Size to 35% at the end of the tail.
					float size = orbSize.getFloat() * (0.35F + 0.65F * (float) Math.pow(tail, 0.6));
					// Only every third point gets the wide soft halo, so a long tail doesn't smear
					// light over the body.
					orbs.add(new Orb(feet.method_1019(offset), size, color, alpha, k % 3 == 0));
				}
			}
		}

		// Cores use the normal glow blend. Halos are additive and drawn only with Orb Glow on.
		class_4588 orbCores = FxRender.textured(event, FxRender.GLOW, false, throughWalls.get());
		for (Orb orb : orbs) {
			FxRender.glow(event, orbCores, orb.pos, orb.size, FxRender.fade(orb.color, orb.alpha));
		}
		if (!orbGlow.get()) {
			return;
		}
		class_4588 orbHalos = FxRender.textured(event, FxRender.GLOW, true, throughWalls.get());
		for (Orb orb : orbs) {
			if (orb.halo) {
				FxRender.glow(event, orbHalos, orb.pos, orb.size * 2.6F, FxRender.fade(orb.color, orb.alpha * 0.35F));
			}
		}
	}

	/** A point on a strand's path at time {@code t}, relative to the body's feet. */
	private class_243 orbit(int i, int count, double t, float r, float height) {
		// Each strand's phase offset; Strands keeps count at 1 or more.
		double strand = 2.0 * Math.PI * i / count;
		return switch (swirlMode.get()) {
			case HELIX -> {
				// Strands coil round the body, rising and falling.
				double turn = t * 2.4 + strand;
				// Rises from the feet (t = 0) to full height (t about 2.86) and back.
				double y = height * (0.5 - 0.5 * Math.cos(t * 1.1));
				yield new class_243(Math.cos(turn) * r, y, Math.sin(turn) * r);
			}
			case TORNADO -> {
				// Spiral up a widening funnel, and start again at the bottom.
				double rise = frac(t * 0.35 + (double) i / count);
				double turn = t * 4.0 + strand + rise * 6.0;
				// The funnel widens from 0.3r at the bottom to 1.25r at the top.
				double rr = r * (0.3 + 0.95 * rise);
				// Height runs from -0.05 to 1.15 * height - 0.05.
				yield new class_243(Math.cos(turn) * rr, rise * height * 1.15 - 0.05, Math.sin(turn) * rr);
			}
			case ATOM -> {
				// Each strand orbits on its own tilted plane through the body.
				double turn = t * 3.2 + strand;
				double tilt = Math.toRadians(60.0);
				// Each circle is tilted 60 degrees, then turned about the vertical by half the
				// strand's phase. With 3 strands the planes sit 0, 60 and 120 degrees apart, all
				// centred at 0.55 of the height.
				double plane = strand / 2.0;
				double x = Math.cos(turn) * r * 1.1, z = Math.sin(turn) * r * 1.1;
				double x2 = x, y2 = z * Math.sin(tilt), z2 = z * Math.cos(tilt);
				// Rotate the plane about the vertical.
				yield new class_243(x2 * Math.cos(plane) - z2 * Math.sin(plane), height * 0.55 + y2,
						x2 * Math.sin(plane) + z2 * Math.cos(plane));
			}
			case RINGS -> {
				// Stacked horizontal orbits, alternating direction.
				double turn = t * 3.0 * (i % 2 == 0 ? 1 : -1) + i * 1.3;
				// Each strand gets its own level: with 3 strands they sit at 1/6, 1/2 and 5/6 of
				// the height.
				double y = height * (i + 0.5) / count;
				yield new class_243(Math.cos(turn) * r, y, Math.sin(turn) * r);
			}
			case SPIRITS -> {
				// Wandering wisps: each drifts on its own lazy path, so they never sync up.
				double turn = t * (1.4 + 0.3 * i) + i * 2.4;
				double rr = r * (0.8 + 0.3 * Math.sin(t * 1.7 + i * 1.3));
				double y = height * (0.5 + 0.42 * Math.sin(t * 1.1 + i * 2.1));
				yield new class_243(Math.cos(turn) * rr, y, Math.sin(turn) * rr);
			}
		};
	}

	/** Tornado wisps fade in at the base and out at the top — everything else runs at full. */
	private float envelope(int i, int count, double t) {
		if (!swirlMode.is(SwirlMode.TORNADO)) {
			return 1.0F;
		}
		// This must match the rise formula in the TORNADO case of orbit, so the fade tracks the
		// orb's own climb. It is zero at the bottom and top of the funnel and full half-way up.
		double rise = frac(t * 0.35 + (double) i / count);
		return (float) Math.sin(Math.PI * rise);
	}

	// ---- Ring ---------------------------------------------------------------------------------

	/**
	 * A thin glowing ring circling them with a fading curtain behind it: the skirt shows where the
	 * ring has been and how fast it is moving now.
	 */
	private void ring(Render3DEvent event, Map<class_1309, Float> targets, boolean skirt) {
		float tickDelta = tickDelta();
		// Doubled, so one full up-and-down cycle of cos(now) takes pi time units at Ring Speed 1.
		double now = time() * ringSpeed.get() * 2.0;
		class_243 cam = event.camera().field_63078;
		class_4587 matrices = event.matrices();
		// The skirt always uses the normal blend. Only the band can be additive, and only with
		// Ring Glow on.
		class_4588 rings = FxRender.quads(event, !skirt && ringGlow.get(), throughWalls.get());

		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			float fade = ease(entry.getValue());
			class_243 feet = e.method_30950(tickDelta);
			float h = e.method_17682();
			float r = (e.method_17681() * 0.5F + 0.2F) * ringRadius.getFloat();
			// Eases between the feet and the top.
			float y = h * (0.5F - 0.5F * (float) Math.cos(now)) + 0.02F;
			// The velocity is its sine, so the skirt changes sign when the ring turns around: it
			// hangs below on the way up and rises behind it on the way down.
			float velocity = (float) Math.sin(now);
			// The -signum hangs the skirt below while rising and above while falling. Raising
			// |velocity| to 0.7 lifts small speeds, so the skirt stays visible near the turns: at
			// velocity 0.5 it is about 0.62 of Trail Height.
			float drop = -Math.signum(velocity) * trailHeight.getFloat() * (float) Math.pow(Math.abs(velocity), 0.7);

			matrices.method_22903();
			matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
					(float) (feet.field_1351 - cam.field_1351), (float) (feet.field_1350 - cam.field_1350));
			class_4587.class_4665 pose = matrices.method_23760();

			float alpha = fade * opacity.getFloat();
			float half = thickness.getFloat() / 2.0F;
			for (int i = 0; i < RING_SEGMENTS; i++) {
				float t1 = i / (float) RING_SEGMENTS;
				float t2 = (i + 1) / (float) RING_SEGMENTS;
				float cx1 = (float) Math.cos(t1 * Math.PI * 2.0) * r, cz1 = (float) Math.sin(t1 * Math.PI * 2.0) * r;
				float cx2 = (float) Math.cos(t2 * Math.PI * 2.0) * r, cz2 = (float) Math.sin(t2 * Math.PI * 2.0) * r;
				int c1 = palette.at(t1);
				int c2 = palette.at(t2);

				if (skirt) {
					// The curtain: a vertical strip from the ring down (or up) to nothing.
					if (Math.abs(drop) > 0.01F) {
						FxRender.quad(rings, pose,
								cx1, y, cz1, FxRender.fade(c1, alpha),
								cx2, y, cz2, FxRender.fade(c2, alpha),
								cx2, y + drop, cz2, FxRender.fade(c2, 0.0F),
								cx1, y + drop, cz1, FxRender.fade(c1, 0.0F));
					}
				} else {
					// The band itself: a vertical strip of the ring's thickness.
					FxRender.quad(rings, pose,
							cx1, y - half, cz1, FxRender.fade(c1, fade),
							cx2, y - half, cz2, FxRender.fade(c2, fade),
							cx2, y + half, cz2, FxRender.fade(c2, fade),
							cx1, y + half, cz1, FxRender.fade(c1, fade));
				}
			}
			matrices.method_22909();
		}
	}

	// ---- Marker -------------------------------------------------------------------------------

	/** Draws the chosen marker at its place on each target. */
	private void marker(Render3DEvent event, Map<class_1309, Float> targets) {
		float tickDelta = tickDelta();
		double now = time();
		for (var entry : targets.entrySet()) {
			class_1309 e = entry.getKey();
			float fade = ease(entry.getValue());
			class_243 feet = e.method_30950(tickDelta);
			switch (markerMode.get()) {
				// The crystal floats 0.45 above the head, bobbing by 0.08.
				case CRYSTAL -> crystal(event, feet.method_1031(0.0, e.method_17682() + 0.45 + Math.sin(now * 2.5) * 0.08, 0.0), now, fade);
				case RETICLE -> reticle(event, feet.method_1031(0.0, e.method_17682() / 2.0F, 0.0),
						Math.max(e.method_17681(), e.method_17682()) * 0.62F, now, fade);
				// The arrow bounces between 0.30 and 0.50 above the head.
				case ARROW -> arrow(event, feet.method_1031(0.0, e.method_17682() + 0.30 + Math.abs(Math.sin(now * 3.0)) * 0.2, 0.0), now, fade);
			}
		}
	}

	/** A spinning eight-sided crystal: lighter faces above its middle, darker below, all drawn out
	 *  of the palette so it shifts colour as it turns. */
	private void crystal(Render3DEvent event, class_243 center, double now, float fade) {
		float s = markerSize.getFloat();
		float w = 0.17F * s;
		float h = 0.27F * s;
		class_4587 matrices = event.matrices();
		class_243 cam = event.camera().field_63078;

		if (markerGlow.get()) {
			// The glow uses the world position, so it is drawn before the matrix push.
			FxRender.glow(event, FxRender.textured(event, FxRender.GLOW, true, throughWalls.get()),
					center, 0.55F * s, FxRender.fade(palette.at(0.0F), fade * 0.45F));
		}

		matrices.method_22903();
		matrices.method_46416((float) (center.field_1352 - cam.field_1352),
				(float) (center.field_1351 - cam.field_1351), (float) (center.field_1350 - cam.field_1350));
		// Turns by now * Marker Spin * 2 radians.
		matrices.method_22907(class_7833.field_40716.rotation((float) (now * spin.get() * 2.0)));
		class_4587.class_4665 pose = matrices.method_23760();

		class_4588 solids = FxRender.quads(event, false, throughWalls.get());
		// Four faces up to the top point and four down to the bottom one: lighter above, darker
		// below, with white at the top point.
		for (int i = 0; i < 4; i++) {
			double a1 = Math.PI / 2.0 * i;
			double a2 = Math.PI / 2.0 * (i + 1);
			float x1 = (float) Math.cos(a1) * w, z1 = (float) Math.sin(a1) * w;
			float x2 = (float) Math.cos(a2) * w, z2 = (float) Math.sin(a2) * w;
			int color = palette.at(i / 4.0F);
			// Faces alternate: lighter or plain above, plain or darker below, so neighbouring
			// faces contrast as it turns.
			int top = FxRender.fade(i % 2 == 0 ? FxRender.lighten(color, 0.35F) : color, fade * 0.85F);
			int bottom = FxRender.fade(i % 2 == 0 ? color : FxRender.darken(color, 0.35F), fade * 0.85F);
			FxRender.triangle(solids, pose, 0, h, 0, FxRender.fade(0xFFFFFFFF, fade * 0.9F),
					x1, 0, z1, top, x2, 0, z2, top);
			FxRender.triangle(solids, pose, 0, -h, 0, bottom, x1, 0, z1, bottom, x2, 0, z2, bottom);
		}
		// Hairline edges make the form read against flat colours.
		class_4588 edges = FxRender.lines(event);
		// Twelve edges in all: per corner, one to the top point, one to the bottom point and one
		// to the next corner.
		for (int i = 0; i < 4; i++) {
			double a1 = Math.PI / 2.0 * i;
			double a2 = Math.PI / 2.0 * (i + 1);
			float x1 = (float) Math.cos(a1) * w, z1 = (float) Math.sin(a1) * w;
			float x2 = (float) Math.cos(a2) * w, z2 = (float) Math.sin(a2) * w;
			int edge = FxRender.fade(FxRender.lighten(palette.at(i / 4.0F), 0.6F), fade);
			FxRender.line(edges, pose, 0, h, 0, x1, 0, z1, edge, 1.5F);
			FxRender.line(edges, pose, 0, -h, 0, x1, 0, z1, edge, 1.5F);
			FxRender.line(edges, pose, x1, 0, z1, x2, 0, z2, edge, 1.5F);
		}
		matrices.method_22909();
	}

	/** Four brackets turning about their target to mark a lock: short arms reaching in from the
	 *  corners of a spinning square, drawn out of the palette so they shift colour as they turn. */
	private void reticle(Render3DEvent event, class_243 center, float half, double now, float fade) {
		// Scaled by Marker Size, with a 6% pulse.
		half *= markerSize.getFloat() * (1.0F + 0.06F * (float) Math.sin(now * 4.0));
		float roll = (float) (now * spin.get() * 0.8);
		float arm = half * 0.45F;
		float thick = 0.035F * markerSize.getFloat();
		class_243 cam = event.camera().field_63078;
		float cx = (float) (center.field_1352 - cam.field_1352);
		float cy = (float) (center.field_1351 - cam.field_1351);
		float cz = (float) (center.field_1350 - cam.field_1350);

		// Reticle vertices are already camera-relative, so the matrix stack is not pushed.
		class_4587.class_4665 pose = event.matrices().method_23760();
		// Additive only when Marker Glow is on.
		class_4588 brackets = FxRender.quads(event, markerGlow.get(), throughWalls.get());
		for (int i = 0; i < 4; i++) {
			double a = roll + Math.PI / 2.0 * i;
			// Screen-facing axes, so the brackets always read the same way up.
			Vector3f a1 = screen(event, (float) Math.cos(a), (float) Math.sin(a));
			// a2 is a1 turned a quarter turn within the screen plane.
			Vector3f a2 = screen(event, (float) -Math.sin(a), (float) Math.cos(a));
			int color = FxRender.fade(palette.at(i / 4.0F), fade);
			// An L: two bars reaching in from the corner.
			Vector3f corner = new Vector3f(a1).add(a2).mul(half).add(cx, cy, cz);
			// Each bar reaches back inwards along -a1 or -a2 for 45% of half.
			bar(brackets, pose, corner, new Vector3f(a1).mul(-arm), a2, thick, color);
			bar(brackets, pose, corner, new Vector3f(a2).mul(-arm), a1, thick, color);
		}
	}

	private static Vector3f screen(Render3DEvent event, float x, float y) {
		return new Vector3f(x, y, 0).rotate(event.camera().field_63081);
	}

	/** A bar from a corner point along a direction, {@code thick} wide towards {@code side},
	 *  fading towards its end. */
	private static void bar(class_4588 vc, class_4587.class_4665 pose, Vector3f start, Vector3f direction,
							Vector3f side, float thick, int color) {
		Vector3f offset = new Vector3f(side).mul(thick);
		Vector3f end = new Vector3f(start).add(direction);
		// The end fades to 25%. The width is taken towards the negative side direction.
		FxRender.quad(vc, pose,
				start.x, start.y, start.z, color,
				end.x, end.y, end.z, FxRender.fade(color, 0.25F),
				end.x - offset.x, end.y - offset.y, end.z - offset.z, FxRender.fade(color, 0.25F),
				start.x - offset.x, start.y - offset.y, start.z - offset.z, color);
	}

	/** A four-sided arrow hovering over them, pointing down, turning about the vertical. */
	private void arrow(Render3DEvent event, class_243 tip, double now, float fade) {
		float s = markerSize.getFloat();
		float head = 0.22F * s;
		float width = 0.16F * s;
		float shaft = 0.06F * s;
		float length = 0.2F * s;
		class_4587 matrices = event.matrices();
		class_243 cam = event.camera().field_63078;

		matrices.method_22903();
		matrices.method_46416((float) (tip.field_1352 - cam.field_1352),
				(float) (tip.field_1351 - cam.field_1351), (float) (tip.field_1350 - cam.field_1350));
		matrices.method_22907(class_7833.field_40716.rotation((float) (now * spin.get() * 1.5)));
		class_4587.class_4665 pose = matrices.method_23760();

		// Four sides round the vertical, so the arrow has body from every heading.
		class_4588 vc = FxRender.quads(event, false, throughWalls.get());
		// Here each pass draws one of the four sides.
		for (int pass = 0; pass < 4; pass++) {
			double a1 = Math.PI / 2.0 * pass;
			double a2 = Math.PI / 2.0 * (pass + 1);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
			int color = palette.at(pass / 4.0F);
			int lit = FxRender.fade(pass % 2 == 0 ? FxRender.lighten(color, 0.3F) : FxRender.darken(color, 0.2F), fade * 0.9F);
			// Point: a fan of triangles up from the tip.
			FxRender.triangle(vc, pose, 0, 0, 0, FxRender.fade(0xFFFFFFFF, fade),
					c1 * width, head, s1 * width, lit, c2 * width, head, s2 * width, lit);
			// Head: closes the top of the point.
			FxRender.triangle(vc, pose, 0, head, 0, lit, c1 * width, head, s1 * width, lit, c2 * width, head, s2 * width, lit);
			// Shaft: from the shoulder up, fading out.
			FxRender.quad(vc, pose,
					c1 * shaft, head, s1 * shaft, lit,
					c2 * shaft, head, s2 * shaft, lit,
					c2 * shaft, head + length, s2 * shaft, FxRender.fade(lit, 0.2F),
					c1 * shaft, head + length, s1 * shaft, FxRender.fade(lit, 0.2F));
		}
		matrices.method_22909();

		if (markerGlow.get()) {
			// The glow sits at the shoulder, head above the tip.
			FxRender.glow(event, FxRender.textured(event, FxRender.GLOW, true, throughWalls.get()),
					tip.method_1031(0, head, 0), 0.4F * s, FxRender.fade(palette.at(0.0F), fade * 0.4F));
		}
	}
}
