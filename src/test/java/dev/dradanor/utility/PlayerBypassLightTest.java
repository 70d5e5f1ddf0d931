package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static dev.dradanor.utility.UtilityKit.sending;
import static dev.dradanor.utility.UtilityKit.set;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.utility.PlayerBypassModule;
import dev.dradanor.util.playerbypass.PlayerBypassLightTracker;
import dev.dradanor.util.playerbypass.SimulationSignals;
import dev.dradanor.util.playerbypass.V;

import host.Host;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Player Bypass: received light, block and mob move packets reach its trackers; a dark room found stops Auto RTP, a ticking chunk outside the simulation distance is reported. */
class PlayerBypassLightTest extends UtilityKit {
    @Test
    void aDarkSectionInALightPacketIsCountedAndStopsAutoRtp() {
        PlayerBypassModule bypass = module(PlayerBypassModule.class);
        set(bypass, "Auto RTP", true);
        bypass.setEnabled(true);
        ServerboundChatCommandPacket rtp = new ServerboundChatCommandPacket("rtp");
        assertTrue(sending(() -> Host.line(":tick")).contains(rtp));

        BlockPos far = new BlockPos(400, -10, 400);
        Host.receive(new ClientboundBlockUpdatePacket(far, Blocks.STONE.defaultBlockState()));
        assertTrue(SimulationSignals.chunks().containsKey(V.chunkKey(25, 25)), "a block changed far away");

        // Chunk 5, 5 with the lowest section sent with no sky light at all: a sealed room.
        BitSet sky = new BitSet();
        sky.set(1);
        Host.receive(new ClientboundLightUpdatePacket(5, 5, new ClientboundLightUpdatePacketData(sky, new BitSet(), new BitSet(),
            new BitSet(), List.of(new byte[2048]), List.of())));
        assertTrue(PlayerBypassLightTracker.snapshots().containsKey(V.chunkKey(5, 5)));
        assertTrue(mc.gui.hud.getChat().lines().stream().anyMatch(l -> l.contains("Auto RTP stopped, found a player at 88, 88")));
        assertFalse(sending(() -> Host.line(":tick 300")).contains(rtp));

        bypass.setEnabled(false);
        mc.level.setBlock(far, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Player Bypass on, the server ticking 4 chunks around the player, and a cow Moo 7 chunks east, in a cave at y -10. */
    private static PlayerBypassModule onWithMooFarOff() {
        chatBefore = mc.gui.hud.getChat().lines().size();
        PlayerBypassModule bypass = module(PlayerBypassModule.class);
        bypass.setEnabled(true);
        Host.line(":receive set_simulation_distance 4");
        Host.line(":spawn cow Moo 120 -10 8");
        Host.line(":tick");
        return bypass;
    }

    private static void offAgain(PlayerBypassModule bypass) {
        bypass.setEnabled(false);
        Host.line(":receive set_simulation_distance 12");
        Host.line(":remove Moo");
    }

    private static int chatBefore;

    /** Whether a chat line since Player Bypass was turned on holds the text. */
    private static boolean said(String text) {
        List<String> lines = mc.gui.hud.getChat().lines();
        return lines.subList(chatBefore, lines.size()).stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void aMobMovingOutsideTheSimulationDistanceTheServerSetIsReported() {
        PlayerBypassModule bypass = onWithMooFarOff();
        try {
            for (int i = 0; i < 9; i++) Host.line(":move Moo " + (121 + i % 2) + " -10 8");
            Host.line(":tick 5");
            assertTrue(said("Found 120, 8 from 1 chunks (sim 4, ring 5-12)"));
            assertTrue(said("chunk 120, 8 score 9.0: mob moved x9"));
        } finally {
            offAgain(bypass);
        }
    }

    @Test
    void aMobSentAgainWhereItStoodFreezesItsChunkSoTheFindIsNotBesideIt() {
        PlayerBypassModule bypass = onWithMooFarOff();
        try {
            Host.line(":spawn cow Still 136 -10 8");
            Host.line(":move Still 136 -10 8");
            for (int i = 0; i < 9; i++) Host.line(":move Moo " + (121 + i % 2) + " -10 8");
            Host.line(":tick 5");
            assertFalse(said("Found 120, 8"));
            assertTrue(said("Found 104, 8 from 1 chunks"), "a chunk further from the frozen one");
        } finally {
            offAgain(bypass);
            Host.line(":remove Still");
        }
    }

    @Test
    void aBlockAntiXrayRevealsOutsideTheSimulationDistancePinsAFindAtOnce() {
        PlayerBypassModule bypass = onWithMooFarOff();
        BlockPos ore = new BlockPos(200, -10, 8);
        BlockPos dug = new BlockPos(200, -20, 56);
        try {
            Host.line(":block 200 -10 8 stone");
            Host.line(":block 200 -20 56 deepslate");
            Host.line(":block 200 -20 56 air");
            Host.line(":tick");
            assertFalse(said("Anti-xray"), "stone put in air, deepslate dug alone: no reveal");
            Host.line(":block 200 -10 8 diamond_ore");
            Host.line(":tick");
            assertTrue(said("Anti-xray revealed Diamond Ore (was Stone) at 200, -10, 8"));
            Host.line(":block 200 -20 56 deepslate");
            Host.receive(new ClientboundSectionBlocksUpdatePacket(Map.of(dug, Blocks.AIR.defaultBlockState())));
            Host.line(":tick");
            assertTrue(said("Anti-xray revealed Air (was Deepslate) at 200, -20, 56"), "in a batch it is a reveal");
        } finally {
            offAgain(bypass);
            mc.level.setBlock(ore, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void aChunkSentLitThenDarkUnderANewRoofIsSuspect() {
        PlayerBypassModule bypass = module(PlayerBypassModule.class);
        bypass.setEnabled(true);
        long chunk = V.chunkKey(6, 5);
        try {
            Host.line(":receive level_chunk_with_light 6 5");
            assertFalse(PlayerBypassLightTracker.isFlagged(chunk), "open sky");
            for (int x = 96; x < 112; x++) for (int z = 80; z < 96; z++) Host.line(":block " + x + " -17 " + z + " stone");
            Host.line(":receive light_update 6 5");
            assertTrue(PlayerBypassLightTracker.isFlagged(chunk) && PlayerBypassLightTracker.isSuspect(chunk), "dark below the roof, lit before");
        } finally {
            bypass.setEnabled(false);
            for (int x = 96; x < 112; x++) for (int z = 80; z < 96; z++) mc.level.setBlock(new BlockPos(x, -17, z), Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
