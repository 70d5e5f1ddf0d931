package dev.dradanor.render;

import static dev.dradanor.render.RenderKit.drawnIn;
import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.place;
import static dev.dradanor.render.RenderKit.set;
import static dev.dradanor.render.RenderKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.render.BetterSusChunkModule;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Better Sus Chunk: a chunk without overdue growth, ringed by chunks with it, is flagged. */
class SusChunkTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        RenderKit.start(gameDir);
    }

    @AfterEach
    void clear() {
        BetterSusChunkModule sus = module(BetterSusChunkModule.class);
        sus.setEnabled(false);
        set(sus, "Simulation Distance", 4.0);
        set(sus, "Sensitivity", 40.0);
        RenderKit.clear();
    }

    @Test
    void aQuietChunkAmidOverdueGrowthIsFlagged() {
        // Far from the spawn floor: chunk (100, 100) holds only stone; three chunks three away
        // each hold sugar cane below y 0 with room to grow (growth no one's presence has caused).
        place(new BlockPos(1608, -10, 1608), Blocks.STONE.defaultBlockState());
        for (int[] c : List.of(new int[] {103, 100}, new int[] {97, 100}, new int[] {100, 103}))
            place(new BlockPos(c[0] * 16 + 8, -10, c[1] * 16 + 8), Blocks.SUGAR_CANE.defaultBlockState());
        Host.client().player.setPos(1608.5, 0, 1608.5);
        BetterSusChunkModule sus = module(BetterSusChunkModule.class);
        set(sus, "Simulation Distance", 2.0);
        set(sus, "Sensitivity", 3.0);
        sus.setEnabled(true);
        long quiet = ChunkPos.asLong(100, 100);
        // The chunks are read on the module's own thread; the result shows on a later tick.
        long until = System.currentTimeMillis() + 10_000;
        while (!sus.flaggedChunks().contains(quiet) && System.currentTimeMillis() < until) ticks(1);
        assertEquals(List.of(quiet), List.copyOf(sus.flaggedChunks()));
        assertEquals("1", sus.getInfo());
        AABB floor = new AABB(1600, 63, 1600, 1616, 63.05, 1616);
        assertFalse(drawnIn(floor).isEmpty());
        assertTrue(drawnIn(new AABB(1648, 63, 1600, 1664, 63.05, 1616)).isEmpty(), "a chunk with growth is not flagged");

        sus.setEnabled(false);
        ticks(1);
        assertTrue(drawnIn(floor).isEmpty());
        assertNull(sus.getInfo());
    }
}
