package dev.dradanor.module.larp;

import com.mojang.blaze3d.platform.Window;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Mth;

/**
 * The laptop. A {@link PhoneScreen} reskinned as a landscape desktop: the phone's apps open as macOS
 * windows, and Brave and the real Discord are shown through {@link BrowserMirror}.
 *
 * Two places it can live:
 *  - in the world, painted onto the laptop's display through {@link LaptopWorld};
 *  - over your own screen, with the lid and base drawn around it.
 */
public class LaptopScreen extends PhoneScreen {

	// The display, in design units, and the lid and base drawn around it.
	static final int DW = 760;
	static final int DH = 475;
	static final int LID = 11;
	static final int LIP = 46;
	static final int BASE_H = 16;
	/**
	 * DW plus the lid's edge and the base's 46-unit overhang on each side: 760 + 2 × (11 + 46) =
	 * 874.
	 */
	static final int TOTAL_W = 874;
	/**
	 * The lid above the display, the display, the lid strip below it and the base: 11 + 475 + 11 +
	 * 16 = 513.
	 */
	static final int TOTAL_H = 513;

	/** The macOS menu bar across the top of the screen. */
	static final int MENU = 15;
	/** Height of a window's title bar. */
	static final int TITLE = 26;

	/**
	 * Top-left of the display in canvas units. It is (0, 0) in the world.
	 */
	private int lapX;
	private int lapY;
	private boolean zoomed;
	/** How far the Dock has climbed: 0 hidden, 1 up. Animates instead of snapping. */
	private float dock = 1.0F;
	/**
	 * 0 until the first frame, which then gets a frame time of 0.
	 */
	private long lastFrame;

	/** When the open window appeared, so it grows into place instead of blinking on. */
	private long appOpened;

	/** The content area of the open window under its title bar, set each frame. */
	private int cx1;
	private int cy1;
	private int cx2;
	private int cy2;

	/** While set, panes get no cursor position, so nothing under a sheet reacts to it. */
	private boolean blocked;

	/** Column edges of the Spotify window, to tell which column a scroll is over. */
	private int spSplit1;
	private int spSplit2;

	/** Who you follow in X's "who to follow" rail. */
	private final Set<String> following = new HashSet<>();

	/** Where the mirrored page was drawn this frame, and whether it was drawn at all. */
	private int mirX;
	private int mirY;
	private int mirW;
	private int mirH;
	private boolean mirrorShown;

	/** The hit covering the mirrored page this frame. */
	private PhoneScreen.Hit mirrorHit;
	/** The last click, in display units, for {@link #pressMirror()}. */
	private double clickX;
	private double clickY;
	/** Which button went down, for the release that follows it. */
	private int clickButton;
	/** Whether that click was a double click. */
	private boolean clickDoubled;
	/** Which button is being held on the page, to tell drags from hovering. */
	private int mirrorHeld = -1;
	/** Where the cursor last went, so a standing pointer is not moved every frame. */
	private float lastMoveX = -1;
	/**
	 * Start at −1, so the first hover on the page is always sent.
	 */
	private float lastMoveY = -1;

	/** The address bar in an open browser window has the keyboard. */
	private boolean addressFocused;
	private String address = "";

	/** Whether this is the laptop in the world, or the one over your own screen. */
	final boolean inWorld;

	public LaptopScreen(PhoneModule phone) {
		this(phone, false);
	}

	/**
	 * In the world, opened is set a second back. The 350 ms rise is then already over, and init()
	 * skips its sound.
	 */
	LaptopScreen(PhoneModule phone, boolean inWorld) {
		super(phone);
		this.desktop = true;
		this.corner = 0;
		this.inWorld = inWorld;
		// In the world it skips the opening animation.
		if (inWorld) this.opened = System.currentTimeMillis() - 1000;
	}

	@Override
	boolean drawsModels() {
		return !inWorld;
	}

	/** Paints the desktop at its design size, scaled into a destW by destH area. */
	void paintWorld(GuiGraphicsExtractor context, int destW, int destH, double mouseX, double mouseY)
	{
		context.pose().pushMatrix();
		// Scales the design size to the destination. A 1520 by 950 area doubles everything.
		context.pose().scale(destW / (float) DW, destH / (float) DH);

		// Render detail follows the real window's width.
		UiScale.begin(Math.max(2, Math.round(minecraft.getWindow().getWidth() / (float) DW)));
		// Both UiScale and the matrix are undone in finally, so a throw while rendering leaves
		// neither pushed. A 1920-wide window gives detail round(1920 / 760) = 3. It never drops
		// below 2.
		try {
			renderScaled(context, DW, DH, (float) mouseX, (float) mouseY);
		} finally {
			UiScale.end();
			context.pose().popMatrix();
		}
	}

	/** Maps a screen point into display units. */
	private double[] display(double mouseX, double mouseY) {
		// Over your screen, a point is divided by scale() and shifted by the laptop's offset.
		if (!this.inWorld) {
			float scale = scale();
			return new double[] {
				mouseX / scale - this.lapX,
				mouseY / scale - this.lapY
			};
		}
		// In the world, the panel maps the point onto the display.
		return LaptopWorld.toDisplay(mouseX, mouseY);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
		if (!this.inWorld) {
			super.extractRenderState(context, mouseX, mouseY, deltaTicks);
			return;
		}
		// In the world the panel paints this itself, see paintWorld.
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
		if (!this.inWorld) super.extractBackground(context, mouseX, mouseY, deltaTicks);
	}

	@Override
	protected void init() {
		// Each re-init passes here, but only the first sets the time and plays the unlock sound.
		// The in-world constructor has already set opened, so it stays silent.
		if (this.opened == 0) {
			this.opened = System.currentTimeMillis();
			LarpSounds.play(LarpSounds.PHONE_UNLOCK, 0.8F, 0.6F);
		}
	}

	/** The same doubling as {@link PhoneScreen}, fitted to the laptop and a margin around it in both directions. */
	@Override
	int density() {
		// 904 and 537 are the body's 874 by 513 plus margins of 30 and 24. A 1920 by 1080 window
		// gives 2, and 3840 by 2160 gives 4.
		Window window = this.minecraft.getWindow();
		return Math.max(2, Math.min(window.getWidth() / 904, window.getHeight() / 537));
	}

	@Override
	float scale() {
		Window window = this.minecraft.getWindow();
		int density = density();
		// fit only drops below 1 when the doubled body and its margin do not fit. At 1920 by 1080
		// with density 2, min(1.062, 1.006) is capped at 1, so the scale is 2 / guiScale: 1.0 at
		// gui scale 2.
		float fit = Math.min(1, Math.min((float) window.getWidth() / density / 904.0F,
			(float) window.getHeight() / density / 537.0F));
		return density * fit / window.getGuiScale();
	}

	@Override
	void renderScaled(GuiGraphicsExtractor context, int canvasW, int canvasH, float canvasMx, float canvasMy) {
		this.hits.clear();
		this.avatarBox = null;

		long now = System.currentTimeMillis();
		// Frame time in seconds. It is 0 on the first frame and at most 0.05 after a stall, so no
		// animation jumps more than 50 ms at once.
		float dt = this.lastFrame == 0 ? 0 : Math.min(0.05F, (now - this.lastFrame) / 1000.0F);
		this.lastFrame = now;

		if (this.inWorld) {
			// The display fills the panel, so the desktop starts at its top left.
			this.lapX = 0;
			this.lapY = 0;
		} else {
			float appear = ease(Mth.clamp((now - this.opened) / 350.0F, 0, 1));
			// Centred, sliding up into place as it opens.
			this.lapX = (canvasW - DW) / 2;
			// Centres the whole body, lid and base included, then moves down by LID because the
			// display starts below the lid's top edge. It starts 50 units low and rises over 350
			// ms.
			this.lapY = (canvasH - TOTAL_H) / 2 + LID + Math.round((1.0F - appear) * 50);

			// A click off the laptop closes it; one on its body does nothing.
			this.hits.add(new PhoneScreen.Hit(-this.lapX, -this.lapY, canvasW, canvasH, this::onClose));
			// The body's box spans TOTAL_W by TOTAL_H from the lid's top-left corner. Clicks on
			// the laptop stop here instead of reaching the close hit.
			this.hits.add(new PhoneScreen.Hit(-LID - 46, -LID, TOTAL_W, TOTAL_H, () -> { }));
		}

		float mx = canvasMx - this.lapX;
		float my = canvasMy - this.lapY;

		context.pose().pushMatrix();
		context.pose().translate(this.lapX, this.lapY);
		if (!this.inWorld) drawBody(context);

		// Spotify is kept running only while its window is open.
		if (this.app == PhoneScreen.App.SPOTIFY) Spotify.acquire(this);
		else Spotify.release(this);

		tickDownloads();

		// Everything after this is clipped to the display, so the sliding banner and the lowered
		// Dock are cut at its edges.
		context.enableScissor(0, 0, DW, DH);
		drawDesktop(context);
		// Reset before the window draws. Only browser() sets them again, so a frame without a page
		// leaves the mirror out of input.
		this.mirrorShown = false;
		this.mirrorHit = null;
		if (this.app != null) drawWindow(context, mx, my);
		drawMenuBar(context);
		drawDock(context, mx, my, dt);
		drawBanner(context, now);
		context.disableScissor();

		context.pose().popMatrix();
	}

	/** The lid and the base. */
	private void drawBody(GuiGraphicsExtractor context) {
		// by is where the lid ends and the base begins, DH + LID below the display's top.
		int by = DH + LID;
		// The shadow underneath.
		Glass.ellipse(context, -71, by + BASE_H - 10, DW + 71, by + BASE_H + 16, 0x80000000);
		// The lid.
		Glass.rounded(context, -LID - 2, -LID - 2, DW + LID + 2, by + 1, 16, 0xFF9C9CA3);
		Glass.rounded(context, -LID, -LID, DW + LID, by, 14, 0xFF0A0A0C);
		// The camera.
		Glass.rounded(context, DW / 2 - 2, -LID + 4, DW / 2 + 2, -LID + 8, 2, 0xFF1C2230);
		// The base, with its top edge.
		int baseX = -LID - 46;
		roundedGradient(context, baseX, by, baseX + TOTAL_W, by + BASE_H, 8, 0xFFD8D8DD, 0xFF7C7C84);
		context.fill(baseX, by, baseX + TOTAL_W, by + 7, 0xFFCFCFD4);
		context.fill(baseX, by, baseX + TOTAL_W, by + 2, 0xFF55555B);
		// The notch on the front edge to open it by.
		Glass.rounded(context, DW / 2 - 52, by + 2, DW / 2 + 52, by + 7, 3, 0xFF9A9AA1);
	}

	/** The desktop: a gradient wallpaper with a clock, net worth and Bitcoin widget. */
	private void drawDesktop(GuiGraphicsExtractor context) {
		roundedGradient(context, 0, 0, DW, DH, 0, 0xFF2A0F3C, 0xFF0A0614);
		Glass.ellipse(context, -140, 110, 420, 660, 0x70FF5FB8);
		Glass.ellipse(context, 300, 200, 920, 780, 0x605A6CFF);
		Glass.ellipse(context, 430, -220, 920, 240, 0x403FD0FF);

		// The clock widget.
		int x = 16;
		int w = 156;
		int y = 29;
		Date now = new Date();
		Glass.rounded(context, x, y, x + w, y + 64, 16, 0x50FFFFFF);
		// The pattern is in US English, so the clock reads the same in every locale.
		scaled(context, new SimpleDateFormat("h:mm", Locale.US).format(now), x + 12, y + 10, 2.6F, 0xFFFFFFFF);
		context.text(this.font, new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(now), x + 12, y + 44, 0xE0FFFFFF, false);

		y += 72;
		double worth = this.phone.bankBalance() + this.phone.portfolio()
			+ DradaNor.getModules().get(LedgerModule.class).total();
		// While frozen, the figure reads "Frozen", though worth is still computed.
		boolean frozen = FbiRaidModule.assetsFrozen();

		Glass.rounded(context, x, y, x + w, y + 58, 16, 0x50FFFFFF);
		context.text(this.font, "Net worth", x + 12, y + 10, 0xE0FFFFFF, false);
		scaled(context, frozen ? "Frozen" : LedgerModule.usd(worth), x + 12, y + 24, 1.5F, frozen ? 0xFFFF8A80 : 0xFFFFFFFF);
		context.text(this.font, "+" + LedgerModule.usd(this.phone.portfolioChange() + 41000)
			+ " today", x + 12, y + 44, 0xFF7CF2A0, false);

		y += 66;
		Object[] btc = COINS[0];
		double price = coinPrice(btc);
		double change = coinChange(btc) * 100.0D;

		Glass.rounded(context, x, y, x + w, y + 58, 16, 0x50FFFFFF);
		coinIcon(context, btc, x + 12, y + 10, 14);
		context.text(this.font, "Bitcoin", x + 32, y + 13, 0xE0FFFFFF, false);
		scaled(context, LedgerModule.usd(price), x + 12, y + 28, 1.4F, 0xFFFFFFFF);
		// The change is a fraction times 100. The arrow carries the sign, and the number is shown
		// without it to two places.
		String pct = String.format(Locale.US, "%s%.2f%%", change >= 0 ? "\u25B2 " : "\u25BC ", Math.abs(change));
		context.text(this.font, pct, x + w - 12 - this.font.width(pct), y + 13,
			change >= 0 ? 0xFF7CF2A0 : 0xFFFF8A80, false);
	}

	/** The macOS menu bar across the top, translucent the way real ones are. */
	private void drawMenuBar(GuiGraphicsExtractor context) {
		context.fill(0, 0, DW, MENU, 0x70000000);
		int x = 10;
		context.text(this.font, "\u2665", x, 4, 0xFFFF8FD0, false);
		x += 16;

		// The focused app owns the menu bar, that is how macOS works.
		String name = this.app == null ? "Finder" : windowName(this.app);
		context.text(this.font, name, x, 4, 0xFFFFFFFF, false);
		x += this.font.width(name) + 8;
		for (String menu : new String[] {"File", "Edit", "View", "Window", "Help"}) {
			context.text(this.font, menu, x, 4, 0xE0FFFFFF, false);
			x += this.font.width(menu) + 12;
		}

		String time = new SimpleDateFormat("EEE MMM d  h:mm a", Locale.US).format(new Date());
		// The time is right-aligned 10 units from the edge. The battery and Wi-Fi are placed
		// leftward from it, so they move with the time's width.
		int tx = DW - 10 - this.font.width(time);
		context.text(this.font, time, tx, 4, 0xFFFFFFFF, false);

		// The battery.
		int bx = tx - 30;
		Glass.rounded(context, bx, 4, bx + 18, 11, 2, 0x80FFFFFF);
		Glass.rounded(context, bx + 1, 5, bx + 15, 10, 1, 0xFFFFFFFF);
		context.fill(bx + 18, 6, bx + 20, 9, 0x80FFFFFF);

		// Wi-Fi, ascending bars.
		int wx = bx - 16;
		for (int i = 0; i < 3; i++) {
			// Bar i is 2(i + 1) tall, and all bars end at y 11: heights 2, 4 and 6.
			context.fill(wx + i * 4, 11 - (i + 1) * 2, wx + i * 4 + 3, 11, 0xFFFFFFFF);
		}
	}

	/**
	 * The Dock. Always up on the bare desktop; with a window open it hides, and climbs when the cursor
	 * reaches the bottom edge.
	 */
	private void drawDock(GuiGraphicsExtractor context, float mx, float my, float dt) {
		List<PhoneScreen.App> apps = new ArrayList<>();
		for (PhoneScreen.App a : PhoneScreen.App.values()) {
			if (a == PhoneScreen.App.ROBLOX) continue;
			// A download in flight belongs here too.
			if (this.phone.installed(a) || DOWNLOADS.containsKey(a)) apps.add(a);
		}

		int size = 32;
		int gap = 8;
		// With 10 apps the Dock is 10 × 40 + 8 = 408 wide, and dx = (760 − 408) / 2 = 176.
		int width = apps.size() * (size + gap) + gap;
		int dx = (DW - width) / 2;

		// Shown on the bare desktop, at the bottom edge, or while the cursor stays over the raised Dock.
		boolean wanted = this.app == null || (my >= DH - 8 && my < DH)
			|| (this.dock > 0.5F && my >= DH - size - 22 && my < DH && mx >= dx && mx < dx + width);
		// The test above keeps a raised Dock only while it is over half up and the cursor is on
		// its strip. Moving off it lets the Dock fall. dock moves toward 1 or 0 by this frame's
		// time.
		this.dock = approach(this.dock, wanted ? 1.0F : 0.0F, dt);
		if (this.dock <= 0) return;

		// Fully up, the Dock's top is at DH − 52. At 0 it sits size + 26 = 58 lower, below the
		// display's edge.
		int dy = DH - size - 20 + Math.round((1.0F - smooth(this.dock)) * (size + 26));
		Glass.draw(context, dx, dy, dx + width, dy + size + 12, 14, 0x40FFFFFF, true);

		// Above 0.9 the Dock counts as up. Hover and hits only exist then.
		boolean live = this.dock > 0.9F;
		for (int i = 0; i < apps.size(); i++) {
			PhoneScreen.App a = apps.get(i);
			int x = dx + gap + i * (size + gap);
			int y = dy + 6;
			float progress = downloadProgress(a);
			// Icons still downloading never hover.
			boolean hot = live && progress < 0 && mx >= x && mx < x + size && my >= y - 4 && my < y + size + 6;
			if (hot) y -= 5;

			appIcon(context, a, x, y, size);

			// A download in flight shows as a scrim and a ring over the icon.
			if (progress >= 0) {
				Glass.rounded(context, x, y, x + size, y + size, 7, 0xA0000000);
				progressRing(context, x + size / 2.0F, y + size / 2.0F, 8, progress, 0x60FFFFFF, 0xFFFFFFFF);
			}

			if (a == this.app) Glass.rounded(context, x + size / 2 - 2, dy + size + 8,
				x + size / 2 + 2, dy + size + 11, 2, 0xE0FFFFFF);

			if (hot) {
				String label = a == PhoneScreen.App.CAMERA ? "Photo Booth" : a.label;
				int lw = this.font.width(label) + 12;
				int lx = x + size / 2 - lw / 2;
				Glass.rounded(context, lx, y - 22, lx + lw, y - 7, 6, 0xE0242428);
				context.text(this.font, label, lx + 6, y - 18, 0xFFFFFFFF, false);
			}

			// Nothing is tappable while it is downloading, or while the Dock is not fully up.
			if (live && progress < 0) this.hits.add(new PhoneScreen.Hit(x, y, size, size + 6,
				() -> openApp(a)));
		}
	}

	/** The status message, as a notification banner sliding in from the right under the menu bar. */
	private void drawBanner(GuiGraphicsExtractor context, long now) {
		// A status older than 2.6 s is not drawn.
		if (this.status == null || now - this.statusAt > 2600) return;
		long age = now - this.statusAt;
		// In, hold, out.
		float in = ease(Mth.clamp(age / 220.0F, 0, 1)) * (1 - ease(Mth.clamp((age - 2300) / 300.0F, 0, 1)));

		String text = this.font.plainSubstrByWidth(this.status, 220);
		// The text is cut to 220 first, so the banner is between 150 and 266 wide.
		int w = Math.max(150, this.font.width(text) + 46);
		// in rises from 0 to 1 over the first 220 ms and falls back from 2300 to 2600 ms. At 0 the
		// banner sits w + 14 to the right of its place, off the display.
		int x = DW - 10 - w + Math.round((1.0F - in) * (w + 14));
		int y = MENU + 8;
		Glass.rounded(context, x, y, x + w, y + 36, 11, 0xF02A2A2E);

		// The open app, or the Store's icon on the bare desktop.
		appIcon(context, this.app == null ? PhoneScreen.App.STORE : this.app, x + 9, y + 8, 20);
		context.text(this.font, this.app == null ? "Finder" : windowName(this.app), x + 36, y + 7, 0xFFFFFFFF, false);
		context.text(this.font, text, x + 36, y + 19, 0xFFB0B0B6, false);
	}

	/** What the title bar calls the window. */
	private static String windowName(PhoneScreen.App a) {
		return switch (a) {
			case CAMERA -> "Photo Booth";
			case TV -> "TV Remote";
			case BANK -> "Private Banking";
			case VOICE -> "Google Voice";
			case BRAVE -> "Brave";
			default -> a.label;
		};
	}

	/**
	 * The address bar's content: the real page for the mirrored windows, a plausible URL for the faked
	 * ones. Null for a window that is not a page.
	 */
	private String url(PhoneScreen.App a) {
		if (mirrored(a)) {
			BrowserMirror.Tab tab = BrowserMirror.current();
			// The scheme is stripped. With no tab, the window's usual host is shown.
			String live = tab != null ? tab.url().replaceFirst("^https?://", "")
				: a == PhoneScreen.App.DISCORD ? "discord.com/app" : "search.brave.com";
			// An empty address becomes one space, so the result stays non-null and the window
			// keeps its address bar.
			return live.isEmpty() ? " " : live;
		}
		return switch (a) {
			case BANK -> "secure.privatebanking.com/accounts";
			case VOICE -> "voice.google.com/u/0/calls";
			case X -> "x.com/home";
			case PUMP -> "pump.fun/board";
			case COINBASE -> "coinbase.com/home";
			case SHOPIFY -> "admin.shopify.com/store/" + this.phone.selfName().toLowerCase(java.util.Locale.ROOT);
			default -> null;
		};
	}

	/** The window's body colour, so the frame around it can match the page inside. */
	private int windowBackground(PhoneScreen.App a) {
		return switch (a) {
			case CAMERA, TV, X, STORE, VALET, SPOTIFY -> 0xFF000000;
			case BANK -> 0xFF0B0B10;
			case VOICE -> 0xFF1F1F1F;
			// Brave's and Discord's body colour matches the fill browser() paints, so the frame
			// and page meet without a seam.
			case BRAVE -> 0xFF1E1F22;
			case PUMP -> 0xFF15161B;
			case COINBASE -> 0xFF0A0B0D;
			case SHOPIFY -> 0xFF101011;
			case MESSAGES -> 0xFF1E1E20;
			case TELEGRAM -> 0xFF0E1621;
			case DISCORD -> 0xFF1E1F22;
			default -> 0xFF1C1C1E;
		};
	}

	/**
	 * A macOS window. Rounded, with traffic lights and, for pages, the address bar.
	 *
	 * It grows into place when opened, covers the whole desktop when zoomed (the green button), and
	 * hovering near the lights reveals the glyphs inside them.
	 */
	private void drawWindow(GuiGraphicsExtractor context, float mx, float my) {
		// Over 200 ms the inset eases from 16 down to 0.
		float grow = ease(Mth.clamp((System.currentTimeMillis() - this.appOpened) / 200.0F, 0, 1));
		int inset = Math.round((1.0F - grow) * 16);

		// Unzoomed windows leave 14 units at each side, 8 under the menu bar and 12 at the bottom.
		// Zoomed, they fill everything below the menu bar.
		int x1 = (this.zoomed ? 0 : 14) + inset;
		int y1 = (this.zoomed ? MENU : MENU + 8) + inset;
		int x2 = (this.zoomed ? DW : DW - 14) - inset;
		int y2 = (this.zoomed ? DH : DH - 12) - inset;
		int body = windowBackground(this.app);
		String url = url(this.app);
		// Windows showing a page get a slightly different title bar.
		int titleBg = url != null ? 0xFF2B2B2F : 0xFF2A2A2C;

		// A layered shadow rather than one fill.
		for (int i = 3; i >= 1; i--) {
			Glass.rounded(context, x1 - i * 2, y1 - i + 2, x2 + i * 2, y2 + i * 3, 12 + i * 2, 0x16000000);
		}
		// The bezel, and only then the body.
		Glass.rounded(context, x1 - 1, y1 - 1, x2 + 1, y2 + 1, 11, 0xFF4A4A50);
		Glass.rounded(context, x1, y1, x2, y2, 10, body);
		Glass.rounded(context, x1, y1, x2, y1 + TITLE + 12, 10, titleBg);
		// Square the bottom of the title bar off against the body under it.
		context.fill(x1, y1 + TITLE - 1, x2, y1 + TITLE, 0xFF000000);
		// Clicks on the window stop here instead of reaching the desktop.
		this.hits.add(new PhoneScreen.Hit(x1, y1, x2 - x1, y2 - y1, () -> { }));

		// Traffic lights, with their glyphs when the cursor comes near.
		int ly = y1 + TITLE / 2;
		boolean overLights = mx >= x1 + 6 && mx < x1 + 60 && my >= y1 && my < y1 + TITLE;
		int[] lights = {0xFFFF5F57, 0xFFFEBC2E, 0xFF28C840};
		String[] glyphs = {"\u00D7", "-", "+"};
		// Red and yellow both go home. Only green has its own action, toggling zoom.
		Runnable[] lightActions = {this::home, this::home, () -> this.zoomed = !this.zoomed};
		for (int i = 0; i < 3; i++) {
			int lx = x1 + 16 + i * 17;
			Glass.rounded(context, lx - 6, ly - 6, lx + 6, ly + 6, 6, lights[i]);
			if (overLights) drawCentered(context, this.font, glyphs[i], lx, ly + 0.5F, 0.9F, 0xA0000000);
			this.hits.add(new PhoneScreen.Hit(lx - 7, ly - 7, 14, 14, lightActions[i]));
		}

		int mid = (x1 + x2) / 2;
		if (url != null) {
			// Back and forward, and the address bar.
			boolean live = mirrored(this.app);
			context.text(this.font, "\u2039   \u203A", x1 + 76, ly - 4, live ? 0xFFD0D0D6 : 0xFF8E8E93, false);

			// The pill is at most half the window's width: up to 420 for a live page, 340
			// otherwise.
			int pw = Math.min(live ? 420 : 340, (x2 - x1) / 2);
			Glass.rounded(context, mid - pw / 2, y1 + 5, mid + pw / 2, y1 + TITLE - 5, 7,
				this.addressFocused ? 0xFF2C2C33 : 0xFF1A1A1D);

			// Focused, the bar drops characters from the front until the text fits 24 units inside
			// the pill, so the end being typed stays visible. Trimming stops at empty.
			if (this.addressFocused) {
				// What is being typed, tail first when it is too long, with a blinking cursor.
				String typed = this.address;
				while (this.font.width(typed) > pw - 24 && !typed.isEmpty()) typed = typed.substring(1);
				int tx = mid - pw / 2 + 12;
				context.text(this.font, typed, tx, ly - 4, 0xFFFFFFFF, false);
				// The cursor shows for half a second, then hides for half a second.
				if (System.currentTimeMillis() / 500 % 2 == 0) {
					context.fill(tx + this.font.width(typed) + 1, ly - 5, tx + this.font.width(typed) + 2, ly + 5, 0xFFFFFFFF);
				}
			} else {
				String shown = this.font.plainSubstrByWidth(url, pw - 30);
				int tx = mid - this.font.width(shown) / 2 + 5;
				padlock(context, tx - 10, ly - 4, 0xFF8E8E93);
				context.text(this.font, shown, tx, ly - 4, 0xFFD0D0D6, false);
			}

			context.text(this.font, "\u21BB", x2 - 22, ly - 4, live ? 0xFFD0D0D6 : 0xFF8E8E93, false);

			// Only the mirrored page has a history the buttons can drive.
			if (live) {
				this.hits.add(new PhoneScreen.Hit(x1 + 72, y1 + 4, 14, 18, BrowserMirror::back));
				this.hits.add(new PhoneScreen.Hit(x1 + 88, y1 + 4, 14, 18, BrowserMirror::forward));
				this.hits.add(new PhoneScreen.Hit(x2 - 27, y1 + 4, 16, 18, BrowserMirror::reload));
				// Clicking the pill focuses it, starting from the current address.
				this.hits.add(new PhoneScreen.Hit(mid - pw / 2, y1 + 5, pw, 16, () -> {
					this.addressFocused = true;
					// The single space url() returns for an empty address is not carried into the
					// typed text.
					this.address = url.isBlank() ? "" : url;
				}));
			}
		} else {
			String title = windowName(this.app);
			context.text(this.font, title, mid - this.font.width(title) / 2, ly - 4, 0xFFD8D8DC, false);
		}

		// Each app window draws itself with the phone's screen functions, pointed at the content area
		// under the title bar and clipped to it.
		this.cx1 = x1;
		this.cy1 = y1 + TITLE;
		this.cx2 = x2;
		// Content stops 8 units above the window's bottom edge.
		this.cy2 = y2 - 8;
		context.enableScissor(this.cx1, this.cy1, this.cx2, this.cy2);
		// Reset for every window. Only Coinbase sets it.
		this.blocked = false;
		switch (this.app) {
			case CAMERA -> pane(context, this.cx1, this.cy1, this.cx2 - this.cx1, this.cy2 - this.cy1, 30,
				0xFF000000, mx, my, (px, py) -> drawCamera(context, px, py));
			case TV -> pane(context, this.cx1, this.cy1, this.cx2 - this.cx1, this.cy2 - this.cy1, 30,
				0xFF000000, mx, my, (px, py) -> drawTv(context, px, py));
			case BANK -> layoutBank(context, mx, my);
			case VOICE -> layoutVoice(context, mx, my);
			case BRAVE -> {
				int strip = 22;
				tabStrip(context, this.cx1, this.cy1, this.cx2 - this.cx1, strip, mx, my);
				// No host: whatever tab is in front is the page, like a real browser.
				browser(context, this.cx1, this.cy1 + strip, this.cx2 - this.cx1,
					this.cy2 - this.cy1 - strip, mx, my, null, null);
			}
			case X -> layoutX(context, mx, my);
			case PUMP -> pane(context, this.cx1, this.cy1, this.cx2 - this.cx1, this.cy2 - this.cy1, 0, 0xFF15161B, mx, my,
				(px, py) -> drawPumpDesktop(context, px, py));
			case COINBASE -> layoutCoinbase(context, mx, my);
			case SHOPIFY -> layoutShopify(context, mx, my);
			case MESSAGES -> layoutChats(context, mx, my, false);
			case TELEGRAM -> layoutChats(context, mx, my, true);
			case DISCORD -> {
				// The real client in Brave, or the faked one in a native window.
				if (this.phone.realDiscord()) browser(context, this.cx1, this.cy1, this.cx2 - this.cx1,
					this.cy2 - this.cy1, mx, my, "discord.com", "https://discord.com/app");
				else layoutDiscord(context, mx, my);
			}
			case STORE -> layoutStore(context, mx, my);
			case VALET -> {
				// A narrow column centred in the window.
				int w = Math.min(460, this.cx2 - this.cx1);
				pane(context, (this.cx1 + this.cx2 - w) / 2, this.cy1, w, this.cy2 - this.cy1, 30, 0xFF000000,
					mx, my, (px, py) -> drawValet(context, px, py));
			}
			case SPOTIFY -> layoutSpotify(context, mx, my);
			default -> { }
		}
		context.disableScissor();
	}

	/** The windows that draw a real page out of the browser, not a canvas we painted ourselves. */
	private boolean mirrored(PhoneScreen.App a) {
		return a == PhoneScreen.App.BRAVE
			|| (a == PhoneScreen.App.DISCORD && this.phone.realDiscord());
	}

	/** The row of Brave's own tabs across the top of the browser window, with a plus to open a new one. */
	private void tabStrip(GuiGraphicsExtractor context, int x, int y, int w, int h, float mx, float my) {
		context.fill(x, y, x + w, y + h, 0xFF141416);

		java.util.List<BrowserMirror.Tab> tabs = BrowserMirror.tabs();
		String showing = BrowserMirror.attached();
		// n is at least 1, so an empty tab list does not divide by zero. Tabs are at most 170 wide
		// and share the width left after 34 units kept for the plus.
		int n = Math.max(1, tabs.size());
		int tw = Math.min(170, (w - 34) / n);

		for (int i = 0; i < tabs.size(); i++) {
			BrowserMirror.Tab tab = tabs.get(i);
			int tx = x + 6 + i * tw;
			boolean on = tab.id().equals(showing);
			boolean over = mx >= tx && mx < tx + tw - 2 && my >= y && my < y + h;
			Glass.rounded(context, tx, y + 3, tx + tw - 2, y + h + 6, 6,
				on ? 0xFF1E1F22 : over ? 0xFF222226 : 0xFF19191C);

			// A tab with a blank title shows its URL.
			String title = tab.title().isBlank() ? tab.url() : tab.title();
			// A hovered tab's title is cut shorter to leave room for the close glyph.
			context.text(this.font, this.font.plainSubstrByWidth(title, tw - (over ? 26 : 14)),
				tx + 7, y + 8, on ? 0xFFFFFFFF : 0xFFA0A0A8, false);

			String id = tab.id();
			this.hits.add(new PhoneScreen.Hit(tx, y + 3, tw - 2, h - 3, () -> {
				BrowserMirror.select(id);
				// Selecting a tab drops the address bar's focus.
				this.addressFocused = false;
			}));
			if (over) {
				context.text(this.font, "\u00D7", tx + tw - 13, y + 7, 0xFFD0D0D6, false);
				// Added after the tab's own hit, so a click on the × closes the tab instead of
				// selecting it.
				this.hits.add(new PhoneScreen.Hit(tx + tw - 16, y + 4, 12, h - 6, () -> BrowserMirror.close(id)));
			}
		}

		int px = x + 6 + tabs.size() * tw + 4;
		context.text(this.font, "+", px + 3, y + 7, 0xFFD0D0D6, false);
		this.hits.add(new PhoneScreen.Hit(px, y + 3, 14, h - 4, BrowserMirror::newTab));
	}

	/**
	 * The real Brave, shown as a page in this pane once the mirror is ready. Until then it explains what
	 * is missing and offers the button that fixes it. {@code host} and {@code open} name the site to
	 * show, or are null for whatever tab is in front.
	 */
	private void browser(GuiGraphicsExtractor context, int x, int y, int w, int h, float mx, float my, String host,
						 String open) {
		context.fill(x, y, x + w, y + h, 0xFF1E1F22);

		// Set every frame from the phone, before any mirror state is read below.
		BrowserMirror.main = this.phone.mainBrave();
		// The page is asked for at 1.6 times the pane's size and drawn down into it. A 500 by 300
		// pane requests 800 by 480.
		BrowserMirror.want(host, open, Math.round(w * 1.6F), Math.round(h * 1.6F));

		if (BrowserMirror.ready()) {
			context.blit(RenderPipelines.GUI_TEXTURED, BrowserMirror.TEXTURE, x, y,
				0, 0, w, h, BrowserMirror.width(), BrowserMirror.height(),
				BrowserMirror.width(), BrowserMirror.height());

			// Remembered so clicks, scrolls and releases can be placed on the page.
			this.mirX = x;
			this.mirY = y;
			this.mirW = w;
			this.mirH = h;
			// These are only set on frames where the page is drawn. Typing, scrolling and page
			// keys all check mirrorShown before sending anything.
			this.mirrorShown = true;
			// Added before anything drawn later in the frame, so those later hits lie above the
			// page.
			this.mirrorHit = new PhoneScreen.Hit(x, y, w, h, this::pressMirror);
			this.hits.add(this.mirrorHit);

			// Hover, and drags carrying the button they began with.
			boolean inside = mx >= x && mx < x + w && my >= y && my < y + h;
			// Moves go out while the cursor is over the page or a button pressed on it is still
			// held. They go out only when the position differs from the last one sent, so a
			// standing pointer sends nothing.
			if ((inside || this.mirrorHeld >= 0) && (mx != this.lastMoveX || my != this.lastMoveY)) {
				this.lastMoveX = mx;
				this.lastMoveY = my;
				// Clamped, so a drag that leaves the page is reported at its nearest edge, with u
				// and v kept within 0 to 1.
				double u = Mth.clamp((mx - x) / w, 0.0F, 1.0F);
				double v = Mth.clamp((my - y) / h, 0.0F, 1.0F);
				BrowserMirror.mouse("mouseMoved", u, v,
					this.mirrorHeld < 0 ? "none" : button(this.mirrorHeld),
					this.mirrorHeld < 0 ? 0 : buttons(this.mirrorHeld), 0);
			}
			return;
		}

		String label = null;
		Runnable action = null;
		// The buttons open the requested page, or Brave Search when none was named.
		String site = open != null ? open : "https://search.brave.com/";
		String title;
		String line;
		switch (BrowserMirror.state()) {
			case NOT_INSTALLED -> {
				title = "Brave isn't installed";
				line = "Install Brave from brave.com, then come back";
			}
			case MAIN_CLOSED -> {
				title = "Open Brave";
				line = "Your Brave isn't running";
				label = "Open Brave";
				action = () -> BrowserMirror.openMain(site);
			}
			case MAIN_NOT_ALLOWED -> {
				// Opens the page where the setting is ticked.
				title = "Let the laptop use your Brave";
				line = "In Brave, tick \"Allow remote debugging\" on the page this opens. You only do it once";
				label = "Open the setting";
				action = () -> BrowserMirror.openMain("brave://inspect/#remote-debugging");
			}
			case CLOSED -> {
				title = host != null ? "Open Discord in Brave" : "Open Brave";
				line = "Starts a separate Brave the laptop can show. Sign in there once";
				label = "Open Brave";
				action = () -> BrowserMirror.launch(site);
			}
			case LAUNCHING -> {
				title = "Starting Brave\u2026";
				line = "This shows it once it's up";
			}
			case CONNECTING -> {
				// Which message shows depends on whether the laptop uses your main Brave.
				title = BrowserMirror.main ? "Click Allow in Brave" : "Connecting to Brave\u2026";
				line = BrowserMirror.main ? "Brave asks if the laptop can use it: allow it in Brave's window"
					: "Just a moment";
			}
			default -> {
				title = "Loading\u2026";
				line = host != null ? "Opening " + host : "Loading the page";
			}
		}

		int cx = x + w / 2;
		int cy = y + h / 2;
		context.text(this.font, title, cx - this.font.width(title) / 2, cy - 22, 0xFFFFFFFF, false);

		String fit = this.font.plainSubstrByWidth(line, w - 40);
		context.text(this.font, fit, cx - this.font.width(fit) / 2, cy - 8, 0xFF9A9AA2, false);

		if (label != null) {
			int bw = this.font.width(label) + 28;
			boolean over = mx >= cx - bw / 2 && mx < cx + bw / 2 && my >= cy + 8 && my < cy + 30;
			Glass.rounded(context, cx - bw / 2, cy + 8, cx + bw / 2, cy + 30, 11, over ? 0xFFFF7448 : 0xFFFB542B);
			context.text(this.font, label, cx - this.font.width(label) / 2, cy + 15, 0xFFFFFFFF, false);
			this.hits.add(new PhoneScreen.Hit(cx - bw / 2, cy + 8, bw, 22, action));
		}
	}

	/** Sends the last click to the page as a press, at its place on the page. */
	private void pressMirror() {
		this.addressFocused = false;
		// Held from here until mouseReleased, whatever the cursor does meanwhile.
		this.mirrorHeld = this.clickButton;
		// Placed from the stored click and clamped to the page, 0 to 1.
		double u = Mth.clamp((this.clickX - this.mirX) / this.mirW, 0, 1);
		double v = Mth.clamp((this.clickY - this.mirY) / this.mirH, 0, 1);
		BrowserMirror.mouse("mousePressed", u, v, button(this.clickButton), buttons(this.clickButton),
			this.clickDoubled ? 2 : 1);
	}

	/** The button's name as the mirror takes it. */
	private static String button(int glfw) {
		// Any number other than 2 and 3 is sent as left.
		return glfw == 3 ? "right" : glfw == 2 ? "middle" : "left";
	}

	/** The button as a bit of the mirror's held-buttons mask. */
	private static int buttons(int glfw) {
		// Mask bits are 1 for left, 2 for right and 4 for middle. A release sends 0.
		return glfw == 3 ? 2 : glfw == 2 ? 4 : 1;
	}

	/**
	 * Keys for the mirrored page: browser shortcuts, editing commands and the keys that move around a
	 * text box. Key codes here are USB HID usages. Returns whether the key was used.
	 */
	private boolean mirrorKey(KeyEvent input) {
		int k = input.key();
		// Ctrl adds 2 and shift adds 8 to the mask sent with each key.
		int mods = (input.hasControlDown() ? 2 : 0) | (input.hasShiftDown() ? 8 : 0);
		// With ctrl down, a key not listed returns false rather than reaching the page as a plain
		// key.
		if (input.hasControlDown()) {
			// Each combination either drives the browser directly or goes to the page with an
			// editor command. Shift turns undo into redo.
			if (k == 15) {
				// Ctrl + L: focus the address bar, empty.
				this.addressFocused = true;
				this.address = "";
			} else if (k == 21) BrowserMirror.reload();
			else if (k == 23 && this.app == PhoneScreen.App.BRAVE) BrowserMirror.newTab();
			// Only in Brave: closing the real Discord's tab from its own window is not wanted.
			else if (k == 26 && this.app == PhoneScreen.App.BRAVE && BrowserMirror.attached() != null) {
				BrowserMirror.close(BrowserMirror.attached());
			}
			// Clipboard and editing shortcuts go over with their editor commands.
			else if (k == 4) BrowserMirror.key("a", "KeyA", 65, mods, null, "selectAll");
			else if (k == 6) BrowserMirror.key("c", "KeyC", 67, mods, null, "copy");
			else if (k == 27) BrowserMirror.key("x", "KeyX", 88, mods, null, "cut");
			else if (k == 25) BrowserMirror.key("v", "KeyV", 86, mods, null, "paste");
			else if (k == 29) BrowserMirror.key("z", "KeyZ", 90, mods,
				null, input.hasShiftDown() ? "redo" : "undo");
			else if (k == 28) BrowserMirror.key("y", "KeyY", 89, mods, null, "redo");
			else return false;
			return true;
		}
		// Both codes send Enter, with a carriage return as its text. The keys below go as named
		// keys with no text.
		if (k == 40 || k == 88) BrowserMirror.key("Enter", "Enter",
			13, mods, "\r", null);
		else if (k == 42) BrowserMirror.key("Backspace", "Backspace", 8, mods, null, null);
		else if (k == 76) BrowserMirror.key("Delete", "Delete", 46, mods, null, null);
		else if (k == 43) BrowserMirror.key("Tab", "Tab", 9, mods, null, null);
		else if (k == 80) BrowserMirror.key("ArrowLeft", "ArrowLeft", 37, mods, null, null);
		else if (k == 82) BrowserMirror.key("ArrowUp", "ArrowUp", 38, mods, null, null);
		else if (k == 79) BrowserMirror.key("ArrowRight", "ArrowRight", 39, mods, null, null);
		else if (k == 81) BrowserMirror.key("ArrowDown", "ArrowDown", 40, mods, null, null);
		else if (k == 74) BrowserMirror.key("Home", "Home", 36, mods, null, null);
		else if (k == 77) BrowserMirror.key("End", "End", 35, mods, null, null);
		else if (k == 75) BrowserMirror.key("PageUp", "PageUp", 33, mods, null, null);
		else if (k == 78) BrowserMirror.key("PageDown", "PageDown", 34, mods, null, null);
		else return false;
		return true;
	}

	/** Typing into the address bar. Enter goes to the address, ctrl + backspace or ctrl + A clear it. */
	private boolean addressKey(KeyEvent input) {
		int k = input.key();
		// Enter navigates to what was typed and gives focus back to the page.
		if (k == 40 || k == 88) {
			BrowserMirror.go(this.address);
			this.addressFocused = false;
		} else if (k == 42) {
			// Ctrl + backspace clears the bar. Plain backspace drops one character and does
			// nothing on an empty bar.
			if (input.hasControlDown()) this.address = "";
			else if (!this.address.isEmpty()) this.address = this.address.substring(0, this.address.length() - 1);
		} else if (k == 25 && input.hasControlDown()) {
			// Pasted line breaks and tabs collapse to one space, so the address stays on one line.
			this.address += this.minecraft.keyboardHandler.getClipboard().replaceAll("[\r\n\t]+", " ");
		} else if (k == 4 && input.hasControlDown()) this.address = "";
		else return false;
		return true;
	}

	/** A little padlock for the address bar. */
	private static void padlock(GuiGraphicsExtractor context, int x, int y, int color) {
		context.fill(x, y + 3, x + 6, y + 8, color);
		context.fill(x + 1, y, x + 2, y + 3, color);
		context.fill(x + 4, y, x + 5, y + 3, color);
		context.fill(x + 1, y, x + 5, y + 1, color);
	}

	/** Draws a pane's content, given the cursor in the pane's own coordinates. */
	private interface PaneDraw {

		void draw(float mx, float my);
	}

	/**
	 * Draws one of the phone's screens into a region of the window. SCREEN_W and SCREEN_H are set to the
	 * region while it draws, the top {@code hidden} rows are scrolled out of view, and the hits it adds are
	 * moved into window coordinates and clipped to the content area. The cursor is only passed on while it
	 * is over the pane and nothing blocks it.
	 */
	private void pane(GuiGraphicsExtractor context, int x, int y, int w, int h, int hidden, int paper,
					  float mx, float my, PaneDraw draw) {
		// A pane with no width or height draws nothing and adds no hits, for instance when a
		// narrow window leaves a column at zero or below.
		if (w <= 0 || h <= 0) return;
		// SCREEN_W and SCREEN_H are shared by every phone screen. They are swapped for this region
		// and put back after the draw, so each following pane sees its own size.
		int w0 = SCREEN_W;
		int h0 = SCREEN_H;
		SCREEN_W = w;
		// A scrolled pane's canvas is hidden + 12 rows taller. With h = 400 and hidden = 30 the
		// screen sees SCREEN_H = 442, and it is drawn 30 units up so its first 30 rows fall above
		// the scissor.
		SCREEN_H = h + (hidden > 0 ? hidden + 12 : 0);
		if (paper != 0) context.fill(x, y, x + w, y + h, paper);

		// Everything the draw adds from this index on is in the pane's own coordinates until the
		// loop below moves it.
		int start = this.hits.size();
		// Blocked panes never get the cursor, not even during a Spotify volume drag.
		boolean inside = !this.blocked && ((mx >= x && mx < x + w && my >= y && my < y + h)
			// Kept while Spotify's volume is being dragged, so it follows the mouse off the pane.
			|| (this.spVolumeDrag && this.app == PhoneScreen.App.SPOTIFY));
		context.pose().pushMatrix();
		context.pose().translate(x, y - hidden);
		context.enableScissor(0, hidden, w, hidden + h);
		// Outside the pane, or while blocked, the cursor is passed as -1000 so no hover or hit
		// test in the screen matches it.
		draw.draw(inside ? mx - x : -1000, inside ? my - y + hidden : -1000);
		context.disableScissor();
		context.pose().popMatrix();
		SCREEN_W = w0;
		SCREEN_H = h0;

		// What it drew is in its own canvas. Put it back where the window is, cropped to the window.
		int ax1 = Math.max(x, this.cx1);
		int ay1 = Math.max(y, this.cy1);
		int ax2 = Math.min(x + w, this.cx2);
		int ay2 = Math.min(y + h, this.cy2);
		for (int i = start; i < this.hits.size(); i++) {
			PhoneScreen.Hit t = this.hits.get(i);
			// Each hit is shifted by the pane's origin, less hidden, and cropped to both the pane
			// and the window's content area. One left wholly outside keeps zero width or height,
			// and mouseClicked skips those.
			int nx1 = Math.max(t.x() + x, ax1);
			int ny1 = Math.max(t.y() + y - hidden, ay1);
			int nx2 = Math.min(t.x() + t.w() + x, ax2);
			int ny2 = Math.min(t.y() + t.h() + y - hidden, ay2);
			this.hits.set(i, new PhoneScreen.Hit(nx1, ny1, Math.max(0, nx2 - nx1), Math.max(0, ny2 - ny1), t.action()));
		}
	}

	/** A hairline between two panes of a window. */
	private void divider(GuiGraphicsExtractor context, int x, int color) {
		context.fill(x, this.cy1, x + 1, this.cy2, color);
	}

	/** A message in the middle of a pane that has nothing to show in it. */
	private void emptyPane(GuiGraphicsExtractor context, int x, int w, int paper, String label, int textColor,
						   boolean padded) {
		context.fill(x, this.cy1, x + w, this.cy2, paper);
		int tx = x + (w - this.font.width(label)) / 2;
		int ty = (this.cy1 + this.cy2) / 2 - 4;
		if (padded) {
			Glass.rounded(context, tx - 10, ty - 5, tx + this.font.width(label) + 10, ty + 13, 9, 0x70000000);
		}
		context.text(this.font, label, tx, ty, textColor, false);
	}

	/**
	 * A row of a sidebar, with a highlight when active or hovered and a glyph in front of the word.
	 * Returns where the row below it belongs.
	 */
	private int navItem(GuiGraphicsExtractor context, String glyph, String label, int x, int y, int w,
						boolean active, int activeBg, int hoverBg, int color, float mx, float my, Runnable action) {
		boolean hot = mx >= x && mx < x + w && my >= y && my < y + 22;
		if (active || hot) {
			Glass.rounded(context, x, y, x + w, y + 22, 7, active ? activeBg : hoverBg);
		}
		if (glyph != null) drawCentered(context, this.font, glyph, x + 13, y + 11.5F, 1.0F, color);
		context.text(this.font, label, x + (glyph != null ? 26 : 10), y + 7, color, false);
		if (action != null) this.hits.add(new PhoneScreen.Hit(x, y, w, 22, action));
		return y + 25;
	}

	/** Messages and Telegram: the chat list and the open conversation side by side. */
	private void layoutChats(GuiGraphicsExtractor context, float mx, float my, boolean telegram) {
		int side = telegram ? 262 : 238;
		int h = this.cy2 - this.cy1;
		pane(context, this.cx1, this.cy1, side, h, 30, telegram ? 0xFF0E1621 : 0xFF1E1E20, mx, my,
			(px, py) -> {
				if (telegram) drawTelegram(context, px, py);
				else drawMessages(context, px, py);
			});
		divider(context, this.cx1 + side, 0xFF000000);
		int rx = this.cx1 + side + 1;
		int rw = this.cx2 - rx;
		// The conversation pane appears only while a thread is open.
		if (this.thread != null) {
			pane(context, rx, this.cy1, rw, h, 30, telegram ? 0xFF0E1621 : 0xFF000000, mx, my,
				(px, py) -> drawThread(context, px, py));
		} else if (telegram) {
			emptyPane(context, rx, rw, 0xFF0E1621, "Select a chat to start messaging", 0xFFFFFFFF, true);
		} else {
			emptyPane(context, rx, rw, 0xFF000000, "No Conversation Selected", 0xFF636369, false);
		}
	}

	/** The faked Discord: servers and channels, the open channel, and the member list. */
	private void layoutDiscord(GuiGraphicsExtractor context, float mx, float my) {
		// Keep the channel inside the open server, falling back to its first channel.
		String[] current = PhoneModule.DISCORD_SERVERS[this.discordServer];
		boolean inServer = false;
		// Index 0 of a server entry is its name and the rest are channels, so the search starts at
		// 1. Every entry needs at least one channel after its name for current[1] to exist.
		for (int c = 1; c < current.length; c++) inServer |= current[c].equals(this.discordChannel);
		if (!inServer) {
			this.discordChannel = current[1];
			// The draft is cleared only when the channel is forced back to the first one.
			this.draft = "";
		}

		int side = 240;
		int members = 190;
		int h = this.cy2 - this.cy1;
		pane(context, this.cx1, this.cy1, side, h, 30, 0xFF2B2D31, mx, my, (px, py) -> drawDiscord(context, px, py));
		pane(context, this.cx1 + side, this.cy1, this.cx2 - this.cx1 - side - members, h, 30, 0xFF313338, mx, my,
			(px, py) -> drawDiscordChannel(context, px, py));
		pane(context, this.cx2 - members, this.cy1, members, h, 0, 0xFF2B2D31, mx, my,
			(px, py) -> drawDiscordMembers(context));
	}

	/**
	 * The member list down the right of the window: you, then the online players on the DRADANOR
	 * server, or everyone who has posted in the open server's channels.
	 */
	private void drawDiscordMembers(GuiGraphicsExtractor context) {
		String[] server = PhoneModule.DISCORD_SERVERS[this.discordServer];
		String me = this.phone.selfName();

		List<String> people = new ArrayList<>();
		// The DRADANOR server lists the online users. Any other server lists people who posted
		// in any of its channels, each keyed as "server/channel".
		if (server[0].equals("DRADANOR")) {
			people.addAll(this.phone.onlineUsers());
		} else {
			// Keeps the order people were first seen in and drops repeat posters.
			Set<String> seen = new LinkedHashSet<>();
			for (int c = 1; c < server.length; c++) {
				for (PhoneModule.Chat chat : this.phone.discordChannel(server[0] + "/" + server[c])) {
					if (!chat.mine()) seen.add(chat.user());
				}
			}
			people.addAll(seen);
		}
		// You are removed case-insensitively here and put back first below, so you appear once.
		people.removeIf(n -> n.equalsIgnoreCase(me));

		// The count includes you.
		context.text(this.font, "ONLINE \u2014 " + (people.size() + 1), 14, 16, 0xFF949BA4, false);

		int y = 32;
		List<String> all = new ArrayList<>();
		all.add(me);
		all.addAll(people);
		for (String name : all) {
			// Stops at the first row that would run past the pane's bottom margin.
			if (y + 26 > SCREEN_H - 6) break;
			avatar(context, name, 12, y + 3, 20);
			// The online dot.
			Glass.rounded(context, 26, y + 16, 34, y + 24, 4, 0xFF2B2D31);
			Glass.rounded(context, 27, y + 17, 33, y + 23, 3, 0xFF23A55A);
			context.text(this.font, this.font.plainSubstrByWidth(name, SCREEN_W - 52), 40, y + 9,
				name.equals(me) ? 0xFFFFFFFF : nameColor(name), false);
			y += 28;
		}
	}

	/** X's desktop layout: a navigation rail, the timeline, and a side column of trends and who to follow. */
	private void layoutX(GuiGraphicsExtractor context, float mx, float my) {
		int w = this.cx2 - this.cx1;
		int h = this.cy2 - this.cy1;
		int nav = 170;
		// The feed gets what is left after the 170 rail and a 190 side column, up to 390. Unzoomed
		// the window is 732 wide, so the feed is 372 and the side column 190. Zoomed to 760 they
		// are 390 and 200.
		int feed = Math.min(390, w - nav - 190);
		int right = w - nav - feed;

		pane(context, this.cx1, this.cy1, nav, h, 0, 0xFF000000, mx, my,
			(px, py) -> drawXNav(context, px, py));
		pane(context, this.cx1 + nav, this.cy1, feed, h, 30, 0xFF000000, mx, my, (px, py) -> drawX(context, px, py));
		pane(context, this.cx2 - right, this.cy1, right, h, 0, 0xFF000000, mx, my,
			(px, py) -> drawXSide(context, px, py));

		divider(context, this.cx1 + nav, 0xFF2F3336);
		divider(context, this.cx2 - right - 1, 0xFF2F3336);
	}

	/** The rail on the left: the wordmark, the nav, the big Post button, and yourself at the foot. */
	private void drawXNav(GuiGraphicsExtractor context, float mx, float my) {
		drawCentered(context, this.font, "X", 32, 22, 2.2F, 0xFFFFFFFF);

		String[] items = {"Home", "Explore", "Notifications", "Messages", "Bookmarks", "Communities",
			"Premium", "Profile"};
		String[] glyphs = {"\u2302", "\u2315", "\u25D4", "\u2709", "\u2691", "\u2637", "\u272A", "\u263A"};
		int y = 44;
		for (int i = 0; i < items.length; i++) {
			// Home resets the scroll and Messages opens the Messages app. The other items do
			// nothing.
			Runnable action = i == 0 ? (() -> this.scroll = 0) : i == 3 ? (() -> openApp(PhoneScreen.App.MESSAGES)) : null;
			y = navItem(context, glyphs[i], items[i], 12, y, SCREEN_W - 24, false, 0, 0xFF181818,
				i == 0 ? 0xFFFFFFFF : 0xFFE7E9EA, mx, my, action);
			y += 3;
		}

		y += 6;
		boolean hot = mx >= 12 && mx < SCREEN_W - 12 && my >= y && my < y + 26;
		Glass.rounded(context, 12, y, SCREEN_W - 12, y + 26, 13, hot ? 0xFF1A8CD8 : 0xFF1D9BF0);
		context.text(this.font, "Post", (SCREEN_W - this.font.width("Post")) / 2, y + 9, 0xFFFFFFFF, false);
		this.hits.add(new PhoneScreen.Hit(12, y, SCREEN_W - 24, 26, () -> this.xFocused = true));

		// Yourself at the bottom.
		String me = this.phone.selfName();
		int by = SCREEN_H - 40;
		avatar(context, me, 12, by + 6, 24);
		context.text(this.font, this.font.plainSubstrByWidth(me, SCREEN_W - 54), 42, by + 7, 0xFFFFFFFF, false);
		context.text(this.font, this.font.plainSubstrByWidth("@" + me.toLowerCase(java.util.Locale.ROOT), SCREEN_W - 54), 42, by + 18, 0xFF71767B, false);
	}

	/** The side column: search, what is trending, and who to follow from the players online. */
	private void drawXSide(GuiGraphicsExtractor context, float mx, float my) {
		int w = SCREEN_W;

		Glass.rounded(context, 12, 10, w - 12, 32, 11, 0xFF202327);
		context.text(this.font, "\u2315  Search", 24, 17, 0xFF71767B, false);

		String me = this.phone.selfName();
		List<PumpFun.Coin> coins = PumpFun.coins();
		String[][] trends = {
			{"Trending in Finance", "Bitcoin", "412K posts"},
			{"Business & finance \u00b7 Trending", me + " net worth", "41.2K posts"},
			{"Trending", "$" + (coins.isEmpty() ? "FEMBOY" : coins.getLast().ticker), "88.1K posts"},
			{"Trending in United States", "Lamborghini", "23.4K posts"},
			{"Only on X \u00b7 Trending", this.phone.exposePosts() != null ? "ZachXBT" : "Dubai", "19K posts"}
		};

		int y = 42;
		int cardTop = y;
		Glass.rounded(context, 12, y, w - 12, y + 26 + trends.length * 40, 14, 0xFF16181C);
		scaled(context, "What's happening", 24, y + 10, 1.25F, 0xFFFFFFFF);
		y += 30;
		for (String[] t : trends) {
			context.text(this.font, this.font.plainSubstrByWidth(t[0], w - 48), 24, y, 0xFF71767B, false);
			context.text(this.font, this.font.plainSubstrByWidth(t[1], w - 48), 24, y + 11, 0xFFE7E9EA, false);
			context.text(this.font, t[2], 24, y + 22, 0xFF71767B, false);
			y += 40;
		}

		// Who to follow: the other players online, as many as fit.
		y = cardTop + 26 + trends.length * 40 + 10;
		List<String> people = new ArrayList<>(this.phone.onlineUsers());
		people.removeIf(n -> n.equalsIgnoreCase(me));
		// Skipped when no one else is online or when less than 60 units remain.
		if (people.isEmpty() || y + 60 > SCREEN_H) return;

		// As many 34-unit rows as fit after 36 units for the header and foot.
		int rows = Math.min(people.size(), (SCREEN_H - y - 36) / 34);
		if (rows <= 0) return;
		Glass.rounded(context, 12, y, w - 12, y + 32 + rows * 34, 14, 0xFF16181C);
		scaled(context, "Who to follow", 24, y + 10, 1.25F, 0xFFFFFFFF);
		y += 30;
		for (int i = 0; i < rows; i++) {
			String name = people.get(i);
			avatar(context, name, 22, y + 4, 22);
			context.text(this.font, this.font.plainSubstrByWidth(name, w - 130), 50, y + 5, 0xFFE7E9EA, false);
			context.text(this.font, this.font.plainSubstrByWidth("@" + name.toLowerCase(java.util.Locale.ROOT), w - 130), 50, y + 16, 0xFF71767B, false);

			// Following is only kept on this screen.
			boolean followed = this.following.contains(name);
			String label = followed ? "Following" : "Follow";
			int bw = this.font.width(label) + 16;
			int bx = w - 22 - bw;
			boolean within = mx >= bx && mx < bx + bw && my >= y + 5 && my < y + 23;
			Glass.rounded(context, bx, y + 5, bx + bw, y + 23, 9,
				followed ? (within ? 0xFF2A1215 : 0xFF000000) : (within ? 0xFFD7DBDC : 0xFFEFF3F4));
			context.text(this.font, label, bx + 8, y + 10,
				followed ? 0xFFFFFFFF : 0xFF0F1419, false);

			this.hits.add(new PhoneScreen.Hit(bx, y + 5, bw, 18, () -> {
				// remove() reports whether the name was there. If it was not, it is added, so one
				// click toggles.
				if (!this.following.remove(name)) this.following.add(name);
			}));
			y += 34;
		}
	}

	/** Spotify's three columns: the library, home or the open playlist, and the player. */
	private void layoutSpotify(GuiGraphicsExtractor context, float mx, float my) {
		String spotifyStatus = SpotifyWeb.status();
		// A status from SpotifyWeb is shown once as the banner, then cleared so it is not raised
		// again every frame.
		if (spotifyStatus != null) {
			say(spotifyStatus);
			SpotifyWeb.clearStatus();
		}
		context.fill(this.cx1, this.cy1, this.cx2, this.cy2, 0xFF000000);
		int gap = 6;
		int top = this.cy1 + gap;
		int h = this.cy2 - this.cy1 - gap * 2;
		int left = 226;
		int right = 246;
		int lx = this.cx1 + gap;
		int mx1 = lx + left + gap;
		int rx = this.cx2 - gap - right;
		int mw = rx - gap - mx1;
		// The splits sit in the middle of the 6-unit gaps. Unzoomed, cx1 is 14 and cx2 is 746,
		// giving lx 20, mx1 252 and rx 494. So spSplit1 is 249, spSplit2 is 491, and the middle
		// column is 236 wide.
		this.spSplit1 = mx1 - gap / 2;
		this.spSplit2 = rx - gap / 2;
		pane(context, lx, top, left, h, 30, 0xFF121212, mx, my, (px, py) -> drawSpotifyLibrary(context, px, py, false));
		if (this.spList != null) {
			pane(context, mx1, top, mw, h, 30, 0xFF121212, mx, my,
				(px, py) -> drawSpotifyPlaylist(context, px, py, this.spList, false));
		} else {
			pane(context, mx1, top, mw, h, 0, 0xFF121212, mx, my, (px, py) -> drawSpotifyHome(context, px, py));
		}
		pane(context, rx, top, right, h, 30, 0xFF121212, mx, my, (px, py) -> drawSpotifyPlayer(context, px, py));
	}

	/** Spotify's home: a greeting and up to ten of your playlists as tiles. */
	private void drawSpotifyHome(GuiGraphicsExtractor context, float mx, float my) {
		roundedGradient(context, 0, 0, SCREEN_W, 150, 0, 0xFF2E2A52, 0xFF121212);
		// The hour is read from the 24-hour field: before 12 is morning, before 18 is afternoon.
		int hour = Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(new Date()));
		scaled(context, hour < 12 ? "Good morning" : hour < 18 ? "Good afternoon" : "Good evening", 16, 18, 1.6F, 0xFFFFFFFF);

		List<SpotifyWeb.Playlist> playlists = SpotifyWeb.signedIn() ? SpotifyWeb.playlists() : null;
		if (playlists != null && !playlists.isEmpty()) {
			int cols = 2;
			// Two columns share the width less 16 units at each side and an 8-unit gap.
			int tw = (SCREEN_W - 32 - 8) / cols;
			int th = 40;
			int y0 = 48;
			for (int i = 0; i < playlists.size() && i < 10; i++) {
				SpotifyWeb.Playlist p = playlists.get(i);
				int x = 16 + i % cols * (tw + 8);
				int y = y0 + i / cols * (th + 8);
				// Later tiles only sit lower, so once one does not fit, none after it would.
				if (y + th > SCREEN_H - 8) break;
				boolean hot = mx >= x && mx < x + tw && my >= y && my < y + th;
				Glass.rounded(context, x, y, x + tw, y + th, 4, hot ? 0xFF3E3E44 : 0x50FFFFFF);
				playlistCover(context, p, x, y, th);
				context.text(this.font, fitText(p.name(), tw - th - 16), x + th + 8, y + 16, 0xFFFFFFFF, false);
				this.hits.add(new PhoneScreen.Hit(x, y, tw, th, () -> openSpotifyPlaylist(p)));
			}
			return;
		}
		// Shown when signed out, and when signed in with a list that is empty or not yet loaded.
		String note = !SpotifyWeb.signedIn() ? "Sign in from Your Library to see your playlists here"
			: "Loading your playlists...";
		context.text(this.font, this.font.plainSubstrByWidth(note, SCREEN_W - 32), 16, 46, 0xFFB3B3B3, false);
	}

	/** The bank: a sidebar where Accounts and Transfers switch views, and the bank page beside it. */
	private void layoutBank(GuiGraphicsExtractor context, float mx, float my) {
		int side = 186;
		int h = this.cy2 - this.cy1;
		pane(context, this.cx1, this.cy1, side, h, 0, 0xFF0F1018, mx, my, (px, py) -> {
			appIcon(context, PhoneScreen.App.BANK, 14, 14, 22);
			context.text(this.font, "Private Banking", 44, 21, 0xFFFFFFFF, false);
			String[] items = {"Accounts", "Transfers", "Cards", "Statements", "Wealth", "Settings"};
			String[] glyphs = {"\u25A4", "\u21C4", "\u25AD", "\u2630", "\u25C6", "\u2699"};
			int ry = 52;
			for (int i = 0; i < items.length; i++) {
				// Accounts leaves the wire view and Transfers opens it. The highlight follows
				// wiring.
				Runnable action = i == 1 ? this::openWire : i == 0 ? (() -> this.wiring = false) : null;
				ry = navItem(context, glyphs[i], items[i], 10, ry, SCREEN_W - 20,
					i == 0 && !this.wiring || i == 1 && this.wiring, 0xFF1F2A4A, 0xFF1A1B24, 0xFFFFFFFF, px, py, action);
			}
			context.text(this.font, "Relationship manager", 14, SCREEN_H - 38, 0xFF98989F, false);
			context.text(this.font, "Available 24/7", 14, SCREEN_H - 26, 0xFF636369, false);
		});
		divider(context, this.cx1 + side, 0xFF1C1C24);
		pane(context, this.cx1 + side + 1, this.cy1, this.cx2 - this.cx1 - side - 1, h, 30, 0xFF0B0B10, mx, my,
			(px, py) -> drawBank(context, px, py));
	}

	/**
	 * Coinbase: a nav rail, home, and the selected coin's page. An open sheet dims the window, blocks the
	 * panes under it and closes on a click outside it.
	 */
	private void layoutCoinbase(GuiGraphicsExtractor context, float mx, float my) {
		int nav = 150;
		int home = 340;
		int h = this.cy2 - this.cy1;
		// While a sheet is open, the panes underneath get no cursor.
		this.blocked = this.cbSheet >= 0;
		pane(context, this.cx1, this.cy1, nav, h, 0, 0xFF0A0B0D, mx, my, (px, py) -> {
			coinbaseLogo(context, 14, 12, 20, 0xFF0A0B0D);
			context.text(this.font, "coinbase", 40, 18, 0xFFFFFFFF, false);
			String[] items = {"Home", "Assets", "Trade", "Pay", "Earn", "Learn"};
			String[] glyphs = {"\u2302", "\u25D4", "\u21C5", "\u25AD", "%", "\u270E"};
			int ry = 48;
			for (int i = 0; i < items.length; i++) {
				ry = navItem(context, glyphs[i], items[i], 8, ry, SCREEN_W - 16, i == 0, 0xFF16213D, 0xFF16181D,
					i == 0 ? 0xFF578BFA : 0xFFFFFFFF, px, py, null);
			}
		});
		divider(context, this.cx1 + nav, 0xFF1E2025);
		pane(context, this.cx1 + nav + 1, this.cy1, home, h, 30, 0xFF0A0B0D, mx, my,
			(px, py) -> drawCoinbase(context, px, py));
		divider(context, this.cx1 + nav + 1 + home, 0xFF1E2025);
		int rx = this.cx1 + nav + 2 + home;
		// With no coin selected, the first coin's page shows.
		int coin = this.cbDetail < 0 ? 0 : this.cbDetail;
		pane(context, rx, this.cy1, this.cx2 - rx, h, 30, 0xFF0A0B0D, mx, my,
			(px, py) -> drawCoinPage(context, px, py, coin));
		if (this.cbSheet >= 0) {
			this.blocked = false;
			context.fill(this.cx1, this.cy1, this.cx2, this.cy2, 0x90000000);
			// The dismiss hit is added under the sheet's pane. Clicks inside the sheet reach its
			// own hits, and any other click in the window closes it.
			this.hits.add(new PhoneScreen.Hit(this.cx1, this.cy1, this.cx2 - this.cx1, this.cy2 - this.cy1,
				() -> this.cbSheet = -1));
			int sw = 300;
			// The sheet's pane starts 80 units above the content area, but its hits are still cut
			// to that area.
			int sy = this.cy1 - 80;
			pane(context, (this.cx1 + this.cx2 - sw) / 2, sy, sw, this.cy2 - 16 - sy, 30, 0, mx, my,
				(px, py) -> drawCoinbaseSheet(context, px, py));
		}
	}

	/** pump.fun's board: the header, king of the hill, your dev wallet, and a grid of your coins. */
	private void drawPumpDesktop(GuiGraphicsExtractor context, float mx, float my) {
		long now = System.currentTimeMillis();
		int w = SCREEN_W;

		pumpLogo(context, 14, 10, 18);
		scaled(context, "pump.fun", 38, 12, 1.3F, 0xFFFFFFFF);
		int nx = 116;
		for (String link : new String[] {"[how it works]", "[advanced]", "[support]"}) {
			context.text(this.font, link, nx, 15, 0xFF8B8F9A, false);
			nx += this.font.width(link) + 10;
		}

		boolean hotLaunch = mx >= w - 118 && mx < w - 14 && my >= 8 && my < 28;
		Glass.rounded(context, w - 118, 8, w - 14, 28, 6, hotLaunch ? 0xFFA7F3C3 : 0xFF86EFAC);
		context.text(this.font, "launch a coin", w - 66 - this.font.width("launch a coin") / 2, 14, 0xFF0B0C0F, false);
		this.hits.add(new PhoneScreen.Hit(w - 118, 8, 104, 20, () -> {
			PumpFun.Coin launched = PumpFun.launch();
			say("Launched $" + launched.ticker);
		}));

		// Your wallet chip.
		String me = this.phone.selfName();
		int ww = this.font.width(me) + 22;
		Glass.rounded(context, w - 126 - ww, 8, w - 126, 28, 6, 0xFF1F2128);
		Glass.rounded(context, w - 120 - ww, 15, w - 114 - ww, 21, 3, 0xFF86EFAC);
		context.text(this.font, me, w - 110 - ww, 14, 0xFFFFFFFF, false);
		context.fill(0, 36, w, 37, 0xFF2A2C33);

		List<PumpFun.Coin> coins = PumpFun.coins();
		PumpFun.Coin king = PumpFun.king(now);

		// King of the hill.
		int ky = 48;
		// The king card is at most 440 wide and leaves at least 230 units. The summary beside it
		// is only drawn if more than 120 of those remain.
		int kw = Math.min(440, w - 230);
		Glass.rounded(context, 14, ky, 14 + kw, ky + 92, 10, 0xFFFBBF24);
		Glass.rounded(context, 15, ky + 1, 13 + kw, ky + 91, 9, 0xFF1F2128);
		context.text(this.font, "king of the hill", 26, ky + 8, 0xFFFBBF24, false);
		if (king != null) {
			coinImage(context, king, 26, ky + 22, 60);
			scaled(context, this.font.plainSubstrByWidth(king.name + " ($" + king.ticker + ")", (int) ((kw - 100) / 1.2F)),
				96, ky + 24, 1.2F, 0xFFFFFFFF);
			context.text(this.font, "created by " + me + "  \u00b7  " + ago(king.launched) + " ago", 96, ky + 40,
				0xFF8B8F9A, false);
			context.text(this.font, "market cap: " + shortUsd(king.cap(now)), 96, ky + 54, 0xFF86EFAC, false);
			// Bonding curve progress.
			double curve = king.curve(now);
			Glass.rounded(context, 96, ky + 70, kw, ky + 76, 3, 0xFF2C2F38);
			Glass.rounded(context, 96, ky + 70, 96 + (int) ((kw - 96) * curve), ky + 76, 3, 0xFF86EFAC);
		} else {
			context.text(this.font, "launch a coin to take the throne", 26, ky + 42, 0xFF8B8F9A, false);
		}

		// The dev wallet summary, when there is room beside the king.
		int sx = 24 + kw;
		int sw = w - 14 - sx;
		if (sw > 120) {
			Glass.rounded(context, sx, ky, sx + sw, ky + 92, 10, 0xFF1F2128);
			int live = 0;
			int rugged = 0;
			double mcap = 0;
			// Rugged coins are counted, but add nothing to the live market cap.
			for (PumpFun.Coin coin : coins) {
				if (coin.rugged()) {
					rugged++;
					continue;
				}
				live++;
				mcap += coin.cap(now);
			}
			context.text(this.font, "your dev wallet", sx + 12, ky + 8, 0xFF8B8F9A, false);
			scaled(context, shortUsd(mcap), sx + 12, ky + 24, 1.6F, 0xFF86EFAC);
			context.text(this.font, "live market cap", sx + 12, ky + 44, 0xFF8B8F9A, false);
			context.text(this.font, coins.size() + " launched   " + live + " live   " + rugged + " rugged", sx + 12,
				ky + 70, 0xFFFFFFFF, false);
		}

		int gy = ky + 106;
		context.text(this.font, "your coins", 14, gy, 0xFFFFFFFF, false);
		gy += 14;
		if (coins.isEmpty()) {
			context.text(this.font, "nothing yet. launch one and watch it run", 14, gy + 4, 0xFF8B8F9A, false);
			return;
		}

		int cols = 3;
		int cw = (w - 28 - (cols - 1) * 10) / cols;
		int ch = 88;
		for (int i = 0; i < coins.size(); i++) {
			PumpFun.Coin coin = coins.get(i);
			int x = 14 + i % cols * (cw + 10);
			int y = gy + i / cols * (ch + 10);
			// The grid stops at the first row that would pass the bottom margin.
			if (y + ch > SCREEN_H - 6) break;
			boolean hot = mx >= x && mx < x + cw && my >= y && my < y + ch;
			if (hot) Glass.rounded(context, x - 1, y - 1, x + cw + 1, y + ch + 1, 9, 0xFF3A3D47);
			Glass.rounded(context, x, y, x + cw, y + ch, 8, 0xFF1F2128);
			coinImage(context, coin, x + 10, y + 10, 46);
			double cap = coin.cap(now);
			context.text(this.font, this.font.plainSubstrByWidth(coin.name, cw - 120), x + 64, y + 11, 0xFFFFFFFF, false);
			context.text(this.font, "$" + coin.ticker, x + 64, y + 23, 0xFF8B8F9A, false);
			context.text(this.font, "mc " + shortUsd(cap), x + 64, y + 35, coin.rugged() ? 0xFFF87171 : 0xFF86EFAC, false);
			sparkline(context, coin, x + 10, y + 62, x + cw - 10, y + 80, now);

			int bx = x + cw - 50;
			if (coin.rugged()) {
				Glass.rounded(context, bx, y + 10, bx + 40, y + 28, 6, 0xFF2C2F38);
				context.text(this.font, "rugged", bx + 20 - this.font.width("rugged") / 2, y + 15, 0xFF8B8F9A, false);
			} else {
				boolean hotRug = mx >= bx && mx < bx + 40 && my >= y + 10 && my < y + 28;
				Glass.rounded(context, bx, y + 10, bx + 40, y + 28, 6, hotRug ? 0xFFFF8A8A : 0xFFF87171);
				context.text(this.font, "rug", bx + 20 - this.font.width("rug") / 2, y + 15, 0xFF0B0C0F, false);
				this.hits.add(new PhoneScreen.Hit(bx, y + 10, 40, 18, () -> rugPull(coin)));
			}
		}
	}

	/** Google Voice: the tabs, the list, and the dialpad, a call being placed or the real call. */
	private void layoutVoice(GuiGraphicsExtractor context, float mx, float my) {
		int nav = 170;
		int list = 320;
		int h = this.cy2 - this.cy1;
		pane(context, this.cx1, this.cy1, nav, h, 0, 0xFF1F1F1F, mx, my, (px, py) -> {
			voiceIcon(context, 14, 12, 22);
			scaled(context, "Voice", 44, 16, 1.4F, 0xFFE3E3E3);
			int ry = 52;
			String[] glyphs = {"\u260F", "\u263A", "\u2709", "\u25C9"};
			for (int i = 0; i < GV_TABS.length; i++) {
				int which = i;
				ry = navItem(context, glyphs[i], GV_TABS[i], 8, ry, SCREEN_W - 16, this.gvTab == i, 0xFF3C4A5E,
					0xFF2D2E30, this.gvTab == i ? 0xFF8AB4F8 : 0xFFE3E3E3, px, py, () -> this.gvTab = which);
			}
			context.text(this.font, "Your number", 14, SCREEN_H - 36, 0xFF9AA0A6, false);
			context.text(this.font, "(415) 555-0142", 14, SCREEN_H - 24, 0xFFE3E3E3, false);
		});
		divider(context, this.cx1 + nav, 0xFF3C4043);
		pane(context, this.cx1 + nav + 1, this.cy1, list, h, 30, 0xFF1F1F1F, mx, my,
			(px, py) -> drawVoice(context, px, py));
		divider(context, this.cx1 + nav + 1 + list, 0xFF3C4043);
		int rx = this.cx1 + nav + 2 + list;
		pane(context, rx, this.cy1, this.cx2 - rx, h, 30, 0xFF17181A, mx, my, (px, py) -> {
			// The dialpad, or a call being placed, shows only with no call state and no ended
			// call. Otherwise the real call's view shows.
			if (this.phone.callState() == PhoneModule.CallState.NONE && this.phone.callEnded() == null) {
				if (this.gvCalling != null) drawVoiceCall(context, px, py);
				else drawVoiceDialpad(context, px, py);
			} else {
				drawRealCall(context, px, py);
			}
		});
	}

	/** Shopify's admin: a sidebar with order and product counts, and the store page beside it. */
	private void layoutShopify(GuiGraphicsExtractor context, float mx, float my) {
		int side = 180;
		int h = this.cy2 - this.cy1;
		pane(context, this.cx1, this.cy1, side, h, 0, 0xFF1A1A1A, mx, my, (px, py) -> {
			appIcon(context, PhoneScreen.App.SHOPIFY, 12, 12, 20);
			context.text(this.font, this.font.plainSubstrByWidth(this.phone.selfName() + "'s store", SCREEN_W - 50),
				40, 18, 0xFFFFFFFF, false);
			String[] items = {"Home", "Orders", "Products", "Customers", "Analytics", "Marketing", "Discounts"};
			String[] glyphs = {"\u2302", "\u25A4", "\u25C8", "\u263A", "\u25A5", "\u2726", "%"};
			int ry = 48;
			for (int i = 0; i < items.length; i++) {
				String label = items[i]
					+ (i == 1 ? "  " + this.phone.sales().size() : i == 2 ? "  " + this.phone.listings().size() : "");
				ry = navItem(context, glyphs[i], label, 8, ry, SCREEN_W - 16, i == 0, 0xFF303030, 0xFF262626,
					0xFFFFFFFF, px, py, null);
			}
			navItem(context, "\u2699", "Settings", 8, SCREEN_H - 32, SCREEN_W - 16, false, 0, 0xFF262626,
				0xFF98989F, px, py, null);
		});
		divider(context, this.cx1 + side, 0xFF2C2C2E);
		pane(context, this.cx1 + side + 1, this.cy1, this.cx2 - this.cx1 - side - 1, h, 30, 0xFF101011, mx, my,
			(px, py) -> drawShopify(context, px, py));
	}

	/** The App Store: a sidebar where Discover and Apps switch tabs, and the store beside it. */
	private void layoutStore(GuiGraphicsExtractor context, float mx, float my) {
		int side = 190;
		int h = this.cy2 - this.cy1;
		pane(context, this.cx1, this.cy1, side, h, 0, 0xFF1E1E20, mx, my, (px, py) -> {
			Glass.rounded(context, 10, 10, SCREEN_W - 10, 30, 7, 0xFF2C2C2E);
			context.text(this.font, "\u2315  Search", 18, 16, 0xFF8E8E93, false);
			String[] items = {"Discover", "Apps", "Arcade", "Create", "Work", "Play", "Develop", "Categories",
				"Updates"};
			String[] glyphs = {"\u2605", "\u25A6", "\u25D5", "\u270E", "\u2708", "\u25B6", "\u2318", "\u2637", "\u2193"};
			int ry = 42;
			for (int i = 0; i < items.length; i++) {
				int which = i;
				// Only Discover and Apps act. Switching to either resets the open detail and the
				// scroll.
				Runnable action = i < 2 ? (() -> {
					this.asTab = which;
					this.asDetail = null;
					this.asScroll = 0;
				}) : null;
				ry = navItem(context, glyphs[i], items[i], 8, ry, SCREEN_W - 16, i == this.asTab, 0xFF0A84FF,
					0xFF2C2C2E, i < 2 ? 0xFFFFFFFF : 0xFF8E8E93, px, py, action);
			}
			String me = this.phone.selfName();
			avatar(context, me, 12, SCREEN_H - 32, 20);
			context.text(this.font, this.font.plainSubstrByWidth(me, SCREEN_W - 48), 38, SCREEN_H - 26, 0xFFFFFFFF, false);
		});
		divider(context, this.cx1 + side, 0xFF000000);
		pane(context, this.cx1 + side + 1, this.cy1, this.cx2 - this.cx1 - side - 1, h, 30, 0xFF000000, mx, my,
			(px, py) -> drawStore(context, px, py));
	}

	@Override
	void openApp(PhoneScreen.App a) {
		// Roblox never opens here; a message is shown instead. It is also left out of the Dock.
		if (a == PhoneScreen.App.ROBLOX) {
			say("Roblox is on your phone");
			return;
		}
		// Only a different window grows in again.
		if (a != this.app) this.appOpened = System.currentTimeMillis();
		super.openApp(a);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// Everything below works in display units.
		double[] at = display(click.x(), click.y());
		double x = at[0];
		double y = at[1];

		// Kept for pressMirror.
		this.clickX = x;
		this.clickY = y;
		this.clickButton = click.button();
		this.clickDoubled = doubled;

		// Other buttons only reach the mirrored page, and only where nothing is drawn over it.
		if (click.button() != 1) {
			// The page's hit only counts when it is in this frame's list, and when this button's
			// press lands inside it.
			if (this.mirrorHit != null && this.hits.contains(this.mirrorHit) && this.mirrorHit.contains(x, y)) {
				// Walks from the topmost hit down to the page's own hit. Any hit above it that has
				// a size and holds the point swallows the press without running its action, so
				// nothing drawn over the page is clicked through to it.
				for (int i = this.hits.size() - 1; i >= 0 && this.hits.get(i) != this.mirrorHit; i--) {
					if (this.hits.get(i).w() > 0 && this.hits.get(i).contains(x, y)) return true;
				}
				pressMirror();
				return true;
			}
			return false;
		}

		// Focus is dropped before any hit runs. A click on the address pill focuses it again
		// through its own action, and any other click leaves the bar.
		if (this.addressFocused) this.addressFocused = false;

		// In the world, a click off the display closes the laptop.
		if (this.inWorld && (x < 0 || y < 0 || x >= DW || y >= DH)) {
			onClose();
			return true;
		}
		for (int i = this.hits.size() - 1; i >= 0; i--) {
			PhoneScreen.Hit h = this.hits.get(i);
			// A zero-width hit is one that pane() cropped entirely away, and it must never take a
			// click.
			if (h.w() > 0 && h.contains(x, y)) {
				// No tap sound for the two hits around the laptop, nor for the page.
				if ((this.inWorld || i >= 2) && h != this.mirrorHit) LarpSounds.play(LarpSounds.PHONE_TAP, 0.75F, 0.35F);
				h.action().run();
				return true;
			}
		}
		// A primary click that hits nothing is still reported as handled.
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click) {
		// A press on the page always gets its release, wherever the cursor ended up.
		if (this.mirrorHeld >= 0) {
			double[] at = display(click.x(), click.y());
			double u = this.mirW > 0 ? Mth.clamp((at[0] - this.mirX) / this.mirW, 0, 1) : 0;
			double v = this.mirH > 0 ? Mth.clamp((at[1] - this.mirY) / this.mirH, 0, 1) : 0;
			// A release carries no held buttons and the same click count as its press. If the page
			// box has no size, u and v fall to 0 rather than dividing by zero.
			BrowserMirror.mouse("mouseReleased", u, v, button(this.mirrorHeld), 0,
				this.clickDoubled ? 2 : 1);
			// Cleared so hover moves go out with no button again.
			this.mirrorHeld = -1;
		}
		// The release still reaches the phone screen afterwards.
		return super.mouseReleased(click);
	}

	@Override
	public boolean charTyped(CharacterEvent input) {
		// While a mirrored window is open, typed characters never reach the phone screens.
		if (this.app != null && mirrored(this.app)) {
			// Characters that are not allowed chat characters are dropped, but still consumed.
			if (!input.isAllowedChatCharacter()) return true;
			if (this.addressFocused) {
				// Typing into the bar stops at 2000 characters.
				if (this.address.length() < 2000) this.address += input.codepointAsString();
			} else if (this.mirrorShown) BrowserMirror.type(input.codepointAsString());
			return true;
		}
		return super.charTyped(input);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		// Over the mirrored page, the wheel goes to the page.
		if (this.app != null && mirrored(this.app) && this.mirrorShown) {
			double[] at = display(mouseX, mouseY);
			// The page box is from the last frame drawn, and this bounds check keeps both
			// fractions within 0 to 1.
			if (at[0] >= this.mirX && at[0] < this.mirX + this.mirW
				&& at[1] >= this.mirY && at[1] < this.mirY + this.mirH) {
				BrowserMirror.wheel((at[0] - this.mirX) / this.mirW, (at[1] - this.mirY) / this.mirH, vertical);
				return true;
			}
		}

		// Spotify scrolls the column under the cursor; over the player it sets the volume.
		if (this.app == PhoneScreen.App.SPOTIFY) {
			// Columns are told apart by the split positions layoutSpotify saved on the last frame
			// drawn.
			double x = display(mouseX, mouseY)[0];
			// A notch of 1.0 becomes 24 units. Subtracting it makes wheel-up move toward the top,
			// clamped between 0 and the column's maximum.
			int step = (int) (vertical * 24);
			if (x < this.spSplit1) this.spScroll = Mth.clamp(this.spScroll - step, 0, this.spMaxScroll);
			else if (x < this.spSplit2) this.spListScroll = Mth.clamp(this.spListScroll - step, 0, this.spListMaxScroll);
			else {
				float v = Spotify.volume();
				// The volume moves by 0.05 per notch whatever the wheel's size, and only when
				// volume() is non-negative.
				if (v >= 0) Spotify.setVolume(v + (float) Math.signum(vertical) * 0.05F);
			}
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		// In a mirrored window every key but Escape stays with the page or the address bar. 41 is Escape.
		if (this.app != null && mirrored(this.app)) {
			if (input.key() == 41 && this.addressFocused) {
				this.addressFocused = false;
				return true;
			}
			// While the address bar is focused it takes the keys. Otherwise the page gets them,
			// and only if it was drawn this frame.
			if (this.addressFocused ? addressKey(input) : this.mirrorShown && mirrorKey(input)) return true;
			// Any key neither handler used is still consumed, except Escape, which falls through
			// to the chain below.
			if (input.key() != 41) return true;
		}

		// Escape closes whatever is on top first, and the window last.
		if (input.key() == 41 && this.app != null) {
			// Only the first open layer found is closed and the others stay open. home() runs only
			// when none of them is open.
			if (this.cbSheet >= 0) this.cbSheet = -1;
			else if (this.wiring) this.wiring = false;
			else if (this.xFocused) this.xFocused = false;
			else if (this.tvUrlFocused) this.tvUrlFocused = false;
			else if (this.priceFocused) this.priceFocused = false;
			else if (this.searchFocused) {
				this.searchFocused = false;
				this.search = "";
			} else if (this.thread != null) this.thread = null;
			else if (this.app == PhoneScreen.App.STORE && this.asDetail != null) this.asDetail = null;
			else if (this.app == PhoneScreen.App.SPOTIFY && this.spList != null) this.spList = null;
			else if (this.app == PhoneScreen.App.VOICE && this.gvCalling != null) this.gvCalling = null;
			else home();
			return true;
		}
		return super.keyPressed(input);
	}
}
