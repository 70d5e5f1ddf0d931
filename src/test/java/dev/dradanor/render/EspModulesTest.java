package dev.dradanor.render;

import static dev.dradanor.SharedKit.drawnIn;
import static dev.dradanor.SharedKit.set;
import static dev.dradanor.render.RenderKit.chatAfter;
import static dev.dradanor.render.RenderKit.drawnAt;
import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.place;
import static dev.dradanor.render.RenderKit.texts;
import static dev.dradanor.render.RenderKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.AnchorHunterModule;
import dev.dradanor.module.render.BlockEspModule;
import dev.dradanor.module.render.BreadcrumbsModule;
import dev.dradanor.module.render.BreakIndicatorsModule;
import dev.dradanor.module.render.EspModule;
import dev.dradanor.module.render.GeodeEspModule;
import dev.dradanor.module.render.HoleEspModule;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The ESP modules in the flat level: what each draws in the level pass for what the test puts there. */
class EspModulesTest extends OnTheHost {
    @AfterEach
    void clear() {
        RenderKit.clear();
    }

    @Test
    void blockEspBoxesBuriedOresAndHidesOnesInSight() {
        BlockPos buried = new BlockPos(3, -3, 3);
        BlockPos inSight = new BlockPos(2, 0, 2);
        place(buried, Blocks.DIAMOND_ORE.defaultBlockState());
        place(inSight, Blocks.DIAMOND_ORE.defaultBlockState());
        BlockEspModule esp = module(BlockEspModule.class);
        esp.setEnabled(true);
        ticks(1);
        assertFalse(drawnAt(buried).isEmpty());
        assertTrue(drawnAt(inSight).isEmpty());

        set(esp, "Hide When Visible", false);
        ticks(1);
        assertFalse(drawnAt(inSight).isEmpty());

        set(esp, "Blocks", "ancient_debris");
        ticks(1);
        assertTrue(drawnAt(buried).isEmpty());

        esp.setEnabled(false);
        ticks(1);
        assertEquals(0, RenderKit.vertexCount());
    }

    @Test
    void anchorHunterReportsChargedAnchorsUnderTheSurface() {
        place(new BlockPos(-3, -4, -3), Blocks.RESPAWN_ANCHOR.defaultBlockState().setValue(RespawnAnchorBlock.CHARGE, 2));
        place(new BlockPos(-5, -4, -5), Blocks.RESPAWN_ANCHOR.defaultBlockState());
        AnchorHunterModule hunter = module(AnchorHunterModule.class);
        List<String> chat = chatAfter(() -> {
            hunter.setEnabled(true);
            ticks(1);
        });
        assertTrue(chat.stream().anyMatch(l -> l.contains("anchor at -3, -4, -3 (charged 2/4)")), chat.toString());
        assertTrue(texts().contains("Anchor 2/4"));
        assertTrue(texts().contains("Anchor 0/4"));

        set(hunter, "Only Charged", true);
        ticks(1);
        assertTrue(texts().contains("Anchor 2/4"));
        assertFalse(texts().contains("Anchor 0/4"));

        hunter.setEnabled(false);
        ticks(1);
        assertTrue(texts().isEmpty());
    }

    @Test
    void holeEspMarksAHoleWalledInBlastProofBlocks() {
        BlockPos hole = new BlockPos(4, 0, 4);
        place(hole.below(), Blocks.OBSIDIAN.defaultBlockState());
        place(hole.north(), Blocks.OBSIDIAN.defaultBlockState());
        place(hole.south(), Blocks.BEDROCK.defaultBlockState());
        place(hole.east(), Blocks.OBSIDIAN.defaultBlockState());
        place(hole.west(), Blocks.OBSIDIAN.defaultBlockState());
        HoleEspModule holes = module(HoleEspModule.class);
        holes.setEnabled(true);
        ticks(1);
        AABB highlight = new AABB(4, 0, 4, 5, 0.2, 5);
        assertFalse(drawnIn(highlight).isEmpty());

        // A wall of plain stone does not stop a crystal: no hole.
        place(hole.west(), Blocks.STONE.defaultBlockState());
        ticks(1);
        assertTrue(drawnIn(highlight).isEmpty());
    }

    @Test
    void espBoxesPlayersAndLeavesThemOutWhenTheirKindIsOff() {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Other"));
        other.setPos(5.5, 0, 5.5);
        mc.level.addEntity(other);
        try {
            EspModule esp = module(EspModule.class);
            esp.setEnabled(true);
            ticks(1);
            AABB body = new AABB(5.2, 0, 5.2, 5.8, 1.8, 5.8);
            assertFalse(drawnIn(body).isEmpty());
            assertEquals("1", esp.getInfo());

            set(esp, "Players", false);
            ticks(1);
            assertTrue(drawnIn(body).isEmpty());
        } finally {
            mc.level.removeEntity(other);
        }
    }

    @Test
    void breadcrumbsDrawTheWalkedTrailUntilTurnedOff() {
        BreadcrumbsModule crumbs = module(BreadcrumbsModule.class);
        crumbs.setEnabled(true);
        ticks(1);
        mc.player.setPos(3.5, 0, 0.5);
        ticks(1);
        AABB path = new AABB(0.4, 0, 0.4, 3.6, 0.1, 0.6);
        assertFalse(drawnIn(path).isEmpty());

        crumbs.setEnabled(false);
        ticks(1);
        assertTrue(drawnIn(path).isEmpty());
    }

    @Test
    void breakIndicatorsShowWhoMinesWhatUntilTheyStop() {
        BlockPos mined = new BlockPos(6, -1, 6);
        BreakIndicatorsModule breaks = module(BreakIndicatorsModule.class);
        breaks.setEnabled(true);
        Host.receive(new ClientboundBlockDestructionPacket(4242, mined, 4));
        ticks(1);
        assertFalse(drawnAt(mined).isEmpty());
        assertTrue(texts().contains("Someone 50%"), texts().toString());

        // Progress past 9 ends the break.
        Host.receive(new ClientboundBlockDestructionPacket(4242, mined, 10));
        ticks(1);
        assertTrue(drawnAt(mined).isEmpty());
    }

    @Test
    void geodeEspReportsOvergrownGeodes() {
        place(new BlockPos(-6, -10, 6), Blocks.BUDDING_AMETHYST.defaultBlockState());
        place(new BlockPos(-6, -9, 6), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        GeodeEspModule geodes = module(GeodeEspModule.class);
        set(geodes, "Min Buds", 1.0);
        List<String> chat = chatAfter(() -> {
            geodes.setEnabled(true);
            ticks(1);
        });
        assertTrue(chat.stream().anyMatch(l -> l.contains("Overgrown geode")), chat.toString());
        assertFalse(drawnIn(new AABB(-6, -10, 6, -5, -8, 7)).isEmpty());
        assertEquals("1", geodes.getInfo());
    }
}
