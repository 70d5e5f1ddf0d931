package dev.dradanor.render;

import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.AspectModule;
import dev.dradanor.module.render.CleanFontModule;
import dev.dradanor.module.render.DismembermentModule;
import dev.dradanor.module.render.EmotesModule;

import host.Host;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cosmetic modules: what each adds to the level for what happens in it. */
class AspectBloodEmoteAndFontTest extends OnTheHost {
    @AfterEach
    void clear() {
        RenderKit.clear();
        module(CleanFontModule.class).setEnabled(true); // on by default; RenderKit.clear turns it off
    }

    @Test
    void aspectSetsTheLevelsWidthToHeight() {
        AspectModule aspect = module(AspectModule.class);
        RenderKit.set(aspect, "Ratio", 1.33);
        Host.frame();
        org.joml.Matrix4f plain = mc.gameRenderer.lastProjection;
        assertEquals((float) mc.getWindow().getWidth() / mc.getWindow().getHeight(), plain.m11() / plain.m00(), 1e-4);
        aspect.setEnabled(true);
        Host.frame();
        assertEquals(1.33f, mc.gameRenderer.lastProjection.m11() / mc.gameRenderer.lastProjection.m00(), 1e-4);
        aspect.setEnabled(false);
    }

    @Test
    void dismembermentBurstsBloodAndBonesOncePerDeath() {
        RemotePlayer victim = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Victim"));
        victim.setPos(4.5, 0, 4.5);
        mc.level.addEntity(victim);
        try {
            DismembermentModule gore = module(DismembermentModule.class);
            gore.setEnabled(true);
            mc.level.particles.clear();
            ticks(1);
            assertTrue(mc.level.particles.isEmpty());

            victim.setHealth(0);
            ticks(2);
            long blood = mc.level.particles.stream().filter(p -> p.type() instanceof BlockParticleOption o
                    && o.getState().is(Blocks.REDSTONE_BLOCK) && Math.abs(p.at().x - 4.5) <= 0.5 && p.at().y < 2).count();
            long bones = mc.level.particles.stream().filter(p -> p.type() instanceof ItemParticleOption o && o.getItem().is(Items.BONE)).count();
            assertEquals(75, blood);
            assertEquals(15, bones);

            gore.setEnabled(false);
            mc.level.particles.clear();
            victim.setHealth(20);
            ticks(1);
            victim.setHealth(0);
            ticks(1);
            assertTrue(mc.level.particles.isEmpty());
        } finally {
            mc.level.removeEntity(victim);
            mc.level.particles.clear();
        }
    }

    private static boolean songPlaying() {
        return mc.getSoundManager().playing().stream().anyMatch(
                s -> s instanceof AbstractSoundInstance a && a.getLocation().toString().startsWith("dradanor:emote."));
    }

    @Test
    void emoteCommandPlaysAnEmoteWithMusicAndTheFrontCamera() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        EmotesModule emotes = module(EmotesModule.class);
        Host.line(".emote money rain");
        assertTrue(emotes.isEnabled());
        assertEquals("Money Rain", emotes.getInfo());
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
        assertTrue(songPlaying());

        emotes.setEnabled(false);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        assertEquals(null, emotes.getInfo());
        assertFalse(songPlaying());
    }

    @Test
    void cleanFontDrawsHudTextWithoutShadows() {
        CleanFontModule font = module(CleanFontModule.class);
        font.setEnabled(false);
        ticks(1);
        assertTrue(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text ") && c.endsWith(" shadow")),
                Host.lastHud().calls().toString());

        font.setEnabled(true);
        ticks(1);
        assertTrue(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text ")));
        assertTrue(Host.lastHud().calls().stream().noneMatch(c -> c.startsWith("text ") && c.endsWith(" shadow")));
    }
}
