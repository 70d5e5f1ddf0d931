package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

/** Force the world's time and weather. */
public class WorldRendererModule extends dev.dradanor.module.Module {

    /** The weather modes on offer: leave it alone, or force one of the other three. */
    public enum Weather { UNCHANGED, CLEAR, RAIN, THUNDER }

    private final BoolSetting changeTime = add(new BoolSetting("Change Time", "Override the time of day", true));
    private final NumberSetting time = (NumberSetting) add(new NumberSetting("Time", "Time of day in ticks (6000 is noon, 18000 midnight)", 6000, 0, 24000, 100))
            .visibleWhen(changeTime::get);
    private final EnumSetting<Weather> weather = add(new EnumSetting<>("Weather", "Weather to show", Weather.CLEAR));

    public WorldRendererModule() {
        super("World Renderer", "Change the time and weather you see", Category.COSMETIC);
    }

    /** The time of day to show, or {@code -1} to leave the time alone. */
    public long getTimeOverride() {
        return isEnabled() && changeTime.get() ? time.getInt() : -1;
    }

    @Override
    public void onTick() {
        if (changeTime.get()) mc.field_1687.method_29089(mc.field_1687.method_75260(), time.getInt(), false);
        // Force the weather against the vanilla tick, when one is chosen.
        switch (weather.get()) {
            case CLEAR -> setWeather(0, 0);
            case RAIN -> setWeather(1, 0);
            case THUNDER -> setWeather(1, 1);
            default -> {}
        }
    }

    private void setWeather(float rain, float thunder) {
        mc.field_1687.method_8519(rain);
        mc.field_1687.method_8496(thunder);
    }
}
