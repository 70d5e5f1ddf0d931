package dev.dradanor.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.lb.TargetFinding;
import dev.dradanor.module.Module;
import dev.dradanor.module.movement.BoatNoclipModule;
import dev.dradanor.module.movement.EntityControlModule;
import dev.dradanor.module.movement.FlightModule;
import dev.dradanor.module.movement.StepModule;
import dev.dradanor.module.movement.TimerModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Movement modules, run from the host: they show in the player's abilities, attributes and vehicle. */
class MovementModulesTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(FlightModule.class, StepModule.class, EntityControlModule.class, BoatNoclipModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        mc.player.setShiftKeyDown(false);
        mc.player.input.keyPresses = Input.DEFAULT;
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }

    @Test
    void timerFitsMoreTicksInTheSameTimeWhileOn() {
        TimerModule timer = DradaNor.getModules().get(TimerModule.class);
        set(timer, "Speed", 2.0);
        long before = mc.level.getGameTime();
        Host.line(":wait 250");
        assertEquals(5, mc.level.getGameTime() - before, "20 ticks a second");
        timer.setEnabled(true);
        before = mc.level.getGameTime();
        Host.line(":wait 250");
        assertEquals(10, mc.level.getGameTime() - before, "twice as fast");
        timer.setEnabled(false);
        before = mc.level.getGameTime();
        Host.line(":wait 250");
        assertEquals(5, mc.level.getGameTime() - before);
    }

    @Test
    void flightLetsThePlayerFlyAtTheSetSpeedAndLandsWhenOff() {
        FlightModule flight = DradaNor.getModules().get(FlightModule.class);
        set(flight, "Mode", FlightModule.Mode.VANILLA);
        set(flight, "Speed", 2.0);
        flight.setEnabled(true);
        Host.tick();
        assertTrue(mc.player.getAbilities().flying);
        assertTrue(mc.player.getAbilities().mayfly);
        assertEquals(0.2f, mc.player.getAbilities().getFlyingSpeed(), 1e-6);

        flight.setEnabled(false);
        assertFalse(mc.player.getAbilities().flying, "no flight outside creative");
        assertFalse(mc.player.getAbilities().mayfly);
        assertEquals(0.05f, mc.player.getAbilities().getFlyingSpeed(), 1e-6);
        set(flight, "Mode", FlightModule.Mode.VELOCITY);
    }

    @Test
    void stepRaisesTheStepHeightExceptWhileSneakingAndRestoresIt() {
        StepModule step = DradaNor.getModules().get(StepModule.class);
        set(step, "Height", 2.0);
        step.setEnabled(true);
        Host.tick();
        assertEquals(2.0, mc.player.getAttribute(Attributes.STEP_HEIGHT).getBaseValue(), 1e-9);
        mc.player.setShiftKeyDown(true);
        Host.tick();
        assertEquals(0.6, mc.player.getAttribute(Attributes.STEP_HEIGHT).getBaseValue(), 1e-9);
        mc.player.setShiftKeyDown(false);
        Host.tick();
        step.setEnabled(false);
        assertEquals(0.6, mc.player.getAttribute(Attributes.STEP_HEIGHT).getBaseValue(), 1e-9);
    }

    @Test
    void entityControlCancelsTheServersVehicleMovesOnlyWhenAsked() {
        EntityControlModule control = DradaNor.getModules().get(EntityControlModule.class);
        Entity horse = EntityType.HORSE.create(mc.level, EntitySpawnReason.COMMAND);
        horse.setPos(0.5, 0, 0.5);
        mc.level.addEntity(horse);
        mc.player.startRiding(horse);
        try {
            control.setEnabled(true);
            assertTrue(control.locksYaw(horse), "horses are steered");
            set(control, "Horses", false);
            assertFalse(control.locksYaw(horse));
            set(control, "Horses", true);

            set(control, "Cancel Server Packets", true);
            Host.receive(new ClientboundMoveVehiclePacket(new Vec3(5, 0, 5), 0, 0));
            assertEquals(0.5, horse.getX(), 1e-9, "the server's move is dropped");

            control.setEnabled(false);
            Host.receive(new ClientboundMoveVehiclePacket(new Vec3(5, 0, 5), 0, 0));
            assertEquals(5, horse.getX(), 1e-9, "off: the server moves the vehicle");
        } finally {
            set(control, "Cancel Server Packets", false);
            horse.discard();
        }
    }

    @Test
    void boatNoclipDrivesTheBoatWithTheKeysOnlyWhileOn() {
        BoatNoclipModule noclip = DradaNor.getModules().get(BoatNoclipModule.class);
        assertNull(BoatNoclipModule.active());
        noclip.setEnabled(true);
        assertNotNull(BoatNoclipModule.active());
        AbstractBoat boat = new AbstractBoat(EntityType.PIG, mc.level);
        mc.player.input.keyPresses = new Input(false, false, false, false, true, false, false);
        Vec3 up = noclip.boatMovement(boat, mc.player);
        assertTrue(up.y > 0, "jump goes up");
        assertFalse(BoatNoclipModule.hidesWallOverlay(mc.player), "only while sitting in a boat");
    }

    /** Clutch's placement finding: a spot next to a solid block, in reach, clicked from its own aim. */
    @Test
    void targetFindingPicksAReachablePlaceAgainstASolidBlock() {
        Vec3 feet = new Vec3(0.5, 2, 0.5);
        TargetFinding.PlayerLocation from = TargetFinding.PlayerLocation.of(feet, Pose.STANDING);
        TargetFinding.Options options = new TargetFinding.Options(TargetFinding.FULL,
            TargetFinding.leastBlockDistanceToPos(new Vec3(0.5, 1.5, 0.5)),
            TargetFinding.factory(TargetFinding.AimMode.CENTER, null), false, new ItemStack(Items.OBSIDIAN), from, 4.5);

        // Above the floor (grass at y = -1): the block at y = 0 right under the column is chosen.
        TargetFinding.PlacementTarget target = TargetFinding.findBest(new BlockPos(0, 0, 0), options);
        assertNotNull(target);
        assertEquals(new BlockPos(0, 0, 0), target.pos());
        assertEquals(new BlockPos(0, -1, 0), target.against());
        assertNotNull(target.verifyClick(target.rotation(), false), "its own aim clicks it");

        // High in the air nothing is next to a solid block, and out of reach.
        assertNull(TargetFinding.findBest(new BlockPos(0, 40, 0), options));
    }
}
