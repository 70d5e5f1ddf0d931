package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_640;

public class BetterTabModule extends dev.dradanor.module.Module {

    /** Width reserved for the latency text. */
    public static final int LATENCY_WIDTH = 30;

    private final NumberSetting tabSize = add(new NumberSetting("Tab Size", "Most players shown, vanilla is 80", 100, 1, 1000, 1));
    private final NumberSetting tabHeight = add(new NumberSetting("Column Height", "Players per column, vanilla is 20", 20, 1, 100, 1));
    private final BoolSetting self = add(new BoolSetting("Self", "Highlight yourself", true));
    private final ColorSetting selfColor = (ColorSetting) add(new ColorSetting("Self Color", "Colour of your own name", 0xFFFF77C8)).visibleWhen(self::get);
    private final BoolSetting accurateLatency = add(new BoolSetting("Accurate Latency", "Show ping in milliseconds instead of bars", true));
    private final BoolSetting gameMode = add(new BoolSetting("Game Mode", "Show each player's game mode", false));

    public BetterTabModule() {
        super("Better Tab", "Improves the tab list", Category.COSMETIC);
    }

    public long tabSize(long vanilla) {
        return isEnabled() ? tabSize.getInt() : vanilla;
    }

    public int tabHeight(int vanilla) {
        return isEnabled() ? tabHeight.getInt() : vanilla;
    }

    public boolean accurateLatency() {
        return isEnabled() && accurateLatency.get();
    }

    /**
     * Applies the self colour and a trailing game mode tag to a player's tab name.
     */
    public class_2561 playerName(class_640 entry, class_2561 name) {
        if (!isEnabled()) return name;

        if (self.get() && mc.field_1724 != null && entry.method_2966().id().equals(mc.field_1724.method_7334().id())) {
            // strip formatting codes before applying our colour
            String plain = class_124.method_539(name.getString());
            name = class_2561.method_43470(plain).method_10862(name.method_10866()
                    .method_27703(class_5251.method_27717(selfColor.get() & 0x00ffffff)));
        }

        if (gameMode.get()) {
            String tag = switch (entry.method_2958()) {
                case null -> "?";
                case field_9219 -> "Sp";
                case field_9220 -> "C";
                case field_9216 -> "A";
                case field_9215 -> "S";
            };
            class_5250 text = class_2561.method_43473().method_10852(name);
            text.method_27693(" [" + tag + "]");
            name = text;
        }
        return name;
    }

    /**
     * Draws the latency as text, right-aligned.
     */
    public void drawLatency(class_332 context, int width, int x, int y, class_640 entry) {
        int latency = entry.method_2959();
        String text = latency + "ms";
        int color = latency < 150 ? 0xFF77FF99 : latency < 300 ? 0xFFFFD966 : 0xFFFF6666;
        context.method_25303(mc.field_1772, text, x + width - mc.field_1772.method_1727(text) - 1, y, color);
    }
}
