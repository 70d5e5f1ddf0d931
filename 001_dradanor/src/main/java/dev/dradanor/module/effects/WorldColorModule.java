package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Colour-grades the world with a translucent screen tint. Two colour stops
 * — top of the view and bottom — give the tint a height gradient. The
 * strength is kept low so it tints the scene rather than covering it.
 */
public class WorldColorModule extends FxModule {

    public enum Look { WARM, COLD, PINK, SUNSET, VAPORWAVE, MATRIX, BLOOD_MOON, CUSTOM }

    private final EnumSetting<Look> look = add(new EnumSetting<>("Look", "The colour grade", Look.PINK));
    private final NumberSetting strength = add(new NumberSetting("Strength", "How strong the colour is", 0.25, 0.02, 0.8, 0.01));
    private final ColorSetting top = add(new ColorSetting("Custom Top", "Custom: the colour at the top of the view", 0xFFFF7AC8));
    private final ColorSetting bottom = add(new ColorSetting("Custom Bottom", "Custom: the colour at the bottom", 0xFF7A5CFF));

    public WorldColorModule() {
        super("World Color", "Colour grade the world", Category.SKY);
    }

    @Override
    public String getInfo() {
        return look.getDisplayName();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        int topCol, bottomCol;
        // Presets ignore both custom colours; only CUSTOM, through default, reads them. WARM,
        // COLD, PINK and MATRIX use one colour for both stops, so they give a flat tint.
        switch (look.get()) {
            case WARM -> { topCol = 0xFFFFA24A; bottomCol = 0xFFFFA24A; }
            case COLD -> { topCol = 0xFF5AA8FF; bottomCol = 0xFF5AA8FF; }
            case PINK -> { topCol = 0xFFFF6FC8; bottomCol = 0xFFFF6FC8; }
            case SUNSET -> { topCol = 0xFFFF8A3D; bottomCol = 0xFF9A3DFF; }
            case VAPORWAVE -> { topCol = 0xFF3DE7FF; bottomCol = 0xFFFF3DC8; }
            case MATRIX -> { topCol = 0xFF3DFF6A; bottomCol = 0xFF3DFF6A; }
            case BLOOD_MOON -> { topCol = 0xFFFF2A2A; bottomCol = 0xFF5A0010; }
            default -> { topCol = top.get().intValue(); bottomCol = bottom.get().intValue(); }
        }
        // Strength becomes the tint alpha, and the setting caps it at 0.8 so the scene stays
        // visible.
        float a = strength.getFloat();

        class_4588 vc = FxRender.quads(event, false, true);
        class_4587.class_4665 e = event.matrices().method_23760();
        Quaternionf q = event.camera().field_63081;

        // A thin screen-plane quad, top colour and bottom colour along Y.
        float d = 0.2f, hw = 0.6f, hh = 0.6f;
        // Corners are built in view space, 0.2 ahead of the eye, then turned by the camera
        // rotation so the quad faces the view. A half-size of 0.6 at distance 0.2 covers about
        // 71.6° either side of centre.
        Vector3f tl = new Vector3f(-hw, hh, -d).rotate(q);
        Vector3f tr = new Vector3f(hw, hh, -d).rotate(q);
        Vector3f br = new Vector3f(hw, -hh, -d).rotate(q);
        Vector3f bl = new Vector3f(-hw, -hh, -d).rotate(q);

        // Both stops share the same alpha, so only the colour varies from top to bottom.
        int cTop = FxRender.fade(topCol, a), cBot = FxRender.fade(bottomCol, a);
        FxRender.quad(vc, e, bl.x, bl.y, bl.z, cBot, br.x, br.y, br.z, cBot,
                tr.x, tr.y, tr.z, cTop, tl.x, tl.y, tl.z, cTop);
        // Mirror it so both faces tint and the grade survives any winding.
        FxRender.quad(vc, e, tl.x, tl.y, tl.z, cTop, tr.x, tr.y, tr.z, cTop,
                br.x, br.y, br.z, cBot, bl.x, bl.y, bl.z, cBot);
    }
}
