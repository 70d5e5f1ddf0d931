package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.module.themes.AutumnThemeModule;
import dev.dradanor.module.themes.SakuraThemeModule;
import dev.dradanor.module.themes.ThemeModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The themes' hooks in the game's colour and model lookups (BiomeColor, BirchColor, FoliageColor, ThemeBlockModel). */
class ThemeColorJobsTest extends OnTheHost {
    @AfterEach
    void off() {
        for (ThemeModule theme : ThemeModule.all()) theme.setEnabled(false);
    }

    @Test
    void aThemeRecoloursTheBiomesGrassFoliageAndWater() {
        Biome plains = Biome.PLAINS;
        int grass = plains.getGrassColor(0, 0), foliage = plains.getFoliageColor(), dry = plains.getDryFoliageColor(), water = plains.getWaterColor();
        module(SakuraThemeModule.class).setEnabled(true);
        SharedKit.set(module(SakuraThemeModule.class), "Cherry Trees", false);
        assertNotEquals(grass, plains.getGrassColor(0, 0));
        assertNotEquals(foliage, plains.getFoliageColor());
        assertNotEquals(dry, plains.getDryFoliageColor());
        assertNotEquals(water, plains.getWaterColor());
        SharedKit.set(module(SakuraThemeModule.class), "Cherry Trees", true);
        module(SakuraThemeModule.class).setEnabled(false);
        assertEquals(grass, plains.getGrassColor(0, 0));
        assertEquals(water, plains.getWaterColor());
    }

    @Test
    void autumnWarmsBirchLeavesAndColoursFoliageByPlace() {
        BlockState birch = Blocks.OAK_LEAVES.defaultBlockState();
        int plain = BlockTintSources.BIRCH_LEAVES.color(birch);
        int byPlace = BiomeColors.FOLIAGE_COLOR_RESOLVER.getColor(Biome.PLAINS, 3, 7);
        module(AutumnThemeModule.class).setEnabled(true);
        assertEquals(0xFFF2C440, BlockTintSources.BIRCH_LEAVES.color(birch));
        assertNotEquals(byPlace, BiomeColors.FOLIAGE_COLOR_RESOLVER.getColor(Biome.PLAINS, 3, 7));
        module(AutumnThemeModule.class).setEnabled(false);
        assertEquals(plain, BlockTintSources.BIRCH_LEAVES.color(birch));
        assertEquals(byPlace, BiomeColors.FOLIAGE_COLOR_RESOLVER.getColor(Biome.PLAINS, 3, 7));
    }

    @Test
    void sakuraGivesOakLeavesTheCherryModelFromTheModelSet() {
        BlockStateModelSet models = new BlockStateModelSet();
        BlockState oak = Blocks.OAK_LEAVES.defaultBlockState();
        assertFalse(sprite(models.get(oak)).contains("cherry_leaves"));
        module(SakuraThemeModule.class).setEnabled(true);
        assertTrue(sprite(models.get(oak)).contains("cherry_leaves"), sprite(models.get(oak)));
        module(SakuraThemeModule.class).setEnabled(false);
        assertFalse(sprite(models.get(oak)).contains("cherry_leaves"));
    }

    private static String sprite(BlockStateModel model) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(1), parts);
        return parts.getFirst().getQuads(Direction.UP).getFirst().materialInfo().sprite().contents().getPath();
    }
}
