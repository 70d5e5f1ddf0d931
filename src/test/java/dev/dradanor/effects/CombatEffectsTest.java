package dev.dradanor.effects;

import static dev.dradanor.SharedKit.player;
import static dev.dradanor.effects.FxTestKit.drawn;
import static dev.dradanor.effects.FxTestKit.module;
import static dev.dradanor.effects.FxTestKit.pause;
import static dev.dradanor.effects.FxTestKit.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.effects.ClickPulseModule;
import dev.dradanor.module.effects.ComboCounterModule;
import dev.dradanor.module.effects.EchoHandModule;
import dev.dradanor.module.effects.KillEffectsModule;
import dev.dradanor.module.effects.LightningLinkModule;
import dev.dradanor.module.utility.BlockTextModule;

import host.Host;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Effects of clicking and fighting: pulses where you click, combos, echoes, kills and a bolt to your target. */
class CombatEffectsTest extends FxTestKit {
    private RemotePlayer target;

    @BeforeEach
    void baseline() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        base = drawn();
        target = player("Sparring_01", 2.5, 0.5);
    }

    @AfterEach
    void off() {
        if (on != null) on.setEnabled(false);
        target.discard();
        mc.options.keyAttack.setDown(false);
    }

    private Module switchOn(Class<? extends Module> type) {
        on = module(type);
        on.setEnabled(true);
        return on;
    }

    private void hit(RemotePlayer who) {
        mc.gameMode.attack(mc.player, who);
    }

    /** The game's frame: its frame hook, then the level pass. */
    private static int gameFrame() {
        DradaNor.getModules().onFrame();
        return drawn();
    }

    @Test
    void clickPulseRingsOutWhereYouClickTheBlock() {
        switchOn(ClickPulseModule.class);
        mc.hitResult = new BlockHitResult(new Vec3(0.5, 0, 0.5), Direction.UP, new BlockPos(0, -1, 0), false);
        gameFrame();
        mc.options.keyAttack.setDown(true);
        assertTrue(gameFrame() - base > 0, "a pulse on the clicked face");
        on.setEnabled(false);
        assertEquals(base, gameFrame());

        on.setEnabled(true);
        setting(on, "Left Click").set(false);
        mc.options.keyAttack.setDown(false);
        gameFrame();
        mc.options.keyAttack.setDown(true);
        assertEquals(base, gameFrame(), "left clicks are turned off");
        setting(on, "Left Click").set(true);
    }

    @Test
    void comboCounterCountsHitsOnTheSameTargetAndRestartsOnAnother() {
        switchOn(ComboCounterModule.class);
        for (int i = 0; i < 3; i++) hit(target);
        drawn();
        List<String> texts = Host.lastLevel().texts().stream().map(t -> t.text()).toList();
        assertTrue(texts.contains("x3") && texts.contains("Nice!"), texts.toString());
        assertEquals("x3", on.getInfo());

        RemotePlayer other = player("Other_02", -2.5, 0.5);
        hit(other);
        other.discard();
        assertNull(on.getInfo(), "a new target starts at 1, under the minimum of 2");
        on.setEnabled(false);
        drawn();
        assertTrue(Host.lastLevel().texts().stream().allMatch(t -> t.text().equals("Sparring_01")), "only the name tag");
    }

    @Test
    void echoHandTrailsYourHandInFirstPersonOnly() {
        switchOn(EchoHandModule.class);
        for (int i = 0; i < 4; i++) {
            mc.player.setYRot(mc.player.getYRot() + 10);
            Host.frame();
        }
        assertTrue(echoes() > 0, "echoes in the HUD");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Host.frame();
        assertEquals(0, echoes());
        on.setEnabled(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Host.frame();
        assertEquals(0, echoes());
    }

    private static long echoes() {
        return Host.lastHud().calls().stream().filter(c -> c.contains("dradanor:textures/fx/glow.png")).count();
    }

    @Test
    void killEffectsPlayWhenSomeoneYouHitDies() {
        switchOn(KillEffectsModule.class);
        hit(target);
        Host.tick();
        int particles = mc.level.particles.size();
        int sounds = mc.getSoundManager().playing().size();
        target.setHealth(0);
        Host.tick();
        assertEquals(25, mc.level.particles.subList(particles, mc.level.particles.size()).stream()
            .filter(p -> p.type() == ParticleTypes.SOUL_FIRE_FLAME).count());
        assertTrue(mc.getSoundManager().playing().stream().skip(sounds)
            .anyMatch(s -> s.getLocation().getPath().equals("entity.player.levelup")));
        assertTrue(drawn("fx_glows") > 0, "the soul rising");
        Host.tick();
        assertEquals(particles + 25, mc.level.particles.size(), "one kill plays once");
        on.setEnabled(false);
        assertEquals(base, drawn());
    }

    @Test
    void killEffectsCanStrikeLightningAndBuildBlockText() {
        switchOn(KillEffectsModule.class);
        setting(on, "Effect").set(KillEffectsModule.Effect.LIGHTNING);
        setting(on, "Build").set(KillEffectsModule.Build.TEXT);
        Module text = module(BlockTextModule.class);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OBSIDIAN, 64));
        try {
            hit(target);
            Host.tick();
            target.setHealth(0);
            Host.tick();
            boolean bolt = false;
            for (var e : mc.level.entitiesForRendering()) bolt |= e instanceof LightningBolt && e.position().equals(target.position());
            assertTrue(bolt, "a bolt where they died");
            assertTrue(text.isEnabled(), "Block Text builds where they died");
        } finally {
            text.setEnabled(false);
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            setting(on, "Effect").set(KillEffectsModule.Effect.SOUL);
            setting(on, "Build").set(KillEffectsModule.Build.OFF);
        }
    }

    @Test
    void killEffectsIgnoreDeathsOfPlayersYouNeverFought() {
        switchOn(KillEffectsModule.class);
        Host.tick();
        int particles = mc.level.particles.size();
        target.setHealth(0);
        Host.tick();
        assertEquals(particles, mc.level.particles.size());
    }

    @Test
    void lightningLinkStrikesYourTargetAndFadesOutWhenItIsNoLongerOne() {
        switchOn(LightningLinkModule.class);
        assertEquals(base, drawn(), "no target, no bolt");
        hit(target);
        assertTrue(drawn("fx_light") > 0 && drawn("fx_glows") > 0, "bolt and flare");
        setting(on, "Last Hit").set(false);
        for (int i = 0; i < 5; i++) {
            drawn();
            pause(100);
        }
        assertEquals(base, drawn(), "faded out once the hit stopped counting");
        setting(on, "Last Hit").set(true);
        on.setEnabled(false);
        assertFalse(on.isEnabled());
        assertEquals(base, drawn());
    }
}
