package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.Module;
import dev.dradanor.module.ModuleManager;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.theme.BrandingModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/// Pop-ups for modules turning on and off and for the client's alerts.
///
/// A toggle is a single line with an on/off state; an alert gets a title, up to two lines of text and a
/// bar showing how long it has left.
public class ModuleNotificationsModule extends HudElement {
    private static final int WIDTH = 120;
    private static final int MAX_WIDTH = 230;
    private static final int HEIGHT = 18;
    private static final int GAP = 3;
    private static final long SLIDE = 200;

    public enum Where {
        TOASTS, CHAT, BOTH, HIDDEN
    }

    private enum Kind {ON, OFF, ALERT}

    private record Toast(String title, String text, Kind kind, long shownAt) {
    }

    private final BoolSetting toggles = add(new BoolSetting("Module Toggles", "A pop-up when a module turns on or off", true));
    private final EnumSetting<Where> alerts = add(new EnumSetting<>("Alerts", "Where the client's alerts go (staff joining, things found, warnings)", Where.TOASTS));
    private final NumberSetting duration = add(new NumberSetting("Duration", "Seconds each notification stays", 2.5, 1.0, 10.0, 0.5));
    private final NumberSetting alertDuration = (NumberSetting) add(new NumberSetting("Alert Duration", "Seconds an alert stays (they've more to read)", 5.0, 1.0, 15.0, 0.5))
            .visibleWhen(() -> alerts.get() == Where.TOASTS || alerts.get() == Where.BOTH);
    private final NumberSetting maxShown = add(new NumberSetting("Max Shown", "How many stack up at once", 6.0, 1.0, 12.0, 1.0));

    private final List<Toast> toasts = new ArrayList<>();

    public ModuleNotificationsModule() {
        super("Module Notifications", "Pop-ups when modules turn on or off, and the client's alerts", 99, 80);
        setEnabled(true);
    }

    public static void onToggle(Module module) {
        ModuleNotificationsModule self = DradaNor.getModules().get(ModuleNotificationsModule.class);
        if (self == null || !self.isEnabled() || !self.toggles.get()) {
            return;
        }
        // No pop-ups for the click GUI or for this element itself.
        if (module instanceof ClickGuiModule || module == self) {
            return;
        }
        // One entry per module: the latest change replaces the last rather than both queuing up.
        self.toasts.removeIf(toast -> toast.kind != Kind.ALERT && toast.title.equals(module.getName()));
        self.push(new Toast(module.getName(), "", module.isEnabled() ? Kind.ON : Kind.OFF, System.currentTimeMillis()));
    }

    /// Shows a client alert where the user asked to see them. Returns whether a pop-up took it, so the
    /// caller only writes to the chat when nothing else was shown.
    public static boolean alert(String message) {
        ModuleManager modules = DradaNor.getModules();
        ModuleNotificationsModule self = modules == null ? null : modules.get(ModuleNotificationsModule.class);
        if (self == null || !self.isEnabled()) {
            return false;
        }
        Where where = self.alerts.get();
        if (where == Where.CHAT) {
            return false;
        }
        if (where == Where.HIDDEN) {
            // Hidden still counts as taken, so nothing goes to the chat either.
            return true;
        }
        // An alert written "Title: details" with a short title is split into title and body; a prefix
        // containing " at " isn't taken as a title. Otherwise the branding name is the title.
        String title = BrandingModule.name();
        String text = message;
        int colon = message.indexOf(": ");
        // colon > 0 keeps a leading ": " from giving an empty title. "Found: chest" gives title
        // "Found" and text "chest"; a prefix over 22 characters stays in the text.
        if (colon > 0 && colon <= 22 && !message.substring(0, colon).contains(" at ")) {
            title = message.substring(0, colon);
            text = message.substring(colon + 2);
        }
        Toast toast = new Toast(title, text, Kind.ALERT, System.currentTimeMillis());
        // The list is only touched on the client thread, so hand the toast over when called from elsewhere.
        class_310 mc = class_310.method_1551();
        if (mc.method_18854()) {
            self.push(toast);
        } else {
            mc.execute(() -> self.push(toast));
        }
        // With BOTH it reports false so the caller also writes to the chat.
        return where != Where.BOTH;
    }

    private void push(Toast toast) {
        // The same alert again replaces the one already shown, so it restarts its clock instead of stacking.
        toasts.removeIf(t -> t.kind == Kind.ALERT && t.title.equals(toast.title) && t.text.equals(toast.text));
        toasts.add(toast);
        // Oldest go first once Max Shown is passed.
        while (toasts.size() > maxShown.getInt()) {
            toasts.removeFirst();
        }
    }

    @Override
    public int width(boolean editing) {
        return WIDTH;
    }

    @Override
    public int height(boolean editing) {
        // One notification's room, whatever is showing this frame.
        return HEIGHT;
    }

    private long life(Toast toast) {
        // Seconds to milliseconds: 2.5 gives 2500.
        return (long) ((toast.kind == Kind.ALERT ? alertDuration.get() : duration.get()) * 1000);
    }

    /// Word-wraps the text to the width, keeping at most two lines.
    private List<String> lines(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            // A word wider than the line on its own still gets its own line; words are never
            // split.
            if (mc.field_1772.method_1727(next) > width && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        if (lines.size() > 2) {
            // Everything past the second line is clipped, and the cut is marked with "...".
            String second = lines.get(1) + " " + String.join(" ", lines.subList(2, lines.size()));
            // Trims one character at a time until it fits with the "..." added.
            while (mc.field_1772.method_1727(second + "...") > width && second.length() > 1) {
                second = second.substring(0, second.length() - 1);
            }
            lines = new ArrayList<>(List.of(lines.get(0), second.stripTrailing() + "..."));
        }
        return lines;
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        long now = System.currentTimeMillis();
        // Expiry is only checked here, so toasts only age out while the element is drawn.
        toasts.removeIf(toast -> now - toast.shownAt > life(toast));

        // In the editor with nothing to show, stand one in so there's something to move and it says what
        // the element is.
        List<Toast> shown = toasts.isEmpty() && editing
                ? List.of(new Toast("Module Notifications", "", Kind.ON, now - SLIDE))
                : toasts;

        // Newest first, each sliding in from and out to its side; alerts are sized to their text.
        int offset = 0;
        for (int i = 0; i < shown.size(); i++) {
            Toast toast = shown.get(shown.size() - 1 - i);
            long age = now - toast.shownAt;
            long life = life(toast);
            boolean alert = toast.kind == Kind.ALERT;

            // 24 leaves room for the 13 px left inset and the right padding.
            List<String> lines = alert ? lines(toast.text, MAX_WIDTH - 24) : List.of();
            int w = WIDTH;
            int h = HEIGHT;
            if (alert) {
                int textWidth = mc.field_1772.method_1727(toast.title);
                for (String line : lines) {
                    textWidth = Math.max(textWidth, mc.field_1772.method_1727(line));
                }
                w = class_3532.method_15340(textWidth + 24, WIDTH, MAX_WIDTH);
                // Title row plus 10 per line: two lines give 34.
                h = 14 + lines.size() * 10;
            }

            // in rises 0 to 1 over the first 200 ms, out falls 1 to 0 over the last 200 ms.
            float in = class_3532.method_15363(age / (float) SLIDE, 0, 1);
            float out = class_3532.method_15363((life - age) / (float) SLIDE, 0, 1);
            float shown01 = Math.min(in, out);
            // Smoothstep: 0.25 gives 0.15625 and 0.5 gives 0.5. At 0 the toast sits w + 10 off its
            // own side.
            float eased = shown01 * shown01 * (3 - 2 * shown01);
            int slide = Math.round((1 - eased) * (w + 10) * (onRight() ? 1 : -1));

            // Anchored at the bottom, toasts stack upward from the element's bottom edge.
            int y = onBottom() ? top + HEIGHT - offset - h : top + offset;
            // On the right, toasts wider than WIDTH grow leftward from the element's right edge.
            int x = (onRight() ? left + WIDTH - w : left) + slide;
            offset += h + GAP;

            Glass.draw(context, x, y, x + w, y + h, 5, backgroundColor(Theme.panel()), true);
            // With custom HUD colours the off dot uses the muted colour, otherwise the theme's own.
            int muted = usesCustomColors() ? mutedColor() : Theme.offDot();
            if (alert) {
                Glass.rounded(context, x + 5, y + 5, x + 7, y + h - 5, 1, accentColor());
                context.method_25303(mc.field_1772, toast.title, x + 13, y + 4, accentColor());
                for (int l = 0; l < lines.size(); l++) {
                    context.method_25303(mc.field_1772, lines.get(l), x + 13, y + 14 + l * 10, textColor());
                }
                // What's left of it, so it's obvious when it's going
                float left01 = 1 - class_3532.method_15363((float) age / life, 0, 1);
                // The mask keeps only the alpha's top bit, so an opaque accent draws at half
                // opacity.
                context.method_25294(x + 5, y + h - 2, x + 5 + Math.round((w - 10) * left01), y + h - 1, accentColor() & 0x80FFFFFF);
            } else {
                boolean on = toast.kind == Kind.ON;
                Glass.rounded(context, x + 6, y + 6, x + 12, y + 12, 3, on ? accentColor() : muted);
                context.method_25303(mc.field_1772, toast.title, x + 17, y + 5, textColor());
                String state = on ? "on" : "off";
                context.method_25303(mc.field_1772, state, x + w - 6 - mc.field_1772.method_1727(state), y + 5, on ? accentColor() : mutedColor());
            }
        }
    }
}
