package dev.dradanor.effects;

import static dev.dradanor.effects.FxTestKit.drawn;
import static dev.dradanor.effects.FxTestKit.firstColor;
import static dev.dradanor.effects.FxTestKit.module;
import static dev.dradanor.effects.FxTestKit.pause;
import static dev.dradanor.effects.FxTestKit.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.Module;
import dev.dradanor.module.effects.AuraSkyModule;
import dev.dradanor.module.effects.AuroraModule;
import dev.dradanor.module.effects.CelestialWeatherModule;
import dev.dradanor.module.effects.CustomSkyModule;
import dev.dradanor.module.effects.FirefliesModule;
import dev.dradanor.module.effects.FogModule;
import dev.dradanor.module.hud.ModuleNotificationsModule;

import host.Host;

import net.minecraft.world.attribute.EnvironmentAttributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sky and weather effects: drawn in the level pass while on, by the time of day and the weather, gone when off. */
class SkyAndWeatherTest extends FxTestKit {
    static final long NOON = 6000;
    static final long MIDNIGHT = 18000;

    @BeforeEach
    void baseline() {
        mc.level.setDayTime(NOON);
        mc.level.setRainGradient(0);
        base = drawn();
    }

    @AfterEach
    void off() {
        if (on != null) on.setEnabled(false);
        mc.level.setDayTime(NOON);
        mc.level.setRainGradient(0);
    }

    @Test
    void auraSkyDrawsItsDomeAndTheIsraelStyleAddsTheStar() {
        int aurora = turnOn(AuraSkyModule.class);
        assertTrue(aurora > 0 && drawn("fx_quads") > 0 && drawn("fx_glows") > 0, "base gradient and glowing layers");
        assertEquals(0, drawn("fx_light"));
        setting(on, "Style").set(AuraSkyModule.Style.ISRAEL);
        assertTrue(drawn("fx_light") > 0, "the Star of David");
        setting(on, "Style").set(AuraSkyModule.Style.AURORA);
        setting(on, "Streaks").set(false);
        assertTrue(drawn() - base < aurora, "no streaks");
        setting(on, "Streaks").set(true);
        turnOffDrawsNothing();
    }

    @Test
    void auraSkyTintsTheFogWithItsHorizonWhileOnAndMatchFogIsSet() {
        AuraSkyModule sky = module(AuraSkyModule.class);
        assertEquals(0x80123456, sky.modify(EnvironmentAttributes.FOG_COLOR, 0x80123456), "off: unchanged");
        on = sky;
        sky.setEnabled(true);
        int fog = (Integer) sky.modify(EnvironmentAttributes.FOG_COLOR, 0x80123456);
        assertEquals(0x80000000, fog & 0xFF000000, "keeps the alpha");
        assertTrue((fog & 0xFFFFFF) != 0x123456);
        assertEquals(fog, sky.modify(EnvironmentAttributes.SKY_COLOR, 0x80123456));
        assertEquals(0x80123456, sky.modify(EnvironmentAttributes.WATER_FOG_COLOR, 0x80123456), "other values stay");
        setting(sky, "Match Fog").set(false);
        assertEquals(0x80123456, sky.modify(EnvironmentAttributes.FOG_COLOR, 0x80123456));
        setting(sky, "Match Fog").set(true);
    }

    @Test
    void auroraShinesAtNightOnlyUnlessAskedToShineByDay() {
        assertEquals(0, turnOn(AuroraModule.class), "Night Only: nothing at noon");
        mc.level.setDayTime(MIDNIGHT);
        int night = drawn() - base;
        assertTrue(night > 0);
        setting(on, "Bands").set(1.0);
        assertEquals(night / 3, drawn() - base, "one curtain instead of three");
        setting(on, "Bands").set(3.0);
        mc.level.setDayTime(NOON);
        setting(on, "Night Only").set(false);
        assertEquals(night, drawn() - base);
        setting(on, "Night Only").set(true);
        turnOffDrawsNothing();
    }

    @Test
    void firefliesComeOutAtNight() {
        assertEquals(0, turnOn(FirefliesModule.class));
        mc.level.setDayTime(MIDNIGHT);
        assertTrue(drawn() > base);
        turnOffDrawsNothing();
    }

    @Test
    void celestialWeatherGlowsInTheRainOrAlways() {
        setting(module(CelestialWeatherModule.class), "Meteors").set(false);
        int dust = turnOn(CelestialWeatherModule.class);
        assertTrue(dust > 0, "stardust drifting round you");
        mc.level.setRainGradient(1);
        assertTrue(drawn() - base > dust, "glowing snow falls in the rain");
        mc.level.setRainGradient(0);
        setting(on, "Always").set(true);
        assertTrue(drawn() - base > dust, "and in a clear sky when Always is on");
        setting(on, "Always").set(false);
        setting(on, "Stardust").set(false);
        assertEquals(0, drawn() - base, "clear sky, no dust");
        setting(on, "Stardust").set(true);
        setting(on, "Meteors").set(true);
        turnOffDrawsNothing();
    }

    @Test
    void customSkyLoadsABuiltInSkyAndDrawsItAsASphere() {
        on = module(CustomSkyModule.class);
        on.setEnabled(true);
        int sky = 0;
        for (long end = System.currentTimeMillis() + 30_000; sky == 0 && System.currentTimeMillis() < end; pause(50)) {
            Host.tick();
            sky = drawn() - base;
        }
        assertEquals(18 * 48 * 8, sky, "18 rings of 48 quads, both windings");
        turnOffDrawsNothing();
    }

    @Test
    void customSkySaysSoWhenItsFileIsMissing() {
        on = module(CustomSkyModule.class);
        setting(on, "Sky").set(CustomSkyModule.Sky.FILE);
        setting(on, "File").set("no-such-sky.png");
        Module alerts = module(ModuleNotificationsModule.class);
        setting(alerts, "Alerts").set(ModuleNotificationsModule.Where.CHAT);
        int lines = mc.gui.hud.getChat().lines().size();
        on.setEnabled(true);
        for (long end = System.currentTimeMillis() + 10_000;
             mc.gui.hud.getChat().lines().size() == lines && System.currentTimeMillis() < end; pause(20)) {
            Host.tick();
            drawn();
        }
        assertTrue(mc.gui.hud.getChat().lines().stream().skip(lines).anyMatch(l -> l.contains("Custom Sky: couldn't load")),
            mc.gui.hud.getChat().lines().toString());
        assertEquals(base, drawn(), "no picture, no sky");
        setting(on, "Sky").set(CustomSkyModule.Sky.GALAXY);
        setting(alerts, "Alerts").set(ModuleNotificationsModule.Where.TOASTS);
    }

    @Test
    void fogThickensRoundYouAndDarkensAtNight() {
        assertTrue(turnOn(FogModule.class) > 0);
        int day = firstColor("fx_quads");
        mc.level.setDayTime(MIDNIGHT);
        drawn();
        int night = firstColor("fx_quads");
        assertTrue((night & 0xFF) < (day & 0xFF), "darker blue at night");
        setting(on, "Darker At Night").set(false);
        drawn();
        assertEquals(day, firstColor("fx_quads"));
        setting(on, "Darker At Night").set(true);
        turnOffDrawsNothing();
    }
}
