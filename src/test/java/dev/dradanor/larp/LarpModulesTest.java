package dev.dradanor.larp;

import static dev.dradanor.larp.LarpKit.chat;
import static dev.dradanor.larp.LarpKit.drawnNear;
import static dev.dradanor.larp.LarpKit.hud;
import static dev.dradanor.larp.LarpKit.module;
import static dev.dradanor.larp.LarpKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.CasinoModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.MansionModule;
import dev.dradanor.module.larp.ForceDispenserModule;
import dev.dradanor.module.larp.FakeSpawnerModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.larp.LaptopScreen;
import dev.dradanor.module.larp.LedgerModule;
import dev.dradanor.module.larp.NotificationsModule;
import dev.dradanor.module.larp.PhoneModule;
import dev.dradanor.module.larp.PhoneScreen;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.module.larp.YachtModule;
import dev.dradanor.module.utility.ServerLarpModule;

import host.Host;

import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Larp modules doing their own job: what they park and draw in the level and HUD, what they say, which screen they open. */
class LarpModulesTest extends OnTheHost {
    @BeforeEach
    void standAtTheMiddle() {
        mc.gui.setScreen(null);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
    }

    @Test
    void carsParkAVehicleBesideYouAndClearTakesItAway() {
        CarsModule cars = module(CarsModule.class);
        Vec3 road = new Vec3(14.5, 0, 5);  // the spot 4.5 ahead and the valet's 28-block drive-in
        long before = drawnNear(road, 18);
        Host.line(".car spawn suv");
        Host.tick();
        assertTrue(cars.isEnabled());
        assertTrue(drawnNear(road, 18) > before + 100, "a car drawn: " + drawnNear(road, 18));
        Host.line(".car clear");
        Host.tick();
        assertEquals(before, drawnNear(road, 18));
        cars.setEnabled(false);
    }

    @Test
    void helicopterWaitsOnItsPadAndOnlyFliesWhileLarping() {
        HelicopterModule heli = module(HelicopterModule.class);
        Vec3 pad = new Vec3(-8.5, 0, 3.5);  // 9 to your right, 3 ahead
        long before = drawnNear(pad, 7);
        Host.line(".heli spawn");
        Host.tick();
        assertTrue(chat().contains("<Pilot> She's warmed up on the pad"), chat());
        assertTrue(drawnNear(pad, 7) > before + 100, "helicopter on its pad");
        Host.line(".heli fly");
        assertTrue(chat().contains("only flies while Server Larp is on"), chat());
        assertEquals(new Vec3(0.5, 0, 0.5), mc.player.position());
        Host.line(".heli remove");
        Host.tick();
        assertEquals(before, drawnNear(pad, 7));
        heli.setEnabled(false);
    }

    @Test
    void jetIsParkedOnTheApronAndRemovedAgain() {
        JetModule jet = module(JetModule.class);
        Vec3 apron = new Vec3(6, 0, -9.4);
        long before = drawnNear(apron, 20);
        Host.line(".jet spawn");
        Host.tick();
        assertTrue(chat().contains("<Captain> Good evening. The jet's fueled"), chat());
        assertTrue(jet.parked());
        assertTrue(drawnNear(apron, 20) > before + 200, "jet drawn on the apron");
        Host.line(".jet remove");
        Host.tick();
        assertFalse(jet.parked());
        assertEquals(before, drawnNear(apron, 20));
        jet.setEnabled(false);
    }

    @Test
    void yachtMoorsBesideYouWithTheHelicopterOnItsPad() {
        YachtModule yacht = module(YachtModule.class);
        HelicopterModule heli = module(HelicopterModule.class);
        Vec3 moored = new Vec3(11, 0, 5.5);
        long before = drawnNear(moored, 25);
        Host.line(".yacht spawn");
        Host.tick();
        assertTrue(chat().contains("<Captain> The yacht's moored"), chat());
        assertTrue(heli.parked(), "the helicopter comes on the helipad");
        assertTrue(drawnNear(moored, 25) > before + 500, "yacht drawn");
        Host.line(".yacht remove");
        Host.tick();
        assertFalse(heli.parked(), "its helicopter goes with it");
        assertEquals(before, drawnNear(moored, 25));
        yacht.setEnabled(false);
        heli.setEnabled(false);
    }

    @Test
    void tvStandsThreeBlocksAheadUntilRemoved() {
        TvModule tv = module(TvModule.class);
        Vec3 ahead = new Vec3(0.5, 1, 3.5);
        long before = drawnNear(ahead, 2.5);
        Host.line(".tv place");
        Host.tick();
        assertTrue(tv.isEnabled());
        assertTrue(drawnNear(ahead, 2.5) > before, "TV drawn in front of you");
        Host.line(".tv remove");
        Host.tick();
        assertEquals(before, drawnNear(ahead, 2.5));
        tv.setEnabled(false);
    }

    @Test
    void fakeSpawnerTurnsTheBlockYouLookAtIntoASpawnerAndBack() {
        FakeSpawnerModule spawners = module(FakeSpawnerModule.class);
        BlockPos floor = new BlockPos(2, -1, 2);
        // Standing on the block and looking straight down at it.
        mc.player.setPos(2.5, 0, 2.5);
        mc.player.setXRot(90);
        Host.tick();
        Host.line(".fakespawner add iron_golem 3");
        Host.tick();
        assertTrue(chat().contains("Placed a Iron Golem spawner x3"), chat());
        assertTrue(mc.level.getBlockState(floor).is(Blocks.SPAWNER));
        SpawnerBlockEntity spawner = assertInstanceOf(SpawnerBlockEntity.class, mc.level.getBlockEntity(floor));
        assertEquals(EntityType.IRON_GOLEM, spawner.getLogic().getRenderedEntity(mc.level, floor).getType());
        Host.line(".fakespawner remove");
        Host.tick();
        assertTrue(mc.level.getBlockState(floor).is(Blocks.GRASS_BLOCK));
        spawners.setEnabled(false);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setXRot(0);
    }

    @Test
    void phoneKeysOpenThePhoneAndTheLaptopOnlyWhileOn() {
        PhoneModule phone = module(PhoneModule.class);
        phone.setEnabled(true);
        Host.line(":key 16");
        Host.tick();
        assertInstanceOf(PhoneScreen.class, mc.screen);
        mc.gui.setScreen(null);
        Host.line(":key 14");
        Host.tick();
        assertInstanceOf(LaptopScreen.class, mc.screen);
        mc.gui.setScreen(null);
        phone.setEnabled(false);
        Host.line(":key 16");
        Host.tick();
        assertNull(mc.screen);
    }

    @Test
    void ledgerCatchesAPaymentTitleAndShowsItAsAToast() {
        LedgerModule ledger = module(LedgerModule.class);
        ledger.setEnabled(true);
        Host.receive(new ClientboundSetTitleTextPacket(Component.literal("Bob_7 paid you $1,000")));
        Host.tick();
        assertTrue(hud().contains("Bob_7 paid you"), hud());
        ledger.setEnabled(false);
        Host.receive(new ClientboundSetTitleTextPacket(Component.literal("Ann_3 paid you $5")));
        Host.tick();
        assertFalse(hud().contains("paid you"), hud());
    }

    @Test
    void notificationsOffSilencesTheLedgersDepositPopUps() {
        LedgerModule ledger = module(LedgerModule.class);
        NotificationsModule notifications = module(NotificationsModule.class);
        assertTrue(notifications.isEnabled(), "on by default");
        ledger.setEnabled(true);
        Host.line(".ledger timing 3 3");
        ticks(61);
        assertTrue(hud().contains(" received"), "a deposit pops up: " + hud());
        notifications.setEnabled(false);
        ticks(61);
        assertFalse(hud().contains(" received"), hud());
        notifications.setEnabled(true);
        Host.line(".ledger timing 20 120");
        ledger.setEnabled(false);
    }

    static final BlockPos DISPENSER = new BlockPos(3, 0, 0);

    /** Larping with an empty dispenser facing east beside you; the block of redstone beside it powers it. */
    static void larpWithADispenser() {
        mc.level.setBlock(DISPENSER, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST), 3);
        module(ServerLarpModule.class).setEnabled(true);
        Host.line(".larp on");
        Host.tick();
    }

    /** Powers the dispenser for a tick, then takes the power away again; the level events it caused. */
    static java.util.List<Integer> fireDispenser() {
        int before = mc.level.levelEvents.size();
        mc.level.setBlock(DISPENSER.south(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        Host.tick();
        mc.level.setBlock(DISPENSER.south(), Blocks.AIR.defaultBlockState(), 3);
        Host.tick();
        return mc.level.levelEvents.subList(before, mc.level.levelEvents.size()).stream().map(e -> e[0]).toList();
    }

    static void stopLarping() {
        Host.line(".larp off");
        module(ServerLarpModule.class).setEnabled(false);
        mc.level.setBlock(DISPENSER, Blocks.AIR.defaultBlockState(), 3);
    }

    static long diamondsFlying() {
        return StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Items.DIAMOND))
                .mapToLong(e -> ((ItemEntity) e).getItem().getCount()).sum();
    }

    @Test
    void forceDispenserShootsThePickedItemOutOfAnEmptyDispenser() {
        ForceDispenserModule force = module(ForceDispenserModule.class);
        larpWithADispenser();
        Host.line(".forcedispenser diamond 3");
        assertTrue(force.isEnabled());
        assertTrue(chat().contains("powered dispensers shoot diamond x3"), chat());
        long before = diamondsFlying();
        java.util.List<Integer> events = fireDispenser();
        assertEquals(before + 3, diamondsFlying(), "three diamonds flew out");
        assertTrue(events.contains(1000) && events.contains(2000), "launch sound and smoke: " + events);
        force.setEnabled(false);
        events = fireDispenser();
        assertEquals(before + 3, diamondsFlying(), "off: the empty dispenser throws nothing");
        assertEquals(java.util.List.of(1001), events, "only its click");
        stopLarping();
    }

    @Test
    void casinoTakesTheDispensersShotAndTheHostCallsIt() {
        CasinoModule casino = module(CasinoModule.class);
        larpWithADispenser();
        Host.line(".casino 50-50");
        assertTrue(casino.isEnabled());
        fireDispenser();
        assertTrue(chat().contains("It's empty: open it while larping and fill it first"), chat());
        casino.setEnabled(false);
        int lines = mc.gui.getChat().lines().size();
        fireDispenser();
        assertEquals(lines, mc.gui.getChat().lines().size(), "off: no host");
        stopLarping();
    }

    @Test
    void fbiRaidIsTippedOffThenRollsUpUntilCalledOff() throws InterruptedException {
        FbiRaidModule fbi = module(FbiRaidModule.class);
        PhoneModule phone = module(PhoneModule.class);
        Vec3 lot = new Vec3(0.5, 0, 0.5);
        try {
            phone.setEnabled(true);
            Host.line(".house");
            Host.tick();
            long quiet = drawnNear(lot, 500);
            Host.line(".fbi raid");
            assertTrue(fbi.isEnabled());
            assertTrue(phone.thread("Plug").stream().anyMatch(m -> m.text().contains("the feds are coming")));
            Thread.sleep(6200);  // the tip-off comes six seconds ahead
            ticks(40);
            long raided = drawnNear(lot, 500);
            assertTrue(raided > quiet + 200, "the SUVs rolling up: " + quiet + " -> " + raided);
            Host.line(".fbi stop");
            Host.tick();
            assertTrue(chat().contains("Raid called off"), chat());
            assertTrue(drawnNear(lot, 500) < raided, "the raid is gone");
        } finally {
            fbi.setEnabled(false);
            phone.setEnabled(false);
            Host.line(".house remove");
            module(MansionModule.class).setEnabled(false);
            mc.player.setPos(0.5, 0, 0.5);
        }
    }
}
