package dev.dradanor.render;

import static dev.dradanor.render.RenderKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.NoInvLeakModule;
import dev.dradanor.module.hud.IslandModule;
import dev.dradanor.module.render.CrosshairModule;
import dev.dradanor.module.render.FreeLookModule;
import dev.dradanor.module.render.HitFxModule;
import dev.dradanor.module.render.NoBlockRotationModule;
import dev.dradanor.module.render.FullBrightModule;

import com.mojang.authlib.GameProfile;

import host.Host;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Render, HUD and client modules of this part: each does its job while on and stops when off. */
class RenderHudAndClientModulesTest extends OnTheHost {
    /** Draws a frame and gives every HUD call it recorded, one a line. */
    static String hud() {
        Host.frame();
        return String.join("\n", Host.lastHud().calls());
    }

    /** The game's own HUD, drawn once, one call a line. */
    static String gameHud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.hud.extractRenderState(g, mc.getDeltaTracker());
        return String.join("\n", g.calls());
    }

    @Test
    void fullBrightLightsTheWorldAsNightVisionWould() {
        module(FullBrightModule.class).setEnabled(true);
        Host.frame();
        assertEquals(1f, mc.gameRenderer.lightTexture.nightVision);
        module(FullBrightModule.class).setEnabled(false);
        Host.frame();
        assertEquals(0f, mc.gameRenderer.lightTexture.nightVision);
    }

    @Test
    void crosshairReplacesTheGamesOwnWithItsColour() {
        assertTrue(gameHud().contains("hud/crosshair"));
        module(CrosshairModule.class).setEnabled(true);
        String drawn = gameHud();
        assertFalse(drawn.contains("hud/crosshair"), drawn);
        assertTrue(drawn.contains("#ffff77c8"), drawn);
        module(CrosshairModule.class).setEnabled(false);
        assertTrue(gameHud().contains("hud/crosshair"));
    }

    @Test
    void noInvLeakHidesTheHotbarItemsAndSelection() {
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        assertTrue(gameHud().contains("item " + mc.player.getInventory().getItem(0)));
        module(NoInvLeakModule.class).setEnabled(true);
        String drawn = gameHud();
        assertFalse(drawn.contains("item "), drawn);
        assertFalse(drawn.contains("hotbar_selection"), drawn);
        module(NoInvLeakModule.class).setEnabled(false);
        drawn = gameHud();
        assertTrue(drawn.contains("item ") && drawn.contains("hotbar_selection"), drawn);
        mc.player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    @Test
    void islandDrawsItsPill() {
        module(IslandModule.class).setEnabled(true);
        assertTrue(hud().contains("#f0000000"));
        module(IslandModule.class).setEnabled(false);
        assertFalse(hud().contains("#f0000000"));
    }

    @Test
    void freeLookTurnsTheCameraInThirdPersonButNotThePlayer() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setYRot(0);
        FreeLookModule freeLook = module(FreeLookModule.class);
        freeLook.setEnabled(true);
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        mc.player.turn(100, 0);
        assertEquals(0f, mc.player.getYRot());
        assertEquals(15f, freeLook.getYaw(), 0.01f);
        freeLook.setEnabled(false);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        mc.player.turn(100, 0);
        assertTrue(mc.player.getYRot() != 0f);
        mc.player.setYRot(0);
    }

    @Test
    void hitFxSprinklesParticlesOnTheOneYouHit() {
        RemotePlayer foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Foe"));
        foe.snapTo(2.5, 0, 0.5, 0, 0);
        mc.level.addEntity(foe);
        mc.level.particles.clear();
        module(HitFxModule.class).setEnabled(true);
        mc.gameMode.attack(mc.player, foe);
        assertEquals(15, mc.level.particles.stream()
            .filter(p -> p.type() == ParticleTypes.WITCH && Math.abs(p.at().x - 2.5) < 1).count());
        module(HitFxModule.class).setEnabled(false);
        mc.level.particles.clear();
        mc.gameMode.attack(mc.player, foe);
        assertTrue(mc.level.particles.isEmpty());
        foe.discard();
    }

    @Test
    void noBlockRotationTurnsEveryBlockTheSameWay() {
        BlockPos pos = new BlockPos(7, 3, -11);
        var grass = Blocks.GRASS_BLOCK.defaultBlockState();
        long seed = grass.getSeed(pos);
        module(NoBlockRotationModule.class).setEnabled(true);
        assertEquals(0L, grass.getSeed(pos));
        module(NoBlockRotationModule.class).setEnabled(false);
        assertEquals(seed, grass.getSeed(pos));
        assertTrue(seed != 0L);
    }
}
