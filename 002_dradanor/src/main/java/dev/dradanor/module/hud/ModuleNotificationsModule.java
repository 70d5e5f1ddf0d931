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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

// Little glass pop-ups for module toggles and for the client's alerts. onToggle
// is called as a module flips and alert for each client alert; this module only
// decides how to show them.
public class ModuleNotificationsModule extends HudElement {

    // Where the client's alerts appear. TOASTS shows them as pop-ups; CHAT leaves
    // them to chat only; BOTH does both; HIDDEN shows them nowhere.
    public enum Where { TOASTS, CHAT, BOTH, HIDDEN }

    private enum Kind { ON, OFF, ALERT }
    private record Toast(String title, String text, Kind kind, long shownAt) {}

    private static final int WIDTH = 120;
    private static final int MAX_WIDTH = 230;
    private static final int HEIGHT = 18;
    private static final int GAP = 3;
    private static final long SLIDE = 200;

    private final BoolSetting toggles = add(new BoolSetting("Module Toggles",
            "A pop-up when a module turns on or off", true));
    private final EnumSetting<Where> alerts = add(new EnumSetting<>("Alerts",
            "Where the client's alerts go (staff joining, things found, warnings)", Where.TOASTS));
    private final NumberSetting duration = add(new NumberSetting("Duration",
            "Seconds each notification stays", 2.5, 1.0, 10.0, 0.5));
    private final NumberSetting alertDuration = (NumberSetting) add(new NumberSetting("Alert Duration",
            "Seconds an alert stays (they've more to read)", 5.0, 1.0, 15.0, 0.5))
            .visibleWhen(() -> alerts.get() == Where.TOASTS || alerts.get() == Where.BOTH);
    private final NumberSetting maxShown = add(new NumberSetting("Max Shown",
            "How many stack up at once", 6, 1, 12, 1));

    private final List<Toast> toasts = new ArrayList<>();
    // While set, module toggles show no pop-up
    public static boolean quiet;

    public ModuleNotificationsModule() {
        super("Module Notifications", "Pop-ups when modules turn on or off, and the client's alerts", 99, 80);
        setEnabled(true); // on by default
    }

    // Called as any module flips. The notifier never reports on itself or the
    // ClickGUI, and a re-toggle replaces the earlier pop-up rather than stacking.
    public static void onToggle(Module module) {
        if (quiet) return;
        ModuleManager modules = DradaNor.getModules();
        ModuleNotificationsModule self = modules == null ? null : modules.get(ModuleNotificationsModule.class);
        if (self == null || !self.isEnabled() || !self.toggles.get()) return;
        if (module instanceof ClickGuiModule || module == self) return;
        // Only toggle pop-ups are replaced. An alert whose title matches a module name stays.
        self.toasts.removeIf(t -> t.kind != Kind.ALERT && t.title.equals(module.getName()));
        self.push(new Toast(module.getName(), "", module.isEnabled() ? Kind.ON : Kind.OFF, System.currentTimeMillis()));
    }

    // Show a client alert per the Alerts setting. A short "Title: text" prefix
    // becomes the pop-up's title; a plain message goes up titled with the client's
    // own name. Alerts linger longer than toggles and wrap onto up to two lines.
    //
    // Returns whether the caller should keep the same line out of chat.
    public static boolean alert(String message) {
        ModuleManager modules = DradaNor.getModules();
        ModuleNotificationsModule self = modules == null ? null : modules.get(ModuleNotificationsModule.class);
        if (self == null || !self.isEnabled()) return false;
        Where mode = self.alerts.get();
        if (mode == Where.CHAT) return false;
        if (mode == Where.HIDDEN) return true;

        String title = BrandingModule.name();
        String text = message;
        int colon = message.indexOf(": ");
        // The prefix counts only if ": " starts at index 1 to 22 and the prefix has no " at ".
        // "Staff: X joined" becomes title "Staff", text "X joined". A colon at index 0 leaves the
        // message whole.
        if (colon > 0 && colon <= 22 && !message.substring(0, colon).contains(" at ")) {
            title = message.substring(0, colon);
            text = message.substring(colon + 2);
        }

        Toast toast = new Toast(title, text, Kind.ALERT, System.currentTimeMillis());
        Minecraft mc = Minecraft.getInstance();
        // Alerts can come from other threads. The toast list has no locking, so off-thread pushes
        // are handed to the client thread.
        if (mc.isSameThread()) self.push(toast);
        else mc.execute(() -> self.push(toast));

        // BOTH returns false so the line also stays in chat. TOASTS returns true.
        return mode != Where.BOTH;
    }

    private void push(Toast toast) {
        // A repeat of an alert already up bumps that one rather than piling up copies
        toasts.removeIf(t -> t.kind == Kind.ALERT && t.title.equals(toast.title) && t.text.equals(toast.text));
        toasts.add(toast);
        while (toasts.size() > maxShown.getInt()) toasts.removeFirst();
    }

    @Override
    public int width(boolean editing) {
        return WIDTH; // the per-toast width varies; this is the editor box
    }

    @Override
    public int height(boolean editing) {
        return HEIGHT;
    }

    private long life(Toast toast) {
        // Seconds to milliseconds: 2.5 becomes 2500.
        return (long) ((toast.kind == Kind.ALERT ? alertDuration.get() : duration.get()) * 1000);
    }

    // Greedy word-wrap of a line to a pixel width, capped at two lines
    private List<String> lines(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            // A word wider than the limit is still placed alone on a line. It is never split and
            // may overrun the width.
            if (mc.font.width(next) <= width || line.isEmpty()) line = new StringBuilder(next);
            else {
                lines.add(line.toString());
                line = new StringBuilder(word);
            }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        // Everything past the second line is joined onto it and trimmed one character at a time
        // until it fits with "...". At least one character is kept.
        if (lines.size() > 2) {
            String second = lines.get(1) + " " + String.join(" ", lines.subList(2, lines.size()));
            while (mc.font.width(second + "...") > width && second.length() > 1)
                second = second.substring(0, second.length() - 1);
            lines = new ArrayList<>(List.of(lines.get(0), second.stripTrailing() + "..."));
        }
        return lines;
    }

    @Override
    protected void draw(GuiGraphicsExtractor context, int left, int top, boolean editing) {
        long now = System.currentTimeMillis();
        // Expiry happens only here, so toasts are dropped only when the element is drawn.
        toasts.removeIf(t -> now - t.shownAt > life(t));

        // Nothing showing: the editor preview stands in, fully slid in
        List<Toast> shown = toasts.isEmpty() && editing
                ? List.of(new Toast("Module Notifications", "", Kind.ON, now - SLIDE)) : toasts;

        int offset = 0;
        for (int i = 0; i < shown.size(); i++) {
            // Newest first, nearest the anchor
            Toast toast = shown.get(shown.size() - 1 - i);
            long age = now - toast.shownAt;
            long life = life(toast);
            boolean alert = toast.kind == Kind.ALERT;
            // 24 px are kept back for the bar on the left and padding, so text wraps at 206 px.
            List<String> lines = alert ? lines(toast.text, MAX_WIDTH - 24) : List.of();

            // A toggle pop-up keeps the default size; an alert grows to fit its
            // title and wrapped lines
            int w = WIDTH;
            int h = HEIGHT;
            if (alert) {
                int textWidth = mc.font.width(toast.title);
                for (String line : lines) textWidth = Math.max(textWidth, mc.font.width(line));
                w = Mth.clamp(textWidth + 24, WIDTH, MAX_WIDTH);
                // 14 px for the title plus 10 per line: one line gives 24, two give 34.
                h = 14 + lines.size() * 10;
            }

            // Glide in from the anchored side and back out at the end
            float in = Mth.clamp(age / (float) SLIDE, 0, 1);
            float out = Mth.clamp((life - age) / (float) SLIDE, 0, 1);
            float shown01 = Math.min(in, out);
            // Smoothstep easing: 0.5 stays 0.5, while the ends flatten toward 0 and 1.
            float eased = shown01 * shown01 * (3 - 2 * shown01);
            // At eased = 0 the toast is pushed w + 10 px toward its anchored side, so it starts
            // and ends off its own width.
            int slide = Math.round((1 - eased) * (w + 10) * (onRight() ? 1 : -1));

            // Anchored at the bottom, toasts stack upward from the editor box's bottom edge.
            int y = onBottom() ? top + HEIGHT - offset - h : top + offset;
            // Right-anchored toasts wider than WIDTH extend leftward from the box's right edge.
            int x = (onRight() ? left + WIDTH - w : left) + slide;
            offset += h + GAP;

            Glass.draw(context, x, y, x + w, y + h, 5, backgroundColor(Theme.panel()), true);

            int muted = usesCustomColors() ? mutedColor() : Theme.offDot();
            if (alert) {
                Glass.rounded(context, x + 5, y + 5, x + 7, y + h - 5, 1, accentColor());
                context.text(mc.font, toast.title, x + 13, y + 4, accentColor());
                for (int l = 0; l < lines.size(); l++)
                    context.text(mc.font, lines.get(l), x + 13, y + 14 + l * 10, textColor());
                // A thin line at the bottom counts the alert down to its fade
                float left01 = 1 - Mth.clamp((float) age / life, 0, 1);
                context.fill(x + 5, y + h - 2, x + 5 + Math.round((w - 10) * left01), y + h - 1,
                        accentColor() & 0x80FFFFFF);
            } else {
                boolean on = toast.kind == Kind.ON;
                Glass.rounded(context, x + 6, y + 6, x + 12, y + 12, 3, on ? accentColor() : muted);
                context.text(mc.font, toast.title, x + 17, y + 5, textColor());
                String state = on ? "on" : "off";
                context.text(mc.font, state, x + w - 6 - mc.font.width(state), y + 5,
                        on ? accentColor() : mutedColor());
            }
        }
    }
}
