/*
 * Draws one 31-pixel row per guard status from GuardCommandModule, with an arena row on top
 * whenever its BotArena is in any phase but OFF. Each guard row has the name, what the guard is
 * doing, a health bar blended between two colours, and a scaled line of health, totems, pots and
 * distance. A guard whose age() is above 4000 shows only its name and "no signal". In the editor
 * an empty list is replaced by EXAMPLE so there is something to place.
 */
package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.combat.BotArena;
import dev.dradanor.module.combat.GuardCommandModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * One panel for every guard you've got: name, health, totems, pots, and what they're doing, with
 * the arena score on top while a bot arena is running.
 */
public class GuardHudModule extends HudElement {
    private static final int WIDTH = 150;
    /**
     * Each panel is drawn 2 pixels shorter than ROW, which leaves a gap between stacked panels.
     */
    private static final int ROW = 31;

    /**
     * Shown only while editing with no guards.
     */
    private static final GuardCommandModule.GuardStatus EXAMPLE = new GuardCommandModule.GuardStatus("ExampleGuard",
            16, 20, 4, 2, 12, "Defend", "SomePlayer", 0, 0, 0, System.currentTimeMillis());

    private final BoolSetting distance = add(new BoolSetting("Distance", "How far away each guard is", true));

    private final ColorSetting healthFull = (ColorSetting) add(new ColorSetting("Health Full Color", "Health bar at full health", 0xFF50FF50))
            .visibleWhen(this::usesCustomColors);
    private final ColorSetting healthLow = (ColorSetting) add(new ColorSetting("Health Low Color", "Health bar when nearly dead", 0xFFFF3050))
            .visibleWhen(this::usesCustomColors);
    private final ColorSetting warning = (ColorSetting) add(new ColorSetting("Warning Color", "No totems or pots left, or no word from the guard", 0xFFFF6060))
            .visibleWhen(this::usesCustomColors);

    public GuardHudModule() {
        super("Guard HUD", "Shows your bodyguards' health, totems, pots and targets", 1, 30);
        setEnabled(true);
    }

    private List<GuardCommandModule.GuardStatus> guards(boolean editing) {
        List<GuardCommandModule.GuardStatus> guards = DradaNor.getModules().get(GuardCommandModule.class).guards();
        // Outside the editor an empty list stays empty, which makes width() 0.
        if (guards.isEmpty() && editing) return List.of(EXAMPLE);
        return guards;
    }

    private BotArena arena() {
        BotArena arena = DradaNor.getModules().get(GuardCommandModule.class).arena();
        // Null means no arena row is drawn or counted in height().
        return arena.phase() == BotArena.Phase.OFF ? null : arena;
    }

    @Override
    public int width(boolean editing) {
        // A width of 0 makes HudElement.onRender2D skip drawing, so with no guards nothing is
        // shown, the arena row included.
        return guards(editing).isEmpty() ? 0 : WIDTH;
    }

    @Override
    public int height(boolean editing) {
        // At least one row is counted even with no guards; for example, two guards and a running
        // arena give 3 * 31 = 93.
        return Math.max(1, guards(editing).size()) * ROW + (arena() != null ? ROW : 0);
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        int y = top;

        BotArena arena = arena();
        if (arena != null) {
            drawArena(context, left, y, arena);
            y += ROW;
        }

        for (GuardCommandModule.GuardStatus guard : guards(editing)) {
            // The check is skipped in the editor, where EXAMPLE may be the entry being drawn.
            boolean lost = !editing && guard.age() > 4000;
            Glass.draw(context, left, y, left + WIDTH, y + ROW - 2, 4, backgroundColor(Theme.list()), false);

            context.method_25303(mc.field_1772, guard.name(), left + 5, y + 4, textColor());

            if (lost) {
                String note = "no signal";
                context.method_25303(mc.field_1772, note, left + WIDTH - 5 - mc.field_1772.method_1727(note), y + 4,
                        usesCustomColors() ? warning.get() : Theme.warning());
                y += ROW;
                // A lost guard gets no bar or numbers, but y still advances so the next row lands
                // below it.
                continue;
            }

            // A target takes priority over the state and is drawn in the accent colour; otherwise
            // the state is drawn muted.
            String doing = guard.target().isEmpty() ? guard.state() : guard.target();
            // method_27523 with a limit of 60 gives the string that is then right-aligned 5 pixels
            // in from the panel edge.
            String fit = mc.field_1772.method_27523(doing, 60);
            context.method_25303(mc.field_1772, fit, left + WIDTH - 5 - mc.field_1772.method_1727(fit), y + 4,
                    guard.target().isEmpty() ? mutedColor() : accentColor());

            // Health bar.
            int barLeft = left + 5;
            int barRight = left + WIDTH - 5;
            // A maxHealth below 1 is treated as 1, and the clamp keeps the fill within the track.
            float fraction = class_3532.method_15363(guard.health() / Math.max(1, guard.maxHealth()), 0, 1);
            Glass.rounded(context, barLeft, y + 14, barRight, y + 17, 1, Theme.barTrack());
            // The track spans WIDTH - 10 = 140 pixels, so a fraction of 0.5 fills 70; the fill is
            // skipped when it rounds to nothing.
            int filled = barLeft + Math.round((barRight - barLeft) * fraction);
            if (filled > barLeft) {
                Glass.rounded(context, barLeft, y + 14, filled, y + 17, 1,
                        usesCustomColors() ? LyricFont.mix(healthLow.get(), healthFull.get(), fraction)
                                : LyricFont.mix(Theme.healthLow(), Theme.healthFull(), fraction));
            }

            // Numbers.
            context.method_51448().pushMatrix();
            context.method_51448().translate(left + 5, y + 20);
            // Widths are added in unscaled units below because this translate and scale apply to
            // everything drawn until popMatrix.
            context.method_51448().scale(0.8f, 0.8f);

            // Health and absorption are summed and shown with no decimals.
            String hearts = String.format(Locale.ROOT, "%.0f hp", guard.health() + guard.absorption());
            String totems = guard.totems() + " totems";
            String pots = guard.pots() + " pots";

            int x = 0;
            context.method_25303(mc.field_1772, hearts, x, 0, textColor());
            x += mc.field_1772.method_1727(hearts) + 8;
            context.method_25303(mc.field_1772, totems, x, 0,
                    guard.totems() == 0 ? (usesCustomColors() ? warning.get() : Theme.warning()) : mutedColor());
            x += mc.field_1772.method_1727(totems) + 8;
            context.method_25303(mc.field_1772, pots, x, 0,
                    guard.pots() == 0 ? (usesCustomColors() ? warning.get() : Theme.warning()) : mutedColor());
            x += mc.field_1772.method_1727(pots) + 8;

            // Skipped in the editor so that EXAMPLE's position gives no distance.
            if (distance.get() && mc.field_1724 != null && !editing) {
                // This is the rounded square root of method_5649 for the guard's position,
                // followed by "m".
                String far = Math.round(Math.sqrt(mc.field_1724.method_5649(guard.x(), guard.y(), guard.z()))) + "m";
                context.method_25303(mc.field_1772, far, x, 0, mutedColor());
            }
            context.method_51448().popMatrix();

            y += ROW;
        }
    }

    private void drawArena(class_332 context, int left, int y, BotArena arena) {
        Glass.draw(context, left, y, left + WIDTH, y + ROW - 2, 4, backgroundColor(Theme.list()), false);

        String score = "Pink " + arena.pinkScore() + " - " + arena.blueScore() + " Blue";
        context.method_25303(mc.field_1772, score, left + 5, y + 4, accentColor());

        // For example, round 3 of a first-to-5 match reads "R3/ft5".
        String round = "R" + arena.round() + "/ft" + arena.firstTo();
        context.method_25303(mc.field_1772, round, left + WIDTH - 5 - mc.field_1772.method_1727(round), y + 4, mutedColor());

        String phase = switch (arena.phase()) {
            case LINING_UP -> "lining up";
            case FIGHTING -> "fight!";
            // Any phase other than the two named ones lands here; OFF never reaches this because
            // arena() returns null for it.
            default -> "next round soon";
        };
        String bet = arena.betText();
        // For example "2/3 vs 1/3  fight!  40 coins"; a non-null betText replaces the coin count.
        String line = String.format(Locale.ROOT, "%d/%d vs %d/%d  %s  %s",
                arena.pinkAlive(), arena.pinkSize(), arena.blueAlive(), arena.blueSize(), phase,
                bet != null ? "bet " + bet : arena.coins() + " coins");

        context.method_51448().pushMatrix();
        context.method_51448().translate(left + 5, y + 17);
        context.method_51448().scale(0.8f, 0.8f);
        context.method_25303(mc.field_1772, line, 0, 0, textColor());
        context.method_51448().popMatrix();
    }
}
