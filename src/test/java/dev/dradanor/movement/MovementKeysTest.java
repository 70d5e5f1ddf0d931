package dev.dradanor.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.movement.AirJumpModule;
import dev.dradanor.module.movement.AirStuckModule;
import dev.dradanor.module.movement.AntiKnockBackModule;
import dev.dradanor.module.movement.AntiVoidModule;
import dev.dradanor.module.movement.AutoJumpModule;
import dev.dradanor.module.movement.AutoWalkModule;
import dev.dradanor.module.movement.BlinkModule;
import dev.dradanor.module.movement.ScaffoldModule;
import dev.dradanor.module.movement.SneakModule;
import dev.dradanor.module.movement.SpeedModule;
import dev.dradanor.module.movement.SpiderModule;
import dev.dradanor.module.movement.SprintModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.List;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Movement modules on the keys and the ground: each turned on as a user would, its effect on the player, keys or connection checked. */
class MovementKeysTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(SprintModule.class, SneakModule.class, AutoWalkModule.class, AutoJumpModule.class,
                AirStuckModule.class, AntiKnockBackModule.class, BlinkModule.class, AntiVoidModule.class, SpeedModule.class, SpiderModule.class, ScaffoldModule.class, AirJumpModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        mc.player.input = new ClientInput();
        standAt(0.5, 0, 0.5);
    }

    static void standAt(double x, double y, double z) {
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(x, y, z);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        Host.tick();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    static void walkForward() {
        mc.player.input = new ClientInput() {
            {
                moveVector = new Vec2(0, 1);
            }
        };
    }

    static List<Packet<?>> sent() {
        return mc.getConnection().getConnection().sent();
    }

    static List<Packet<?>> sending(Runnable action) {
        int before = sent().size();
        action.run();
        return List.copyOf(sent().subList(before, sent().size()));
    }

    static <M extends Module> M on(Class<M> type) {
        M module = DradaNor.getModules().get(type);
        module.setEnabled(true);
        return module;
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }

    @Test
    void sprintHoldsTheSprintKeyAndLetsGoWhenOff() {
        Module sprint = on(SprintModule.class);
        Host.tick();
        assertTrue(mc.options.keySprint.isDown());
        sprint.setEnabled(false);
        assertFalse(mc.options.keySprint.isDown(), "back to the physical key");
    }

    @Test
    void packetSneakTellsTheServerItSneaksAndStopsWhenOff() {
        Module sneak = DradaNor.getModules().get(SneakModule.class);
        set(sneak, "Mode", SneakModule.Mode.PACKET);
        try {
            List<Packet<?>> onPackets = sending(() -> sneak.setEnabled(true));
            assertTrue(onPackets.stream().anyMatch(p -> p instanceof ServerboundPlayerInputPacket i && i.input().shift()), onPackets.toString());
            List<Packet<?>> offPackets = sending(() -> sneak.setEnabled(false));
            assertTrue(offPackets.stream().anyMatch(p -> p instanceof ServerboundPlayerInputPacket i && !i.input().shift()), offPackets.toString());
        } finally {
            set(sneak, "Mode", SneakModule.Mode.VANILLA);
        }
    }

    @Test
    void autoWalkHoldsForwardAndWalksUntilOff() {
        mc.player.input = new KeyboardInput(mc.options);
        Module walk = on(AutoWalkModule.class);
        ticks(5);
        assertTrue(mc.options.keyUp.isDown());
        assertTrue(mc.player.getZ() > 0.6, "walked forward: z " + mc.player.getZ());
        walk.setEnabled(false);
        assertFalse(mc.options.keyUp.isDown());
    }

    @Test
    void autoJumpJumpsFromTheGroundOnlyWhileOn() {
        ticks(3);
        assertEquals(0, mc.player.getY(), 1e-9);
        Module jump = on(AutoJumpModule.class);
        Host.tick();
        assertTrue(mc.player.getY() > 0, "jumped: y " + mc.player.getY());
        jump.setEnabled(false);
        ticks(20);
        assertEquals(0, mc.player.getY(), 1e-9, "lands and stays");
    }

    @Test
    void airStuckHoldsThePlayerInTheAirUntilOff() {
        standAt(0.5, 5, 0.5);
        Module stuck = on(AirStuckModule.class);
        ticks(10);
        assertEquals(5, mc.player.getY(), 1e-9);
        stuck.setEnabled(false);
        ticks(5);
        assertTrue(mc.player.getY() < 5, "falls once off");
    }

    @Test
    void antiKnockBackDropsTheServersPushOnlyWhileOn() {
        on(AntiKnockBackModule.class);
        Host.receive(new ClientboundSetEntityMotionPacket(mc.player.getId(), new Vec3(1, 0.5, 1)));
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());
        DradaNor.getModules().get(AntiKnockBackModule.class).setEnabled(false);
        Host.receive(new ClientboundSetEntityMotionPacket(mc.player.getId(), new Vec3(1, 0.5, 1)));
        assertEquals(new Vec3(1, 0.5, 1), mc.player.getDeltaMovement());
    }

    @Test
    void blinkHoldsTheMovesAndSendsThemWhenOff() {
        Module blink = on(BlinkModule.class);
        walkForward();
        List<Packet<?>> held = sending(() -> ticks(5));
        assertTrue(held.stream().noneMatch(p -> p instanceof ServerboundMovePlayerPacket), held.toString());
        List<Packet<?>> flushed = sending(() -> blink.setEnabled(false));
        assertTrue(flushed.stream().anyMatch(p -> p instanceof ServerboundMovePlayerPacket), flushed.toString());
    }

    @Test
    void antiVoidPushesUpOverTheVoidOnlyWhileOn() {
        double low = mc.level.getMinY() + 3;
        standAt(20.5, low, 20.5);
        mc.player.setDeltaMovement(new Vec3(0, -0.5, 0));
        Module antiVoid = on(AntiVoidModule.class);
        Host.tick();
        assertTrue(mc.player.getY() > low, "pushed up: y " + mc.player.getY());
        antiVoid.setEnabled(false);
        mc.player.setPos(20.5, low, 20.5);
        mc.player.setDeltaMovement(new Vec3(0, -0.5, 0));
        Host.tick();
        assertTrue(mc.player.getY() < low, "falls once off");
    }

    @Test
    void speedVanillaMultipliesTheGroundSpeed() {
        walkForward();
        ticks(6);
        double plain = mc.player.getZ() - 0.5;
        standAt(0.5, 0, 0.5);
        Module speed = DradaNor.getModules().get(SpeedModule.class);
        set(speed, "Mode", SpeedModule.Mode.VANILLA);
        set(speed, "Multiplier", 2.0);
        try {
            speed.setEnabled(true);
            walkForward();
            ticks(6);
            assertTrue(mc.player.getZ() - 0.5 > plain * 1.3, (mc.player.getZ() - 0.5) + " with Speed, " + plain + " without");
        } finally {
            set(speed, "Mode", SpeedModule.Mode.STRAFE);
        }
    }

    @Test
    void spiderClimbsTheWallItWalksInto() {
        List<BlockPos> wall = List.of(new BlockPos(0, 0, 1), new BlockPos(0, 1, 1), new BlockPos(0, 2, 1), new BlockPos(0, 3, 1));
        wall.forEach(p -> mc.level.setBlock(p, Blocks.STONE.defaultBlockState(), 3));
        try {
            walkForward();
            ticks(5);
            assertEquals(0, mc.player.getY(), 1e-9, "stopped by the wall");
            on(SpiderModule.class);
            ticks(5);
            assertTrue(mc.player.getY() > 0.5, "climbed: y " + mc.player.getY());
        } finally {
            wall.forEach(p -> mc.level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        }
    }
    @Test
    void scaffoldPlacesABlockUnderThePlayerPastTheEdge() {
        mc.player.getInventory().setItem(0, new ItemStack(Items.OBSIDIAN, 64));
        BlockPos under = new BlockPos(8, -1, 0);
        Module scaffold = on(ScaffoldModule.class);
        try {
            standAt(8.5, 0, 0.5);
            assertTrue(mc.level.getBlockState(under).is(Blocks.OBSIDIAN), "placed against the floor's edge");
            scaffold.setEnabled(false);
            standAt(9.5, 0, 0.5);
            assertTrue(mc.level.getBlockState(under.east()).isAir(), "nothing placed once off");
        } finally {
            mc.level.setBlock(under, Blocks.AIR.defaultBlockState(), 3);
            mc.player.getInventory().clear();
        }
    }
    @Test
    void airJumpJumpsInTheAirOnEachPressWhileOn() {
        standAt(0.5, 5, 0.5);
        on(AirJumpModule.class);
        mc.options.keyJump.click();
        Host.tick();
        assertTrue(mc.player.getY() > 5, "jumped in the air: y " + mc.player.getY());
        DradaNor.getModules().get(AirJumpModule.class).setEnabled(false);
        standAt(0.5, 5, 0.5);
        mc.options.keyJump.click();
        Host.tick();
        assertTrue(mc.player.getY() < 5, "falls once off");
        mc.options.keyJump.consumeClick();
    }
}
