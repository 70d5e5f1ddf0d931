package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.CleanFontModule;
import dev.dradanor.module.utility.NoRenderModule;
import dev.dradanor.util.ProjectionUtil;
import dev.dradanor.gui.UiScale;
import host.Host;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The level and text render hooks: CleanFont's font (TextRendererMixin), NoRender's weather
 *  (WeatherRenderingMixin) and the matrices ProjectionUtil captures (WorldRendererMixin). */
class FontWeatherAndProjectionJobsTest extends OnTheHost {
    @Test
    void cleanFontSwapsTheDefaultFontOutOfALevelOnlyWhileOn() {
        String clean = "clean_" + Math.min(12, UiScale.density());
        assertEquals(new FontDescription.Resource(Identifier.fromNamespaceAndPath("dradanor", clean)), mc.font.getFontSet(CleanFontModule.CLEAN));
        CleanFontModule font = module(CleanFontModule.class);
        boolean was = font.isEnabled();
        ClientLevel level = mc.level;
        mc.level = null;
        try {
            font.setEnabled(true);
            assertEquals(new FontDescription.Resource(Identifier.fromNamespaceAndPath("dradanor", clean)), mc.font.getFontSet(FontDescription.DEFAULT));
            font.setEnabled(false);
            assertEquals(FontDescription.DEFAULT, mc.font.getFontSet(FontDescription.DEFAULT));
        } finally {
            mc.level = level;
            font.setEnabled(was);
        }
    }

    @Test
    void noRenderWeatherStopsTheRainAndItsSplashesOnlyWhileOn() {
        NoRenderModule noRender = module(NoRenderModule.class);
        WeatherEffectRenderer weather = mc.levelExtractor.weatherEffectRenderer;
        mc.level.setRainGradient(1);
        set(noRender, "Weather", true);
        noRender.setEnabled(true);
        try {
            int frames = weather.precipitationFrames, ticks = weather.rainTicks;
            Host.tick();
            Host.frame();
            assertEquals(frames + ticks, weather.precipitationFrames + weather.rainTicks);
            noRender.setEnabled(false);
            Host.tick();
            Host.frame();
            assertEquals(frames + 1, weather.precipitationFrames);
            assertEquals(ticks + 1, weather.rainTicks);
        } finally {
            noRender.setEnabled(false);
            set(noRender, "Weather", false);
            mc.level.setRainGradient(0);
        }
    }

    @Test
    void eachLevelFrameHandsProjectionUtilItsCamera() {
        mc.player.snapTo(new Vec3(3.5, 0, 7.5));
        try {
            Host.frame();
            assertEquals(mc.gameRenderer.mainCamera().position(), ProjectionUtil.camera());
            assertEquals(3.5, ProjectionUtil.camera().x, 1e-6);
            mc.player.snapTo(new Vec3(-2.5, 0, 1.5));
            Host.frame();
            assertEquals(-2.5, ProjectionUtil.camera().x, 1e-6);
            assertEquals(1.5, ProjectionUtil.camera().z, 1e-6);
        } finally {
            mc.player.snapTo(new Vec3(0.5, 0, 0.5));
        }
    }
}
