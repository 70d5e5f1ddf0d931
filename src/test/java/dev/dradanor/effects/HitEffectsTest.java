package dev.dradanor.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.module.Module;
import dev.dradanor.module.effects.SpellHitsModule;
import dev.dradanor.module.effects.StarHitsModule;
import dev.dradanor.module.effects.TargetParticlesModule;
import dev.dradanor.module.effects.TotemPopsModule;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The effects on whom you fight: hits, the target and totem pops. */
class HitEffectsTest extends Fx {
    RemotePlayer foe;

    @BeforeEach
    void foe() {
        foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Foe"));
        foe.snapTo(2.5, 0, 0.5, 0, 0);
        mc.level.addEntity(foe);
    }

    @AfterEach
    void off() {
        Fx.reset();
        foe.discard();
    }

    private static void hit(LivingEntity target) {
        mc.gameMode.attack(mc.player, target);
    }

    /** The vertices drawn as light (either depth mode) in one frame. */
    private static int light() {
        return Fx.drawn("dradanor_fx_light").size() + Fx.drawn("dradanor_fx_light_xray").size();
    }

    @Test
    void aHitCastsASpell() {
        Module spells = Fx.on(SpellHitsModule.class);
        assertEquals(0, light());
        hit(foe);
        assertTrue(light() > 0);
        spells.setEnabled(false);
        assertEquals(0, light());
    }

    @Test
    void aSparkKeepsItsPathWhenAnEarlierOneBurnsOut() {
        Module spells = Fx.on(SpellHitsModule.class);
        // the sparks are the only glows left once the flash of the hit is over
        Fx.set(spells, "White Bloom", false);
        Fx.set(spells, "Soul Rip", false);
        Fx.set(spells, "Sparks", 40.0);
        hit(foe);
        Fx.sleep(300);
        List<BufferBuilder.Vertex> before = List.of();
        long then = 0;
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            long now = System.currentTimeMillis();
            List<BufferBuilder.Vertex> sparks = Fx.drawn("textures/fx/glow.png");
            if (sparks.isEmpty()) break;
            // a spark flies at most 5.5 a second and falls at most 20 a second more, in its 1.1 s
            double reach = 26 * (System.currentTimeMillis() - then + 1) / 1000.0;
            for (int i = 0; i < sparks.size() && then > 0; i += 4) {
                BufferBuilder.Vertex a = sparks.get(i), c = sparks.get(i + 2);
                boolean near = false;
                for (int k = 0; k < before.size(); k += 4) {
                    BufferBuilder.Vertex b = before.get(k), d = before.get(k + 2);
                    // a glow's middle is halfway between opposite corners
                    near |= Math.hypot(Math.hypot(a.x + c.x - b.x - d.x, a.y + c.y - b.y - d.y), a.z + c.z - b.z - d.z) / 2 <= reach;
                }
                assertTrue(near, "spark " + i / 4 + " jumped");
            }
            before = sparks;
            then = now;
        }
        assertTrue(before.size() > 0 && before.size() < 40 * 4, "sparks were drawn, and burnt out one by one");
    }

    @Test
    void aHitFlashesAStarAndThroughWallsDrawsOverTerrain() {
        StarHitsModule stars = Fx.on(StarHitsModule.class);
        hit(foe);
        assertTrue(Fx.drawn("dradanor_fx_light").size() > 0);
        assertEquals(0, Fx.drawn("dradanor_fx_light_xray").size());
        Fx.set(stars, "Through Walls", true);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size());
        assertTrue(Fx.drawn("dradanor_fx_light_xray").size() > 0);
    }

    @Test
    void playersOnlyLeavesMobsAlone() {
        for (Class<? extends Module> type : List.of(SpellHitsModule.class, StarHitsModule.class)) {
            Module module = Fx.on(type);
            Fx.set(module, "Players Only", true);
            AgeableMob pig = new AgeableMob(EntityType.PIG, mc.level);
            pig.snapTo(-2.5, 0, 0.5, 0, 0);
            mc.level.addEntity(pig);
            hit(pig);
            assertEquals(0, light(), type.getSimpleName());
            pig.discard();
            module.setEnabled(false);
        }
    }

    @Test
    void theLastOneYouHitIsDecoratedAndFadesWhenItDies() {
        int before = Fx.total();
        Module particles = Fx.on(TargetParticlesModule.class);
        assertEquals(before, Fx.total(), "no target, nothing drawn");
        hit(foe);
        Fx.frame();
        assertTrue(Fx.total() > before);
        foe.setHealth(0);
        // a dead target fades out over a quarter of a second
        long until = System.currentTimeMillis() + 1000;
        while (Fx.total() > before && System.currentTimeMillis() < until) Thread.onSpinWait();
        assertEquals(before, Fx.total());
        particles.setEnabled(false);
    }

    @Test
    void aTotemPopBurstsCountsAndRings() {
        TotemPopsModule pops = Fx.on(TotemPopsModule.class);
        Fx.set(pops, "Sound", TotemPopsModule.Sound.BELL);
        int sounds = mc.getSoundManager().playing().size();
        Host.receive(new ClientboundEntityEventPacket(foe, (byte) 35));
        Host.tick();
        assertTrue(Fx.drawn("dradanor_fx_light").size() > 0, "rings of light");
        assertTrue(Host.lastLevel().texts().stream().anyMatch(t -> t.text().equals("Popped!")));
        List<SoundInstance> played = mc.getSoundManager().playing();
        assertTrue(played.subList(sounds, played.size()).stream().anyMatch(s -> s.getLocation().getPath().equals("block.bell.use")));

        Host.receive(new ClientboundEntityEventPacket(foe, (byte) 35));
        Host.tick();
        Fx.frame();
        assertTrue(Host.lastLevel().texts().stream().anyMatch(t -> t.text().equals("Popped x2")));
        pops.setEnabled(false);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size());
    }

    @Test
    void aDeathStartsTheCountAgainAndYourOwnPopsNeedYours() {
        TotemPopsModule pops = Fx.on(TotemPopsModule.class);
        Host.receive(new ClientboundEntityEventPacket(foe, (byte) 35));
        Host.receive(new ClientboundEntityEventPacket(foe, (byte) 3));
        Host.receive(new ClientboundEntityEventPacket(foe, (byte) 35));
        Host.receive(new ClientboundEntityEventPacket(mc.player, (byte) 35));
        Host.tick();
        Fx.frame();
        List<String> texts = Host.lastLevel().texts().stream().map(t -> t.text()).filter(t -> !t.equals("Foe")).toList(); // not the name tag
        assertEquals(List.of("Popped!", "Popped!"), texts, "the foe's count starts again; your pop is not shown");
        Fx.set(pops, "Yours", true);
        Host.receive(new ClientboundEntityEventPacket(mc.player, (byte) 35));
        Host.tick();
        Fx.frame();
        assertTrue(Host.lastLevel().texts().stream().anyMatch(t -> t.text().equals("Popped x2")));
    }
}
