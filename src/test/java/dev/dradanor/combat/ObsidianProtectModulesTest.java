package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.sending;
import static dev.dradanor.combat.Kit.set;
import static dev.dradanor.combat.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.combat.HoleFillerModule;
import dev.dradanor.module.combat.LegitTotemModule;
import dev.dradanor.module.combat.SurroundModule;
import dev.dradanor.module.combat.TpAuraModule;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Protect and build modules that place obsidian, turned on in the host's flat level. */
class ObsidianProtectModulesTest extends Kit {
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeEach
    void fresh() {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setOnGround(true);
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @AfterEach
    void off() {
        putAway();
        for (BlockPos pos : placed) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        mc.player.getInventory().clear();
        mc.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    private void obsidian(BlockPos pos) {
        mc.level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3);
        placed.add(pos);
    }

    @Test
    void surroundRingsTheFeetAndReplacesAMinedBlock() {
        mc.player.getInventory().setItem(2, new ItemStack(Items.OBSIDIAN, 64));
        List<BlockPos> ring = List.of(new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1));
        placed.addAll(ring);
        turnOn(SurroundModule.class);
        ticks(3);
        for (BlockPos pos : ring) assertTrue(mc.level.getBlockState(pos).is(Blocks.OBSIDIAN), pos.toString());
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "silent switch goes back");

        Host.receive(new ClientboundBlockUpdatePacket(ring.get(0), Blocks.AIR.defaultBlockState())); // mined: put back at once
        assertTrue(mc.level.getBlockState(ring.get(0)).is(Blocks.OBSIDIAN));

        on.setEnabled(false);
        mc.level.setBlock(ring.get(0), Blocks.AIR.defaultBlockState(), 3);
        ticks(2);
        assertTrue(mc.level.getBlockState(ring.get(0)).isAir());
    }

    @Test
    void holeFillerFillsAHoleBesideTheFoeOnlyWhileOn() {
        BlockPos hole = new BlockPos(3, 0, 2);
        obsidian(hole.below());
        obsidian(hole.west());
        obsidian(hole.east());
        obsidian(hole.north());
        obsidian(hole.south());
        placed.add(hole);
        foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Foe"));
        foe.setPos(3.5, 0, 0.5);
        foe.setOldPos();
        mc.level.addEntity(foe);
        mc.player.getInventory().setItem(4, new ItemStack(Items.OBSIDIAN, 64));

        ticks(2);
        assertTrue(mc.level.getBlockState(hole).isAir(), "off: left open");
        turnOn(HoleFillerModule.class);
        ticks(2);
        assertTrue(mc.level.getBlockState(hole).is(Blocks.OBSIDIAN));
        assertEquals(0, mc.player.getInventory().getSelectedSlot());

        on.setEnabled(false);
        mc.level.setBlock(hole, Blocks.AIR.defaultBlockState(), 3);
        ticks(2);
        assertTrue(mc.level.getBlockState(hole).isAir());
    }

    @Test
    void legitTotemDragsAStoredTotemIntoTheEmptyOffhand() {
        LegitTotemModule totem = DradaNor.getModules().get(LegitTotemModule.class);
        set(totem, "Glide Mouse", false);
        set(totem, "Random Delay", 0.0);
        set(totem, "Move Mouse", false);
        mc.player.getInventory().setItem(20, new ItemStack(Items.TOTEM_OF_UNDYING));
        ticks(5);
        assertTrue(mc.player.getOffhandItem().isEmpty(), "off: nothing moves");

        turnOn(LegitTotemModule.class);
        for (int i = 0; i < 60 && !mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING); i++) {
            Host.tick();
            Host.frame();
        }
        assertTrue(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        assertTrue(mc.player.getInventory().getItem(20).isEmpty());
        ticks(20);
        assertEquals(null, mc.screen, "the inventory is closed again");

        on.setEnabled(false);
        mc.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        mc.player.getInventory().setItem(21, new ItemStack(Items.TOTEM_OF_UNDYING));
        ticks(20);
        assertTrue(mc.player.getOffhandItem().isEmpty());
        set(totem, "Glide Mouse", true);
        set(totem, "Random Delay", 2.0);
        set(totem, "Move Mouse", true);
    }

    private List<Packet<?>> sentDuring(int n) {
        return sending(() -> ticks(n));
    }

    @Test
    void tpAuraJumpsToAFarFoeHitsAndComesBack() {
        foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Foe"));
        foe.setPos(12.5, 0, 0.5);
        foe.setOldPos();
        mc.level.addEntity(foe);
        set(DradaNor.getModules().get(TpAuraModule.class), "Delay", 0.0);
        ticks(20); // full charge
        assertTrue(sentDuring(2).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));

        turnOn(TpAuraModule.class);
        List<Packet<?>> sent = sentDuring(1);
        int hit = sent.indexOf(sent.stream().filter(p -> p instanceof ServerboundInteractPacket).findFirst().orElseThrow());
        assertTrue(sent.get(hit - 1) instanceof ServerboundMovePlayerPacket.Pos to && Math.abs(to.getX(0) - 10) < 0.01, sent.toString());
        assertTrue(sent.get(hit + 1) instanceof ServerboundMovePlayerPacket.Pos back && Math.abs(back.getX(0) - 0.5) < 0.01, sent.toString());
        assertEquals(0.5, mc.player.getX(), 1e-9, "the player itself never moved");

        on.setEnabled(false);
        ticks(20);
        assertTrue(sentDuring(2).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));
        set(on, "Delay", 100.0);
    }
}
