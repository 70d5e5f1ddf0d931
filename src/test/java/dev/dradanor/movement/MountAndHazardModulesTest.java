package dev.dradanor.movement;

import static dev.dradanor.SharedKit.ride;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.movement.AvoidModule;
import dev.dradanor.module.movement.BoatFlyModule;
import dev.dradanor.module.movement.ElytraRecastModule;
import dev.dradanor.module.movement.EntitySpeedModule;
import dev.dradanor.module.movement.HoleAnchorModule;

import host.Host;

import java.util.List;

import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Mount and hazard movement modules: each turned on as a user would, its effect on the player, its mount or the connection checked. */
class MountAndHazardModulesTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(AvoidModule.class, BoatFlyModule.class, EntitySpeedModule.class, ElytraRecastModule.class, HoleAnchorModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        mc.options.keyJump.setDown(false);
        mc.player.input = new ClientInput();
        mc.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mc.player.setFallFlying(false);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        Host.tick();
    }

    static void forward() {
        mc.player.input = new ClientInput() {
            {
                moveVector = new Vec2(0, 1);
            }
        };
    }

    static <M extends Module> M on(Class<M> type) {
        M module = DradaNor.getModules().get(type);
        module.setEnabled(true);
        return module;
    }

    @Test
    void boatFlyLiftsTheBoatWithJumpOnlyWhileOn() {
        Entity boat = ride(new AbstractBoat(EntityType.PIG, mc.level));
        try {
            mc.options.keyJump.setDown(true);
            Module fly = on(BoatFlyModule.class);
            Host.tick();
            assertEquals(0.4, boat.getDeltaMovement().y, 1e-9, "rises at the vertical speed");
            fly.setEnabled(false);
            boat.setDeltaMovement(Vec3.ZERO);
            Host.tick();
            assertTrue(boat.getDeltaMovement().y <= 0, "off: no lift " + boat.getDeltaMovement());
        } finally {
            boat.discard();
        }
    }

    @Test
    void entitySpeedDrivesTheMountForwardOnlyWhileOn() {
        Entity horse = ride(EntityType.HORSE.create(mc.level, EntitySpawnReason.COMMAND));
        try {
            forward();
            Module speed = on(EntitySpeedModule.class);
            Host.tick();
            Vec3 v = horse.getDeltaMovement();
            assertEquals(0.8, Math.hypot(v.x, v.z), 1e-6, "mount speed " + v);
            speed.setEnabled(false);
            horse.setDeltaMovement(Vec3.ZERO);
            Host.tick();
            assertTrue(Math.hypot(horse.getDeltaMovement().x, horse.getDeltaMovement().z) < 0.8, "off: " + horse.getDeltaMovement());
        } finally {
            horse.discard();
        }
    }

    @Test
    void elytraRecastStartsGlidingInTheAirOnlyWhileOn() {
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        mc.player.setPos(0.5, 10, 0.5);
        Module recast = on(ElytraRecastModule.class);
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        Host.tick();
        assertTrue(mc.player.isFallFlying(), "gliding");
        assertTrue(sent.subList(before, sent.size()).stream().anyMatch(p -> p instanceof ServerboundPlayerCommandPacket c
                && c.getAction() == ServerboundPlayerCommandPacket.Action.START_FALL_FLYING), "told the server");
        recast.setEnabled(false);
        mc.player.setFallFlying(false);
        mc.player.setPos(0.5, 10, 0.5);
        Host.tick();
        assertTrue(!mc.player.isFallFlying(), "off: no recast");
    }

    @Test
    void avoidStopsThePlayerAtFireOnlyWhileOn() {
        BlockPos fire = new BlockPos(0, 0, 2);
        mc.level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        try {
            on(AvoidModule.class);
            forward();
            for (int i = 0; i < 20; i++) Host.tick();
            assertTrue(mc.player.getZ() < 2, "stopped before the fire: z " + mc.player.getZ());
            DradaNor.getModules().get(AvoidModule.class).setEnabled(false);
            for (int i = 0; i < 20; i++) Host.tick();
            assertTrue(mc.player.getZ() > 2.5, "off: walks into it: z " + mc.player.getZ());
        } finally {
            mc.level.setBlock(fire, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void holeAnchorPullsThePlayerIntoAHoleBelowOnlyWhileOn() {
        BlockPos hole = new BlockPos(10, 0, 10);
        List<BlockPos> walls = List.of(hole.below(), hole.north(), hole.south(), hole.east(), hole.west());
        List<BlockState> old = walls.stream().map(mc.level::getBlockState).toList();
        walls.forEach(p -> mc.level.setBlock(p, Blocks.OBSIDIAN.defaultBlockState(), 3));
        try {
            Module anchor = on(HoleAnchorModule.class);
            mc.player.setPos(10.8, 2, 10.8);
            mc.player.setDeltaMovement(Vec3.ZERO);
            Host.tick();
            assertTrue(mc.player.getX() < 10.8 && mc.player.getZ() < 10.8 && mc.player.getY() < 2, "pulled toward the centre: " + mc.player.position());
            anchor.setEnabled(false);
            mc.player.setPos(10.8, 2, 10.8);
            mc.player.setDeltaMovement(Vec3.ZERO);
            Host.tick();
            assertEquals(10.8, mc.player.getX(), 1e-9, "off: no pull");
        } finally {
            for (int i = 0; i < walls.size(); i++) mc.level.setBlock(walls.get(i), old.get(i), 3);
        }
    }
}
