package dev.dradanor.gui;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.render.CleanFontModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.theme.BrandingModule;
import dev.dradanor.module.theme.MenuBackgroundModule;
import dev.dradanor.util.FreshProfile;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_11719;
import net.minecraft.class_11909;
import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_8685;
import net.minecraft.class_8765;

import org.lwjgl.glfw.GLFW;

/**
 * DradaNor replaces the vanilla title screen with this menu, styled like
 * the rest of the client: a rounded button stack under the title and tagline,
 * the player's model standing on a soft shadow on the right, and a "Client"
 * button that opens the ClickGUI. The buttons route to vanilla's own screens.
 *
 * Everything is laid out in a canvas that is the window size divided by
 * UiScale, so the client GUI scale applies here as it does in the ClickGUI.
 */
public class FemboyTitleScreen extends class_437 {

	private static final int BUTTON_WIDTH = 130;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 5;
	private static final int RADIUS = 4;
	/** Height of the title block (logo + tagline) above the button stack. */
	private static final int TITLE_BLOCK = 40;
	/** Skin widget size. */
	private static final int SKIN_WIDTH = 90;
	private static final int SKIN_HEIGHT = 140;

	private enum Kind { PRIMARY, SECONDARY;
		int color(boolean hover) {
			return this == PRIMARY
				? (hover ? Theme.menuPrimaryHover() : Theme.menuPrimary())
				: (hover ? Theme.menuSecondaryHover() : Theme.menuSecondary());
		}
	}

	private record Btn(String label, Kind kind, Runnable action, int gapBefore) {}

	private final List<Btn> buttons = new ArrayList<>();

	private Supplier<class_8685> skin;
	/** The profile the skin was loaded for, so a profile change reloads it. */
	private GameProfile skinProfile;
	private int[] buttonY = new int[0];   /* top y of each button */

	/** GUI scale in effect for the current frame (canvas = size / scale). */
	private float scale = 1f;
	private int canvasW, canvasH;

	public FemboyTitleScreen() { super(class_2561.method_43470(BrandingModule.name())); }

	@Override
	protected void method_25426() {
		// Clearing first stops a repeated init from stacking duplicate buttons.
		buttons.clear();
		buttons.add(new Btn("Singleplayer", Kind.PRIMARY,
			() -> Mc.setScreen(new class_526(this)), 0));
		buttons.add(new Btn("Multiplayer", Kind.PRIMARY,
			() -> Mc.setScreen(new class_500(this)), 0));
		buttons.add(new Btn("Minecraft Settings", Kind.SECONDARY,
			() -> Mc.setScreen(
				new class_429(this, field_22787.field_1690)), 10));
		buttons.add(new Btn("Client", Kind.SECONDARY,
			() -> Mc.setScreen(new ClickGuiScreen(
				DradaNor.getModules().get(ClickGuiModule.class))), 0));
		buttons.add(new Btn("Account", Kind.SECONDARY,
			() -> Mc.setScreen(new AccountScreen(this)), 0));
		buttons.add(new Btn("Switch Account", Kind.SECONDARY,
			() -> Mc.setScreen(new AccountSwitcherScreen(this)), 0));
		buttons.add(new Btn("Quit Game", Kind.SECONDARY,
			field_22787::method_1592, 10));

	// The profile and skin are loaded once here so the supplier exists before the first frame.
	skinProfile = field_22787.method_53462();
	skin = field_22787.method_1582().method_73544(skinProfile, false);
		/* The vanilla player-model widget; dragging only spins it
		 * horizontally. */
	skinWidget = (class_8765) method_37063(
new class_8765(SKIN_WIDTH, SKIN_HEIGHT, field_22787.method_31974(), () -> {
	/* Reload the skin whenever the current profile changes. */
	GameProfile profile = FreshProfile.of(field_22787.method_53462());
	// This compares references, so the skin reloads only when a different profile object comes
	// back.
	if (profile != skinProfile) {
		skinProfile = profile;
		skin = field_22787.method_1582().method_73544(profile, false);
	}
	class_8685 t = skin.get();
	// While the supplier still yields null, the model falls back to class_1068.method_52854 for
	// the current profile.
	return t != null ? t : class_1068.method_52854(field_22787.method_53462());
}) {							@Override
				protected void method_25349(class_11909 click, double deltaX, double deltaY) {
					// Passing 0 for deltaY drops any vertical drag, so the model only turns around
					// its upright axis.
					super.method_25349(click, deltaX, 0);	/* horizontal spin only */
				}
		});
	}

	@Override
	public boolean method_25422() { return false; }

	/* Menu background (or the swirl fallback) with a shade fading in from
	 * the top and bottom edges. */
	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		if (!MenuBackgroundModule.draw(context, field_22789, field_22790)) {
			SwirlBackground.draw(context, field_22789, field_22790);
		}
		context.method_25296(0, 0, field_22789, field_22790 / 3,
			Theme.menuTopShade(), Theme.menuTopShade() & 0xffffff);
		context.method_25296(0, field_22790 * 2 / 3, field_22789, field_22790,
			Theme.menuBottomShade() & 0xffffff, Theme.menuBottomShade());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
			// Scale and canvas size are refreshed before renderCanvas and placeSkinWidget read
			// them in the same frame.
			scale = UiScale.scale(); canvasW = (int) (field_22789 / scale); canvasH = (int) (field_22790 / scale);
			/* The client GUI scale: render in a scaled-down virtual
			 * canvas, so the stack fits the window at any scale. */
		context.method_51448().pushMatrix();
		context.method_51448().scale(scale, scale);
		UiScale.begin();
			renderCanvas(context, (int) (mouseX / scale), (int) (mouseY / scale));
			UiScale.end();
		context.method_51448().popMatrix();
			/* Vanilla widget, drawn in window pixels; visibility and
			 * position are read every frame. */
			skinWidget.field_22764 = module().skin();
			if (skinWidget.field_22764) {
				placeSkinWidget();
				skinWidget.method_25394(context, mouseX, mouseY, delta);
			}
	}

	/**
	 * The whole menu in canvas space: title block, buttons, skin extras
	 * and footer, centred against the canvas.
	 */
	private void renderCanvas(class_332 context, int mouseX, int mouseY) {
		int cx = canvasW / 2;
		// With the seven buttons this is 20*7 + 5*6 + 10 + 10 = 190. Adding the 40-high title
		// block and using a canvas 270 high gives top (270 - 230) / 2 = 20.
		int stack = BUTTON_HEIGHT * buttons.size() + BUTTON_GAP * (buttons.size() - 1);
		for (Btn btn : buttons) stack += btn.gapBefore;
		// The floor of 8 keeps the title on screen when the canvas is shorter than the whole
		// block.
		int top = Math.max(8, (canvasH - (TITLE_BLOCK + stack)) / 2);

		/* Logotype and tagline. */
		class_2561 logo = text(BrandingModule.name(), CleanFontModule.TITLE);
		context.method_51439(field_22793, logo, cx - field_22793.method_27525(logo) / 2,
			top, Theme.menuTitle(), false);
		class_2561 tag = text(BrandingModule.tagline(), CleanFontModule.CLEAN);
		context.method_51439(field_22793, tag, cx - field_22793.method_27525(tag) / 2,
			top + 22, Theme.menuTagline(), false);

		/* Buttons. */
		int y = top + TITLE_BLOCK;
		// Hit positions are rebuilt every frame, so clicks test against the layout of the last
		// frame drawn.
		buttonY = new int[buttons.size()];
		for (int i = 0; i < buttons.size(); i++) {
			Btn btn = buttons.get(i);
			y += btn.gapBefore;
			buttonY[i] = y;
			boolean hover = hovered(i, mouseX, mouseY);
			int bx = cx - BUTTON_WIDTH / 2;
			roundedRect(context, bx, y, bx + BUTTON_WIDTH, y + BUTTON_HEIGHT,
				RADIUS, btn.kind.color(hover));
			class_2561 label = text(btn.label, CleanFontModule.CLEAN);
			context.method_51439(field_22793, label,
				cx - field_22793.method_27525(label) / 2,
				y + (BUTTON_HEIGHT - field_22793.field_2000) / 2 + 1,
				Theme.menuButtonText(), false);
			y += BUTTON_HEIGHT + BUTTON_GAP;
		}

		/* Name tag and shadow for the model (drawn in canvas space so
		 * they scale with it). */
		if (module().skin()) drawSkinExtras(context);

		/* Version and credit footers inside the canvas. */
		class_2561 foot = text(BrandingModule.name()
			+ (BrandingModule.showVersion() ? " " + DradaNor.VERSION : "")
			+ "  \u00b7  Minecraft " + class_155.method_16673().comp_4025(),
			CleanFontModule.CLEAN);
		context.method_51439(field_22793, foot, 6, canvasH - 14, Theme.menuFooter(), false);
		class_2561 credit = text(BrandingModule.credit(), CleanFontModule.CLEAN);
		context.method_51439(field_22793, credit,
			canvasW - 6 - field_22793.method_27525(credit), canvasH - 14,
			Theme.menuFooter(), false);
	}

	/** Canvas-space top of the skin panel, anchored to the vertical center. */
	private int skinTop() { return canvasH / 2 - SKIN_HEIGHT / 2; }

	/** The skin's drop shadow and name tag (canvas space). */
	private void drawSkinExtras(class_332 context) {
		int sx = (int) (canvasW * 0.78f);
		int sy = skinTop();
		// The foot line sits near the bottom of the panel, at 140 * 0.985 = 137.9, which rounds to
		// 138.
		int footY = sy + Math.round(SKIN_HEIGHT * 0.985f);
		/* Drop shadow: black at 50% alpha. */
		Glass.ellipse(context, sx - 30, footY - 6, sx + 30, footY + 6, 0x80000000);
		class_2561 who = text(field_22787.method_53462().name(), CleanFontModule.CLEAN);
		int ww = field_22793.method_27525(who);
		int wy = sy - 20;
		roundedRect(context, sx - ww / 2 - 8, wy, sx + ww / 2 + 8, wy + 16, RADIUS,
			Theme.menuNameTag());
		context.method_51439(field_22793, who, sx - ww / 2, wy + 5, Theme.menuButtonText(), false);
	}

	/** Mirror the canvas skin panel onto the widget, in window pixels. */
	private void placeSkinWidget() {
		// This must match sx in drawSkinExtras, or the model drifts off its shadow and name tag.
		// For example, a canvas 640 wide gives sx 499, and at scale 1.5 the x becomes round(454 *
		// 1.5) = 681.
		int sx = (int) (canvasW * 0.78f);
		skinWidget.method_46421(Math.round((sx - SKIN_WIDTH / 2f) * scale));
		skinWidget.method_46419(Math.round(skinTop() * scale));
		skinWidget.method_25358(Math.round(SKIN_WIDTH * scale));
		skinWidget.method_53533(Math.round(SKIN_HEIGHT * scale));
	}

	/** A text component styled with the given font. */
	private static class_2561 text(String value, class_11719 font) {
		return class_2561.method_43470(value)
			.method_10862(class_2583.field_24360.method_27704(font));
	}

	/**
	 * A filled rounded rectangle. Coordinates are in the caller's current
	 * space; the shape is drawn at UiScale density so the corners stay
	 * smooth at any GUI scale.
	 */
	static void roundedRect(class_332 g, int left, int top,
		int right, int bottom, int radius, int color) {
		int gs = UiScale.density();
		g.method_51448().pushMatrix();
		// Drawing at 1/density and multiplying the coordinates by density puts the corner steps on
		// finer pixels. The pop below must pair with this push.
		g.method_51448().scale(1f / gs, 1f / gs);
		int l = left * gs, t = top * gs, r = right * gs, b = bottom * gs;
		// The radius is clamped to half the shorter side, so the corner bands of small rectangles
		// never overlap. For example, radius 4 at density 2 gives 8, and a 20-high button gives
		// 40, so half is 20 and rr stays 8.
		int rr = Math.min(radius * gs, Math.min((r - l) / 2, (b - t) / 2));
		// The middle band leaves rr rows free at the top and bottom, and the loop below fills
		// those with inset rows.
		g.method_25294(l, t + rr, r, b - rr, color);
		for (int row = 0; row < rr; row++) {
			// Each row's circle is sampled at its vertical centre. With rr 8, row 0 gives d 7.5
			// and inset round(8 - sqrt(7.75)) = 5, while row 7 gives d 0.5 and inset 0.
			double d = rr - row - 0.5;
			int inset = (int) Math.round(rr - Math.sqrt(rr * rr - d * d));
			g.method_25294(l + inset, t + row, r - inset, t + row + 1, color);
			g.method_25294(l + inset, b - row - 1, r - inset, b - row, color);
		}
		g.method_51448().popMatrix();
	}

	/* Hit areas live in canvas space and only exist after the first
	 * render frame lays them out. */
	private boolean hovered(int index, double mx, double my) {
		// Before the first frame buttonY is empty, so every button reports no hover and early
		// clicks are ignored.
		if (index >= buttonY.length) return false;
		int cx = canvasW / 2;
		int bx = cx - BUTTON_WIDTH / 2, by = buttonY[index];
		return mx >= bx && mx < bx + BUTTON_WIDTH && my >= by && my < by + BUTTON_HEIGHT;
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubled) {
		// Only the left button triggers menu actions. Other buttons fall through to the superclass.
		if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
			// Click positions arrive in window pixels and are divided by scale to match the canvas
			// hit areas.
			double mx = click.comp_4798() / scale, my = click.comp_4799() / scale;
			for (int i = 0; i < buttons.size(); i++) {
				if (hovered(i, mx, my)) {
					field_22787.method_1483().method_4873(
						class_1109.method_47978(class_3417.field_15015, 1f));
					buttons.get(i).action.run();
					return true;
				}
			}
		}
		return super.method_25402(click, doubled);
	}

	private class_8765 skinWidget;

	private static MainMenuModule module() {
		return DradaNor.getModules().get(MainMenuModule.class);
	}
}
