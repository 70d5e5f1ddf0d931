package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.module.effects.AuraSkyModule;
import dev.dradanor.module.movement.BoatNoclipModule;
import dev.dradanor.module.movement.EntityControlModule;
import dev.dradanor.module.movement.NoPushModule;
import dev.dradanor.module.render.PopChamsModule;
import dev.dradanor.module.utility.FreeCamModule;
import dev.dradanor.module.utility.NoRenderModule;

import host.Host;

import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** EntityControl*, Entity, EntityRenderManager and EnvironmentAttributeInterpolator mixins: their targets reach the modules. */
class EntityJobsTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends dev.dradanor.module.Module> type : java.util.List.of(EntityControlModule.class, BoatNoclipModule.class,
                NoPushModule.class, PopChamsModule.class, NoRenderModule.class, AuraSkyModule.class, FreeCamModule.class))
            module(type).setEnabled(false);
        mc.player.stopRiding();
        mc.player.input.keyPresses = Input.DEFAULT;
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
    }

    private static Entity horse() {
        return SharedKit.ride(EntityType.HORSE.create(mc.level, EntitySpawnReason.COMMAND));
    }

    @Test
    void boatNoclipHoldsTheBoatsTurnAndLetsItsDriverThrough() {
        AbstractBoat boat = new AbstractBoat(EntityType.PIG, mc.level);
        boat.setPos(0.5, 0, 0.5);
        Entity pig = EntityType.PIG.create(mc.level, EntitySpawnReason.COMMAND);
        pig.setPos(0.7, 0, 0.5);
        mc.player.startRiding(boat);
        module(BoatNoclipModule.class).setEnabled(true);
        boat.setInput(true, false, false, false);
        boat.updatePaddles();
        assertEquals(0, boat.getYRot(), 1e-6, "left paddle ignored");
        assertFalse(boat.collidesWith(pig), "the driven boat passes through");

        module(BoatNoclipModule.class).setEnabled(false);
        boat.updatePaddles();
        assertEquals(-1, boat.getYRot(), 1e-6, "off: the boat turns left");
        assertTrue(boat.collidesWith(pig));
    }

    @Test
    void entityControlTurnsTheMountToTheRidersLook() {
        Entity horse = horse();
        try {
            mc.player.setYRot(90);
            horse.move(MoverType.SELF, Vec3.ZERO);
            assertEquals(0, horse.getYRot(), 1e-6, "off: the horse keeps its heading");
            module(EntityControlModule.class).setEnabled(true);
            horse.move(MoverType.SELF, Vec3.ZERO);
            assertEquals(90, horse.getYRot(), 1e-6);
        } finally {
            horse.discard();
        }
    }

    @Test
    void entityControlSpoofsTheSaddleWhenAsked() {
        Mob horse = (Mob) horse();
        try {
            EntityControlModule control = module(EntityControlModule.class);
            control.setEnabled(true);
            assertFalse(horse.isSaddled(), "Spoof Saddle is off by default");
            set(control, "Spoof Saddle", true);
            assertTrue(horse.isSaddled());
            control.setEnabled(false);
            assertFalse(horse.isSaddled());
        } finally {
            set(module(EntityControlModule.class), "Spoof Saddle", false);
            horse.discard();
        }
    }

    @Test
    void entityControlChargesTheMountsJumpFully() {
        Entity horse = horse();
        try {
            mc.player.input.keyPresses = new Input(false, false, false, false, true, false, false);
            Host.tick();
            assertEquals(0.1f, mc.player.getJumpRidingScale(), 1e-6, "off: one tick of charge");
            module(EntityControlModule.class).setEnabled(true);
            Host.tick();
            assertEquals(1f, mc.player.getJumpRidingScale(), 1e-6);
        } finally {
            horse.discard();
        }
    }

    @Test
    void noPushKeepsOthersFromPushingYou() {
        Entity pig = EntityType.PIG.create(mc.level, EntitySpawnReason.COMMAND);
        pig.setPos(0.8, 0, 0.5);
        module(NoPushModule.class).setEnabled(true);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.push(pig);
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());
        assertEquals(Vec3.ZERO, pig.getDeltaMovement());
        module(NoPushModule.class).setEnabled(false);
        mc.player.push(pig);
        assertTrue(mc.player.getDeltaMovement().x < 0 && pig.getDeltaMovement().x > 0, "off: both are pushed apart");
    }

    @Test
    void popChamsColoursTheGhostsOutline() {
        RemotePlayer popper = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "TotemPopper"));
        popper.setPos(3.5, 0, 3.5);
        mc.level.addEntity(popper);
        PopChamsModule chams = module(PopChamsModule.class);
        try {
            chams.setEnabled(true);
            Host.receive(new ClientboundEntityEventPacket(popper, (byte) 35));
            Host.tick();
            Entity ghost = null;
            for (Entity e : mc.level.entitiesForRendering()) if (e != popper && chams.isGhost(e)) ghost = e;
            assertTrue(ghost != null);
            assertTrue(chams.getColor() != 0xFFFFFF);
            assertEquals(chams.getColor(), ghost.getTeamColor());
            assertEquals(0xFFFFFF, popper.getTeamColor(), "others keep their plain white");
        } finally {
            chams.setEnabled(false);
            popper.discard();
        }
    }

    @Test
    void freeCamTurnsTheCameraNotThePlayer() {
        FreeCamModule freeCam = module(FreeCamModule.class);
        freeCam.setEnabled(true);
        float camYaw = freeCam.getYaw();
        mc.player.turn(100, 0);
        assertEquals(0, mc.player.getYRot(), 1e-6);
        assertEquals(camYaw + 15, freeCam.getYaw(), 1e-4);
        freeCam.setEnabled(false);
        mc.player.turn(100, 0);
        assertEquals(15, mc.player.getYRot(), 1e-4, "off: the player turns");
    }

    @Test
    void noRenderSkipsDroppedItems() {
        ItemEntity item = new ItemEntity(mc.level, 0.5, 0, 2.5, new ItemStack(Items.STONE));
        NoRenderModule noRender = module(NoRenderModule.class);
        try {
            assertTrue(mc.getEntityRenderDispatcher().shouldRender(item));
            set(noRender, "Dropped Items", true);
            noRender.setEnabled(true);
            assertFalse(mc.getEntityRenderDispatcher().shouldRender(item));
        } finally {
            set(noRender, "Dropped Items", false);
        }
    }

    @Test
    void noRenderAndAuraSkyChangeTheEnvironmentValues() {
        EnvironmentAttributeProbe probe = new EnvironmentAttributeProbe();
        NoRenderModule noRender = module(NoRenderModule.class);
        float end = probe.getValue(EnvironmentAttributes.FOG_END_DISTANCE, 0);
        int fog = probe.getValue(EnvironmentAttributes.FOG_COLOR, 0);
        try {
            set(noRender, "Fog", true);
            noRender.setEnabled(true);
            assertEquals(1_000_000f, probe.getValue(EnvironmentAttributes.FOG_END_DISTANCE, 0));
            module(AuraSkyModule.class).setEnabled(true);
            assertTrue(probe.getValue(EnvironmentAttributes.FOG_COLOR, 0) != fog, "the aura tints the fog");
        } finally {
            set(noRender, "Fog", false);
        }
        module(AuraSkyModule.class).setEnabled(false);
        noRender.setEnabled(false);
        assertEquals(end, probe.getValue(EnvironmentAttributes.FOG_END_DISTANCE, 0));
        assertEquals(fog, probe.getValue(EnvironmentAttributes.FOG_COLOR, 0));
    }
}
