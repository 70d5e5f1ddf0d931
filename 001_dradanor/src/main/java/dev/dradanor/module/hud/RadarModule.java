/*
 * Draws a round scope, sized by the Size setting, with two range rings, a centre cross, compass
 * letters and one dot for each other player within Range blocks. A single yaw angle feeds one
 * sine/cosine pair, and both the letters and the player dots are rotated with that pair. With
 * Rotate off the yaw is pi, which works out to the same placement as the plain dx/dz branch. The
 * background, rings, letters and centre mark are drawn even when no player or world exists, so the
 * element still shows in the editor.
 */
package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * Players within range of you, as dots on a round glass scope. North is up;
 * with Rotate on it spins with your view, so the dot that's ahead is above you.
 */
public class RadarModule extends HudElement {
	/**
	 * LETTERS, DX and DZ are read together by index: each letter's world direction as a unit step
	 * in X and Z, with north as -Z and east as +X.
	 */
	private static final String[] LETTERS = {"N", "E", "S", "W"};
	private static final int[] DX = {0, 1, 0, -1};
	private static final int[] DZ = {-1, 0, 1, 0};

	/**
	 * Range sets both the cut-off distance and the scale, because perBlock divides the usable
	 * radius by it.
	 */
	private final NumberSetting range = add(new NumberSetting("Range", "Blocks from the centre to the edge", 48.0, 8.0, 256.0, 1.0));
	private final NumberSetting size = add(new NumberSetting("Size", "How big it is", 110.0, 60.0, 240.0, 1.0));
	private final BoolSetting rotate = add(new BoolSetting("Rotate", "Turn with you, so up is where you look (off: north is up)", true));
	private final BoolSetting names = add(new BoolSetting("Names", "Write names next to the dots", false));
	private final ColorSetting dot = add(new ColorSetting("Player Color", "Colour of other players (friends use the Friends colour)", 0xFFFF4566));

	public RadarModule() {
		super("Radar", "A round radar of the players around you", 1, 120);
	}

	@Override
	public int width(boolean editing) {
		return size.get().intValue();
	}

	@Override
	public int height(boolean editing) {
		return size.get().intValue();
	}

	@Override
	protected void draw(class_332 context, int left, int top, boolean editing) {
		// The element is a square of side s, and the scope is the circle inscribed in it, with
		// centre (cx, cy).
		int s = size.get().intValue();
		float r = s / 2f;
		float cx = left + r;
		float cy = top + r;

		Glass.ellipse(context, left, top, left + s, top + s, backgroundColor(Theme.list()));

		// Range rings at a third and two thirds, and the centre cross.
		int hair = 0x30FFFFFF;
		for (float ring : new float[]{1 / 3f, 2 / 3f}) {
			// Ring radii come from r - 6, so with Size 110 (r = 55) the rings sit at round(16.33)
			// = 16 and round(32.67) = 33 pixels.
			int rr = Math.round((r - 6) * ring);
			Glass.ellipse(context, Math.round(cx - rr), Math.round(cy - rr), Math.round(cx + rr), Math.round(cy + rr), 0x14FFFFFF);
		}
		// Both hairlines stop 12 pixels short of the rim, which leaves room for the letters at r -
		// 7.
		context.method_25294(Math.round(cx), Math.round(cy - r + 12), Math.round(cx) + 1, Math.round(cy + r - 12), hair);
		context.method_25294(Math.round(cx - r + 12), Math.round(cy), Math.round(cx + r - 12), Math.round(cy) + 1, hair);

		float partial = mc.method_61966().method_60637(false);
		// Without Rotate, a yaw of pi keeps north at the top.
		double yaw = mc.field_1724 != null && rotate.get() ? Math.toRadians(mc.field_1724.method_5705(partial)) : Math.PI;
		float sin = (float) Math.sin(yaw);
		float cos = (float) Math.cos(yaw);

		// The letters, where that view has the directions sitting.
		float letterR = r - 7;
		for (int i = 0; i < 4; i++) {
			// Rotates the letter's unit step into screen space. With yaw = pi (sin about 0, cos =
			// -1), N (0, -1) gives ox = 0 and oy = -1, which puts it straight up.
			float ox = -DX[i] * cos - DZ[i] * sin;
			float oy = DX[i] * sin - DZ[i] * cos;
			int w = mc.field_1772.method_1727(LETTERS[i]);
			context.method_51433(mc.field_1772, LETTERS[i], Math.round(cx + ox * letterR - w / 2f), Math.round(cy + oy * letterR - 4), i == 0 ? accentColor() : mutedColor(), false);
		}

		// You, at the centre.
		context.method_25294(Math.round(cx) - 1, Math.round(cy) - 1, Math.round(cx) + 2, Math.round(cy) + 2, -1);

		// Everything below needs the local player and the world, so the dots are skipped when
		// either is missing.
		if (mc.field_1724 == null || mc.field_1687 == null) {
			return;
		}

		double rangeSq = range.get() * range.get();
		// Pixels per block inside the r - 12 disc. For Size 110 and Range 48 that is 43 / 48,
		// about 0.9, so a player at the range limit lands 43 pixels from the centre.
		float perBlock = (r - 12) / range.get().floatValue();
		// Positions are interpolated by the partial tick, both for you and for every other player,
		// so the dots move smoothly between ticks.
		double px = class_3532.method_16436(partial, mc.field_1724.field_6014, mc.field_1724.method_23317());
		double pz = class_3532.method_16436(partial, mc.field_1724.field_5969, mc.field_1724.method_23321());
		FakePlayerModule fakes = DradaNor.getModules().get(FakePlayerModule.class);

		for (class_742 other : mc.field_1687.method_18456()) {
			// Skips the local player and anyone removed by the state checks; method_29504 is the
			// same death check SessionStatsModule uses.
			if (other == mc.field_1724 || other.method_31481() || other.method_29504() || other.method_7325()) {
				continue;
			}
			double dx = class_3532.method_16436(partial, other.field_6014, other.method_23317()) - px;
			double dz = class_3532.method_16436(partial, other.field_5969, other.method_23321()) - pz;
			// The squared comparison makes the cut-off a circle rather than a square.
			if (dx * dx + dz * dz > rangeSq) {
				continue;
			}

			// Uses the same rotation as the letters. A player one block straight ahead, at (-sin
			// yaw, cos yaw), comes out at sx = 0 and sy = -1, directly above the centre.
			float sx = rotate.get() ? (float) (-dx * cos - dz * sin) : (float) dx;
			float sy = rotate.get() ? (float) (dx * sin - dz * cos) : (float) dz;
			int x = Math.round(cx + sx * perBlock);
			int y = Math.round(cy + sy * perBlock);
			// FriendsModule.color gets grey for fake players and the Player Color for everyone
			// else as its second argument.
			int color = FriendsModule.color(other, fakes.isFake(other.method_5628()) ? 0xFFAAAAAA : dot.get());

			// A translucent 4x4 shadow goes under a 3x3 dot, and the dot's alpha is forced to
			// opaque whatever the chosen colour's alpha is.
			context.method_25294(x - 2, y - 2, x + 2, y + 2, 0x90000000);
			context.method_25294(x - 1, y - 1, x + 2, y + 2, 0xFF000000 | color);
			if (names.get()) {
				context.method_51433(mc.field_1772, other.method_7334().name(), x + 4, y - 4, textColor(), true);
			}
		}
	}
}
