package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.combat.SurroundModule;

import host.Host;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs of ClientPlayNetworkHandlerMixin, ClientCommonPacketListenerMixin and ClientChunkLoadProgressMixin for Surround and Bodyguard. */
class SurroundAndBodyguardJobsTest extends OnTheHost {
    static final List<BlockPos> RING = List.of(new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1));

    @AfterEach
    void off() {
        module(SurroundModule.class).setEnabled(false);
        module(BodyguardModule.class).setEnabled(false);
        for (BlockPos pos : RING) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        mc.player.getInventory().clear();
        mc.player.setPos(0.5, 0, 0.5);
    }

    @Test
    void surroundPutsBackABlockMinedInASectionUpdate() {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.getInventory().setItem(2, new ItemStack(Items.OBSIDIAN, 64));
        module(SurroundModule.class).setEnabled(true);
        for (int i = 0; i < 3; i++) Host.tick();
        assertTrue(mc.level.getBlockState(RING.get(0)).is(Blocks.OBSIDIAN));
        Host.receive(new ClientboundSectionBlocksUpdatePacket(Map.of(RING.get(0), Blocks.AIR.defaultBlockState())));
        assertTrue(mc.level.getBlockState(RING.get(0)).is(Blocks.OBSIDIAN), "put back at once");

        module(SurroundModule.class).setEnabled(false);
        Host.receive(new ClientboundSectionBlocksUpdatePacket(Map.of(RING.get(0), Blocks.AIR.defaultBlockState())));
        assertTrue(mc.level.getBlockState(RING.get(0)).isAir());
    }

    @Test
    void bodyguardInLowPowerCountsTheLevelReadyOnceThePlayersChunkIsIn() {
        mc.player.setPos(4008.5, 0, 4008.5);
        mc.level.loadChunk(4008 >> 4, 4008 >> 4);
        LevelLoadTracker.WaitingForPlayerChunk waiting = new LevelLoadTracker.WaitingForPlayerChunk(mc.player, mc.level);
        assertFalse(waiting.isReady(), "the chunks around are not in yet");
        module(BodyguardModule.class).setEnabled(true);
        assertTrue(waiting.isReady());
    }

    @Test
    void bodyguardDecidesWhetherTheServersPackIsTaken() {
        ServerData server = new ServerData("Packs", "packs.example:25565");
        ConnectScreen.connect(null, mc, ServerAddress.parseString("packs.example:25565"), server, false, null);
        mc.gui.setScreen(null);
        BodyguardModule guard = module(BodyguardModule.class);
        set(guard, "Accept Packs", false);
        guard.setEnabled(true);
        UUID refused = UUID.randomUUID(), taken = UUID.randomUUID();
        Host.receive(new ClientboundResourcePackPushPacket(refused, "https://packs.example/a.zip", "", false));
        assertFalse(mc.getConnection().acceptedPacks.contains(refused));
        assertEquals(ServerData.ServerPackStatus.PROMPT, server.getResourcePackStatus());

        guard.setEnabled(false);
        Host.receive(new ClientboundResourcePackPushPacket(taken, "https://packs.example/b.zip", "", false));
        assertTrue(mc.getConnection().acceptedPacks.contains(taken));
    }
}
