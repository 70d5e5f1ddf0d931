package dev.dradanor.gui;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.client.LarpOnlyModule;
import dev.dradanor.module.hud.HudElement;
import dev.dradanor.module.theme.BrandingModule;
import dev.dradanor.module.theme.GuiBackgroundModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.GLFW;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The click GUI: the categories and their modules. A left click on a module toggles it, a right
 * click opens its settings, the star keeps it in Favorites. Settings: a bool toggles, a number is
 * dragged or scrolled, an enum cycles, a colour turns its hue, a string is typed, a button is
 * pressed, a key waits for the next key. Styles (see {@link ClickGuiModule}): Panel (one window,
 * a tab per group), Columns (a column per group), In World and Orbit (the same drawn in the world
 * by {@link WorldGui}; Orbit can bring one column flat onto the screen).
 *
 * <p>Everything is laid out in canvas units (a GUI pixel is {@link UiScale#scale()} units), and one
 * layout serves both drawing and clicks.
 */
public class ClickGuiScreen extends Screen {

    private static final int ROW = 12;
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 220;
    private static final int TAB_W = 72;
    private static final int COLUMN_W = 110;
    private static final int GAP = 6;
    private static final int TOP = 30;
    private static final int STAR = 10;
    private static final long FLY_NANOS = 400_000_000L;

    /** What a box of the layout is. */
    private enum Kind { WINDOW, TITLE, STYLE, TAB, HEADER, MODULE, BIND, SETTING }

    /** One box of the layout, in canvas units. */
    private record Hit(int x1, int y1, int x2, int y2, Kind kind, String label, Category.Group group,
                       Module module, Setting<?> setting) {
        boolean contains(double x, double y) {
            return x >= x1 && x < x2 && y >= y1 && y < y2;
        }
    }

    private final ClickGuiModule module;

    /** The Panel style's tab: a group, or null for Favorites. */
    private Category.Group tab = Category.Group.PVP;
    private final Map<Category.Group, Integer> scroll = new EnumMap<>(Category.Group.class);
    private int favoritesScroll;
    /** Modules whose settings are open. */
    private final List<Module> expanded = new ArrayList<>();

    private NumberSetting dragging;
    private Hit dragRow;
    private StringSetting typing;
    /** Edits {@link #typing}: caret, selection and scroll. */
    private TextEditor editor;
    private KeySetting bindingSetting;
    private Module bindingModule;
    private HudElement draggingHud;
    private int hudGrabX, hudGrabY;

    private boolean closing;
    private long openedAt = System.nanoTime();

    /** Orbit: the column brought forward, when it flew in, and where it sits flat. */
    private Category.Group focus;
    private long focusAt;
    private float zoom = 1f;

    public ClickGuiScreen(ClickGuiModule module) {
        super(Component.literal("ClickGUI"));
        this.module = module;
    }

    // ------------------------------------------------------------------ opening and closing

    @Override
    protected void init() {
        openedAt = System.nanoTime();
        closing = false;
        focus = null;
        if (module != null && (module.worldScreen() || module.orbit())) {
            WorldGui.place(this);
            WorldGui.lockMouse();
        }
    }

    /** Shown again while already open: starts over as if newly opened. */
    public void reopen() {
        stopEditing();
        init();
    }

    public boolean isClosing() {
        return closing;
    }

    @Override
    public void onClose() {
        if (closing) return;
        closing = true;
        try {
            stopEditing();
            WorldGui.forget(this);
            if (module != null && module.isEnabled()) module.setEnabled(false);
            if (Minecraft.getInstance().gui.screen() == this) super.onClose();
        } finally {
            closing = false;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Whether keys go to a setting being typed or bound rather than to the game. */
    public boolean takesKeys() {
        return typing != null || bindingSetting != null || bindingModule != null;
    }

    /** Whether the HUD elements are shown for moving (Panel style, HUD tab). */
    public boolean isHudEditing() {
        return !columns() && tab == Category.Group.HUD;
    }

    private void stopEditing() {
        dragging = null;
        dragRow = null;
        typing = null;
        bindingSetting = null;
        bindingModule = null;
        draggingHud = null;
    }

    private boolean columns() {
        return module != null && module.columns();
    }

    // ------------------------------------------------------------------ orbit

    /** The column being brought forward (or shown flat), else null. */
    public Category.Group focusGroup() {
        return focus;
    }

    public float flyProgress() {
        if (focus == null) return 0f;
        return Math.min(1f, (System.nanoTime() - focusAt) / (float) FLY_NANOS);
    }

    public boolean orbitFlying() {
        return module != null && module.orbit() && focus != null && flyProgress() < 1f;
    }

    /** Orbit with the chosen column flat on the screen. */
    public boolean orbitFlat() {
        return module != null && module.orbit() && focus != null && flyProgress() >= 1f;
    }

    /** Whether the crosshair is on a column of the ring, which slows the spin. */
    public boolean orbitFocused() {
        return WorldGui.hitGroup() != null || focus != null;
    }

    public float focusZoom() {
        return zoom;
    }

    /** How much smaller a column is on the ring than flat. */
    public double ringScale() {
        return 1.0;
    }

    /** Top-left of the focused column when flat, in canvas units. */
    public int[] flatSpot() {
        return new int[] {(int) (canvasWidth() - COLUMN_W) / 2, TOP};
    }

    /** The groups of the ring, in column order. */
    public List<Category.Group> orbitGroups() {
        return groups();
    }

    /** Rectangles of the painted frame: the title first, then each column (left, top, right, bottom). */
    public List<int[]> orbitRects() {
        List<int[]> rects = new ArrayList<>();
        List<Hit> hits = layout();
        for (Hit h : hits) {
            if (h.kind == Kind.TITLE) rects.add(new int[] {h.x1, h.y1, h.x2, h.y2});
        }
        if (rects.isEmpty()) return rects;
        for (Hit h : hits) {
            if (h.kind == Kind.WINDOW) rects.add(new int[] {h.x1, h.y1, h.x2, h.y2});
        }
        return rects;
    }

    // ------------------------------------------------------------------ layout

    private static float scale() {
        float s = UiScale.scale();
        return s > 0 ? s : 1f;
    }

    private double canvasWidth() {
        return width / scale();
    }

    private double canvasHeight() {
        return height / scale();
    }

    /** The modules the lists show: all but those Larp Only hides. */
    private static List<Module> modules() {
        return DradaNor.getModules() == null ? List.of()
            : DradaNor.getModules().getModules().stream().filter(m -> !LarpOnlyModule.hides(m)).toList();
    }

    /** The groups the tabs and columns show: all but those whose every module Larp Only hides. */
    private static List<Category.Group> groups() {
        List<Module> all = DradaNor.getModules() == null ? List.of() : DradaNor.getModules().getModules();
        return java.util.Arrays.stream(Category.Group.values()).filter(g -> all.stream().noneMatch(m -> m.getCategory().getGroup() == g)
            || modules().stream().anyMatch(m -> m.getCategory().getGroup() == g)).toList();
    }

    /** The boxes of the current style, top to bottom. */
    private List<Hit> layout() {
        List<Hit> out = new ArrayList<>();
        if (orbitFlat()) {
            int[] spot = flatSpot();
            column(out, focus, spot[0], spot[1]);
            return out;
        }
        if (columns()) {
            int x = GAP;
            out.add(new Hit(x, 8, x + 2 * COLUMN_W, 8 + 16, Kind.TITLE, BrandingModule.name(), null, null, null));
            out.add(new Hit(x + 2 * COLUMN_W + GAP, 8, x + 2 * COLUMN_W + GAP + 60, 8 + 16, Kind.STYLE,
                "Style", null, null, null));
            for (Category.Group group : groups()) {
                column(out, group, x, TOP);
                x += COLUMN_W + GAP;
            }
            return out;
        }
        int left = (int) (canvasWidth() - PANEL_W) / 2;
        int top = (int) (canvasHeight() - PANEL_H) / 2;
        out.add(new Hit(left, top, left + PANEL_W, top + PANEL_H, Kind.WINDOW, null, null, null, null));
        out.add(new Hit(left, top, left + PANEL_W - 60, top + 18, Kind.TITLE, BrandingModule.name(), null, null, null));
        out.add(new Hit(left + PANEL_W - 60, top, left + PANEL_W, top + 18, Kind.STYLE, "Style", null, null, null));
        int y = top + 20;
        out.add(new Hit(left, y, left + TAB_W, y + ROW, Kind.TAB, "Favorites", null, null, null));
        if (tab != null && !groups().contains(tab)) tab = groups().get(0);
        for (Category.Group group : groups()) {
            y += ROW;
            out.add(new Hit(left, y, left + TAB_W, y + ROW, Kind.TAB, group.getDisplayName(), group, null, null));
        }
        List<Hit> rows = new ArrayList<>();
        int x1 = left + TAB_W + 4, x2 = left + PANEL_W - 4;
        if (tab == null) {
            for (Module m : modules()) {
                if (module != null && module.isFavorite(m)) moduleRows(rows, m, x1, x2);
            }
        } else {
            rows(rows, tab, x1, x2);
        }
        place(out, rows, top + 20, top + PANEL_H - 4, tab == null ? favoritesScroll : scroll.getOrDefault(tab, 0));
        return out;
    }

    /** A column: its window, its group's title and rows, scrolled. */
    private void column(List<Hit> out, Category.Group group, int x, int top) {
        List<Hit> rows = new ArrayList<>();
        rows(rows, group, x + 3, x + COLUMN_W - 3);
        int height = ROW + 4;
        for (Hit r : rows) height += r.y2 - r.y1;
        int bottom = (int) Math.min(top + height, canvasHeight() - GAP);
        out.add(new Hit(x, top, x + COLUMN_W, bottom, Kind.WINDOW, null, group, null, null));
        out.add(new Hit(x, top, x + COLUMN_W, top + ROW + 2, Kind.HEADER, group.getDisplayName(), group, null, null));
        place(out, rows, top + ROW + 2, bottom - 2, scroll.getOrDefault(group, 0));
    }

    /** The rows of one group: each category's name, then its modules. */
    private void rows(List<Hit> rows, Category.Group group, int x1, int x2) {
        for (Category category : Category.values()) {
            if (category.getGroup() != group) continue;
            List<Module> in = new ArrayList<>();
            for (Module m : modules()) {
                if (m.getCategory() == category) in.add(m);
            }
            if (in.isEmpty()) continue;
            rows.add(new Hit(x1, 0, x2, ROW, Kind.HEADER, category.getDisplayName(), group, null, null));
            for (Module m : in) moduleRows(rows, m, x1, x2);
        }
    }

    /** A module's row and, when open, its bind row and visible settings. */
    private void moduleRows(List<Hit> rows, Module m, int x1, int x2) {
        rows.add(new Hit(x1, 0, x2, ROW, Kind.MODULE, m.getName(), m.getCategory().getGroup(), m, null));
        if (!expanded.contains(m)) return;
        rows.add(new Hit(x1 + 4, 0, x2, ROW, Kind.BIND, "Bind", null, m, null));
        for (Setting<?> s : m.getSettings()) {
            if (s.isVisible()) rows.add(new Hit(x1 + 4, 0, x2, ROW, Kind.SETTING, s.getName(), null, m, s));
        }
    }

    /** Stacks the rows from top, skipping the first ones scrolled past and any below bottom. */
    private static void place(List<Hit> out, List<Hit> rows, int top, int bottom, int skip) {
        int y = top;
        for (int i = Math.max(0, Math.min(skip, rows.size() - 1)); i < rows.size(); i++) {
            Hit r = rows.get(i);
            int h = r.y2 - r.y1;
            if (y + h > bottom) break;
            out.add(new Hit(r.x1, y, r.x2, y + h, r.kind, r.label, r.group, r.module, r.setting));
            y += h;
        }
    }

    private Hit hitAt(double x, double y) {
        Hit found = null;
        for (Hit h : layout()) {
            // Rows come after their window, so the last box that holds the point is the most precise.
            if (h.contains(x, y)) found = h;
        }
        return found;
    }

    // ------------------------------------------------------------------ drawing

    /** Behind the menu: the world blurred when the theme says so, dimmed, and GUI Background's whole-screen picture. */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        if (WorldGui.showing(this)) return;
        if (Theme.blur()) applyBlur(context);
        context.fill(0, 0, width, height, Theme.dim());
        GuiBackgroundModule.drawScreen(context, width, height, 1f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        if (WorldGui.showing(this)) return;
        if (isHudEditing()) {
            for (Module m : modules()) {
                if (m instanceof HudElement hud && m.isEnabled()) hud.drawForEditor(context);
            }
        }
        paint(context, mouseX, mouseY, true);
    }

    /** Paints the menu for the in-world panels (WorldGui's offscreen pass). */
    public void paintForWorld(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        paint(context, mouseX, mouseY, false);
    }

    private void paint(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean animate) {
        float s = scale();
        float grow = 1f;
        if (animate && module != null && module.openAnimation() != ClickGuiModule.Animation.NONE) {
            float t = Math.min(1f, (System.nanoTime() - openedAt) / (float) (module.openTime() * 1e9));
            grow = 0.9f + 0.1f * t;
        }
        context.pose().pushMatrix();
        context.pose().translate(width / 2f, height / 2f);
        context.pose().scale(s * grow, s * grow);
        context.pose().translate((float) -canvasWidth() / 2f, (float) -canvasHeight() / 2f);
        double mx = mouseX / s, my = mouseY / s;
        Font font = Minecraft.getInstance().font;
        for (Hit h : layout()) draw(context, font, h, h.contains(mx, my));
        context.pose().popMatrix();
    }

    private void draw(GuiGraphicsExtractor context, Font font, Hit h, boolean hover) {
        int ty = h.y1 + (h.y2 - h.y1 - 8) / 2;
        switch (h.kind) {
            case WINDOW -> {
                // The wallpaper and your own picture lie behind the panel's glass.
                WallpaperModule.draw(context, h.x1, h.y1, h.x2, h.y2, Theme.roundness());
                GuiBackgroundModule.drawWindow(context, h.x1, h.y1, h.x2, h.y2, Theme.roundness());
                Glass.draw(context, h.x1, h.y1, h.x2, h.y2, Theme.roundness(), Theme.panel(), true);
            }
            case TITLE -> context.text(font, h.label, h.x1 + 6, ty, Theme.accent());
            case STYLE -> context.text(font, styleName(), h.x1 + 4, ty, hover ? Theme.text() : Theme.muted());
            case TAB -> {
                if (h.group == tab) context.fill(h.x1 + 2, h.y1, h.x2 - 2, h.y2, Theme.surfaceHover());
                else if (hover) context.fill(h.x1 + 2, h.y1, h.x2 - 2, h.y2, Theme.surface());
                context.text(font, h.label, h.x1 + 6, ty, h.group == tab ? Theme.text() : Theme.muted());
            }
            case HEADER -> context.text(font, h.label, h.x1 + 2, ty, Theme.muted());
            case MODULE -> {
                boolean on = h.module.isEnabled();
                context.fill(h.x1, h.y1, h.x2, h.y2 - 1, on ? (Theme.accent() & 0xFFFFFF) | 0x60000000
                    : hover ? Theme.surfaceHover() : Theme.surface());
                context.text(font, h.label, h.x1 + 3, ty, on ? Theme.text() : Theme.muted());
                boolean star = module != null && module.isFavorite(h.module);
                context.text(font, star ? "*" : ".", h.x2 - STAR + 2, ty, star ? Theme.accent() : Theme.muted());
            }
            case BIND -> context.text(font, "Bind: " + (bindingModule == h.module ? "..." : keyName(h.module.getKey())),
                h.x1 + 2, ty, Theme.muted());
            case SETTING -> drawSetting(context, font, h, ty);
        }
    }

    private void drawSetting(GuiGraphicsExtractor context, Font font, Hit h, int ty) {
        Setting<?> s = h.setting;
        if (s instanceof NumberSetting n) {
            double f = (n.get() - n.getMin()) / Math.max(1e-9, n.getMax() - n.getMin());
            context.fill(h.x1, h.y2 - 2, h.x1 + (int) Math.round((h.x2 - h.x1) * f), h.y2 - 1, Theme.accent());
        } else if (s instanceof ColorSetting c) {
            context.fill(h.x2 - 10, h.y1 + 2, h.x2 - 2, h.y2 - 2, c.get());
        } else if (s == typing) {
            context.text(font, s.getName() + ": ", h.x1 + 2, ty, Theme.accent());
            editor.render(context, font, fieldLeft(font, h), ty - 2, h.x2, h.y2, true, Theme.text(),
                (Theme.accent() & 0xFFFFFF) | 0x60000000, Theme.text());
            return;
        }
        context.text(font, s.getName() + ": " + value(s), h.x1 + 2, ty,
            s == bindingSetting ? Theme.accent() : Theme.text());
    }

    private String value(Setting<?> s) {
        if (s instanceof BoolSetting b) return b.get() ? "On" : "Off";
        if (s instanceof NumberSetting n) {
            double v = n.get();
            return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
        }
        if (s instanceof EnumSetting<?> e) return e.getDisplayName();
        if (s instanceof ColorSetting c) return String.format("#%08X", c.get());
        if (s instanceof StringSetting t) return t.get();
        if (s instanceof ButtonSetting) return "Press";
        if (s instanceof KeySetting k) return k == bindingSetting ? "..." : keyName(k.get());
        return String.valueOf(s.get());
    }

    private static String keyName(int key) {
        if (key < 0) return "None";
        return "#" + key;
    }

    private String styleName() {
        if (module == null) return "Panel";
        return module.orbit() ? "Orbit" : module.columns() ? "Columns" : module.worldScreen() ? "In World" : "Panel";
    }

    // ------------------------------------------------------------------ input

    /** The mouse point in canvas units: the GUI point, or the panel point under the crosshair in the world. */
    private double[] canvas(double mouseX, double mouseY) {
        double[] p = WorldGui.showing(this) ? WorldGui.cursor() : new double[] {mouseX, mouseY};
        return new double[] {p[0] / scale(), p[1] / scale()};
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double[] p = canvas(event.x(), event.y());
        typing = null;
        bindingSetting = null;
        bindingModule = null;
        if (module != null && module.orbit() && focus == null && WorldGui.showing(this)
            && event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && WorldGui.hitGroup() != null) {
            // Bring the column under the crosshair forward, flat onto the screen.
            focus = WorldGui.hitGroup();
            focusAt = System.nanoTime();
            return true;
        }
        Hit h = hitAt(p[0], p[1]);
        if (h == null) {
            return isHudEditing() && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && grabHud(event.x(), event.y());
        }
        switch (h.kind) {
            case STYLE -> {
                if (module != null) {
                    module.toggleStyle();
                    init();
                }
            }
            case TAB -> {
                tab = h.group;
            }
            case MODULE -> clickModule(h, p[0], event.button());
            case BIND -> bindingModule = h.module;
            case SETTING -> clickSetting(h, p[0], event.button());
            default -> {
                return isHudEditing() && h.kind == Kind.WINDOW ? true : h.kind != Kind.HEADER;
            }
        }
        return true;
    }

    private void clickModule(Hit h, double x, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE || (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && x >= h.x2 - STAR)) {
            if (module != null) module.toggleFavorite(h.module);
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            h.module.toggle();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (!expanded.remove(h.module)) expanded.add(h.module);
        }
    }

    private void clickSetting(Hit h, double x, int button) {
        Setting<?> s = h.setting;
        if (s instanceof BoolSetting b) b.toggle();
        else if (s instanceof NumberSetting n) {
            dragging = n;
            dragRow = h;
            drag(x);
        } else if (s instanceof EnumSetting<?> e) {
            // A right click goes back one: cycling through all but one lands on the previous value.
            int times = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? e.getValues().length - 1 : 1;
            for (int i = 0; i < times; i++) e.cycle();
        } else if (s instanceof ColorSetting c) c.set(turnHue(c.get(), button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? -30f : 30f));
        else if (s instanceof StringSetting t) {
            typing = t;
            editor = new TextEditor(t);
            editor.click(Minecraft.getInstance().font, x, fieldLeft(Minecraft.getInstance().font, h), false);
        }
        else if (s instanceof ButtonSetting b) b.press();
        else if (s instanceof KeySetting k) bindingSetting = k;
    }

    /** Where a string setting's text box starts on its row: after its name. */
    private static int fieldLeft(Font font, Hit h) {
        return h.x1 + font.width(h.setting.getName() + ": ");
    }

    /** Sets the dragged number from the mouse's place along its row, in steps. */
    private void drag(double x) {
        if (dragging == null || dragRow == null) return;
        double f = Math.max(0, Math.min(1, (x - dragRow.x1) / (double) (dragRow.x2 - dragRow.x1)));
        double min = dragging.getMin(), max = dragging.getMax(), step = dragging.getStep();
        double v = min + f * (max - min);
        if (step > 0) v = min + Math.round((v - min) / step) * step;
        dragging.set(Math.max(min, Math.min(max, v)));
    }

    private static int turnHue(int argb, float degrees) {
        float[] hsb = java.awt.Color.RGBtoHSB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, null);
        if (hsb[1] == 0f) hsb[1] = 1f;
        if (hsb[2] == 0f) hsb[2] = 1f;
        float hue = hsb[0] + degrees / 360f;
        int rgb = java.awt.Color.HSBtoRGB(hue - (float) Math.floor(hue), hsb[1], hsb[2]) & 0xFFFFFF;
        return (argb & 0xFF000000) | rgb;
    }

    private boolean grabHud(double mouseX, double mouseY) {
        for (Module m : modules()) {
            if (!(m instanceof HudElement hud) || !m.isEnabled()) continue;
            int left = hud.left(width, true), top = hud.top(height, true);
            if (mouseX >= left && mouseX < left + hud.width(true) && mouseY >= top && mouseY < top + hud.height(true)) {
                draggingHud = hud;
                hudGrabX = (int) mouseX - left;
                hudGrabY = (int) mouseY - top;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingHud != null) {
            draggingHud.moveTo((int) event.x() - hudGrabX, (int) event.y() - hudGrabY, width, height);
            return true;
        }
        if (dragging == null) return false;
        drag(canvas(event.x(), event.y())[0]);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean was = dragging != null || draggingHud != null;
        dragging = null;
        dragRow = null;
        draggingHud = null;
        return was;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (vertical == 0) return false;
        double[] p = canvas(mouseX, mouseY);
        Hit h = hitAt(p[0], p[1]);
        if (h != null && h.kind == Kind.SETTING) {
            if (h.setting instanceof NumberSetting n) {
                double step = n.getStep() > 0 ? n.getStep() : (n.getMax() - n.getMin()) / 100.0;
                n.set(Math.max(n.getMin(), Math.min(n.getMax(), n.get() + Math.signum(vertical) * step)));
                return true;
            }
            if (h.setting instanceof ColorSetting c) {
                c.set(turnHue(c.get(), (float) Math.signum(vertical) * 10f));
                return true;
            }
        }
        if (orbitFlat()) {
            zoom = Math.max(0.5f, Math.min(3f, zoom + (float) vertical * 0.1f));
            return true;
        }
        // Scroll the list under the mouse: a column's group, or the panel's tab.
        Category.Group group = h == null ? null : h.group != null ? h.group : h.module != null ? h.module.getCategory().getGroup() : null;
        int step = vertical > 0 ? -1 : 1;
        if (!columns() && tab == null) favoritesScroll = Math.max(0, favoritesScroll + step);
        else {
            Category.Group g = columns() ? group : tab;
            if (g == null) return false;
            scroll.put(g, Math.max(0, scroll.getOrDefault(g, 0) + step));
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int key = input.key();
        if (bindingModule != null) {
            bindingModule.setKey(key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_DELETE ? -1 : key);
            bindingModule = null;
            return true;
        }
        if (bindingSetting != null) {
            bindingSetting.set(key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_DELETE ? -1 : key);
            bindingSetting = null;
            return true;
        }
        if (typing != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_ESCAPE) typing = null;
            else editor.keyPressed(input);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (focus != null) {
                // Orbit: the flat column goes back to the ring first.
                focus = null;
                zoom = 1f;
                return true;
            }
            onClose();
            return true;
        }
        if (module != null && module.isBound(key)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (typing == null || !event.isAllowedChatCharacter()) return false;
        editor.type(event.codepointAsString());
        return true;
    }
}
