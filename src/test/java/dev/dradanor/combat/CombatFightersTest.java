package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.foe;
import static dev.dradanor.combat.Kit.hits;
import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.sending;
import static dev.dradanor.combat.Kit.set;
import static dev.dradanor.combat.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.combat.AuraModule;
import dev.dradanor.module.combat.AutoAnchorModule;
import dev.dradanor.module.combat.AutoCrystalModule;
import dev.dradanor.module.combat.LegitPotModule;
import dev.dradanor.module.combat.LegitSelfTrapModule;
import dev.dradanor.module.combat.LegitSurroundModule;
import dev.dradanor.module.combat.RealKeysModule;

import host.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Aura, Auto Crystal, Auto Anchor and the Legit hand modules, each turned on in the host's flat level. */
class CombatFightersTest extends Kit {
    /** Before and after each test: the module off, the foe gone, the blocks near the origin cleared. */
    @BeforeEach
    @AfterEach
    void clear() {
        putAway();
        BlockPos.betweenClosed(new BlockPos(-2, 0, -2), new BlockPos(4, 2, 2)).forEach(pos -> mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        Kit.reset();
    }

    /** The use packets sent at that block, each with the hotbar slot the server was told was held. */
    private static List<Integer> slotsUsedOn(List<Packet<?>> sent, BlockPos pos, int held) {
        List<Integer> slots = new java.util.ArrayList<>();
        for (Packet<?> p : sent) {
            if (p instanceof ServerboundSetCarriedItemPacket c) held = c.getSlot();
            if (p instanceof ServerboundUseItemOnPacket u && u.getHitResult().getBlockPos().equals(pos)) slots.add(held);
        }
        return slots;
    }

    @Test
    void auraHitsTheNearestPlayerInRangeOnAFullCharge() {
        foe = foe(2.5, 0.5);
        ticks(20); // full charge
        AuraModule aura = turnOn(AuraModule.class);
        float health = foe.getHealth();
        assertTrue(hits(sending(Host::tick), foe));
        assertTrue(foe.getHealth() < health, "the hit hurts");
        assertEquals(foe, aura.getTarget());
        assertFalse(hits(sending(Host::tick), foe), "the next hit waits for the charge");
    }

    @Test
    void autoCrystalPlacesOnObsidianBesideTheTargetBreaksTheCrystalAndPlacesNowOnRequest() {
        AutoCrystalModule crystal = module(AutoCrystalModule.class);
        set(crystal, "Max Self", 20.0);
        mc.player.getAttribute(Attributes.ARMOR).setBaseValue(100); // with Max Self up, the blast stays short of killing us
        foe = foe(3.5, 0.5);
        mc.player.getInventory().setItem(4, new ItemStack(Items.END_CRYSTAL, 8));
        BlockPos base = new BlockPos(2, -1, 0);
        mc.level.setBlock(base, Blocks.OBSIDIAN.defaultBlockState(), 3);
        EndCrystal spawned = new EndCrystal(mc.level, 2.5, 0, 0.5);
        try {
            turnOn(AutoCrystalModule.class);
            assertEquals(List.of(4), slotsUsedOn(sending(Host::tick), base, 0));
            assertEquals(foe, crystal.getTarget());

            mc.level.addEntity(spawned); // the server puts the crystal there
            assertTrue(hits(sending(() -> Host.receive(new ClientboundAddEntityPacket(spawned.getId(), EntityType.END_CRYSTAL, 2.5, 0, 0.5))), spawned.getId()));

            spawned.discard(); // and takes it away once broken
            assertEquals(List.of(4), slotsUsedOn(sending(crystal::placeNow), base, 0));
        } finally {
            spawned.discard();
            set(crystal, "Max Self", 8.0);
            mc.player.getAttribute(Attributes.ARMOR).setBaseValue(0);
            mc.level.setBlock(base, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }

    @Test
    void autoAnchorPlacesChargesAndBlowsAnAnchorByTheTarget() {
        foe = foe(2.5, 0.5);
        BlockPos anchor = new BlockPos(3, 0, 0); // beside their feet, on the far side
        mc.player.getInventory().setItem(1, new ItemStack(Items.RESPAWN_ANCHOR, 4));
        mc.player.getInventory().setItem(2, new ItemStack(Items.GLOWSTONE, 16));
        mc.player.getInventory().setItem(3, new ItemStack(Items.DIAMOND_SWORD));
        AutoAnchorModule auto = turnOn(AutoAnchorModule.class);
        Host.tick();
        assertTrue(mc.level.getBlockState(anchor).is(Blocks.RESPAWN_ANCHOR));
        assertEquals(foe, auto.getTarget());

        assertEquals(List.of(2), slotsUsedOn(sending(Host::tick), anchor, 0), "glowstone on the anchor");
        // the server charges it
        mc.level.setBlock(anchor, Blocks.RESPAWN_ANCHOR.defaultBlockState().setValue(RespawnAnchorBlock.CHARGE, 1), 3);
        assertEquals(List.of(3), slotsUsedOn(sending(Host::tick), anchor, 0), "the sword blows it");
    }

    @Test
    void legitPotLooksDownAndThrowsAHealingPotionWhenHealthIsLow() {
        ItemStack potion = new ItemStack(Items.SPLASH_POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(List.of(new MobEffectInstance(MobEffects.INSTANT_HEALTH, 1, 1))));
        mc.player.getInventory().setItem(5, potion);
        LegitPotModule pot = turnOn(LegitPotModule.class);
        Host.tick();
        assertFalse(pot.isBusy(), "healthy: nothing to do");

        mc.player.setHealth(6);
        List<Packet<?>> sent = sending(() -> ticks(2)); // select and look down, then throw
        assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket u && u.getXRot() > 89), sent.toString());
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        assertFalse(pot.isReady(), "busy with the hands");

        Host.tick();
        assertTrue(pot.isReady());
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "back to the slot it started from");
    }

    @Test
    void legitSurroundPlacesTheFeetRingWithTheUseKey() {
        placesWithTheUseKey(LegitSurroundModule.class, List.of(new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1)));
    }

    @Test
    void legitSelfTrapPlacesTheWallsRoundFeetAndHeadWithTheUseKey() {
        placesWithTheUseKey(LegitSelfTrapModule.class, List.of(new BlockPos(1, 0, 0), new BlockPos(0, 0, -1),
            new BlockPos(1, 1, 0), new BlockPos(-1, 1, 0), new BlockPos(0, 1, 1), new BlockPos(0, 1, -1)));
    }

    private void placesWithTheUseKey(Class<? extends RealKeysModule> type, List<BlockPos> blocks) {
        mc.player.getInventory().setItem(1, new ItemStack(Items.OBSIDIAN, 64));
        int clicks = mc.useClicks();
        RealKeysModule module = turnOn(type);
        Host.tick();
        assertTrue(module.isBusy());
        ticks(30);
        for (BlockPos pos : blocks) assertTrue(mc.level.getBlockState(pos).is(Blocks.OBSIDIAN), pos.toString());
        assertTrue(mc.useClicks() - clicks >= blocks.size(), "one use click a block");
        assertFalse(module.isBusy(), "done");
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "back to the slot it started from");
    }
}
