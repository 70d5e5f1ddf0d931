package dev.dradanor.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.movement.NoJumpDelayModule;
import dev.dradanor.module.movement.PhaseModule;
import dev.dradanor.module.movement.WindHopModule;
import dev.dradanor.module.render.DamageParticlesModule;

import com.mojang.authlib.GameProfile;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** No Jump Delay, Phase, Wind Hop and Damage Particles, driven through the host's flat level. */
class JumpPhaseAndParticleModulesTest extends OnTheHost {
    static final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void start() {
        reset();
    }

    @AfterEach
    void after() {
        reset();
    }

    /** Modules off, blocks gone, keys up, player at rest on the floor with an empty hand. */
    static void reset() {
        for (BlockPos pos : placed) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        placed.clear();
        mc.player.getInventory().setItem(0, ItemStack.EMPTY);
        MoveKit.reset(NoJumpDelayModule.class, PhaseModule.class, WindHopModule.class, DamageParticlesModule.class);
        ticks(1);
    }

    static void place(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        mc.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        placed.add(pos);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    static void keys() {
        if (!(mc.player.input instanceof KeyboardInput)) mc.player.input = new KeyboardInput(mc.options);
    }

    static List<Packet<?>> sent() {
        return mc.getConnection().getConnection().sent();
    }

    /** Jumps made while holding jump under a low ceiling for 40 ticks. */
    static int jumpsUnderCeiling() {
        mc.player.setPos(0.5, 0, 0.5);
        ticks(12);
        keys();
        mc.options.keyJump.setDown(true);
        int jumps = 0;
        for (int i = 0; i < 40; i++) {
            boolean ground = mc.player.onGround();
            Host.tick();
            if (ground && mc.player.getY() > 0.01) jumps++;
        }
        mc.options.keyJump.setDown(false);
        ticks(12);
        return jumps;
    }

    @Test
    void noJumpDelayJumpsAgainAsSoonAsTheCeilingDropsYou() {
        place(0, 2, 0);
        int off = jumpsUnderCeiling();
        DradaNor.getModules().get(NoJumpDelayModule.class).setEnabled(true);
        int on = jumpsUnderCeiling();
        assertTrue(on > off, "on: " + on + " jumps, off: " + off);
        DradaNor.getModules().get(NoJumpDelayModule.class).setEnabled(false);
        assertEquals(off, jumpsUnderCeiling(), "off again: the delay is back");
    }

    @Test
    void phaseClipsThroughAWallWhenWalkingIntoIt() {
        place(0, 0, 1);
        place(0, 1, 1);
        keys();
        mc.options.keyUp.setDown(true);
        ticks(10);
        assertTrue(mc.player.getZ() < 1, "off: the wall stops the player");

        DradaNor.getModules().get(PhaseModule.class).setEnabled(true);
        int before = sent().size();
        ticks(3);
        mc.options.keyUp.setDown(false);
        assertTrue(mc.player.getZ() >= 2, "on: through the wall, z = " + mc.player.getZ());
        assertTrue(sent().subList(before, sent().size()).stream().anyMatch(p -> p instanceof ServerboundMovePlayerPacket m
                && m.getZ(0) >= 2), "the clip is told to the server");
    }

    @Test
    void windHopUsesAWindChargeAndJumpsWhenJumpIsPressed() {
        mc.player.getInventory().setItem(0, new ItemStack(Items.WIND_CHARGE));
        DradaNor.getModules().get(WindHopModule.class).setEnabled(true);
        keys();
        int before = sent().size();
        mc.options.keyJump.setDown(true);
        Host.tick();
        assertTrue(sent().subList(before, sent().size()).stream().anyMatch(p -> p instanceof ServerboundUseItemPacket m
                && m.getXRot() == 90), "a wind charge thrown straight down");
        mc.options.keyJump.setDown(false);
        ticks(14);

        DradaNor.getModules().get(WindHopModule.class).setEnabled(false);
        before = sent().size();
        mc.options.keyJump.setDown(true);
        Host.tick();
        assertTrue(sent().subList(before, sent().size()).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket), "off: no charge used");
    }

    @Test
    void damageParticlesFloatTheLostHealthAboveAHurtEntity() {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Hurt"));
        other.setPos(3.5, 0, 3.5);
        mc.level.addEntity(other);
        try {
            DradaNor.getModules().get(DamageParticlesModule.class).setEnabled(true);
            ticks(2);
            other.setHealth(other.getHealth() - 4);
            ticks(1);
            Host.frame();
            assertTrue(texts().contains("4.0"), "on: " + texts());

            DradaNor.getModules().get(DamageParticlesModule.class).setEnabled(false);
            ticks(2);
            other.setHealth(other.getHealth() - 3);
            ticks(1);
            Host.frame();
            assertTrue(texts().stream().noneMatch(t -> t.endsWith(".0")), "off: " + texts());
        } finally {
            mc.level.removeEntity(other);
        }
    }

    static List<String> texts() {
        return Host.lastLevel().texts().stream().map(t -> t.text()).toList();
    }
}
