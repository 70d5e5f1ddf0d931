package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.drawnIn;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.BreakIndicatorsModule;
import dev.dradanor.module.render.ChunkScannerModule;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs of ClientPlayNetworkHandlerMixin (blocks about to change, for ChunkScanner) and ClientConnectionMixin (the packets of a bundle). */
class NetworkJobsTest extends OnTheHost {
    static final List<BlockPos> placed = new ArrayList<>();

    @AfterEach
    void off() {
        module(ChunkScannerModule.class).setEnabled(false);
        module(BreakIndicatorsModule.class).setEnabled(false);
        for (BlockPos pos : placed) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        placed.clear();
        mc.player.setPos(0.5, 0, 0.5);
        tick(1);
    }

    private static void place(BlockPos pos, BlockState state) {
        mc.level.setBlock(pos, state, 3);
        placed.add(pos);
    }

    @Test
    void chunkScannerRereadsAChunkTheServerChanges() {
        // A filled-in shaft: a stone column three tall in a granite ring, capped with stone.
        for (int y = 4; y <= 8; y++) {
            place(new BlockPos(56, y, 56), Blocks.STONE.defaultBlockState());
            if (y == 4 || y == 8) continue;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dz != 0) place(new BlockPos(56 + dx, y, 56 + dz), Blocks.GRANITE.defaultBlockState());
        }
        ChunkScannerModule scanner = module(ChunkScannerModule.class);
        scanner.setEnabled(true);
        AABB shaft = new AABB(56, 5, 56, 57, 8, 57);
        for (int i = 0; i < 200 && drawnIn(shaft).isEmpty(); i++) tick(1);
        assertFalse(drawnIn(shaft).isEmpty(), "the shaft is found");

        // The server opens the shaft: the scanner hears of it before the change and reads the chunk again.
        BlockPos middle = new BlockPos(56, 6, 56);
        Host.receive(new ClientboundBlockUpdatePacket(middle, Blocks.AIR.defaultBlockState()));
        assertTrue(mc.level.getBlockState(middle).isAir());
        for (int i = 0; i < 20 && !drawnIn(shaft).isEmpty(); i++) tick(1);
        assertTrue(drawnIn(shaft).isEmpty(), "an open shaft is no longer marked");

        // Filled again in a section update: marked again.
        Host.receive(new ClientboundSectionBlocksUpdatePacket(Map.of(middle, Blocks.STONE.defaultBlockState())));
        for (int i = 0; i < 20 && drawnIn(shaft).isEmpty(); i++) tick(1);
        assertFalse(drawnIn(shaft).isEmpty(), "a refilled shaft is marked again");

        // Off: the packet still sets the block.
        scanner.setEnabled(false);
        Host.receive(new ClientboundSectionBlocksUpdatePacket(Map.of(middle, Blocks.AIR.defaultBlockState())));
        assertTrue(mc.level.getBlockState(middle).isAir());
    }

    @Test
    void eachPacketOfABundleReachesTheModules() {
        BlockPos a = new BlockPos(6, -1, 6), b = new BlockPos(-6, -1, 6);
        List<Packet<?>> inner = List.of(new ClientboundBlockDestructionPacket(4301, a, 4), new ClientboundBlockDestructionPacket(4302, b, 9));
        BreakIndicatorsModule breaks = module(BreakIndicatorsModule.class);
        Host.receive(new ClientboundBundlePacket(inner));
        tick(1);
        assertTrue(drawnIn(new AABB(a)).isEmpty() && drawnIn(new AABB(b)).isEmpty(), "off: nothing shown");

        breaks.setEnabled(true);
        Host.receive(new ClientboundBundlePacket(inner));
        tick(1);
        assertFalse(drawnIn(new AABB(a)).isEmpty(), "first packet of the bundle");
        assertFalse(drawnIn(new AABB(b)).isEmpty(), "second packet of the bundle");
        assertEquals(2, Host.lastLevel().texts().stream().filter(t -> t.text().startsWith("Someone")).count());

        // Ended in a bundle too.
        Host.receive(new ClientboundBundlePacket(List.of(new ClientboundBlockDestructionPacket(4301, a, 10), new ClientboundBlockDestructionPacket(4302, b, 10))));
        tick(1);
        assertTrue(drawnIn(new AABB(a)).isEmpty() && drawnIn(new AABB(b)).isEmpty());
    }
}
