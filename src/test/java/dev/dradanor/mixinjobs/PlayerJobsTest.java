package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.moved;
import static dev.dradanor.mixinjobs.MixinKit.walkForward;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.client.MoveFixModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.movement.NoPushModule;
import dev.dradanor.module.movement.NoSlowModule;
import dev.dradanor.module.movement.PhaseModule;
import dev.dradanor.module.movement.ScaffoldModule;
import dev.dradanor.module.movement.SneakModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.util.Rotation;

import host.Host;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The local player's and entities' mixin jobs, reached from the host's tick and the game's calls; a fake player takes
 *  your team's prefix in its shown name (PlayerEntityMixin). */
class PlayerJobsTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(NoSlowModule.class, NoPushModule.class, PhaseModule.class, MoveFixModule.class,
                SneakModule.class, ScaffoldModule.class, FakePlayerModule.class))
            module(type).setEnabled(false);
        mc.player.input = new ClientInput();
        mc.player.stopUsingItem();
        mc.player.setSprinting(false);
        for (BlockPos pos : List.of(new BlockPos(0, 0, 0), new BlockPos(0, 1, 0))) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        for (int z = -1; z < 4; z++) mc.level.setBlock(new BlockPos(0, -1, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        standAt(0.5, 0, 0.5);
    }

    private static void standAt(double x, double y, double z) {
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(x, y, z);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        Host.tick();
    }

    @Test
    void noSlowWalksOverSoulSandAtFullSpeed() {
        for (int z = -1; z < 4; z++) mc.level.setBlock(new BlockPos(0, -1, z), Blocks.SOUL_SAND.defaultBlockState(), 3);
        walkForward();
        double slow = moved(4);
        standAt(0.5, 0, 0.5);
        module(NoSlowModule.class).setEnabled(true);
        walkForward();
        double fast = moved(4);
        assertTrue(fast > slow * 1.2, "no soul sand slowdown: " + fast + ", off: " + slow);
    }

    @Test
    void noSlowKeepsTheSprintWhileUsingAnItem() {
        mc.player.setSprinting(true);
        mc.player.startUsingItem(InteractionHand.MAIN_HAND);
        Host.tick();
        assertFalse(mc.player.isSprinting(), "off: using an item ends the sprint");
        module(NoSlowModule.class).setEnabled(true);
        mc.player.setSprinting(true);
        Host.tick();
        assertTrue(mc.player.isSprinting());
    }

    @Test
    void phaseHoldsYouInsideTheBlockYouClippedInto() {
        MixinKit.inStone();
        assertTrue(moved(1) > 0, "off: pushed toward the free side");
        module(PhaseModule.class).setEnabled(true);
        MixinKit.inStone();
        assertEquals(0, moved(1), 1e-9);
    }

    /** The yaw of the last rotation the tick sent. */
    private static float sentYaw(Runnable tick) {
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        tick.run();
        float yaw = Float.NaN;
        for (Packet<?> p : sent.subList(before, sent.size())) if (p instanceof ServerboundMovePlayerPacket m && m.hasRotation()) yaw = m.getYRot(yaw);
        return yaw;
    }

    @Test
    void theServerRotationIsSentAndTheCameraKeptAroundSendPosition() {
        mc.player.setYRot(30);
        assertEquals(30, sentYaw(Host::tick), 1e-3, "plain: the player's own yaw");
        float yaw = sentYaw(() -> {
            DradaNor.getRotations().request(new Rotation(-90, 0), 100, 180f, false);
            Host.tick();
        });
        assertEquals(-90, yaw, 1, "the server is told the requested yaw");
        assertEquals(30, mc.player.getYRot(), 1e-3, "the camera's yaw is put back after the packet");
    }

    /** A sprint jump with the server told yaw -90 (+x) while the camera faces yaw 0 (+z): the motion after it. */
    private static Vec3 sprintJumpFacingEast() {
        standAt(0.5, 0, 0.5);
        for (int i = 0; i < 12; i++) Host.tick();
        mc.player.setSprinting(true);
        mc.player.input.keyPresses = new Input(false, false, false, false, true, false, false);
        DradaNor.getRotations().request(new Rotation(-90, 0), 100, 180f, false);
        Host.tick();
        mc.player.input.keyPresses = Input.DEFAULT;
        return mc.player.getDeltaMovement();
    }

    @Test
    void moveFixLeapsTheSprintJumpAlongTheServerYaw() {
        Vec3 plain = sprintJumpFacingEast();
        assertTrue(plain.z > 0.05 && Math.abs(plain.x) < 1e-3, "off: along the camera " + plain);
        module(MoveFixModule.class).setEnabled(true);
        Vec3 fixed = sprintJumpFacingEast();
        assertTrue(fixed.x > 0.05 && Math.abs(fixed.z) < 1e-3, "along the server yaw " + fixed);
    }

    @Test
    void sneakHoldsShiftInTheMovementInput() {
        mc.player.input = new KeyboardInput(mc.options);
        module(SneakModule.class).setEnabled(true);
        Host.tick();
        assertTrue(mc.player.input.keyPresses.shift());
        module(SneakModule.class).setEnabled(false);
        Host.tick();
        assertFalse(mc.player.input.keyPresses.shift(), "off: the keys' own input");
    }

    @Test
    void scaffoldStopsAtTheFloorsEdge() {
        module(ScaffoldModule.class).setEnabled(true);
        standAt(0.5, 0, 6.5);
        walkForward();
        Host.tick();
        for (int i = 0; i < 30; i++) Host.tick();
        assertEquals(0, mc.player.getY(), 1e-9, "still on the floor: " + mc.player.position());
        module(ScaffoldModule.class).setEnabled(false);
        for (int i = 0; i < 30; i++) Host.tick();
        assertTrue(mc.player.getY() < -1, "off: walks off and falls");
    }

    @Test
    void fakePlayersAreNotPushed() {
        FakePlayerModule fake = module(FakePlayerModule.class);
        fake.setEnabled(true);
        Entity dummy = fake.fakeEntities().get(0);
        dummy.setPos(0.8, 0, 0.5);
        dummy.setDeltaMovement(Vec3.ZERO);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.push(dummy);
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());
        assertEquals(Vec3.ZERO, dummy.getDeltaMovement());
        Entity pig = EntityType.PIG.create(mc.level, EntitySpawnReason.COMMAND);
        pig.setPos(0.8, 0, 0.5);
        mc.player.push(pig);
        assertTrue(mc.player.getDeltaMovement().x < 0 && pig.getDeltaMovement().x > 0, "a plain entity: both pushed apart");
    }

    private static long localStone() {
        return StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Items.STONE) && e.getId() < 0).count();
    }

    @Test
    void serverLarpDropsTheItemLocally() {
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.STONE, 5));
        long before = localStone();
        mc.player.drop(false);
        assertEquals(before, localStone(), "off: the server drops it");
        module(ServerLarpModule.class).setEnabled(true);
        Host.line(".larp on");
        try {
            mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.STONE, 5));
            long larping = localStone();
            mc.player.drop(false);
            assertEquals(larping + 1, localStone(), "thrown into the level here");
        } finally {
            Host.line(".larp off");
            module(ServerLarpModule.class).setEnabled(false);
            mc.player.getInventory().clear();
        }
    }

    private static long stoneLying(boolean local) {
        return StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Items.STONE) && e.getId() < 0 == local).count();
    }

    /** Throws one stone out of hotbar slot 0 from the inventory, as a Q press over the slot does. */
    private static void throwFromInventory() {
        mc.player.getInventory().setItem(0, new ItemStack(Items.STONE, 5));
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.gameMode.handleInventoryMouseClick(mc.player.inventoryMenu.containerId, 36, 0, ClickType.THROW, mc.player);
    }

    @Test
    void serverLarpThrowsTheInventorysItemLocally() {
        long local = stoneLying(true), plain = stoneLying(false);
        throwFromInventory();
        assertEquals(plain + 1, stoneLying(false), "off: the plain drop");
        assertEquals(local, stoneLying(true));
        module(ServerLarpModule.class).setEnabled(true);
        Host.line(".larp on");
        try {
            long larping = stoneLying(true);
            throwFromInventory();
            assertEquals(larping + 1, stoneLying(true), "thrown into the level here");
        } finally {
            Host.line(".larp off");
            module(ServerLarpModule.class).setEnabled(false);
            mc.player.getInventory().clear();
        }
    }

    /** Walks 25 ticks towards z from z = -3.5; where it gets. */
    private static double walkTowardsTheCar() {
        standAt(0.5, 0, -3.5);
        walkForward();
        for (int i = 0; i < 25; i++) Host.tick();
        mc.player.input = new ClientInput();
        return mc.player.getZ();
    }

    @Test
    void aParkedLarpCarStopsYou() {
        CarsModule cars = module(CarsModule.class);
        SharedKit.set(cars, "Valet", false);
        module(ServerLarpModule.class).setEnabled(true);
        Host.line(".larp on");
        try {
            standAt(0.5, 0, -3.5);
            Host.line(".car spawn suv");
            double stopped = walkTowardsTheCar();
            cars.setEnabled(false);
            double free = walkTowardsTheCar();
            assertTrue(stopped < 0.5 && free > stopped + 0.5, "stopped at " + stopped + ", off: " + free);
        } finally {
            Host.line(".car clear");
            cars.setEnabled(false);
            SharedKit.set(cars, "Valet", true);
            Host.line(".larp off");
            module(ServerLarpModule.class).setEnabled(false);
            standAt(0.5, 0, 0.5);
        }
    }

    @Test
    void noPushTellsTheFluidsNotToPushYou() {
        assertTrue(mc.player.isPushedByFluids(), "off: fluids push you");
        module(NoPushModule.class).setEnabled(true);
        assertFalse(mc.player.isPushedByFluids());
    }

    @Test
    void fbiRaidActorsAreNotPushed() {
        Entity agent = EntityType.PIG.create(mc.level, EntitySpawnReason.COMMAND);
        agent.setId(-41000); // the raid's first own actor id
        agent.setPos(0.8, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.push(agent);
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());
        assertEquals(Vec3.ZERO, agent.getDeltaMovement());
    }

    @Test
    void aFakePlayerWearsYourTeamPrefix() {
        FakePlayerModule fakes = module(FakePlayerModule.class);
        String me = mc.player.getGameProfile().name();
        PlayerTeam team = new PlayerTeam("red");
        try {
            fakes.setEnabled(true);
            Entity fake = fakes.fakeEntities().get(0);
            String name = fake.getName().getString();
            assertEquals(name, fake.getDisplayName().getString(), "no team: the plain name");
            team.setPlayerPrefix(Component.literal("[Red] "));
            mc.level.getScoreboard().addPlayerToTeam(me, team);
            assertEquals("[Red] " + me, mc.player.getDisplayName().getString());
            assertEquals("[Red] " + name, fake.getDisplayName().getString());
            fakes.setEnabled(false);
            assertEquals(name, fake.getDisplayName().getString(), "off: the plain name");
        } finally {
            fakes.setEnabled(false);
            mc.level.getScoreboard().removePlayerFromTeam(me, team);
        }
    }
}
