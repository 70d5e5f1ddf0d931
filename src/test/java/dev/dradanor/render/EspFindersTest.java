package dev.dradanor.render;

import static dev.dradanor.SharedKit.drawnIn;
import static dev.dradanor.SharedKit.player;
import static dev.dradanor.SharedKit.set;
import static dev.dradanor.render.DrawKit.chat;
import static dev.dradanor.render.DrawKit.drawnAt;
import static dev.dradanor.render.DrawKit.hud;
import static dev.dradanor.render.DrawKit.vertices;
import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.place;
import static dev.dradanor.render.RenderKit.texts;
import static dev.dradanor.render.RenderKit.ticks;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.render.ItemEspModule;
import dev.dradanor.module.render.KelpEspModule;
import dev.dradanor.module.render.LightDebugModule;
import dev.dradanor.module.render.LogoutSpotsModule;
import dev.dradanor.module.render.MotionScannerModule;
import dev.dradanor.module.render.NametagsModule;
import dev.dradanor.module.render.PortalEspModule;
import dev.dradanor.module.render.SpawnerEspModule;
import dev.dradanor.module.render.StashEspModule;
import dev.dradanor.module.render.StorageEspModule;
import dev.dradanor.module.render.SusChunkFinderModule;
import dev.dradanor.module.render.TracersModule;
import dev.dradanor.module.render.TrajectoriesModule;
import dev.dradanor.module.render.XRayModule;

import host.Host;

import java.util.List;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ESP modules of this part: each finds what it looks for in the level and draws it, and stops when off. */
class EspFindersTest extends DrawKit {
    @BeforeAll
    static void start() {
        DrawKit.alertsInChat(true);
    }

    @AfterAll
    static void stop() {
        DrawKit.alertsInChat(false);
    }

    @BeforeEach
    void standAtTheMiddleFacingSouth() {
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
    }

    @AfterEach
    void cleanUp() {
        DrawKit.removeEntities();
        DrawKit.cleanUp(ItemEspModule.class, KelpEspModule.class, LightDebugModule.class, LogoutSpotsModule.class,
            MotionScannerModule.class, NametagsModule.class, PortalEspModule.class, SpawnerEspModule.class, StashEspModule.class,
            StorageEspModule.class, SusChunkFinderModule.class, TracersModule.class, TrajectoriesModule.class, XRayModule.class);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        mc.player.setXRot(0);
        mc.player.xRotO = 0;
        mc.options.hideGui = false;
    }

    @Test
    void itemEspBoxesDroppedItemsAndOrbsWithTheirLabels() {
        ItemEntity item = new ItemEntity(mc.level, 3.5, 0, 3.5, new ItemStack(Items.ENDER_PEARL, 16));
        item.setOldPos();
        mc.level.addEntity(item);
        ExperienceOrb orb = new ExperienceOrb(mc.level, -3.5, 0, 3.5, 7);
        orb.setOldPos();
        mc.level.addEntity(orb);
        ItemEspModule esp = module(ItemEspModule.class);
        esp.setEnabled(true);
        Host.frame();
        assertTrue(drawnAt(3.375, 0, 3.375), "the item's box");
        assertTrue(texts().stream().anyMatch(t -> t.endsWith(" x16")), texts().toString());
        assertTrue(texts().contains("7 xp"), texts().toString());
        esp.setEnabled(false);
        Host.frame();
        assertTrue(vertices().isEmpty() && texts().isEmpty());
    }

    @Test
    void itemEspColoursByRarityAndEnchantedCommonsAsUncommon() {
        ItemStack epic = new ItemStack(Items.ENDER_PEARL);
        epic.set(DataComponents.RARITY, Rarity.EPIC);
        ItemEntity item = new ItemEntity(mc.level, 3.5, 0, 3.5, epic);
        item.setOldPos();
        mc.level.addEntity(item);
        module(ItemEspModule.class).setEnabled(true);
        Host.frame();
        assertTrue(drawnIn(0xFFFF55FF));
        set(module(ItemEspModule.class), "Rarity Colors", false);
        Host.frame();
        assertTrue(drawnIn(0xFFFF77C8) && !drawnIn(0xFFFF55FF));
        set(module(ItemEspModule.class), "Rarity Colors", true);
    }

    @Test
    void kelpEspFlagsAChunkWithEnoughGrownKelpUnderTheLimit() {
        var grown = Blocks.KELP.defaultBlockState().setValue(BlockStateProperties.AGE_25, 25);
        for (int i = 0; i < 4; i++) place(new BlockPos(66 + 2 * i, -20, 66), grown);
        KelpEspModule kelp = module(KelpEspModule.class);
        kelp.setEnabled(true);
        ticks(40);
        assertTrue(chat().stream().anyMatch(l -> l.contains("Grown kelp at") && l.contains("(4 columns)")), chat().toString());
        assertTrue(texts().contains("4 grown kelp"), texts().toString());
        assertTrue(drawnAt(66, -20, 66));
        kelp.setEnabled(false);
        Host.frame();
        assertTrue(vertices().isEmpty());
    }

    @Test
    void kelpEspLeavesYoungShortKelpAndTooFewColumnsAlone() {
        place(new BlockPos(66, -20, 82), Blocks.KELP.defaultBlockState());
        for (int i = 0; i < 3; i++) place(new BlockPos(68 + 2 * i, -20, 82), Blocks.KELP.defaultBlockState().setValue(BlockStateProperties.AGE_25, 25));
        module(KelpEspModule.class).setEnabled(true);
        ticks(40);
        assertFalse(texts().stream().anyMatch(t -> t.contains("grown kelp")), texts().toString());
    }

    @Test
    void lightDebugColoursLitSpotsAndWritesTheirLight() {
        mc.level.setDayTime(6000); // noon: the sky lights the open spots
        place(new BlockPos(2, 0, 0), Blocks.TORCH.defaultBlockState());
        LightDebugModule light = module(LightDebugModule.class);
        light.setEnabled(true);
        ticks(1);
        assertTrue(drawnIn(0x6033DD55), "a spot lit by the torch");
        assertTrue(drawnIn(0x60FFCC33), "a spot lit by the sky alone");
        assertTrue(texts().contains("13"), texts().toString());
        set(light, "Only Spawnable", true);
        ticks(6);
        assertFalse(drawnIn(0x6033DD55));
        assertFalse(texts().contains("13"));
        set(light, "Only Spawnable", false);
        light.setEnabled(false);
        Host.frame();
        assertTrue(vertices().isEmpty());
    }

    @Test
    void logoutSpotsMarkWhereAPlayerLeftUntilTheyComeBack() {
        RemotePlayer leaver = player("Leaver", 3.5, 3.5);
        mc.getConnection().addPlayerInfo(new PlayerInfo(leaver.getGameProfile()));
        LogoutSpotsModule spots = module(LogoutSpotsModule.class);
        spots.setEnabled(true);
        ticks(1);
        Host.receive(new ClientboundPlayerInfoRemovePacket(List.of(leaver.getUUID())));
        mc.level.removeEntity(leaver);
        ticks(1);
        assertTrue(drawnIn(0xFFFF00FF), "the spot's box");
        assertTrue(hud().stream().anyMatch(c -> c.startsWith("text 'Leaver'")), hud().toString());
        mc.level.addEntity(leaver);
        ticks(1);
        assertFalse(drawnIn(0xFFFF00FF));
    }

    @Test
    void motionScannerHighlightsAndAnnouncesAMovingPlayerButNotAStillOne() {
        RemotePlayer runner = player("Runner", 3.5, 3.5);
        player("Statue", -3.5, 3.5);
        module(MotionScannerModule.class).setEnabled(true);
        for (int i = 0; i < 6; i++) {
            runner.setPos(3.5 + i * 0.5, 0, 3.5);
            Host.tick();
        }
        Host.frame();
        assertTrue(drawnIn(0xFFFF4466), "the runner's box");
        assertTrue(chat().stream().anyMatch(l -> l.contains("Motion: Runner moving")), chat().toString());
        assertFalse(chat().stream().anyMatch(l -> l.contains("Statue")));
    }

    @Test
    void nametagsWriteNameAndHealthUnlessTheHudIsHidden() {
        player("Tagged", 0.5, 6.5);
        module(NametagsModule.class).setEnabled(true);
        Host.frame();
        assertTrue(hud().stream().anyMatch(c -> c.startsWith("text 'Tagged'")), hud().toString());
        assertTrue(hud().stream().anyMatch(c -> c.startsWith("text ' 20.0'")), hud().toString());
        mc.options.hideGui = true;
        Host.frame();
        assertFalse(hud().stream().anyMatch(c -> c.contains("Tagged")));
    }

    @Test
    void portalEspFindsALitPortalUnderground() {
        for (int y = -12; y <= -10; y++) place(new BlockPos(40, y, -40), Blocks.NETHER_PORTAL.defaultBlockState());
        PortalEspModule portals = module(PortalEspModule.class);
        portals.setEnabled(true);
        ticks(40);
        assertTrue(chat().stream().anyMatch(l -> l.contains("Nether portal at")), chat().toString());
        assertTrue(drawnIn(0xFFAA44FF) && drawnAt(40, -12, -40));
        set(portals, "Nether Portals", false);
        Host.frame();
        assertFalse(drawnIn(0xFFAA44FF));
        set(portals, "Nether Portals", true);
    }

    @Test
    void spawnerEspReportsAPlacedSpawnerWithItsMob() {
        BlockPos pos = new BlockPos(4, -10, 4);
        place(pos, Blocks.SPAWNER.defaultBlockState());
        ((SpawnerBlockEntity) mc.level.getBlockEntity(pos)).setEntityType(EntityType.PIG, mc.level.getRandom());
        module(SpawnerEspModule.class).setEnabled(true);
        ticks(40);
        assertTrue(chat().stream().anyMatch(l -> l.contains("Placed Pig spawner at")), chat().toString());
        assertTrue(texts().contains("Pig (placed)"), texts().toString());
    }

    @Test
    void spawnerEspCountsOneInAStructureAsNaturalAndHidesOneInPlainSight() {
        BlockPos dungeon = new BlockPos(4, -20, 4);
        place(dungeon, Blocks.SPAWNER.defaultBlockState());
        place(dungeon.below(), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
        BlockPos inSight = new BlockPos(3, 0, 3);
        place(inSight, Blocks.SPAWNER.defaultBlockState());
        SpawnerEspModule spawners = module(SpawnerEspModule.class);
        set(spawners, "Max Y", 10.0);
        spawners.setEnabled(true);
        ticks(40);
        assertFalse(drawnAt(4, -20, 4), "a natural spawner is hidden");
        assertFalse(drawnAt(3, 0, 3), "a spawner in plain sight is hidden");
        set(spawners, "Hide When Visible", false);
        Host.frame();
        assertTrue(drawnAt(3, 0, 3));
        set(spawners, "Hide When Visible", true);
        set(spawners, "Max Y", 0.0);
    }

    @Test
    void stashEspFlagsAChunkWithEnoughStorage() {
        for (int i = 0; i < 10; i++) place(new BlockPos(-79 + i, -10, 50), Blocks.CHEST.defaultBlockState());
        place(new BlockPos(-70, -10, 34), Blocks.CHEST.defaultBlockState());
        module(StashEspModule.class).setEnabled(true);
        ticks(40);
        assertTrue(chat().stream().anyMatch(l -> l.contains("Stash at") && l.contains("(10 chests, 0 barrels, 0 shulkers)")), chat().toString());
        assertTrue(texts().contains("Stash: 10 chests, 0 barrels, 0 shulkers"), texts().toString());
        assertFalse(texts().stream().anyMatch(t -> t.contains("1 chests")), "one chest is no stash");
    }

    @Test
    void storageEspBoxesAChestAndHidesItOnceOpened() {
        BlockPos chest = new BlockPos(5, 0, 5);
        place(chest, Blocks.CHEST.defaultBlockState());
        StorageEspModule storage = module(StorageEspModule.class);
        set(storage, "Hide When Visible", false);
        set(storage, "Hide Opened", true);
        storage.setEnabled(true);
        Host.frame();
        assertTrue(drawnIn(0xFFFFA000), "the chest's outline");
        mc.getConnection().send(new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false)));
        Host.frame();
        assertFalse(drawnIn(0xFFFFA000));
        set(storage, "Hide Opened", false);
        set(storage, "Hide When Visible", true);
    }

    @Test
    void susChunkFinderScoresPlacedLightsUnderground() {
        for (int i = 0; i < 4; i++) place(new BlockPos(98 + 2 * i, -10, 98), Blocks.TORCH.defaultBlockState());
        module(SusChunkFinderModule.class).setEnabled(true);
        ticks(40);
        assertTrue(chat().stream().anyMatch(l -> l.startsWith("Sus Chunk:") || l.contains("Sus Chunk: ")), chat().toString());
        assertTrue(texts().contains("Sus 8: 4 placed lights"), texts().toString());
        assertTrue(drawnAt(96, -10, 96), "the chunk's box");
    }

    @Test
    void tracersDrawALineToAPlayerWithinRange() {
        player("Traced", 4.5, 4.5);
        TracersModule tracers = module(TracersModule.class);
        tracers.setEnabled(true);
        Host.frame();
        assertTrue(drawnIn(0xC0FF77C8) && drawnAt(4.5, 0.9, 4.5), "a line to the player's body");
        set(tracers, "Max Distance", 2.0);
        Host.frame();
        assertFalse(drawnIn(0xC0FF77C8));
        set(tracers, "Max Distance", 256.0);
    }

    @Test
    void trajectoriesDrawTheThrowAndBoxWhereItLands() {
        TrajectoriesModule paths = module(TrajectoriesModule.class);
        paths.setEnabled(true);
        Host.frame();
        assertTrue(vertices().isEmpty(), "nothing to throw");
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SNOWBALL));
        mc.player.setXRot(60);
        mc.player.xRotO = 60;
        Host.frame();
        assertTrue(drawnIn(0xFFFF77C8), "the path");
        assertTrue(drawnIn(0x50FF77C8), "the landing box on the floor");
    }

    @Test
    void xrayShowsOresThroughTheFloorAndCanSkipBuriedOnes() {
        BlockPos ore = new BlockPos(3, -30, 3);
        place(ore, Blocks.DIAMOND_ORE.defaultBlockState());
        XRayModule xray = module(XRayModule.class);
        xray.setEnabled(true);
        ticks(2);
        assertTrue(drawnAt(3, -30, 3) && drawnIn(0xFF33EBFF));
        for (Direction d : Direction.values()) place(ore.relative(d), Blocks.STONE.defaultBlockState());
        set(xray, "Exposed Only", true);
        ticks(2);
        assertFalse(drawnIn(0xFF33EBFF), "a buried ore is left out");
        set(xray, "Exposed Only", false);
    }
}
