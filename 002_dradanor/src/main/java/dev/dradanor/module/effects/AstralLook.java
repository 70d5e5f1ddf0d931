package dev.dradanor.module.effects;

import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.VoidRender;

import java.awt.Color;
import java.util.function.Consumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Everything about how the Astral void looks: the settings a surface shows
 * and the parameters fed to the void shader, so the sky, armour and items can
 * each wear the same look in their own colours.
 *
 * <p>Each surface builds its own instance: its settings are added to that
 * module, and its {@code TextureTransform} id is unique per surface.</p>
 */
public final class AstralLook {
    public enum Style {
        VOID, PORTAL, GALAXY, NEON, DIGITAL, SOLID
    }

    /**
     * Every setting goes to the owning module as it is built, so that module lists them in this
     * constructor's order.
     */
    private final Consumer<Setting<?>> adder;

    public final EnumSetting<Style> style;
    private final ColorSetting color;
    private final ColorSetting second;
    private final BoolSetting rainbow;
    private final NumberSetting rainbowSpeed;
    private final NumberSetting detail;
    private final ColorSetting detailColor;
    private final NumberSetting stars;
    private final NumberSetting scale;
    private final NumberSetting speed;
    private final NumberSetting brightness;

    private final TextureTransform transform;
    private final boolean sky;

    /**
     * @param sky whether this is the sky: the sky has no model features, so
     *            {@code Detail} and its colour are hidden
     */
    public AstralLook(String id, Consumer<Setting<?>> adder, int mainColor, int secondColor, boolean sky) {
        this.adder = adder;
        this.sky = sky;
        // Details only exist off the sky. There the Detail slider is hidden and defaults to 0.
        boolean details = !sky;

        style = add(new EnumSetting<>("Style",
                "Void: deep space. Portal: end portal layers. Galaxy: a spiral galaxy. "
                        + "Neon: black with glowing lines. Digital: falling code. Solid: flat colour",
                Style.VOID));
        color = add(new ColorSetting("Color", "The void's main colour", mainColor));
        second = add(new ColorSetting("Second Color", "The colour it swirls into", secondColor));
        rainbow = add(new BoolSetting("Rainbow", "Cycle the colours round the rainbow", false));
        rainbowSpeed = (NumberSetting) add(new NumberSetting("Rainbow Speed", "How fast the colours cycle", 0.3D, 0.05D, 2.0D, 0.05D))
                .visibleWhen(rainbow::get);
        detail = (NumberSetting) add(new NumberSetting("Detail", "How much of its own features glow through as lines",
                details ? 0.25D : 0.0D, 0.0D, 1.0D, 0.05D)).visibleWhen(() -> details);
        detailColor = (ColorSetting) add(new ColorSetting("Detail Color", "The colour of those lines", 0xFFD9C8FF))
                .visibleWhen(() -> details && detail.get().doubleValue() > 0.0D);
        stars = add(new NumberSetting("Stars", "How many stars glint in it", 0.6D, 0.0D, 1.0D, 0.05D));
        scale = add(new NumberSetting("Scale", "How big the pattern is", 1.0D, 0.3D, 3.0D, 0.05D));
        speed = add(new NumberSetting("Speed", "How fast it moves", 1.0D, 0.0D, 4.0D, 0.05D));
        brightness = add(new NumberSetting("Brightness", "How bright the void is", 1.0D, 0.2D, 2.0D, 0.05D));

        // The id makes names like "dradanor_void_armor", one per surface.
        transform = new TextureTransform("dradanor_void_" + id, this::params);
    }

    private <S extends Setting<?>> S add(S setting) {
        adder.accept(setting);
        return setting;
    }

    public RenderType type(Identifier texture) {
        return VoidRender.type(texture, transform);
    }

    private Matrix4f params() {
        int a = color.get();
        int b = second.get();
        // Time is wrapped here for the shader. The rainbow shift below uses the unwrapped time.
        float time = (float) (FxModule.time() % 3600.0);

        if (rainbow.get()) {
            // The shift is in hue turns: speed 0.3 gives 0.03 of a turn per time unit, about 33
            // units for a full cycle. HSBtoRGB uses only the fractional hue, so the growing shift
            // wraps.
            float shift = (float) (FxModule.time() * rainbowSpeed.get().doubleValue() * 0.1);
            a = hueShift(a, shift);
            b = hueShift(b, shift);
        }

        // the sky passes -1 as its detail
        int d = detailColor.get();
        // The style is passed as its ordinal, so reordering Style changes what the shader draws
        // for each choice.
        return new Matrix4f(
                // row 0: main colour RGB, style
                r(a), g(a), bl(a), style.get().ordinal(),
                // row 1: second colour RGB, speed
                r(b), g(b), bl(b), speed.getFloat(),
                // row 2: detail colour RGB, detail
                r(d), g(d), bl(d), sky ? -1.0F : detail.getFloat(),
                // row 3: stars, scale, brightness, time (seconds, wrapped
                // at 3600 to keep float precision)
                stars.getFloat(), scale.getFloat(), brightness.getFloat(), time);
    }

    private static int hueShift(int argb, float shift) {
        // Alpha is dropped and HSBtoRGB returns an opaque colour. Only the RGB bytes are read
        // later anyway.
        float[] hsb = Color.RGBtoHSB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, null);
        return Color.HSBtoRGB(hsb[0] + shift, hsb[1], hsb[2]);
    }

    /**
     * For example 0xFF8A2BFF gives r 0x8A/255 ≈ 0.541, g 0x2B/255 ≈ 0.169 and b 1.0.
     */
    private static float r(int argb) { return (argb >> 16 & 0xFF) / 255.0F; }

    private static float g(int argb) { return (argb >> 8 & 0xFF) / 255.0F; }

    private static float bl(int argb) { return (argb & 0xFF) / 255.0F; }
}
