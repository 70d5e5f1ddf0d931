package dev.dradanor.effects;

import static dev.dradanor.effects.Fx.sleep;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.effects.PlayerFxModule.ShowOn;
import dev.dradanor.module.effects.PlayerTrailModule;
import dev.dradanor.module.effects.RibbonTrailModule;
import dev.dradanor.module.effects.SpectralAuraModule;
import dev.dradanor.module.effects.SwingTrailModule;
import dev.dradanor.module.effects.WingsModule;

import host.Host;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The effects drawn on players: on you (and, by Show On, on others) while on, nothing once off. */
class PlayerEffectsTest extends Fx {
    @AfterEach
    void off() {
        Fx.reset();
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        DradaNor.getFriends().clear();
    }

    private static RemotePlayer stranger(String name, double x) {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.snapTo(x, 0, 0.5, 0, 0);
        other.setOnGround(true);
        mc.level.addEntity(other);
        return other;
    }

    @Test
    void wingsShowOnYouInThirdPersonAndOnWhomShowOnPicks() {
        WingsModule wings = Fx.on(WingsModule.class);
        assertEquals(0, Fx.drawn("dradanor_fx_quads").size(), "not on you in first person");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        int one = Fx.drawn("dradanor_fx_quads").size();
        assertTrue(one > 0);

        RemotePlayer friend = stranger("Wingmate", 4.5);
        try {
            assertEquals(one, Fx.drawn("dradanor_fx_quads").size(), "Show On You: only you");
            Fx.set(wings, "Show On", ShowOn.FRIENDS);
            assertEquals(one, Fx.drawn("dradanor_fx_quads").size(), "not a friend yet");
            DradaNor.getFriends().add("Wingmate");
            assertEquals(2 * one, Fx.drawn("dradanor_fx_quads").size());
            friend.setInvisible(true);
            assertEquals(one, Fx.drawn("dradanor_fx_quads").size(), "never on the invisible");
        } finally {
            friend.discard();
        }
        wings.setEnabled(false);
        assertEquals(0, Fx.drawn("dradanor_fx_quads").size());
    }

    @Test
    void aRibbonStreamsBehindYouAsYouMove() {
        Fx.on(RibbonTrailModule.class);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size(), "standing still: no ribbon");
        for (int i = 1; i <= 6; i++) {
            mc.player.snapTo(0.5 + i * 0.5, 0, 0.5, 0, 0);
            Fx.frame();
        }
        List<com.mojang.blaze3d.vertex.BufferBuilder.Vertex> ribbon = Fx.drawn("dradanor_fx_light");
        assertTrue(ribbon.size() > 0);
        // it lies along the way you came: from where you started (3 blocks behind the camera) to you
        assertTrue(ribbon.stream().anyMatch(v -> v.x < -2.5f) && ribbon.stream().allMatch(v -> v.x < 0.1f));
        Fx.set(DradaNor.getModules().get(RibbonTrailModule.class), "Glow", false);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size());
        assertTrue(Fx.drawn("dradanor_fx_quads").size() > 0, "without Glow it is drawn plain");
        DradaNor.getModules().get(RibbonTrailModule.class).setEnabled(false);
        assertEquals(0, Fx.drawn("dradanor_fx_quads").size());
    }

    @Test
    void aSwingLeavesASlashForItsDuration() {
        SwingTrailModule swing = Fx.on(SwingTrailModule.class);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size());
        mc.player.swing(InteractionHand.MAIN_HAND);
        Host.tick();
        Host.tick();
        assertTrue(Fx.drawn("dradanor_fx_light").size() > 0);
        Fx.set(swing, "Duration", 0.1);
        sleep(150);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size(), "gone once its duration is over");
    }

    @Test
    void theSpectralAuraBurnsRoundYouAndLeavesFootprints() {
        SpectralAuraModule aura = Fx.on(SpectralAuraModule.class);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(Fx.drawn("dradanor_fx_light").size() > 0, "soul flames and runes");
        assertTrue(Fx.drawn("textures/fx/glow.png").size() > 0, "wisps and embers");

        for (String layer : List.of("Soul Flames", "Spirit Wisps", "Rune Orbit", "Spirit Embers")) Fx.set(aura, layer, false);
        mc.player.setOnGround(true);
        for (int i = 0; i < 4; i++) {
            mc.player.snapTo(0.5 + i * 0.6, 0, 0.5, 0, 0);
            Host.tick();
        }
        assertTrue(Fx.drawn("dradanor_fx_light").size() > 0, "footprints along the walk");
        aura.setEnabled(false);
        assertEquals(0, Fx.drawn("dradanor_fx_light").size());
    }

    @Test
    void copiesOfYouTrailBehindAndGoWhenOff() {
        PlayerTrailModule trail = Fx.on(PlayerTrailModule.class);
        Fx.set(trail, "Copies", 3.0);
        for (int i = 1; i <= 10; i++) {
            mc.player.snapTo(0.5 + i, 0, 0.5, 0, 0);
            Host.tick();
        }
        List<Entity> echoes = StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
            .filter(PlayerTrailModule::isEcho).toList();
        assertEquals(3, echoes.size());
        // the nearest copy stands where you were two ticks ago, and shows
        assertTrue(echoes.stream().anyMatch(e -> !e.isInvisible() && Math.abs(e.getX() - (mc.player.getX() - 2)) < 1e-6));

        trail.setEnabled(false);
        assertTrue(echoes.stream().allMatch(Entity::isRemoved));
        assertFalse(StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false).anyMatch(echoes::contains));
    }
}
