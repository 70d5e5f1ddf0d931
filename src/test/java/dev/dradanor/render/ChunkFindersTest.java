package dev.dradanor.render;

import static dev.dradanor.SharedKit.drawnIn;
import static dev.dradanor.SharedKit.set;
import static dev.dradanor.render.RenderKit.chatAfter;
import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.place;
import static dev.dradanor.render.RenderKit.texts;
import static dev.dradanor.render.RenderKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.AmethystBypassModule;
import dev.dradanor.module.render.BaseEspModule;
import dev.dradanor.module.render.BaseFinderModule;
import dev.dradanor.module.render.BetterSusChunkModule;
import dev.dradanor.module.render.BlockEntityDebugModule;
import dev.dradanor.module.render.ChunkScannerModule;
import dev.dradanor.module.render.FarmEspModule;

import host.Host;

import java.util.List;

import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The chunk-scanning finders: what each reports and draws for the blocks the test buries in the level (Better Sus Chunk:
 *  a chunk without overdue growth, ringed by chunks with it, is flagged). */
class ChunkFindersTest extends OnTheHost {
    @AfterEach
    void clear() {
        set(module(BetterSusChunkModule.class), "Simulation Distance", 4.0);
        set(module(BetterSusChunkModule.class), "Sensitivity", 40.0);
        RenderKit.clear();
    }

    private static boolean anyText(String prefix) {
        return texts().stream().anyMatch(t -> t.startsWith(prefix));
    }

    @Test
    void baseEspFlagsAChunkOfValuablesBelowTheLimit() {
        place(new BlockPos(20, -10, 20), Blocks.BEACON.defaultBlockState());
        place(new BlockPos(21, -10, 20), Blocks.DIAMOND_BLOCK.defaultBlockState());
        BaseEspModule esp = module(BaseEspModule.class);
        List<String> chat = chatAfter(() -> {
            esp.setEnabled(true);
            ticks(4);
        });
        assertTrue(chat.stream().anyMatch(l -> l.contains("Possible base at") && l.contains("score 6")), chat.toString());
        assertTrue(anyText("Base? 6"), texts().toString());
        assertFalse(drawnIn(new AABB(20, -10, 20, 22, -9, 21)).isEmpty());
        assertEquals("1", esp.getInfo());

        esp.setEnabled(false);
        ticks(1);
        assertFalse(anyText("Base?"));
    }

    @Test
    void blockEntityDebugBoxesABlockEntityTheServerSent() {
        BlockEntityDebugModule debug = module(BlockEntityDebugModule.class);
        set(debug, "Underground Only", false);
        set(debug, "Chat Notifications", true);
        set(debug, "Hidden Block Hints", false);
        debug.setEnabled(true);
        BlockPos pos = new BlockPos(4, -6, 4);
        List<String> chat = chatAfter(() -> {
            Host.receive(new ClientboundBlockEntityDataPacket(pos, BlockEntityType.MOB_SPAWNER, null));
            ticks(1);
        });
        assertTrue(chat.stream().anyMatch(l -> l.contains("at 4, -6, 4")), chat.toString());
        assertEquals("1", debug.getInfo());
        assertFalse(drawnIn(new AABB(pos)).isEmpty());

        debug.setEnabled(false);
        ticks(1);
        assertTrue(drawnIn(new AABB(pos)).isEmpty());
        set(debug, "Underground Only", true);
        set(debug, "Chat Notifications", false);
        set(debug, "Hidden Block Hints", true);
    }

    @Test
    void farmEspFlagsAChunkOfObservers() {
        for (int i = 0; i < 3; i++) place(new BlockPos(20 + i, 5, -12), Blocks.OBSERVER.defaultBlockState());
        FarmEspModule farms = module(FarmEspModule.class);
        set(farms, "Notify", false);
        farms.setEnabled(true);
        ticks(4);
        assertTrue(anyText("Farm: 3x"), texts().toString());
        assertFalse(drawnIn(new AABB(20, 5, -12, 23, 6, -11)).isEmpty());

        farms.setEnabled(false);
        ticks(1);
        assertFalse(anyText("Farm:"));
        set(farms, "Notify", true);
    }

    @Test
    void baseFinderScoresABuriedBeaconChunk() {
        place(new BlockPos(-12, -5, 4), Blocks.BEACON.defaultBlockState());
        BaseFinderModule finder = module(BaseFinderModule.class);
        List<String> chat = chatAfter(() -> {
            finder.setEnabled(true);
            ticks(4);
        });
        assertTrue(chat.stream().anyMatch(l -> l.contains("possible base at -8, -5, 8 (score 40")), chat.toString());
        assertTrue(anyText("Base 40"), texts().toString());
        assertFalse(drawnIn(new AABB(-16, -5, 0, 0, -4, 16)).isEmpty());

        finder.setEnabled(false);
        ticks(1);
        assertFalse(anyText("Base 40"));
    }

    @Test
    void amethystBypassMarksASectionWithBuds() {
        place(new BlockPos(20, -20, -12), Blocks.BUDDING_AMETHYST.defaultBlockState());
        place(new BlockPos(20, -19, -12), Blocks.SMALL_AMETHYST_BUD.defaultBlockState());
        AmethystBypassModule amethyst = module(AmethystBypassModule.class);
        set(amethyst, "Hide When Visible", false);
        amethyst.setEnabled(true);
        ticks(4);
        AABB geode = new AABB(16, -32, -16, 32, -16, 0);
        assertFalse(drawnIn(geode).isEmpty());
        assertEquals("1", amethyst.getInfo());

        amethyst.setEnabled(false);
        ticks(1);
        assertTrue(drawnIn(geode).isEmpty());
        set(amethyst, "Hide When Visible", true);
    }

    @Test
    void chunkScannerMarksAFilledInShaft() {
        // A stone column three tall in a granite ring, capped with stone above and below.
        for (int y = 4; y <= 8; y++) {
            place(new BlockPos(40, y, 40), Blocks.STONE.defaultBlockState());
            if (y == 4 || y == 8) continue;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dz != 0) place(new BlockPos(40 + dx, y, 40 + dz), Blocks.GRANITE.defaultBlockState());
        }
        ChunkScannerModule scanner = module(ChunkScannerModule.class);
        int toasts = Host.client().getToastManager().toasts().size();
        scanner.setEnabled(true);
        // The scan runs on a time budget per tick: give it ticks until the level is read.
        AABB shaft = new AABB(40, 5, 40, 41, 8, 41);
        for (int i = 0; i < 200 && drawnIn(shaft).isEmpty(); i++) ticks(1);
        AABB chunkFloor = new AABB(32, 0, 32, 48, 0.05, 48);
        assertFalse(drawnIn(shaft).isEmpty());
        assertFalse(drawnIn(chunkFloor).isEmpty());
        List<?> added = Host.client().getToastManager().toasts().subList(toasts, Host.client().getToastManager().toasts().size());
        assertTrue(added.stream().anyMatch(t -> t instanceof SystemToast s
                && s.message().getString().equals("Suspect chunk at 40, 5, 40")), added.toString());

        scanner.setEnabled(false);
        ticks(1);
        assertTrue(drawnIn(shaft).isEmpty());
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
