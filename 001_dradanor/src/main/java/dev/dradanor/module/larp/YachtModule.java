package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A superyacht you can walk round: salon, upper deck, bridge and helipad, all
 * drawn and collided in code.
 */
public class YachtModule extends Module {
	private final ColorSetting hull = add(new ColorSetting("Hull", "The hull and the superstructure", 0xFFF5F6F8));
	private final ColorSetting stripe = add(new ColorSetting("Stripe", "The stripe along the waterline and the window bands", 0xFF1B2A4A));
	private final ColorSetting deck = add(new ColorSetting("Deck", "The teak decks", 0xFFB07A48));
	private final BoolSetting underwaterLights = add(new BoolSetting("Underwater Lights", "Blue lights glowing round the hull at the waterline", true));
	private final BoolSetting bringHelicopter = add(new BoolSetting("Helicopter", "Park your helicopter on the helipad when the yacht arrives", true));

	private static final float LENGTH = 24f, BEAM = 6f, MAIN = 2.6f, BULWARK = 1.0f;
	private static final float UPPER = 5.7f, BRIDGE_TOP = 8.6f;
	private static final float SALON_BACK = -10f, SALON_FRONT = 10f, SALON_HALF = 4.6f;
	private static final float UPPER_HALF = 5.2f, UPPER_FRONT = 12f;
	private static final float PAD_Z = -15f, PAD_RADIUS = 6f, PAD_TOP = UPPER + 0.06f;
	private static final int STAIR_STEPS = 9;
	private static final float STAIR_START = 18.3f, STAIR_RUN = 0.7f, STAIR_HALF = 1.2f;
	private static final int BOARDING_STEPS = 7;

	private class_243 at;
	private float yaw;
	private int[] look;

	public YachtModule() {
		super("Yacht", "A superyacht with a salon, upper deck, bridge and helipad you can walk round. Use .yacht", Category.LARP);
	}

	@Override
	public String getInfo() {
		return at != null ? "Moored" : null;
	}

	/** Half the beam at a point along the hull: rounded off towards the bow, narrowing a little at the stern. */
	private static float halfWidth(float z) {
		if (z > 8) {
			// Past z 8 the half width follows a quarter ellipse, from 6 at z 8 down to 0 at z 24.
			// For example, z 16 gives t 0.5 and a half width of 6 × sqrt(0.75) ≈ 5.2.
			float t = Math.min(1f, (z - 8) / (LENGTH - 8));
			return BEAM * (float) Math.sqrt(Math.max(0, 1 - t * t));
		}
		// Behind z -22 it narrows by 0.3 per block, reaching 5.4 at the transom, z -24.
		if (z < -22) return BEAM - 0.6f * (-22 - z) / 2f;
		return BEAM;
	}

	private Quaternionf turn() {
		// Every local-to-world step uses this same turn, so the collision boxes, the drawn parts,
		// the helipad point and the lights all line up.
		return new Quaternionf().rotateY((float) Math.toRadians(-yaw));
	}

	/** A point on the boat, out in the world. */
	private class_243 world(float x, float y, float z) {
		Vector3f p = new Vector3f(x, y, z).rotate(turn());
		return at.method_1031(p.x, p.y, p.z);
	}

	// ── commands ──────────────────────────────────────────────────────────

	public void command(String[] args) {
		// args[1] is the action. With no action given, the yacht spawns.
		String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "spawn";
		switch (action) {
			// Spawning again only moves the yacht. clearYacht is not called, so a helicopter on
			// the old pad stays where it was.
			case "spawn", "park", "moor" -> {
				if (mc.field_1724 == null) return;
				// Snaps the facing to the nearest quarter turn. For example, 130 degrees gives
				// 1.44, which rounds to 1, so the yaw is 90.
				yaw = Math.round(mc.field_1724.method_36454() / 90f) * 90f;
				// Off to one side of you, squared up to the way you face
				Vector3f offset = new Vector3f(10.5f, 0, 5f)
					.rotate(new Quaternionf().rotateY((float) Math.toRadians(-yaw)));
				// In the boat's own frame the player ends up at x -10.5, z -5. That is level with
				// the boarding steps (z -8 to -1) and about 3.1 out from their rail at x -7.42.
				at = mc.field_1724.method_73189().method_1031(offset.x, 0, offset.z);
				// surfaced() reads at, so at must already hold the new x and z, with the player's
				// height, before it is called.
				at = new class_243(at.field_1352, surfaced(), at.field_1350);
				if (!isEnabled()) setEnabled(true);
				// Park the helicopter on the helipad
				if (bringHelicopter.get())
					DradaNor.getModules().get(HelicopterModule.class).parkAt(world(0, PAD_TOP, PAD_Z), yaw);
				Mc.addChat(class_2561.method_43470("<Captain> The yacht's moored and ready for you. Come aboard whenever you like."));
			}
			case "remove", "clear" -> clearYacht();
			default -> ChatUtil.info("Usage: .yacht <spawn|remove>");
		}
	}

	/**
	 * The height of the water surface along the keel, so the yacht floats on
	 * it; never lower than where it was put.
	 */
	private double surfaced() {
		// Starts from the placed height, so the result never sinks. A sample with no water is
		// skipped, and with no water anywhere the yacht stays at the height it was put.
		double best = at.field_1351;
		// Samples the keel every 4 blocks from -22 to 22, which is twelve points, and keeps the
		// highest water top among them.
		for (float z = -22; z <= 22; z += 4) {
			class_243 p = world(0, 0, z);
			class_2338.class_2339 scan = class_2338.method_49637(p.field_1352, at.field_1351 - 1, p.field_1350).method_25503();
			// Look a few blocks up for water
			for (int i = 0; i < 3 && mc.field_1687.method_8316(scan).method_15769(); i++) scan.method_10100(0, 1, 0);
			if (mc.field_1687.method_8316(scan).method_15769()) continue; // no water here
			// Up to the top of the water
			for (int i = 0; i < 256 && !mc.field_1687.method_8316(scan.method_10084()).method_15769(); i++) scan.method_10100(0, 1, 0);
			// The fluid's own height inside its top block is added, so a partly filled block gives
			// a fractional surface.
			float height = mc.field_1687.method_8316(scan).method_15763(mc.field_1687, scan);
			best = Math.max(best, scan.method_10264() + height);
		}
		return best;
	}

	public double[] savePlace() {
		// Layout is x, y, z, yaw. restorePlace reads the array back in that order.
		return at == null ? null : new double[] {at.field_1352, at.field_1351, at.field_1350, yaw};
	}

	public void restorePlace(double[] p) {
		// A null or short array clears the yacht and leaves the module's enabled state as it is.
		if (p == null || p.length < 4) {
			at = null;
			return;
		}

		// Unlike command, this neither re-reads the water height nor parks the helicopter.
		at = new class_243(p[0], p[1], p[2]);
		yaw = (float) p[3];
		if (!isEnabled()) setEnabled(true);
	}

	/** Takes the helicopter away with it, but only if it is still parked on the helipad. */
	private void clearYacht() {
		if (at != null && bringHelicopter.get()) {
			HelicopterModule heli = DradaNor.getModules().get(HelicopterModule.class);
			double[] s = heli.shareState();
			// Entries 7 to 9 of the helicopter's state are compared with the same pad point that
			// parkAt was given. A squared distance under 1 means within one block, so a helicopter
			// that has flown off is left alone.
			if (s != null && new class_243(s[7], s[8], s[9]).method_1025(world(0, PAD_TOP, PAD_Z)) < 1)
				heli.clear();
		}
		at = null;
	}

	@Override
	protected void onDisable() {
		// Turning the module off removes the yacht. restorePlace or a new spawn is needed to bring
		// it back.
		if (at != null) clearYacht();
	}

	// ── the prefab ────────────────────────────────────────────────────────

	/** All solid geometry, from the middle of the hull at the waterline, +z towards the bow. */
	private static List<float[]> boxes() {
		List<float[]> b = new ArrayList<>();

		// Hull, a metre at a time so it follows the taper, with a bulwark along each side
		for (float z = -LENGTH; z < LENGTH; z += 1) {
			// Using the narrower end of each metre keeps the box inside the drawn taper. The bow's
			// last metre has width 0 and is dropped by the 0.3 check, so collision ends at z 23,
			// where the half width is about 2.09.
			float w = Math.min(halfWidth(z), halfWidth(z + 1));
			if (w < 0.3f) continue;
			b.add(new float[] {-w, -0.5f, z, w, MAIN, z + 1});
			// a gap in the bulwark where the boarding steps come up
			boolean boarding = z >= -9 && z < -6;
			// The 0.15 thickness matches the 0.15 inset of the drawn deck and inner bulwark in
			// drawHull.
			b.add(new float[] {w - 0.15f, MAIN, z, w, MAIN + BULWARK, z + 1});
			if (!boarding) b.add(new float[] {-w, MAIN, z, -w + 0.15f, MAIN + BULWARK, z + 1});
		}
		// Stern bulwark, open in the middle for the steps up from the swim platform
		b.add(new float[] {-5.4f, MAIN, -24, -1.2f, MAIN + BULWARK, -23.85f});
		b.add(new float[] {1.2f, MAIN, -24, 5.4f, MAIN + BULWARK, -23.85f});
		// Swim platform off the stern, and the steps up from it
		b.add(new float[] {-5.0f, 0.3f, -25.4f, 5.0f, 0.55f, -24});
		float rampY = 0.55f;
		for (int i = 0; i < 6; i++) {
			// Six rises of 2.05/6, about 0.34 each, climb from the platform top at 0.55 to MAIN at
			// 2.6. Each step starts 0.233 further in, and 6 × 0.233 ≈ 1.4, the platform's depth.
			float y = rampY + 2.05f * (i + 1) / 6f;
			// Each step runs solid to the transom at -24 and up from the platform, so nothing can
			// slip under a tread.
			b.add(new float[] {-1.2f, rampY, -25.4f + 0.233f * i, 1.2f, y, -24});
		}
		// Boarding steps up the side from the water, with a rail along their outer edge
		for (int i = 0; i < BOARDING_STEPS; i++) {
			// Step tops rise by MAIN/7, about 0.371, so the seventh step is level with the deck.
			float y = MAIN * (i + 1) / (float) BOARDING_STEPS;
			float z1 = -2 - i, z2 = -1 - i;
			b.add(new float[] {-7.3f, 0, Math.min(z1, z2), -6.0f, y, Math.max(z1, z2)});
			b.add(new float[] {-7.42f, y, Math.min(z1, z2), -7.3f, y + 1, Math.max(z1, z2)});
		}

		// ── superstructure ────────────────────────────────────────────────
		// Salon walls, with doorways front and back
		float sh = SALON_HALF, top = 5.5f;
		b.add(new float[] {-sh, MAIN, SALON_BACK, -1.2f, top, -9.8f});
		b.add(new float[] {1.2f, MAIN, SALON_BACK, sh, top, -9.8f});
		// This lintel leaves the doorway 2.3 high, from MAIN at 2.6 to 4.9. drawSalon draws the
		// same lintel.
		b.add(new float[] {-1.2f, 4.8999996f, SALON_BACK, 1.2f, top, -9.8f});
		b.add(new float[] {-sh, MAIN, 9.8f, -1.2f, top, SALON_FRONT});
		b.add(new float[] {1.2f, MAIN, 9.8f, sh, top, SALON_FRONT});
		b.add(new float[] {-1.2f, 4.8999996f, 9.8f, 1.2f, top, SALON_FRONT});
		b.add(new float[] {-sh, MAIN, SALON_BACK, -sh + 0.2f, top, SALON_FRONT});
		b.add(new float[] {sh - 0.2f, MAIN, SALON_BACK, sh, top, SALON_FRONT});
		// the bar
		b.add(new float[] {-3.8f, MAIN, 8.8f, 3.8f, 3.6999998f, 9.8f});
		// Upper deck, railed round
		float uh = UPPER_HALF;
		b.add(new float[] {-uh, 5.5f, SALON_BACK, uh, UPPER, UPPER_FRONT});
		b.add(new float[] {-uh, UPPER, SALON_BACK, -uh + 0.12f, 6.7f, UPPER_FRONT});
		b.add(new float[] {uh - 0.12f, UPPER, SALON_BACK, uh, 6.7f, UPPER_FRONT});
		b.add(new float[] {-uh, UPPER, 11.88f, -1.2f, 6.7f, UPPER_FRONT});
		b.add(new float[] {1.2f, UPPER, 11.88f, uh, 6.7f, UPPER_FRONT});
		// The back rail stops where the helipad joins on
		float padJoin = padJoin();
		b.add(new float[] {-uh, UPPER, SALON_BACK, -padJoin, 6.7f, -9.88f});
		b.add(new float[] {padJoin, UPPER, SALON_BACK, uh, 6.7f, -9.88f});
		// Stairs from the foredeck up to the upper deck, with a rail each side
		for (int i = 0; i < STAIR_STEPS; i++) {
			// Step i tops out at MAIN + 3.1 × (i+1)/9, so the ninth step, i = 8, reaches UPPER. It
			// spans z 12.0 to 12.7, which ends flush with UPPER_FRONT.
			float y = MAIN + (UPPER - MAIN) * (i + 1) / (float) STAIR_STEPS;
			float z2 = STAIR_START - STAIR_RUN * i, z1 = z2 - STAIR_RUN;
			b.add(new float[] {-STAIR_HALF, MAIN, z1, STAIR_HALF, y, z2});
			b.add(new float[] {-STAIR_HALF - 0.1f, y, z1, -STAIR_HALF, y + 1, z2}); // rail
			b.add(new float[] {STAIR_HALF, y, z1, STAIR_HALF + 0.1f, y + 1, z2});
		}
		// Bridge on the upper deck, with its door at the back
		float bh = 3.4f;
		b.add(new float[] {-bh, UPPER, 2, -1, BRIDGE_TOP, 2.2f});
		b.add(new float[] {1, UPPER, 2, bh, BRIDGE_TOP, 2.2f});
		b.add(new float[] {-1, 8.0f, 2, 1, BRIDGE_TOP, 2.2f});
		b.add(new float[] {-bh, UPPER, 9.8f, bh, BRIDGE_TOP, 10.0f});
		b.add(new float[] {-bh, UPPER, 2, -bh + 0.2f, BRIDGE_TOP, 10.0f});
		b.add(new float[] {bh - 0.2f, UPPER, 2, bh, BRIDGE_TOP, 10.0f});
		// Roof
		b.add(new float[] {-bh - 0.2f, BRIDGE_TOP, 1.8f, bh + 0.2f, 8.8f, 10.2f});
		// Helm console
		b.add(new float[] {-2.6f, UPPER, 8.6f, 2.6f, 6.7999997f, 9.8f});

		// ── helipad aft of the upper deck ─────────────────────────────────
		// A metre-wide slice at a time across the disc
		for (float x = -PAD_RADIUS; x < PAD_RADIUS; x += 1) {
			float mid = x + 0.5f;
			// Width is taken at the slice's middle. For example, the slice from x 0 to 1 uses mid
			// 0.5 and gets a half width of sqrt(35.75) ≈ 5.98.
			float half = (float) Math.sqrt(Math.max(0, PAD_RADIUS * PAD_RADIUS - mid * mid));
			// The far end is held to -9.5, half a block onto the upper deck. Uncut, the middle
			// slices would reach -15 + 5.98 = -9.02.
			b.add(new float[] {x, 5.5f, PAD_Z - half, x + 1, PAD_TOP, Math.min(-9.5f, PAD_Z + half)});
		}
		// Rail round the edge of the pad
		int kerbSegments = 28;
		for (int i = 0; i < kerbSegments; i++) {
			double a1 = Math.PI * 2 * i / kerbSegments, a2 = Math.PI * 2 * (i + 1) / kerbSegments;
			// Leave it open where the pad joins the upper deck
			double mid = (a1 + a2) / 2;
			// Skips segments whose middle lies more than 0.62 × 6 = 3.72 forward of the pad
			// centre, past z -11.28. drawUpper uses the same cut-off for the drawn rail, so the
			// two must change together.
			if (Math.cos(mid) > 0.62) continue;
			float x1 = (float) Math.sin(a1) * PAD_RADIUS, z1 = PAD_Z + (float) Math.cos(a1) * PAD_RADIUS;
			float x2 = (float) Math.sin(a2) * PAD_RADIUS, z2 = PAD_Z + (float) Math.cos(a2) * PAD_RADIUS;
			// Each segment is boxed by the bounds of its chord, padded 0.06 each way.
			b.add(new float[] {Math.min(x1, x2) - 0.06f, PAD_TOP, Math.min(z1, z2) - 0.06f, Math.max(x1, x2) + 0.06f, PAD_TOP + 1, Math.max(z1, z2) + 0.06f});
		}

		// ── hot tub on the upper deck ─────────────────────────────────────
		b.add(new float[] {-1.7f, UPPER, -8.2f, 1.7f, 6.2999997f, -7.95f});
		b.add(new float[] {-1.7f, UPPER, -4.85f, 1.7f, 6.2999997f, -4.6f});
		b.add(new float[] {-1.7f, UPPER, -7.95f, -1.45f, 6.2999997f, -4.85f});
		b.add(new float[] {1.45f, UPPER, -7.95f, 1.7f, 6.2999997f, -4.85f});
		// The tub floor, at 5.9, is what you stand on inside the water. drawUpper draws the same
		// walls and floor.
		b.add(new float[] {-1.45f, UPPER, -7.95f, 1.45f, 5.8999996f, -4.85f});

		// Pillars holding up the helipad
		for (float[] p : new float[][] {{-4f, -12f}, {4f, -12f}, {-4f, -19f}, {4f, -19f}})
			b.add(new float[] {p[0] - 0.2f, MAIN, p[1] - 0.2f, p[0] + 0.2f, 5.5f, p[1] + 0.2f});

		return b;
	}

	// Worked out once; the boat never changes shape.
	private static final List<float[]> BOXES = boxes();

	// ── collision ─────────────────────────────────────────────────────────

	public List<class_265> collisions(class_1297 e, class_238 area) {
		if (!isEnabled() || at == null) return new ArrayList<>();
		if (!LarpProps.solidFor(e)) return new ArrayList<>();

		return shapes(e, area);
	}

	/** The boxes touching the area, turned and placed in the world; none for an entity more than 50 blocks away. */
	private List<class_265> shapes(class_1297 e, class_238 area) {
		List<class_265> shapes = new ArrayList<>();
		// This is the squared distance from at, the hull's middle, so 2500 means 50 blocks. Parts
		// of the boat lie up to 25.4 from at.
		if (at.method_1025(e.method_73189()) > 2500) return shapes;
		Quaternionf q = turn();
		for (float[] b : BOXES) {
			// Only the two corners are turned. That keeps the box right only while yaw is a whole
			// multiple of 90 degrees, which is what command rounds it to.
			Vector3f p = new Vector3f(b[0], b[1], b[2]).rotate(q);
			Vector3f r = new Vector3f(b[3], b[4], b[5]).rotate(q);
			class_238 box = new class_238(at.field_1352 + p.x, at.field_1351 + p.y, at.field_1350 + p.z,
				at.field_1352 + r.x, at.field_1351 + r.y, at.field_1350 + r.z);
			if (box.method_994(area)) shapes.add(class_259.method_1078(box));
		}
		return shapes;
	}

	// ── sharing ───────────────────────────────────────────────────────────

	/** Where it is, or null when there is none. */
	public double[] shareState() {
		// Same layout as savePlace. Also returns null while the module is off.
		return !isEnabled() || at == null ? null : new double[] {at.field_1352, at.field_1351, at.field_1350, yaw};
	}

	/** Its colours, and whether the underwater lights are on. */
	public int[] shareLook() {
		return new int[] {hull.get(), stripe.get(), deck.get(), underwaterLights.get() ? 1 : 0};
	}

	/** Draw somebody else's yacht. */
	public void drawShared(Render3DEvent event, double[] s, int[] colors) {
		class_243 wasAt = at;
		float wasYaw = yaw;
		int[] wasLook = look;
		at = new class_243(s[0], s[1], s[2]);
		yaw = (float) s[3];
		// With fewer than four entries, draw falls back to this module's own settings.
		look = colors.length >= 4 ? colors : null;
		// draw and shapes read at, yaw and look from fields, so the other yacht is swapped in. The
		// finally restores this module's own yacht even if draw throws.
		try {
			draw(event);
		} finally {
			at = wasAt;
			yaw = wasYaw;
			look = wasLook;
		}
	}

	/** Collision for somebody else's yacht. */
	public List<class_265> sharedCollisions(class_1297 e, class_238 area, double[] s) {
		class_243 wasAt = at;
		float wasYaw = yaw;
		at = new class_243(s[0], s[1], s[2]);
		yaw = (float) s[3];
		try {
			// look is not swapped here because shapes never reads it.
			return shapes(e, area);
		} finally {
			at = wasAt;
			yaw = wasYaw;
		}
	}

	// ── rendering ─────────────────────────────────────────────────────────

	@Override
	public void onRender3D(Render3DEvent event) {
		if (at != null) draw(event);
	}

	private void draw(Render3DEvent event) {
		class_243 cam = event.camera().field_63078;
		// 62500 is 250 squared.
		if (cam.method_1025(at) > 62500) return;

		float ox = (float) (at.field_1352 - cam.field_1352), oy = (float) (at.field_1351 - cam.field_1351), oz = (float) (at.field_1350 - cam.field_1350);
		Quaternionf turn = turn();
		ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), turn, ox, oy, oz);
		// The interior, drawn soft
		ShapeBuilder in = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), turn, ox, oy, oz)
			.soft();
		// Glass is only gathered here, with no target. It is flushed once below, after the hull,
		// salon and upper deck have queued their solid parts, so anything adding glass must run
		// before that flush.
		ShapeBuilder glass = new ShapeBuilder(null, event.matrices().method_23760(), turn, ox, oy, oz);

		// look holds hull, stripe, deck and the lights flag, in the order shareLook builds them.
		int white = look != null ? look[0] : hull.get(), navy = look != null ? look[1] : stripe.get(), teak = look != null ? look[2] : deck.get();
		drawHull(b, glass, white, navy, teak);
		boolean lights = look != null ? look[3] != 0 : underwaterLights.get();

		drawSalon(b, in, glass, white, navy, teak);
		drawUpper(b, in, glass, white, navy, teak);
		glass.flush(FxRender.quads(event, false, false));

		// Underwater lights round the hull at the waterline
		class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
		if (lights) {
			// Fourteen positions from z -22 to 19, each 0.4 outside the local half width, on both
			// sides.
			for (float z = -22; z < 20; z += 3) {
				for (int s : new int[] {-1, 1})
					light(event, glow, turn, ox, oy, oz, s * (halfWidth(z) + 0.4f), -0.15f, z, 2.2f, 0x6020A0FF);
			}
		}
		// Red and green side lights, and the masthead light
		light(event, glow, turn, ox, oy, oz, 5.8f, 3.6999998f, 6f, 0.35f, 0xE0FF2A2A);
		light(event, glow, turn, ox, oy, oz, -5.8f, 3.6999998f, 6f, 0.35f, 0xE02AFF4A);
		light(event, glow, turn, ox, oy, oz, 0, 11.700001f, 6f, 0.4f, 0xF0FFFFFF);
		// The salon's ceiling lights
		for (float z = -8; z < 9; z += 3)
			light(event, glow, turn, ox, oy, oz, 0, 5.35f, z, 0.25f, 0x90FFE2B0);

		// The salon's TV, on the screen behind the cabinet
		TvModule tv = DradaNor.getModules().get(TvModule.class);
		// Matches the screen panel in drawSalon. Its front face is at z -7.615, it is 2.34 wide
		// (±1.17) and 1.28 tall (3.27 to 4.55), centred at 3.91.
		tv.drawBuiltIn(event, turn, ox, oy, oz,
			new Vector3f(0.0f, 3.9099998f, -7.615f),
			new Vector3f(1f, 0f, 0f),
			2.34f, 1.28f);
	}

	private static void light(Render3DEvent event, class_4588 glow, Quaternionf q,
		float ox, float oy, float oz, float x, float y, float z, float size, int color) {
		Vector3f p = new Vector3f(x, y, z).rotate(q);
		FxRender.billboard(event, glow, ox + p.x, oy + p.y, oz + p.z, size, 0, LarpLight.glow(color));
	}

	private void drawHull(ShapeBuilder b, ShapeBuilder glass, int white, int navy, int teak) {
		float depth = -0.5f, bulwark = MAIN, stripeY = 0.7f;
		int chrome = 0xFFC9CED6, gold = 0xFFC9A14A, dark = 0xFF141820;

		// Two-tone hull in one-metre sections, following the taper
		for (float z = -LENGTH; z < LENGTH; z += 1) {
			// When the two ends differ in width the quads slant, so the sides follow the bow's
			// curve.
			float w1 = halfWidth(z), w2 = halfWidth(z + 1);
			for (int s : new int[] {-1, 1}) {
				float a = s * w1, c = s * w2;
				quadSide(b, s, a, c, z, z + 1, depth, stripeY, navy);
				quadSide(b, s, a, c, z, z + 1, stripeY, bulwark + 1.0f, white);

				// A gold line just above the stripe and a chrome one below the deck edge
				float pa = a + s * 0.012f, pc = c + s * 0.012f;
				quadSide(b, s, pa, pc, z, z + 1, stripeY + 0.05f, stripeY + 0.11f, gold);
				quadSide(b, s, pa, pc, z, z + 1, 2.28f, 2.3999999f, chrome);

				// Bulwark inside, shaded
				float ia = a - s * 0.15f, ic = c - s * 0.15f;
				// Wound with -s so this face looks inboard.
				quadSide(b, -s, ia, ic, z, z + 1, bulwark, bulwark + 1.0f, ShapeBuilder.shade(white, 0.92f));
				// and its top, which you look down onto when you're walking the deck
				b.flat(new float[] {a, bulwark + 1.0f, z}, new float[] {c, bulwark + 1.0f, z + 1},
					new float[] {ic, bulwark + 1.0f, z + 1}, new float[] {ia, bulwark + 1.0f, z}, 0xFFC8A06A);
			}

			// Main deck: teak, dead level across the beam
			b.flat(new float[] {-w1 + 0.15f, bulwark, z}, new float[] {w1 - 0.15f, bulwark, z},
				new float[] {w2 - 0.15f, bulwark, z + 1}, new float[] {-w2 + 0.15f, bulwark, z + 1}, teak);

			// Bottom of the hull
			b.flat(new float[] {-w2, depth, z + 1}, new float[] {w2, depth, z + 1},
				new float[] {w1, depth, z}, new float[] {-w1, depth, z}, 0xFF20242C);
		}

		// Plank lines on the deck
		for (float x = -5.35f; x < 5.4f; x += 0.45f)
			b.flat(new float[] {x - 0.012f, 2.606f, -23.8f}, new float[] {x + 0.012f, 2.606f, -23.8f},
				new float[] {x + 0.012f, 2.606f, 8f}, new float[] {x - 0.012f, 2.606f, 8f}, ShapeBuilder.shade(teak, 0.68f));

		// Portholes along each side: a chrome rim with dark glass in it
		for (float z = -20; z <= 5; z += 2.5f) {
			for (int s : new int[] {-1, 1}) {
				float x = s * 6.012f, x2 = s * 6.035f;
				b.box(Math.min(x, x2), 1.15f, z - 0.5f, Math.max(x, x2), 1.6f, z + 0.5f, chrome);
				float x3 = s * 6.04f;
				b.box(Math.min(x2, x3), 1.2f, z - 0.44f, Math.max(x2, x3), 1.55f, z + 0.44f, dark);
			}
		}

		// An anchor either side of the bow
		for (int s : new int[] {-1, 1}) {
			float z = 19;
			// halfWidth(19) is about 4.36, so the anchors stand 0.02 to 0.12 off the hull.
			float x = s * (halfWidth(z) + 0.02f), x2 = s * (halfWidth(z) + 0.12f);
			b.box(Math.min(x, x2), 1.3f, z - 0.25f, Math.max(x, x2), 2.1999998f, z + 0.25f, 0xFF3A3D44);
		}

		// Stern: transom with the stripe and gold line carried round
		float w = halfWidth(-LENGTH);
		// w here is halfWidth(-24), which is 5.4.
		b.box(-w, depth, -24.05f, w, bulwark, -LENGTH, white);
		b.box(-w, depth, -24.06f, w, stripeY, -24.05f, navy);
		b.box(-w, 0.75f, -24.065f, w, 0.81f, -24.05f, gold);

		// Stern bulwark either side of the opening to the swim platform
		b.box(-w + 0.01f, bulwark, -23.99f, -1.2f, 3.6f, -23.85f, white);
		b.box(1.2f, bulwark, -23.99f, w - 0.01f, 3.6f, -23.85f, white);
		// Swim platform and the steps up from it
		b.box(-5f, 0.3f, -25.4f, 5f, 0.55f, -24.06f, teak);
		for (int i = 0; i < 6; i++) {
			float y = 0.55f + 2.05f * (i + 1) / 6f;
			b.box(-1.2f, 0.551f, -25.4f + 0.233f * i, 1.2f, y, -25.4f + 0.233f * (i + 1), i % 2 == 0 ? teak : ShapeBuilder.shade(teak, 0.9f));
		}

		// A jet ski on the platform
		jetSki(b, 3.2f, -24.75f);
		// A flagpole at the stern, with the flag flying out behind
		b.box(w - 0.6f, 3.6f, -23.7f, w - 0.52f, 5.8f, -23.62f, chrome);
		b.quad(new float[] {w - 0.56f, 5.75f, -23.66f}, new float[] {w - 0.56f, 5.05f, -23.66f},
			new float[] {w - 0.56f, 5.1f, -24.8f}, new float[] {w - 0.56f, 5.7f, -24.8f}, 0xFFFF77C8);

		// ── boarding steps up the side ────────────────────────────────────
		float outer = -7.3f, inner = -6.02f;

		for (int i = 0; i < BOARDING_STEPS; i++) {
			float top = MAIN * (i + 1) / (float) BOARDING_STEPS;
			b.box(outer, top - 0.12f, -2 - i, inner, top, -1 - i, teak);
			// And the skirt under it
			b.box(outer + 0.01f, 0, -2 - i, inner - 0.01f, top - 0.12f, -1 - i, ShapeBuilder.shade(white, 0.94f));
		}

		// Side panel and rail along the outside of the steps, the first step's rise up from the water
		float rise = 0.37142855f;
		stairSide(b, glass, outer, -1, 0, -1f, rise, -7f, MAIN, -8f, white);

		// Sunpad on the foredeck with two towels on it, and a grey fitting forward of it
		b.box(-3.0f, MAIN, 19.0f, 3.0f, 2.9499998f, 22.0f, 0xFFF0EEE8);
		b.box(-3.0f, 2.9499998f, 19.0f, 3.0f, 3.05f, 22.0f, 0xFFE9E3D6);
		b.box(-2.6f, 3.0509999f, 19.4f, -0.6f, 3.07f, 21.6f, 0xFFFF77C8);
		b.box(0.6f, 3.0509999f, 19.4f, 2.6f, 3.07f, 21.6f, 0xFF6BC7F2);
		b.box(-0.4f, 1.9999999f, 22.4f, 0.4f, 2.61f, 23.0f, 0xFF8A8F98);
	}

	/** A jet ski, pointing along +x. */
	private static void jetSki(ShapeBuilder b, float x, float z) {
		float y = 0.551f;
		b.box(x - 1.3f, y, z - 0.45f, x + 1.1f, y + 0.4f, z + 0.45f, 0xFFF2F2F2); // hull
		b.box(x + 1.1f, y + 0.05f, z - 0.3f, x + 1.5f, y + 0.35f, z + 0.3f, 0xFFF2F2F2); // bow taper
		b.box(x - 1.3f, y + 0.12f, z - 0.46f, x + 1.4f, y + 0.2f, z + 0.46f, 0xFFFF77C8); // stripe
		b.box(x - 1f, y + 0.4f, z - 0.25f, x + 0.2f, y + 0.62f, z + 0.25f, 0xFF1A1B1F); // seat
		b.box(x + 0.3f, y + 0.4f, z - 0.08f, x + 0.45f, y + 0.85f, z + 0.08f, 0xFF2A2C31); // handlebar mast
		b.box(x + 0.3f, y + 0.8f, z - 0.4f, x + 0.45f, y + 0.88f, z + 0.4f, 0xFF2A2C31); // ..bar
	}

	private static void quadSide(ShapeBuilder b, int side, float x1, float x2, float z1, float z2, float y1, float y2, int color) {
		// Wound to face out to the side of the hull
		if (side > 0)
			b.quad(new float[] {x1, y1, z1}, new float[] {x1, y2, z1}, new float[] {x2, y2, z2}, new float[] {x2, y1, z2}, color);
		else
			b.quad(new float[] {x1, y1, z1}, new float[] {x2, y1, z2}, new float[] {x2, y2, z2}, new float[] {x1, y2, z1}, color);
	}

	private static void stairSide(ShapeBuilder b, ShapeBuilder glass, float x, int out, float base, float z1, float y1, float z2, float y2, float z3, int color) {
		// A side panel down the slope and along the landing, both faces of it
		float s = x + out * 0.02f, so = s + out * 0.03f, g = x + out * 0.07f;
		for (float face : new float[] {s, so}) {
			b.quad(new float[] {face, base, z1}, new float[] {face, y1, z1}, new float[] {face, y2, z2}, new float[] {face, base, z2}, color);
			b.quad(new float[] {face, base, z2}, new float[] {face, y2, z2}, new float[] {face, y2, z3}, new float[] {face, base, z3}, color);
		}
		// Its top edge
		b.quad(new float[] {s, y1, z1}, new float[] {so, y1, z1}, new float[] {so, y2, z2}, new float[] {s, y2, z2}, color);
		b.quad(new float[] {s, y2, z2}, new float[] {so, y2, z2}, new float[] {so, y2, z3}, new float[] {s, y2, z3}, color);
		// And the glass and rail up the slope, and along the landing
		float h = 0.95f;
		glass.quad(new float[] {g, y1 + 0.01f, z1}, new float[] {g, y2 + 0.01f, z2}, new float[] {g, y2 + h, z2}, new float[] {g, y1 + h, z1}, 0x48C8E0F0);
		glass.quad(new float[] {g, y2 + 0.01f, z2}, new float[] {g, y2 + 0.01f, z3}, new float[] {g, y2 + h, z3}, new float[] {g, y2 + h, z2}, 0x48C8E0F0);
		handrail(b, g, z1, y1 + h, z2, y2 + h);
		handrail(b, g, z2, y2 + h, z3, y2 + h);
	}

	/** A run of rail, from one end of it to the other. */
	private static void handrail(ShapeBuilder b, float x, float z1, float y1, float z2, float y2) {
		int steel = 0xFFB9BEC6;
		b.quad(new float[] {x - 0.04f, y1, z1}, new float[] {x - 0.04f, y2, z2}, new float[] {x - 0.04f, y2 + 0.07f, z2}, new float[] {x - 0.04f, y1 + 0.07f, z1}, steel);
		b.quad(new float[] {x + 0.04f, y1 + 0.07f, z1}, new float[] {x + 0.04f, y2 + 0.07f, z2}, new float[] {x + 0.04f, y2, z2}, new float[] {x + 0.04f, y1, z1}, steel);
		b.quad(new float[] {x - 0.04f, y1 + 0.07f, z1}, new float[] {x - 0.04f, y2 + 0.07f, z2}, new float[] {x + 0.04f, y2 + 0.07f, z2}, new float[] {x + 0.04f, y1 + 0.07f, z1}, steel);
	}

	private void drawSalon(ShapeBuilder b, ShapeBuilder in, ShapeBuilder glass, int white, int navy, int teak) {
		float sh = SALON_HALF, top = UPPER - 0.2f, sill = 3.5f, head = top - 0.5f;

		for (int s : new int[] {-1, 1}) {
			float x = s * sh, xi = x - s * 0.2f;
			float lo = Math.min(x, xi), hi = Math.max(x, xi);
			b.box(lo, MAIN, SALON_BACK, hi, sill, SALON_FRONT, white); // under the windows
			b.box(lo, head, SALON_BACK, hi, top, SALON_FRONT, white);
			// Frames land at -9.8, -5.9, -2.0, 1.9, 5.8 and 9.7. The last one stops 0.1 short of
			// 9.8.
			for (float z = -9.8f; z <= 9.8f; z += 3.9f)
				b.box(lo, sill, z - 0.12f, hi, head, z + 0.12f, white); // frames
			glass.box(lo + 0.06f, sill + 0.01f, -9.8f, hi - 0.06f, head - 0.01f, 9.8f, LarpLight.window(0x70101828));
			// the band above the windows
			float bx = x + s * 0.015f;
			b.box(Math.min(x, bx), head, SALON_BACK, Math.max(x, bx), head + 0.14f, SALON_FRONT, navy);
		}

		// Front and back of the salon, each with a window either side of the doorway
		float ew = sh - 0.2f;
		for (float z : new float[] {SALON_BACK, 9.8f}) {
			for (int s : new int[] {-1, 1}) {
				float o1 = s * 1.2f, o2 = s * ew, w1 = s * 1.6f, w2 = s * 3.4f;
				b.box(Math.min(o1, o2), MAIN, z, Math.max(o1, o2), sill, z + 0.2f, white);
				b.box(Math.min(o1, o2), head, z, Math.max(o1, o2), top, z + 0.2f, white);
				b.box(Math.min(o1, w1), sill, z, Math.max(o1, w1), head, z + 0.2f, white);
				b.box(Math.min(w2, o2), sill, z, Math.max(w2, o2), head, z + 0.2f, white);
				glass.box(Math.min(w1, w2) + 0.01f, sill + 0.01f, z + 0.06f, Math.max(w1, w2) - 0.01f, head - 0.01f, z + 0.14f, LarpLight.window(0x70101828));
			}
			// over the doorway
			b.box(-1.2f, 4.8999996f, z, 1.2f, head, z + 0.2f, white);
		}

		// ── interior ──────────────────────────────────────────────────────
		// Floor, just off the deck
		in.box(-ew, 2.605f, -9.8f, ew, 2.625f, 9.8f, 0xFFE6E0D4);
		// Rug
		in.box(-2.4f, 2.626f, -5f, 2.4f, 2.635f, 1f, 0xFF8C7A66);

		// Sofas either side, with cushions, and a side table at the end of each
		for (int s : new int[] {-1, 1}) {
			float x = s * (sh - 0.75f);
			float z1 = -6f, z2 = 2f;
			in.box(x - 0.5f, 2.625f, z1, x + 0.5f, 3.05f, z2, 0xFFEDE6DA);
			in.box(s > 0 ? x + 0.3f : x - 0.5f, 3.05f, z1, s > 0 ? x + 0.5f : x - 0.3f, 3.6f, z2, 0xFFE2D9C8);

			for (float z = z1 + 0.5f; z < z2; z += 1.6f)
				in.box(x - 0.35f, 3.05f, z, x + 0.25f * s, 3.2199998f, z + 1.2f, 0xFFF6F1E6); // cushions
			in.box(x - 0.2f, 2.625f, z2 + 0.3f, x + 0.2f, 3.1999998f, z2 + 0.7f, 0xFF3B2A1E);
		}

		// Coffee table
		in.box(-1f, 2.625f, -3.5f, 1f, 3.0f, -0.5f, 0xFF3B2A1E);
		// TV cabinet, stand and screen
		in.box(-1.35f, 2.625f, -8f, 1.35f, 3.1f, -7.45f, 0xFF3B2A1E);
		in.box(-0.12f, 3.1f, -7.78f, 0.12f, 3.26f, -7.68f, 0xFF141418);
		in.box(-1.22f, 3.2199998f, -7.7f, 1.22f, 4.6f, -7.62f, 0xFF141418);
		in.box(-1.17f, 3.27f, -7.62f, 1.17f, 4.55f, -7.615f, 0xFF050507);
		// Top of the coffee table
		in.box(-0.9f, 3.0f, -3.4f, 0.9f, 3.02f, -0.6f, 0xFFD6C7A8);
		// Bar across the front of the salon, with stools
		in.box(-3.8f, 2.625f, 8.8f, 3.8f, 3.6999998f, 9.78f, 0xFF2A2C31);
		in.box(-3.9f, 3.6999998f, 8.7f, 3.9f, 3.7799997f, 9.78f, 0xFFD6C7A8);
		for (float x = -3f; x <= 3f; x += 1.5f) {
			in.box(x - 0.06f, 2.625f, 8.25f, x + 0.06f, 3.35f, 8.37f, 0xFF8A8F98);
			in.box(x - 0.22f, 3.35f, 8.1f, x + 0.22f, 3.4199998f, 8.52f, 0xFF1A1B1F);
		}
		// Ceiling
		in.box(-ew, top - 0.03f, -9.8f, ew, top - 0.01f, 9.8f, 0xFFF3F1EC);
	}

	private void drawUpper(ShapeBuilder b, ShapeBuilder in, ShapeBuilder glass, int white, int navy, int teak) {
		float uh = UPPER_HALF;
		// Upper deck, teak on top
		b.box(-uh, 5.5f, SALON_BACK, uh, UPPER, UPPER_FRONT, white);
		b.box(-uh + 0.12f, UPPER, SALON_BACK, uh - 0.12f, 5.712f, UPPER_FRONT, teak);
		// Glass rails round it, open at the top of the stairs and where the helipad joins
		rail(b, glass, -uh, SALON_BACK, -uh, UPPER_FRONT);
		rail(b, glass, uh, SALON_BACK, uh, UPPER_FRONT);
		rail(b, glass, -uh, UPPER_FRONT, -1.2f, UPPER_FRONT);
		rail(b, glass, 1.2f, UPPER_FRONT, uh, UPPER_FRONT);
		// padJoin leaves the back rail open across the pad's width where the pad meets the deck,
		// about ±3.32.
		rail(b, glass, -uh, SALON_BACK, -padJoin(), SALON_BACK);
		rail(b, glass, padJoin(), SALON_BACK, uh, SALON_BACK);

		// Stairs up from the foredeck
		for (int i = 0; i < STAIR_STEPS; i++) {
			float stepTop = MAIN + (UPPER - MAIN) * (i + 1) / (float) STAIR_STEPS;
			float z2 = STAIR_START - STAIR_RUN * i, z1 = z2 - STAIR_RUN;
			b.box(-STAIR_HALF, stepTop - 0.12f, z1, STAIR_HALF, stepTop, z2, teak);
			b.box(-1.19f, 2.612f, z1, 1.19f, stepTop - 0.12f, z2, white);
		}
		// (UPPER - MAIN) / STAIR_STEPS is 3.1/9, about 0.3444. It has to follow if any of these
		// constants change.
		float stairRise = 0.34444442f;
		// STAIR_START - 8 × STAIR_RUN gives 12.7, the front of the top step.
		float lastFront = 12.699999f;
		for (int s : new int[] {-1, 1})
			stairSide(b, glass, s * STAIR_HALF, s, 2.612f, STAIR_START, MAIN + stairRise, lastFront, UPPER, UPPER_FRONT, white);

		// Sun loungers
		for (int s : new int[] {-1, 1}) {
			float x = s * 3.6f;
			in.box(x - 0.55f, 5.72f, -2.4f, x + 0.55f, 6.0499997f, 0.6f, 0xFFF0EEE8);
			in.box(x - 0.55f, 6.0499997f, 0f, x + 0.55f, 6.45f, 0.6f, 0xFFE9E3D6);
		}

		// Hot tub: four walls, a blue floor and the water
		float tz1 = -8.2f, tz2 = -4.6f, tx = 1.7f, rim = 6.2999997f, wall = 0.25f, base = 5.72f;
		b.box(-tx, base, tz1, tx, rim, tz1 + wall, white);
		b.box(-tx, base, tz2 - wall, tx, rim, tz2, white);
		b.box(-tx, base, tz1 + wall + 0.005f, -tx + wall, rim - 0.005f, tz2 - wall - 0.005f, white);
		b.box(tx - wall, base, tz1 + wall + 0.005f, tx, rim - 0.005f, tz2 - wall - 0.005f, white);
		float ix = tx - wall - 0.01f, iz1 = tz1 + wall + 0.01f, iz2 = tz2 - wall - 0.01f;
		b.box(-ix, base + 0.005f, iz1, ix, 5.8999996f, iz2, 0xFF2E7FA8);
		glass.box(-ix + 0.01f, 5.915f, iz1 + 0.01f, ix - 0.01f, rim - 0.12f, iz2 - 0.01f, 0x9045C8F0);

		// ── bridge ────────────────────────────────────────────────────────
		float bh = 3.4f, sill = 6.7f, bi = bh - 0.2f;
		for (int s : new int[] {-1, 1}) {
			float x = s * bh, xi = x - s * 0.2f;
			float lo = Math.min(x, xi), hi = Math.max(x, xi);
			b.box(lo, UPPER, 2, hi, sill, 10, white);
			glass.box(lo + 0.06f, sill + 0.01f, 2.2f, hi - 0.06f, 8.39f, 9.8f, LarpLight.window(0x80101828));
			b.box(lo, 8.400001f, 2, hi, BRIDGE_TOP, 10, white);
			for (float z = 2.2f; z <= 9.8f; z += 2.5f)
				b.box(lo - 0.01f, sill, z - 0.06f, hi + 0.01f, 8.400001f, z + 0.06f, 0xFF15171B); // mullions
		}
		// Windscreen
		b.box(-bi, UPPER, 9.8f, bi, sill, 10, white);
		glass.box(-bi + 0.01f, sill + 0.01f, 9.86f, bi - 0.01f, 8.39f, 9.94f, LarpLight.window(0x80101828));
		// The 0.01 slack lets the third post, at x 3.2, still be drawn despite float drift in x.
		for (float x = -bi; x <= bi + 0.01f; x += bi)
			b.box(x - 0.06f, sill, 9.8f, x + 0.06f, 8.400001f, 10.01f, 0xFF15171B);
		b.box(-bi, 8.400001f, 9.8f, bi, BRIDGE_TOP, 10, white);
		// Back wall with its door
		b.box(-bi, UPPER, 2, -1, BRIDGE_TOP, 2.2f, white);
		b.box(1, UPPER, 2, bi, BRIDGE_TOP, 2.2f, white);
		b.box(-1, 8.0f, 2, 1, BRIDGE_TOP, 2.2f, white);
		// Roof, with a stripe along its front edge
		b.box(-bh - 0.2f, BRIDGE_TOP, 1.8f, bh + 0.2f, 8.8f, 10.2f, white);
		b.box(-bh - 0.2f, 8.450001f, 10.01f, bh + 0.2f, BRIDGE_TOP, 10.25f, navy);
		// Helm console with its two screens and the wheel
		in.box(-2.6f, 5.7349997f, 8.6f, 2.6f, 6.7999997f, 9.78f, 0xFF2A2C31);
		in.box(-2.2f, 6.7999997f, 9.2f, -0.4f, 7.2999997f, 9.3f, 0xFF1F4B7A);
		in.box(0.4f, 6.7999997f, 9.2f, 2.2f, 7.2999997f, 9.3f, 0xFF2E6A3E);
		in.box(-0.3f, 6.7999997f, 8.5f, 0.3f, 7.3999996f, 8.6f, 0xFF4A3528);
		// Floor
		in.box(-bi, 5.713f, 2.2f, bi, 5.73f, 9.8f, 0xFF3A3B40);
		// Two helm seats
		for (int s : new int[] {-1, 1}) {
			in.box(s * 1.2f - 0.3f, 5.73f, 7.4f, s * 1.2f + 0.3f, 6.2999997f, 8.0f, 0xFFE9E3D6);
			in.box(s * 1.2f - 0.3f, 6.2999997f, 7.4f, s * 1.2f + 0.3f, 7.0f, 7.55f, 0xFFE9E3D6);
		}
		// Mast with its yard and radar bar
		b.box(-0.12f, 8.8f, 5.9f, 0.12f, 11.6f, 6.1f, white);
		b.box(-1.6f, 10.8f, 5.8f, 1.6f, 10.950001f, 6.2f, white);
		b.box(-1.2f, 11.1f, 5.85f, 1.2f, 11.200001f, 6.15f, 0xFF2A2C31);
		// Radome
		b.box(1.0f, 8.8f, 4.0f, 1.8f, 9.5f, 4.8f, white);
		b.box(1.1f, 9.5f, 4.1f, 1.7f, 9.650001f, 4.7f, white);

		// ── helipad ───────────────────────────────────────────────────────
		// Top, underside and edge, a wedge at a time, railed except where it joins the upper deck
		int sides = 40;
		for (int i = 0; i < sides; i++) {
			double a1 = Math.PI * 2 * i / sides, a2 = Math.PI * 2 * (i + 1) / sides;
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
			// flat takes four corners. Repeating the last one turns each wedge into a triangle.
			b.flat(new float[] {0, PAD_TOP, PAD_Z}, new float[] {s2 * PAD_RADIUS, PAD_TOP, PAD_Z + c2 * PAD_RADIUS},
				new float[] {s1 * PAD_RADIUS, PAD_TOP, PAD_Z + c1 * PAD_RADIUS},
				new float[] {s1 * PAD_RADIUS, PAD_TOP, PAD_Z + c1 * PAD_RADIUS}, 0xFF3A3C42);
			// Listed in the opposite order to the top, so the underside faces the other way.
			b.flat(new float[] {s1 * PAD_RADIUS, 5.48f, PAD_Z + c1 * PAD_RADIUS}, new float[] {s2 * PAD_RADIUS, 5.48f, PAD_Z + c2 * PAD_RADIUS},
				new float[] {0, 5.48f, PAD_Z}, new float[] {0, 5.48f, PAD_Z}, white);
			b.quad(new float[] {s1 * PAD_RADIUS, 5.48f, PAD_Z + c1 * PAD_RADIUS},
				new float[] {s1 * PAD_RADIUS, PAD_TOP, PAD_Z + c1 * PAD_RADIUS},
				new float[] {s2 * PAD_RADIUS, PAD_TOP, PAD_Z + c2 * PAD_RADIUS},
				new float[] {s2 * PAD_RADIUS, 5.48f, PAD_Z + c2 * PAD_RADIUS}, white);
			double mid = (a1 + a2) / 2;
			// Same 0.62 cut-off as the kerb boxes in boxes().
			if (!(Math.cos(mid) > 0.62))
				rail(b, glass, s1 * PAD_RADIUS, PAD_Z + c1 * PAD_RADIUS, s2 * PAD_RADIUS, PAD_Z + c2 * PAD_RADIUS);
		}
		// Pillars holding it up
		for (float[] p : new float[][] {{-4f, -12f}, {4f, -12f}, {-4f, -19f}, {4f, -19f}})
			b.box(p[0] - 0.2f, 2.612f, p[1] - 0.2f, p[0] + 0.2f, 5.48f, p[1] + 0.2f, white);

		// Dining table under the helipad, and chairs along both sides of it
		in.box(-0.9f, 3.3f, -16.5f, 0.9f, 3.3799999f, -13.5f, 0xFF3B2A1E);
		in.box(-0.15f, 2.612f, -15.15f, 0.15f, 3.3f, -14.85f, 0xFF2A2C31);
		for (float z = -16f; z <= -14f; z += 1f) {
			for (int s : new int[] {-1, 1}) {
				float x = s * 1.45f;
				in.box(x - 0.25f, 2.612f, z - 0.25f, x + 0.25f, 3.05f, z + 0.25f, 0xFFF0EEE8);
				in.box(s > 0 ? x + 0.15f : x - 0.25f, 3.05f, z - 0.25f, s > 0 ? x + 0.25f : x - 0.15f, 3.6f, z + 0.25f, 0xFFF0EEE8);
			}
		}
	}

	private static float sh() {
		return 3.2f;
	}

	/** How far out either side the helipad's edge meets the back of the upper deck. */
	private static float padJoin() {
		float d = 5f;
		// d is the 5 between PAD_Z (-15) and SALON_BACK (-10). The half chord there is sqrt(6² -
		// 5²) = sqrt(11) ≈ 3.32.
		return (float) Math.sqrt(Math.max(0, PAD_RADIUS * PAD_RADIUS - d * d));
	}

	/** A glass rail panel on the upper deck with a steel pipe along its top. */
	private static void rail(ShapeBuilder b, ShapeBuilder glass, float x1, float z1, float x2, float z2) {
		float dx = x2 - x1, dz = z2 - z1, len = (float) Math.sqrt(dx * dx + dz * dz);
		// A zero-length run would divide by zero below, so it is skipped.
		if (len < 1e-3f) return;
		// The run's unit normal in the floor plane, scaled to 0.04, makes the pipe 0.08 across.
		float px = -dz / len * 0.04f, pz = dx / len * 0.04f;

		// The glass, and then the pipe on top of it
		glass.quad(new float[] {x1, UPPER, z1}, new float[] {x2, UPPER, z2},
			new float[] {x2, UPPER + 0.95f, z2}, new float[] {x1, UPPER + 0.95f, z1}, 0x40C8E0F0);
		b.quad(new float[] {x1 - px, UPPER + 0.95f, z1 - pz}, new float[] {x2 - px, UPPER + 0.95f, z2 - pz},
			new float[] {x2 + px, UPPER + 1.02f, z2 + pz}, new float[] {x1 + px, UPPER + 1.02f, z1 + pz}, 0xFFB9BEC6);
	}
}
