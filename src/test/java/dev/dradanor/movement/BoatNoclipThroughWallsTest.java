package dev.dradanor.movement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.movement.BoatNoclipModule;

import host.Host;

import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Boat Noclip: the boat you drive forward goes on through a wall instead of stopping at it. */
class BoatNoclipThroughWallsTest extends OnTheHost {
    @Test
    void theDrivenBoatPassesThroughAWall() {
        Iterable<BlockPos> wall = BlockPos.betweenClosed(new BlockPos(-1, 0, 3), new BlockPos(1, 1, 3));
        for (BlockPos pos : wall) mc.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        AbstractBoat boat = new AbstractBoat(EntityType.PIG, mc.level);
        boat.setPos(0.5, 0, 0.5);
        mc.level.addEntity(boat);
        mc.player.setYRot(0);
        mc.player.startRiding(boat);
        mc.player.input = new ClientInput();
        mc.player.input.keyPresses = new Input(true, false, false, false, false, false, false);
        MoveKit.on(BoatNoclipModule.class);
        Host.line(":tick 20");
        assertTrue(boat.getZ() > 5, "through the wall at z 3: " + boat.getZ());
        MoveKit.off(BoatNoclipModule.class);
        mc.player.stopRiding();
        boat.discard();
        for (BlockPos pos : wall) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        MoveKit.reset();
    }
}
