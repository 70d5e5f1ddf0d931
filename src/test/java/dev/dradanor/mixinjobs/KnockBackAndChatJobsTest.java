package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.movement.AntiKnockBackModule;
import dev.dradanor.module.utility.ChatPlusModule;

import host.Host;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Anti Knock Back on explosions (ClientPlayNetworkHandlerMixin) and Chat+'s long history (ChatHudMixin). */
class KnockBackAndChatJobsTest extends OnTheHost {
    @AfterEach
    void off() {
        module(AntiKnockBackModule.class).setEnabled(false);
        mc.player.setDeltaMovement(Vec3.ZERO);
    }

    @Test
    void antiKnockBackDropsAnExplosionsPush() {
        ClientboundExplodePacket blast = new ClientboundExplodePacket(new Vec3(2, 0, 0), 3f, Optional.of(new Vec3(1, 0.5, 0)));
        mc.player.setDeltaMovement(Vec3.ZERO);
        module(AntiKnockBackModule.class).setEnabled(true);
        Host.receive(blast);
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());

        module(AntiKnockBackModule.class).setEnabled(false);
        Host.receive(blast);
        assertEquals(new Vec3(1, 0.5, 0), mc.player.getDeltaMovement());
    }

    @Test
    void chatPlusLongHistoryKeepsMoreThanAHundredLines() {
        ChatPlusModule chat = module(ChatPlusModule.class);
        boolean was = chat.isEnabled();
        set(chat, "Long History", true);
        chat.setEnabled(true);
        for (int i = 0; i < 150; i++) mc.gui.hud.getChat().addMessage(Component.literal("kept line " + i));
        assertTrue(mc.gui.hud.getChat().lines().size() >= 150, "kept past 100");

        chat.setEnabled(false);
        mc.gui.hud.getChat().addMessage(Component.literal("plain line"));
        assertEquals(100, mc.gui.hud.getChat().lines().size());
        chat.setEnabled(was);
    }
}
