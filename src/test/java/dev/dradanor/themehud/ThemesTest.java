package dev.dradanor.themehud;

import static dev.dradanor.themehud.Kit.module;
import static dev.dradanor.themehud.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.effects.StarfieldModule;
import dev.dradanor.module.theme.GuiBackgroundModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.module.themes.AstralThemeModule;
import dev.dradanor.module.themes.AutumnThemeModule;
import dev.dradanor.module.themes.SakuraThemeModule;
import dev.dradanor.module.themes.SeasonsModule;
import dev.dradanor.module.themes.SynthwaveThemeModule;
import dev.dradanor.module.themes.ThemeBlocks;
import dev.dradanor.module.themes.ThemeModule;
import dev.dradanor.module.themes.WinterThemeModule;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The themes recolour the world, swap block looks, play their sounds and put everything back. */
class ThemesTest extends OnTheHost {
    private static final int PLAINS_GRASS = 0x91BD59;

    private static List<BakedQuad> quads(BlockStateModel model, Direction side) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(1), parts);
        List<BakedQuad> out = new ArrayList<>();
        for (BlockStateModelPart part : parts) out.addAll(part.getQuads(side));
        return out;
    }

    /** The model the theme gives the state, or the plain one when it leaves it alone. */
    private static BlockStateModel themed(BlockStateModelSet models, BlockState state) {
        ThemeBlocks.Swap swap = ThemeBlocks.swap(state);
        return swap == null ? models.get(state) : ThemeBlocks.model(models, state, swap, models::get);
    }

    @Test
    void eachThemeRecoloursTheGrassSetsItsBlockLookAndPutsBothBack() {
        Map<Class<? extends ThemeModule>, ThemeBlocks.Look> looks = Map.of(
                AstralThemeModule.class, ThemeBlocks.Look.ASTRAL, AutumnThemeModule.class, ThemeBlocks.Look.NONE,
                SakuraThemeModule.class, ThemeBlocks.Look.SAKURA, SynthwaveThemeModule.class, ThemeBlocks.Look.SYNTHWAVE,
                WinterThemeModule.class, ThemeBlocks.Look.WINTER);
        looks.forEach((type, look) -> {
            ThemeModule theme = module(type);
            int cleared = mc.level.tintCachesCleared();
            theme.setEnabled(true);
            ticks(1);
            assertNotEquals(PLAINS_GRASS, ThemeModule.grassColor(PLAINS_GRASS), theme.getName());
            assertEquals(look, ThemeBlocks.look, theme.getName());
            assertTrue(mc.level.tintCachesCleared() > cleared, theme.getName() + " left the old tints");
            theme.setEnabled(false);
            assertEquals(PLAINS_GRASS, ThemeModule.grassColor(PLAINS_GRASS));
            assertEquals(ThemeBlocks.Look.NONE, ThemeBlocks.look);
        });
    }

    @Test
    void onlyOneThemeIsOnAndClearSkyTurnsSkyEffectsOffUntilItStops() {
        Module stars = module(StarfieldModule.class);
        stars.setEnabled(true);
        module(SakuraThemeModule.class).setEnabled(true);
        assertFalse(stars.isEnabled(), "the theme clears the sky");
        assertTrue(module(WallpaperModule.class).isEnabled(), "the theme gives the menu its wallpaper");

        module(WinterThemeModule.class).setEnabled(true);
        assertFalse(module(SakuraThemeModule.class).isEnabled());
        module(WinterThemeModule.class).setEnabled(false);
        assertTrue(stars.isEnabled(), "the sky effect comes back");
        assertFalse(module(WallpaperModule.class).isEnabled());
        stars.setEnabled(false);
    }

    @Test
    void winterPlaysItsWindInTheOpenAndEndsItWhenOff() {
        WinterThemeModule winter = module(WinterThemeModule.class);
        winter.setEnabled(true);
        ticks(2);
        SoundInstance wind = mc.getSoundManager().playing().stream()
                .filter(s -> s.getLocation().getPath().equals("item.elytra.flying")).findFirst().orElseThrow();
        winter.setEnabled(false);
        ticks(1);
        for (int i = 0; i < 200 && mc.getSoundManager().isActive(wind); i++) mc.getSoundManager().tick();
        assertFalse(mc.getSoundManager().isActive(wind), "the wind fades out and stops");
    }

    @Test
    void sakuraGrowsCherryTreesOutOfOtherWood() {
        BlockStateModelSet models = new BlockStateModelSet();
        module(SakuraThemeModule.class).setEnabled(true);
        assertSame(Blocks.CHERRY_LEAVES.defaultBlockState(), ThemeBlocks.swap(Blocks.OAK_LEAVES.defaultBlockState()).state());
        assertSame(Blocks.CHERRY_LOG, ThemeBlocks.swap(Blocks.OAK_LOG.defaultBlockState()).state().getBlock());
        assertNull(ThemeBlocks.swap(Blocks.STONE.defaultBlockState()), "stone is left alone");
        for (BakedQuad quad : quads(themed(models, Blocks.OAK_LEAVES.defaultBlockState()), Direction.UP)) {
            assertEquals(-1, quad.materialInfo().tintIndex(), "cherry leaves keep their own pink");
            assertTrue(quad.materialInfo().sprite().contents().getPath().contains("cherry_leaves"));
        }
        module(SakuraThemeModule.class).setEnabled(false);
        assertNull(ThemeBlocks.swap(Blocks.OAK_LEAVES.defaultBlockState()));
    }

    @Test
    void winterCapsLeavesWithSnowAndTurnsSandToSnow() {
        BlockStateModelSet models = new BlockStateModelSet();
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();
        int plainSide = quads(models.get(leaves), Direction.NORTH).size();
        module(WinterThemeModule.class).setEnabled(true);
        assertEquals(plainSide + 3, quads(themed(models, leaves), Direction.NORTH).size(), "three snow strips hang down a side");
        assertEquals(plainSide + 1, quads(themed(models, leaves), Direction.UP).size(), "snow lies on top");
        assertSame(Blocks.SNOW_BLOCK, ThemeBlocks.swap(Blocks.SAND.defaultBlockState()).state().getBlock());
        assertTrue(ThemeBlocks.swap(Blocks.GRASS_BLOCK.defaultBlockState()).state()
                .getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.SNOWY));
        module(WinterThemeModule.class).setEnabled(false);
    }

    @Test
    void astralBlocksKeepTheirModelWhileItsSkyTextureIsMissing() {
        BlockStateModelSet models = new BlockStateModelSet();
        module(AstralThemeModule.class).setEnabled(true);
        BlockState stone = Blocks.STONE.defaultBlockState();
        assertSame(models.get(stone), themed(models, stone));
        module(AstralThemeModule.class).setEnabled(false);
    }

    @Test
    void synthwaveEdgesLeavesInGlowingNeon() {
        BlockStateModelSet models = new BlockStateModelSet();
        module(SynthwaveThemeModule.class).setEnabled(true);
        List<BakedQuad> top = quads(themed(models, Blocks.OAK_LEAVES.defaultBlockState()), Direction.UP);
        assertEquals(5, top.size(), "the leaf top and four magenta rims");
        assertEquals(15, top.get(4).materialInfo().lightEmission());
        module(SynthwaveThemeModule.class).setEnabled(false);
    }

    @Test
    void seasonsPutsOnTheThemeOfTheSeasonAndTakesItOff() {
        SeasonsModule seasons = module(SeasonsModule.class);
        mc.level.setDayTime(0);
        seasons.setEnabled(true);
        ticks(1);
        assertTrue(module(SakuraThemeModule.class).isEnabled(), "day 0 is spring");
        assertEquals("Spring", seasons.getInfo());
        seasons.setEnabled(false);
        assertFalse(module(SakuraThemeModule.class).isEnabled());
    }

    @Test
    void guiBackgroundDrawsThePictureInTheMenuWindow() throws Exception {
        Path folder = dev.dradanor.module.theme.MenuBackgroundModule.folder();
        Files.createDirectories(folder);
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve("gui.png").toFile());
        GuiBackgroundModule background = module(GuiBackgroundModule.class);
        background.setEnabled(true);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(400, 300);
        for (int i = 0; i < 100 && g.calls().isEmpty(); i++) {
            GuiBackgroundModule.drawWindow(g, 10, 10, 210, 110, 6);
            Thread.sleep(20);
            mc.runAllTasks();
        }
        assertTrue(g.calls().stream().anyMatch(c -> c.startsWith("blit dradanor:gui_background/")), g.calls().toString());
        background.setEnabled(false);
        GuiGraphicsExtractor off = new GuiGraphicsExtractor(400, 300);
        GuiBackgroundModule.drawWindow(off, 10, 10, 210, 110, 6);
        assertTrue(off.calls().isEmpty());
    }

    @Test
    void wallpaperDrawsItsPresetOnceMadeAndNothingWhenOff() throws Exception {
        WallpaperModule wallpaper = module(WallpaperModule.class);
        wallpaper.setEnabled(true);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(400, 300);
        boolean drawn = false;
        for (int i = 0; i < 200 && !drawn; i++) {
            drawn = WallpaperModule.draw(g, 0, 0, 200, 100, 6);
            Thread.sleep(20);
            mc.runAllTasks();
        }
        assertTrue(drawn && g.calls().stream().anyMatch(c -> c.startsWith("blit ")), g.calls().toString());
        wallpaper.setEnabled(false);
        assertFalse(WallpaperModule.draw(new GuiGraphicsExtractor(400, 300), 0, 0, 200, 100, 6));
    }
}
