package dev.dradanor.effects;

import static dev.dradanor.effects.Fx.sleep;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.module.Module;
import dev.dradanor.module.effects.AstralSkyModule;
import dev.dradanor.module.effects.PetalRainModule;
import dev.dradanor.module.effects.PlanetModule;
import dev.dradanor.module.effects.RainbowModule;
import dev.dradanor.module.effects.SkyLanternsModule;
import dev.dradanor.module.effects.SkyShaderModule;
import dev.dradanor.module.effects.SkySwirlsModule;
import dev.dradanor.module.effects.StarfieldModule;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The sky effects: each draws into the sky while on (what it draws with named), and nothing once off. */
class SkyEffectsTest extends Fx {
    @AfterEach
    void off() {
        Fx.reset();
    }

    static Stream<Arguments> skyEffects() {
        return Stream.of(
            Arguments.of(PlanetModule.class, "textures/sky/planet_candy.png"),
            Arguments.of(RainbowModule.class, "dradanor_fx_quads"),
            Arguments.of(SkyLanternsModule.class, "textures/sky/lantern.png"),
            Arguments.of(SkyShaderModule.class, "dradanor_fx_quads"),
            Arguments.of(SkySwirlsModule.class, "textures/sky/cloud.png"),
            Arguments.of(PetalRainModule.class, "textures/sky/petal.png"),
            Arguments.of(AstralSkyModule.class, "textures/sky/astral_white.png"));
    }

    @ParameterizedTest
    @MethodSource("skyEffects")
    void drawsWhileOnAndStopsWhenOff(Class<? extends Module> type, String drawsWith) {
        assertEquals(0, Fx.drawn(drawsWith).size());
        Module module = Fx.on(type);
        assertTrue(Fx.drawn(drawsWith).size() >= 4, type.getSimpleName() + " drew nothing");
        module.setEnabled(false);
        assertEquals(0, Fx.drawn(drawsWith).size());
    }

    @Test
    void theStarsComeOutAtNightOrWithDaytimeOn() {
        StarfieldModule stars = Fx.on(StarfieldModule.class);
        Fx.set(stars, "Count", 100.0);
        Fx.set(stars, "Shooting Stars", false);
        assertEquals(0, Fx.drawn("textures/sky/sparkle.png").size(), "no stars at noon");
        mc.level.setDayTime(18000);
        int night = Fx.drawn("textures/sky/sparkle.png").size();
        // one sprite (4 corners) for each star above the horizon
        assertTrue(night > 0 && night <= 400 && night % 4 == 0, "stars drawn: " + night);
        mc.level.setDayTime(6000);
        Fx.set(stars, "Daytime", true);
        assertEquals(night, Fx.drawn("textures/sky/sparkle.png").size());
        Fx.set(stars, "Shape", StarfieldModule.Shape.HEARTS);
        assertEquals(night, Fx.drawn("textures/sky/heart.png").size());
    }

    @Test
    void noSkyNoSkyEffects() {
        Fx.on(PlanetModule.class);
        Fx.on(SkyShaderModule.class);
        mc.level.setDimensionType(DimensionType.NETHER);
        assertEquals(0, Fx.drawn("textures/sky/planet_candy.png").size());
        assertEquals(0, Fx.drawn("dradanor_fx_quads").size());
    }

    @Test
    void thePlanetHangsWhereItsDirectionPointsAndDimsInTheRain() {
        PlanetModule planet = Fx.on(PlanetModule.class);
        Fx.set(planet, "Direction", 90.0);
        Fx.set(planet, "Elevation", 0.0);
        List<BufferBuilder.Vertex> east = Fx.drawn("textures/sky/planet_candy.png");
        double x = east.stream().mapToDouble(v -> v.x).average().orElseThrow();
        double z = east.stream().mapToDouble(v -> v.z).average().orElseThrow();
        assertTrue(x > 50 && Math.abs(z) < x / 10, "east of the eye: " + x + ", " + z);
        int clear = east.get(0).color >>> 24;

        mc.level.setRainGradient(1);
        int rain = Fx.drawn("textures/sky/planet_candy.png").get(0).color >>> 24;
        assertTrue(rain < clear / 4, "clear alpha " + clear + ", in rain " + rain);
    }

    @Test
    void theAfterRainBowOnlyShowsInTheRain() {
        RainbowModule rainbow = Fx.on(RainbowModule.class);
        Fx.set(rainbow, "After Rain", true);
        assertEquals(0, Fx.drawn("dradanor_fx_quads").size());
        mc.level.setRainGradient(1);
        int both = Fx.drawn("dradanor_fx_quads").size();
        assertTrue(both > 0);
        Fx.set(rainbow, "Double", false);
        assertEquals(both / 2, Fx.drawn("dradanor_fx_quads").size(), "the second bow is as big as the first");
    }

    @Test
    void petalsDoNotFallUnderARoof() {
        PetalRainModule petals = Fx.on(PetalRainModule.class);
        Fx.set(petals, "Radius", 8.0);
        int open = Fx.drawn("textures/sky/petal.png").size();
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) mc.level.setBlock(new BlockPos(x, 3, z), Blocks.STONE.defaultBlockState(), 3);
        }
        try {
            sleep(300); // the ground under the petals is looked up again every quarter second
            // the roof's top is at 4 and the eye at 1.62: petals above it still fall, none below it
            List<BufferBuilder.Vertex> roofed = Fx.drawn("textures/sky/petal.png");
            assertTrue(roofed.size() < open, "open " + open + ", under the roof " + roofed.size());
            assertTrue(roofed.stream().allMatch(v -> v.y > 4 - 1.62 - 0.2), "a petal under the roof");
            Fx.set(petals, "Outdoors Only", false);
            assertTrue(Fx.drawn("textures/sky/petal.png").size() > open, "they fall everywhere, below the ground too");
        } finally {
            for (int x = -12; x <= 12; x++) {
                for (int z = -12; z <= 12; z++) mc.level.setBlock(new BlockPos(x, 3, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }
}
