/*
 * Lists the effects on the player, each with its icon, translated name, level in Roman numerals
 * and time left, with the longest-lasting effect on top. effects() gathers the list, and in the
 * editor it adds two example effects when the player has none. width, height and draw each call
 * effects() again, so the list is rebuilt and re-sorted on every call. hidesVanilla() answers
 * whether the corner icons should be hidden, and it only returns true while the element is
 * enabled.
 */
package dev.dradanor.module.hud;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3544;

/// The effects on you and how long they've got, with each effect's full name, and optionally in place of
/// Minecraft's own effect icons in the corner.
public class PotionEffectsModule extends HudElement {
    /**
     * Row height in pixels; each glass box ends at LINE - 1.
     */
    private static final int LINE = 14;
    private static final int WIDTH = 120;

    private final BoolSetting hideVanilla = add(new BoolSetting("Hide Vanilla", "Hide Minecraft's own effect icons in the corner", true));
    /**
     * Only shown with custom HUD colours; otherwise draw uses the theme's warning colour for
     * ending effects.
     */
    private final ColorSetting endingColor = (ColorSetting) add(new ColorSetting("Ending Color", "Time left on an effect about to run out", 0xFFFF6060)).visibleWhen(this::usesCustomColors);

    public PotionEffectsModule() {
        super("Potion Effects", "A list of your potion effects and time left", 1, 25);
    }

    /// Whether Minecraft's own effect icons in the corner should be hidden.
    public boolean hidesVanilla() {
        return isEnabled() && hideVanilla.get();
    }

    private List<class_1293> effects(boolean editing) {
        List<class_1293> effects = new ArrayList<>();
        // With no player, the list stays empty, or shows the examples when editing.
        if (mc.field_1724 != null) {
            effects.addAll(mc.field_1724.method_6026());
        }
        if (effects.isEmpty() && editing) {
            // Example effects, so the editor shows what the list looks like rather than a hole in the layout
            effects.add(new class_1293(class_1294.field_5904, 2400, 1));
            effects.add(new class_1293(class_1294.field_5910, 1200, 1));
        }
        // Longest left on top.
        effects.sort(Comparator.comparingInt(class_1293::method_5584).reversed());
        return effects;
    }

    @Override
    public int width(boolean editing) {
        // Zero width when there is nothing to show, so the element takes up no room.
        return effects(editing).isEmpty() ? 0 : WIDTH;
    }

    @Override
    public int height(boolean editing) {
        // Two effects give 28 px.
        return effects(editing).size() * LINE;
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        List<class_1293> effects = effects(editing);
        for (int i = 0; i < effects.size(); i++) {
            class_1293 effect = effects.get(i);
            // On the bottom, the first (longest) effect is drawn lowest and the rest stack upward.
            int y = onBottom() ? top + height(editing) - (i + 1) * LINE : top + i * LINE;
            Glass.draw(context, left, y, left + WIDTH, y + LINE - 1, 4, backgroundColor(Theme.list()), false);
            // A 9x9 icon is drawn at left + 3, and the name starts at left + 15 after it.
            context.method_52706(class_10799.field_56883, Mc.effectSprite(effect.method_5579()), left + 3, y + 2, 9, 9);

            String name = class_2561.method_43471(effect.method_5586()).getString();
            // Amplifier 0 gets no numeral; amplifier 1 becomes roman(2), which is "II".
            if (effect.method_5578() > 0) {
                name += " " + roman(effect.method_5578() + 1);
            }
            // The effect colour is made fully opaque before drawing.
            int tint = 0xFF000000 | effect.method_5579().comp_349().method_5556();
            context.method_25303(mc.field_1772, name, left + 15, y + 3, tint);

            // When method_48559() is true the time reads "**:**"; otherwise the ticks are
            // formatted at 20 per second, so 1200 gives 1:00.
            String time = effect.method_48559() ? "**:**" : class_3544.method_15439(effect.method_5584(), 20);
            // Under 200 ticks (10 s) the time blinks: currentTimeMillis / 400 flips parity every
            // 400 ms, switching between the warning colour and the muted one.
            boolean ending = !effect.method_48559() && effect.method_5584() < 200 && System.currentTimeMillis() / 400 % 2 == 0;
            context.method_25303(mc.field_1772, time, left + WIDTH - 4 - mc.field_1772.method_1727(time), y + 3,
                    ending ? usesCustomColors() ? endingColor.get() : Theme.warning() : mutedColor());
        }
    }

    /**
     * Only levels 1 to 10 get numerals; anything else falls back to digits, so 11 prints as "11".
     */
    private static String roman(int number) {
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> Integer.toString(number);
        };
    }
}
