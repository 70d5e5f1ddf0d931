package dev.dradanor.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.movement.ElytraFreezeModule;
import dev.dradanor.module.movement.ElytraPlusModule;
import dev.dradanor.module.movement.FakeLagModule;
import dev.dradanor.module.movement.JesusModule;
import dev.dradanor.module.movement.NoFallModule;
import dev.dradanor.module.movement.ParkourModule;
import dev.dradanor.module.movement.ReverseStepModule;
import dev.dradanor.module.movement.SafeWalkModule;
import dev.dradanor.module.movement.WaterSpeedModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Movement modules that change how the player moves in the host's flat level, or what it tells the server. */
class GroundWaterAndGlideModulesTest extends OnTheHost {
    @BeforeAll
    static void start() {
        MoveKit.reset();
    }

    @AfterEach
    void reset() {
        MoveKit.reset(ElytraFreezeModule.class, ElytraPlusModule.class, JesusModule.class, ParkourModule.class, ReverseStepModule.class, SafeWalkModule.class, WaterSpeedModule.class,
                NoFallModule.class, FakeLagModule.class);
    }

    private static List<Packet<?>> sent() {
        return mc.getConnection().getConnection().sent();
    }

    private static List<ServerboundMovePlayerPacket> moves(Runnable action) {
        int before = sent().size();
        action.run();
        return sent().subList(before, sent().size()).stream()
                .filter(p -> p instanceof ServerboundMovePlayerPacket).map(p -> (ServerboundMovePlayerPacket) p).toList();
    }

    /** Gliding at y = 10 with some speed. */
    private static void glide() {
        mc.player.setPos(0.5, 10, 0.5);
        mc.player.setDeltaMovement(new Vec3(0.5, 0, 0));
        mc.player.setFallFlying(true);
    }

    @Test
    void elytraFreezeHoldsTheGliderInPlace() {
        MoveKit.on(ElytraFreezeModule.class);
        glide();
        MoveKit.ticks(3);
        assertEquals(new Vec3(0.5, 10, 0.5), mc.player.position());

        MoveKit.reset(ElytraFreezeModule.class);
        glide();
        MoveKit.ticks(3);
        assertTrue(mc.player.getX() > 1 && mc.player.getY() < 10, "off: the glide goes on");
    }

    @Test
    void parkourJumpsOnlyWhenNothingIsUnderfoot() {
        MoveKit.on(ParkourModule.class);
        MoveKit.ticks(3);
        assertEquals(0, mc.player.getY(), 1e-9, "on the floor it does not jump");
        // Past the floor's edge (x = 8), still on the ground for this tick.
        mc.player.setPos(8.5, 0, 0.5);
        mc.player.setOnGround(true);
        MoveKit.ticks(1);
        assertTrue(mc.player.getY() > 0.2, "jumped off the edge");

        MoveKit.reset(ParkourModule.class);
        mc.player.setPos(8.5, 0, 0.5);
        mc.player.setOnGround(true);
        MoveKit.ticks(1);
        assertTrue(mc.player.getY() < 0, "off: it just falls");
    }

    /** Stands on the floor, then is put two blocks up as if walking off a ledge: the height two ticks later. */
    private static double drop() {
        MoveKit.ticks(2);
        mc.player.setPos(0.5, 2, 0.5);
        MoveKit.ticks(2);
        return mc.player.getY();
    }

    @Test
    void reverseStepSnapsDownALedge() {
        MoveKit.set(MoveKit.on(ReverseStepModule.class), "Speed", 1.0);
        assertTrue(drop() < 1.1, "snapped down at a block a tick");
        MoveKit.reset(ReverseStepModule.class);
        assertTrue(drop() > 1.5, "off: a plain fall");
    }

    /** Walks forward in water; the distance covered in the second tick (the keys are read in the first). */
    private static double swim() {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        MoveKit.walk(true);
        MoveKit.ticks(1);
        Vec3 from = mc.player.position();
        MoveKit.ticks(1);
        return mc.player.position().subtract(from).horizontalDistance();
    }

    @Test
    void waterSpeedSwimsAtTheSetSpeed() {
        // Riding, the module rightly does nothing; the stand-ins have no way to get off a mount another test left.
        org.junit.jupiter.api.Assumptions.assumeFalse(mc.player.isPassenger(), "the player is left riding");
        BlockPos water = new BlockPos(0, 0, 0);
        mc.level.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        try {
            MoveKit.set(MoveKit.on(WaterSpeedModule.class), "Speed", 0.4);
            assertTrue(swim() > 0.39, "about the set 0.4 a tick");
            MoveKit.reset(WaterSpeedModule.class);
            assertTrue(swim() < 0.25, "off: slow swimming");
        } finally {
            mc.level.setBlock(water, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void noFallTellsTheServerItIsOnTheGroundInALongFall() {
        MoveKit.set(MoveKit.on(NoFallModule.class), "Mode", NoFallModule.Mode.PACKET);
        mc.player.setPos(0.5, 30, 0.5);
        List<ServerboundMovePlayerPacket> falling = moves(() -> MoveKit.ticks(12));
        assertTrue(mc.player.fallDistance > 2);
        assertTrue(falling.get(falling.size() - 1).isOnGround(), "a fall past two blocks is sent as on the ground");

        MoveKit.reset(NoFallModule.class);
        mc.player.setPos(0.5, 30, 0.5);
        falling = moves(() -> MoveKit.ticks(12));
        assertFalse(falling.get(falling.size() - 1).isOnGround());
    }

    @Test
    void fakeLagHoldsMovementPacketsAndReleasesThemWhenOff() throws InterruptedException {
        FakeLagModule lag = MoveKit.on(FakeLagModule.class);
        MoveKit.set(lag, "Only Fighting", false);
        MoveKit.set(lag, "Delay", 1000.0);
        mc.player.setPos(0.5, 5, 0.5);
        assertTrue(moves(() -> MoveKit.ticks(3)).isEmpty(), "held back");
        List<ServerboundMovePlayerPacket> released = moves(() -> lag.setEnabled(false));
        assertEquals(3, released.size());
        assertTrue(released.get(0).hasPosition());
        MoveKit.set(lag, "Only Fighting", true);
        mc.player.setPos(0.5, 5, 0.5);
        assertEquals(3, moves(() -> MoveKit.ticks(3)).size(), "off: sent at once");
    }

    @Test
    void elytraPlusFliesAtTheSetSpeedAlongTheKeys() {
        MoveKit.set(MoveKit.on(ElytraPlusModule.class), "Mode", ElytraPlusModule.Mode.CONTROL);
        MoveKit.walk(true);
        glide();
        MoveKit.ticks(1);
        double z = mc.player.getZ();
        MoveKit.ticks(1);
        assertEquals(1.8, mc.player.getZ() - z, 0.05, "forward (yaw 0 is +z) at 1.8 a tick");
        assertEquals(10, mc.player.getY(), 1e-9, "no sinking while idle");

        MoveKit.reset(ElytraPlusModule.class);
        MoveKit.walk(true);
        glide();
        MoveKit.ticks(2);
        assertTrue(mc.player.getZ() - 0.5 < 0.5, "off: the plain glide");
    }

    @Test
    void jesusWalksOnWater() {
        BlockPos pool = new BlockPos(0, -1, 0);
        mc.level.setBlock(pool, Blocks.WATER.defaultBlockState(), 3);
        try {
            MoveKit.on(JesusModule.class);
            MoveKit.ticks(10);
            assertTrue(mc.player.getY() > -0.3, "stands on the water");
            MoveKit.reset(JesusModule.class);
            MoveKit.ticks(10);
            assertTrue(mc.player.getY() < -0.5, "off: sinks into it");
        } finally {
            mc.level.setBlock(pool, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            MoveKit.reset();
        }
    }

    @Test
    void safeWalkStopsAtTheFloorsEdge() {
        MoveKit.on(SafeWalkModule.class);
        mc.player.setPos(0.5, 0, 6.5);
        MoveKit.walk(true);
        MoveKit.ticks(30);
        assertEquals(0, mc.player.getY(), 1e-9, "still on the floor");
        assertTrue(mc.player.getZ() > 7.5 && mc.player.getZ() < 8.3, "at the edge (z = 8)");

        MoveKit.reset(SafeWalkModule.class);
        mc.player.setPos(0.5, 0, 6.5);
        MoveKit.walk(true);
        MoveKit.ticks(30);
        assertTrue(mc.player.getY() < -1, "off: walks off and falls");
    }
}
