package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.sending;
import static dev.dradanor.utility.UtilityKit.set;
import static dev.dradanor.utility.UtilityKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.FreeCamModule;
import dev.dradanor.module.utility.HomeMacroModule;
import dev.dradanor.module.utility.InvCleanerModule;
import dev.dradanor.module.utility.NoRotateModule;
import dev.dradanor.module.utility.ReachModule;
import dev.dradanor.module.utility.RenderDistanceToggleModule;
import dev.dradanor.module.utility.SoundBlockerModule;
import dev.dradanor.module.utility.SpamModule;

import host.Host;

import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** More utility modules, driven through the host as a player would. */
class MacroCameraAndInventoryModulesTest extends UtilityKit {
    @AfterEach
    void allOff() {
        for (Class<? extends Module> type : List.of(HomeMacroModule.class, SpamModule.class, NoRotateModule.class, ReachModule.class,
                RenderDistanceToggleModule.class, InvCleanerModule.class, SoundBlockerModule.class, FreeCamModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        UtilityKit.standAtOrigin();
    }

    @Test
    void homeMacroDeletesThenSetsTheHomeAndTurnsOff() {
        Module macro = DradaNor.getModules().get(HomeMacroModule.class);
        set(macro, "Home", 3.0);
        set(macro, "Delay", 1.0);
        List<Packet<?>> packets = sending(() -> macro.setEnabled(true));
        assertTrue(packets.contains(new ServerboundChatCommandPacket("delhome 3")), packets.toString());
        assertFalse(sending(() -> ticks(19)).contains(new ServerboundChatCommandPacket("sethome 3")));
        assertTrue(sending(() -> ticks(1)).contains(new ServerboundChatCommandPacket("sethome 3")));
        assertFalse(macro.isEnabled());
        assertFalse(sending(() -> ticks(40)).stream().anyMatch(p -> p instanceof ServerboundChatCommandPacket));
    }

    @Test
    void spamSendsItsMessagesInTurnOnTheTimerAndStopsWhenOff() {
        Module spam = DradaNor.getModules().get(SpamModule.class);
        set(spam, "Messages", "hello|/spawn");
        set(spam, "Delay", 5.0);
        spam.setEnabled(true);
        List<Packet<?>> packets = sending(() -> ticks(12));
        assertTrue(packets.contains(new ServerboundChatCommandPacket("spawn")), packets.toString());
        assertTrue(packets.contains(new ServerboundChatPacket("hello")), packets.toString());
        assertTrue(mc.gui.getChat().getRecentChat().contains("hello"));

        spam.setEnabled(false);
        assertTrue(sending(() -> ticks(20)).stream().noneMatch(p -> p instanceof ServerboundChatCommandPacket || p instanceof ServerboundChatPacket));
    }

    @Test
    void noRotateKeepsTheCameraWhenTheServerTurnsIt() {
        mc.player.setYRot(45);
        mc.player.setXRot(10);
        DradaNor.getModules().get(NoRotateModule.class).setEnabled(true);
        Host.receive(new ClientboundPlayerPositionPacket(new Vec3(0.5, 0, 0.5), 90, -30));
        assertEquals(45, mc.player.getYRot(), 1e-3);
        assertEquals(10, mc.player.getXRot(), 1e-3);

        DradaNor.getModules().get(NoRotateModule.class).setEnabled(false);
        Host.receive(new ClientboundPlayerPositionPacket(new Vec3(0.5, 0, 0.5), 90, -30));
        assertEquals(90, mc.player.getYRot(), 1e-3);
    }

    @Test
    void reachLengthensThePlayersReachOnlyWhileOn() {
        double block = mc.player.blockInteractionRange(), entity = mc.player.entityInteractionRange();
        Module reach = DradaNor.getModules().get(ReachModule.class);
        set(reach, "Block Reach", 1.5);
        reach.setEnabled(true);
        assertEquals(block + 1.5, mc.player.blockInteractionRange(), 1e-9);
        assertEquals(entity + 0.5, mc.player.entityInteractionRange(), 1e-9);
        reach.setEnabled(false);
        assertEquals(block, mc.player.blockInteractionRange(), 1e-9);
    }

    @Test
    void renderDistanceToggleDropsAndRestoresTheDistanceBelowResetY() {
        mc.options.renderDistance().set(12);
        Module toggle = DradaNor.getModules().get(RenderDistanceToggleModule.class);
        set(toggle, "Reset Y", 5.0);
        set(toggle, "Low Distance", 2.0);
        mc.player.setPos(0.5, 20, 0.5);
        toggle.setEnabled(true);
        Host.tick();
        assertEquals(12, mc.options.renderDistance().get());
        mc.player.setPos(0.5, 0, 0.5);
        Host.tick();
        assertEquals(2, mc.options.renderDistance().get());
        ticks(10);
        assertEquals(12, mc.options.renderDistance().get());
        toggle.setEnabled(false);
        mc.player.setPos(0.5, 20, 0.5);
        Host.tick();
        mc.player.setPos(0.5, 0, 0.5);
        Host.tick();
        assertEquals(12, mc.options.renderDistance().get());
    }

    @Test
    void invCleanerThrowsOutJunkAndKeepsTheRest() {
        mc.player.getInventory().setItem(9, new ItemStack(Items.ROTTEN_FLESH, 5));
        mc.player.getInventory().setItem(10, new ItemStack(Items.DIAMOND, 2));
        Module cleaner = DradaNor.getModules().get(InvCleanerModule.class);
        cleaner.setEnabled(true);
        ticks(5);
        assertTrue(mc.player.getInventory().getItem(9).isEmpty());
        assertEquals(2, mc.player.getInventory().getItem(10).getCount());
        cleaner.setEnabled(false);
        mc.player.getInventory().setItem(9, new ItemStack(Items.ROTTEN_FLESH, 5));
        ticks(5);
        assertEquals(5, mc.player.getInventory().getItem(9).getCount());
    }

    @Test
    void soundBlockerSilencesTheListedSoundsOnlyWhileOn() {
        SimpleSoundInstance boom = SimpleSoundInstance.forUI(new SoundEvent(Identifier.withDefaultNamespace("entity.generic.explode")), 1f);
        SimpleSoundInstance anvil = SimpleSoundInstance.forUI(new SoundEvent(Identifier.withDefaultNamespace("block.anvil.land")), 1f);
        Module blocker = DradaNor.getModules().get(SoundBlockerModule.class);
        set(blocker, "Sounds", "entity.generic.explode");
        blocker.setEnabled(true);
        mc.getSoundManager().play(boom);
        mc.getSoundManager().play(anvil);
        assertFalse(mc.getSoundManager().isActive(boom));
        assertTrue(mc.getSoundManager().isActive(anvil));

        blocker.setEnabled(false);
        mc.getSoundManager().play(boom);
        assertTrue(mc.getSoundManager().isActive(boom));
    }

    @Test
    void freeCamFliesTheCameraAwayAndLeavesTheBodyStill() {
        Module freeCam = DradaNor.getModules().get(FreeCamModule.class);
        Host.frame();
        Vec3 eyes = mc.gameRenderer.mainCamera().position();
        freeCam.setEnabled(true);
        for (int i = 0; i < 10; i++) {
            mc.player.input.keyPresses = new Input(true, false, false, false, false, false, false);
            Host.tick();
        }
        Host.frame();
        assertEquals(0.5, mc.player.getZ(), 1e-6, "the body stays");
        assertTrue(mc.gameRenderer.mainCamera().position().z > eyes.z + 5, mc.gameRenderer.mainCamera().position().toString());

        freeCam.setEnabled(false);
        mc.player.input.keyPresses = Input.DEFAULT;
        Host.frame();
        assertEquals(eyes.z, mc.gameRenderer.mainCamera().position().z, 1e-6);
    }
}
