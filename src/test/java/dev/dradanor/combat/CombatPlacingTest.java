package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.foe;
import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AutoDripstoneModule;
import dev.dradanor.module.combat.AutoGappleModule;
import dev.dradanor.module.combat.AutoSweetBerriesModule;
import dev.dradanor.module.combat.AutoWebModule;
import dev.dradanor.module.combat.BurrowModule;
import dev.dradanor.module.combat.CrystalOptimizerModule;

import host.Host;

import java.util.List;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Combat modules that place or use what they hold, each turned on in a level holding what it acts on, then off again. */
class CombatPlacingTest extends Kit {
    @AfterEach
    void off() {
        for (Class<? extends Module> type : List.of(AutoWebModule.class, AutoDripstoneModule.class, AutoSweetBerriesModule.class, BurrowModule.class, AutoGappleModule.class, CrystalOptimizerModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        mc.player.getInventory().clear();
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setHealth(mc.player.getMaxHealth());
        mc.options.keyUse.setDown(false);
    }

    static List<Packet<?>> sent() {
        return mc.getConnection().getConnection().sent();
    }

    @Test
    void autoWebPutsACobwebOnTheNearestPlayer() {
        AutoWebModule web = module(AutoWebModule.class);
        RemotePlayer foe = foe(2.5, 0, 0.5);
        BlockPos feet = foe.blockPosition();
        mc.player.getInventory().setItem(4, new ItemStack(Items.COBWEB, 8));
        set(web, "Delay", 0.0);
        try {
            Host.tick();
            assertTrue(mc.level.getBlockState(feet).isAir(), "off: nothing placed");
            web.setEnabled(true);
            Host.tick();
            assertTrue(mc.level.getBlockState(feet).is(Blocks.COBWEB));
            assertEquals(7, mc.player.getInventory().getItem(4).getCount());

            web.setEnabled(false);
            mc.level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            Host.tick();
            assertTrue(mc.level.getBlockState(feet).isAir(), "off again: nothing placed");
        } finally {
            mc.level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            foe.discard();
        }
    }

    @Test
    void burrowFakeJumpsClicksUnderItsFeetAndTurnsItselfOff() {
        BurrowModule burrow = module(BurrowModule.class);
        mc.player.setOnGround(true);
        mc.player.getInventory().setItem(6, new ItemStack(Items.OBSIDIAN, 4));
        BlockPos feet = mc.player.blockPosition();
        int before = sent().size();
        try {
            burrow.setEnabled(true);
            assertFalse(burrow.isEnabled(), "a one-shot: it turns itself off");
            List<Packet<?>> out = sent().subList(before, sent().size());
            assertTrue(out.stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket u && u.getHitResult().getBlockPos().equals(feet.below())));
            assertTrue(out.stream().filter(p -> p instanceof ServerboundMovePlayerPacket).count() >= 5, "fake jump and setback sent");
        } finally {
            mc.level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void autoGappleHoldsUseOnAGoldenAppleWhenHealthIsLow() {
        AutoGappleModule gapple = module(AutoGappleModule.class);
        int selected = mc.player.getInventory().getSelectedSlot();
        int slot = selected == 3 ? 5 : 3;
        mc.player.getInventory().setItem(slot, new ItemStack(Items.GOLDEN_APPLE, 2));
        mc.player.setHealth(6);
        Host.tick();
        assertFalse(mc.options.keyUse.isDown(), "off: nothing eaten");

        gapple.setEnabled(true);
        Host.tick();
        assertTrue(gapple.isEating());
        assertEquals(slot, mc.player.getInventory().getSelectedSlot());
        assertTrue(mc.options.keyUse.isDown());

        gapple.setEnabled(false);
        assertFalse(mc.options.keyUse.isDown(), "turning it off lets go of the use key");
        assertEquals(selected, mc.player.getInventory().getSelectedSlot(), "and swaps back");
    }

    @Test
    void crystalOptimizerRemovesAnAttackedCrystalAtOnce() {
        CrystalOptimizerModule optimizer = module(CrystalOptimizerModule.class);
        EndCrystal first = new EndCrystal(mc.level);
        first.setPos(1.5, 0, 1.5);
        mc.level.addEntity(first);
        mc.gameMode.attack(mc.player, first);
        assertFalse(first.isRemoved(), "off: the crystal waits for the server");

        optimizer.setEnabled(true);
        mc.gameMode.attack(mc.player, first);
        assertTrue(first.isRemoved());

        optimizer.setEnabled(false);
        EndCrystal second = new EndCrystal(mc.level);
        second.setPos(1.5, 0, 1.5);
        mc.level.addEntity(second);
        mc.gameMode.attack(mc.player, second);
        assertFalse(second.isRemoved());
        second.discard();
    }

    @Test
    void autoSweetBerriesPlantsABushUnderTheNearestPlayer() {
        AutoSweetBerriesModule berries = module(AutoSweetBerriesModule.class);
        RemotePlayer foe = foe(0.5, 0, 2.5);
        BlockPos feet = foe.blockPosition();
        mc.player.getInventory().setItem(2, new ItemStack(Items.SWEET_BERRIES, 5));
        set(berries, "Delay", 0.0);
        try {
            Host.tick();
            assertTrue(mc.level.getBlockState(feet).isAir(), "off: nothing planted");
            berries.setEnabled(true);
            Host.tick();
            assertTrue(mc.level.getBlockState(feet).is(Blocks.SWEET_BERRY_BUSH));
            assertEquals(4, mc.player.getInventory().getItem(2).getCount());

            berries.setEnabled(false);
            mc.level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            Host.tick();
            assertTrue(mc.level.getBlockState(feet).isAir(), "off again: nothing planted");
        } finally {
            mc.level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            foe.discard();
        }
    }

    @Test
    void autoDripstonePlacesDripstoneWhereAFallingPlayerLands() {
        AutoDripstoneModule drip = module(AutoDripstoneModule.class);
        RemotePlayer foe = foe(-2.5, 4, 0.5);
        BlockPos landing = new BlockPos(-3, 0, 0);
        mc.player.getInventory().setItem(1, new ItemStack(Items.POINTED_DRIPSTONE, 3));
        try {
            foe.setOnGround(false);
            foe.fallDistance = 5;
            Host.tick();
            assertTrue(mc.level.getBlockState(landing).isAir(), "off: nothing placed");
            drip.setEnabled(true);
            foe.setPos(-2.5, 4, 0.5);
            foe.setOnGround(false);
            foe.fallDistance = 5;
            Host.tick();
            assertTrue(mc.level.getBlockState(landing).is(Blocks.POINTED_DRIPSTONE));
            assertEquals(2, mc.player.getInventory().getItem(1).getCount());
        } finally {
            mc.level.setBlock(landing, Blocks.AIR.defaultBlockState(), 3);
            foe.discard();
        }
    }

    @Test
    void autoDripstoneCatchesAPlayerTheServerMovesDown() {
        module(AutoDripstoneModule.class).setEnabled(true);
        Host.line(":give pointed_dripstone 3");
        Host.line(":spawn player Bob 2.5 6 0.5");
        BlockPos landing = new BlockPos(2, 0, 0);
        try {
            Host.line(":move Bob 2.5 5 0.5");
            Host.line(":tick");
            assertTrue(mc.level.getBlockState(landing).isAir(), "fallen 1 block: not yet");
            Host.line(":move Bob 2.5 2 0.5");
            Host.line(":tick");
            assertTrue(mc.level.getBlockState(landing).is(Blocks.POINTED_DRIPSTONE), "fallen 4 blocks");
        } finally {
            mc.level.setBlock(landing, Blocks.AIR.defaultBlockState(), 3);
            Host.line(":remove Bob");
        }
    }
}
