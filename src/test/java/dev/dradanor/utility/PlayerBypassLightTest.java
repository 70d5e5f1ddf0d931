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

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Player Bypass: received light and block packets reach its trackers, and a dark room found stops Auto RTP. */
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
}
