/*
 * Renders a 36 by 36 grid of squares coloured by region, looked up through DonutGoliaths, and
 * marks your square in full opacity with an arrow at your position. The world position is scaled
 * by 8 in the field_25180 dimension and left unknown in field_25181, so in that case nothing is
 * highlighted and no arrow is drawn. The optional name line, when shown, pushes the grid down 11
 * pixels, and the arrow and legend are then placed from that shifted y0.
 */
package dev.dradanor.module.hud;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.DonutGoliaths;

import net.minecraft.class_1937;
import net.minecraft.class_332;

/**
 * A map of DonutSMP's goliaths, 36 squares a side, with an arrow where you
 * are. Nether coordinates are scaled by 8; in the End no position is shown.
 */
public class RegionMapModule extends HudElement {
	private final NumberSetting cellSize = add(new NumberSetting("Cell Size", "Pixels per map square", 3, 2, 8, 1));
	private final NumberSetting opacity = add(new NumberSetting("Opacity", "How solid the map colours are", 0.75, 0.1, 1, 0.05));
	private final BoolSetting legend = add(new BoolSetting("Legend", "Region names under the map", true));
	private final BoolSetting info = add(new BoolSetting("Goliath Name", "The goliath you're on, over the map", true));
	private final ColorSetting arrow = add(new ColorSetting("Player Indicator", "Colour of your arrow", 0xFFFF3232));

	public RegionMapModule() {
		super("Region Map", "DonutSMP goliath map with where you are", 1, 240);
	}

	private int side() {
		// Total grid side in pixels. Cell Size 3 gives 108, and width adds 4 pixels of padding on
		// each side.
		return cellSize.get().intValue() * 36;
	}

	@Override
	public int width(boolean editing) {
		return side() + 8;
	}

	@Override
	public int height(boolean editing) {
		return side() + 8
				+ (info.get() ? 11 : 0)
				+ (legend.get() ? 10 * ((DonutGoliaths.REGIONS.length + 1) / 2) + 2 : 0);
	}

	@Override
	protected void draw(class_332 context, int left, int top, boolean editing) {
		Glass.draw(context, left, top, left + width(editing), top + height(editing), 4, backgroundColor(Theme.list()), false);

		int cell = cellSize.get().intValue();
		int x0 = left + 4;
		int y0 = top + 4;

		DonutGoliaths.Goliath here = null;
		boolean known = mc.field_1724 != null && mc.field_1687 != null && mc.field_1687.method_27983() != class_1937.field_25181;
		double wx = 0;
		double wz = 0;
		if (known) {
			double scale = mc.field_1687.method_27983() == class_1937.field_25180 ? 8 : 1;
			wx = mc.field_1724.method_23317() * scale;
			wz = mc.field_1724.method_23321() * scale;
			here = DonutGoliaths.at(wx, wz);
		}

		if (info.get()) {
			String text = here == null ? "Not on a goliath" : here.label();
			context.method_25303(mc.field_1772, text, x0, y0, here == null ? mutedColor() : textColor());
			y0 += 11;
		}

		// Opacity becomes the alpha byte. For example, 0.75 rounds 191.25 to 191, which is 0xBF in
		// the top byte.
		int alpha = (int) Math.round(opacity.get() * 255) << 24;
		for (int v = 0; v < 36; v++) {
			for (int u = 0; u < 36; u++) {
				// square returns a negative value for an empty cell, and otherwise region * 1000 +
				// index. That is why region is found / 1000 and your own goliath is matched with
				// the same formula.
				int found = DonutGoliaths.square(u, v);
				if (found < 0) {
					continue;
				}
				int region = found / 1000;
				boolean mine = here != null && found == here.region() * 1000 + here.index();
				int rgb = DonutGoliaths.COLORS[region] & 0x00FFFFFF;
				int x = x0 + u * cell;
				int y = y0 + v * cell;
				context.method_25294(x, y, x + cell, y + cell, (mine ? 0xFF000000 : alpha) | rgb);

				// Hairlines between squares, so the grid reads as a grid.
				if (DonutGoliaths.square(u + 1, v) != found) {
					context.method_25294(x + cell - 1, y, x + cell, y + cell, 0x60000000);
				}
				if (DonutGoliaths.square(u, v + 1) != found) {
					context.method_25294(x, y + cell - 1, x + cell, y + cell, 0x60000000);
				}
			}
		}

		if (known) {
			// Each map square covers 12500 blocks, starting at -225000.
			double px = (wx + 225000.0) / 12500.0 * cell + x0;
			double pz = (wz + 225000.0) / 12500.0 * cell + y0;
			int side = side();
			if (px >= x0 && pz >= y0 && px < x0 + side && pz < y0 + side) {
				drawArrow(context, (float) px, (float) pz, mc.field_1724.method_36454());
			}
		}

		if (legend.get()) {
			int y = y0 + side() + 3;
			// The legend splits the map width into two halves. Entry i goes in column i % 2 and
			// row i / 2.
			int colW = side() / 2;
			for (int i = 0; i < DonutGoliaths.REGIONS.length; i++) {
				int x = x0 + (i % 2) * colW;
				int ly = y + (i / 2) * 10;
				context.method_25294(x, ly + 1, x + 6, ly + 7, 0xFF000000 | DonutGoliaths.COLORS[i]);
				context.method_51433(mc.field_1772, DonutGoliaths.REGIONS[i], x + 9, ly, textColor(), false);
			}
		}
	}

	/** A short line from your position the way you're looking, with a white dot on you. */
	private void drawArrow(class_332 context, float x, float y, float yaw) {
		// The forward vector (-sin yaw, cos yaw) is in world X and Z, which matches the map's
		// layout, since Z grows downward there just as v does.
		double a = Math.toRadians(yaw);
		float fx = (float) -Math.sin(a);
		float fz = (float) Math.cos(a);
		int color = arrow.get() | 0xFF000000;
		// Seven 2x2 squares, one pixel apart, form the line. The 4x4 white square is drawn last so
		// it sits on top of the line's start.
		for (int i = 0; i <= 6; i++) {
			int dx = Math.round(x + fx * i);
			int dy = Math.round(y + fz * i);
			context.method_25294(dx - 1, dy - 1, dx + 1, dy + 1, color);
		}
		context.method_25294(Math.round(x) - 2, Math.round(y) - 2, Math.round(x) + 2, Math.round(y) + 2, 0xFFFFFFFF);
	}
}
