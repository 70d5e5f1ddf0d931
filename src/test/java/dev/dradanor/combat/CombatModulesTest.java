package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AntiTrapModule;
import dev.dradanor.module.combat.AutoNetheriteScrapModule;
import dev.dradanor.module.combat.AutoTotemModule;
import dev.dradanor.module.combat.OffhandModule;

import host.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Combat modules, run from the host: each turned on in a level holding what it acts on. */
class CombatModulesTest extends Kit {
    @AfterEach
    void off() {
        for (Class<? extends Module> type : java.util.List.of(AutoTotemModule.class, AntiTrapModule.class, AutoNetheriteScrapModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        mc.player.getInventory().clear();
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.player.setShiftKeyDown(false);
    }

    @Test
    void autoTotemMovesATotemIntoTheOffhandAndStopsWhenOff() {
        AutoTotemModule totem = DradaNor.getModules().get(AutoTotemModule.class);
        mc.player.getInventory().setItem(12, new ItemStack(Items.TOTEM_OF_UNDYING));
        int sent = mc.getConnection().getConnection().sent().size();
        totem.setEnabled(true);
        assertFalse(DradaNor.getModules().get(OffhandModule.class).isEnabled(), "one module runs the offhand");
        Host.tick();
        assertTrue(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        assertTrue(mc.player.getInventory().getItem(12).isEmpty());
        assertTrue(mc.getConnection().getConnection().sent().subList(sent, mc.getConnection().getConnection().sent().size())
            .stream().anyMatch(p -> p instanceof ServerboundContainerClickPacket));

        totem.setEnabled(false);
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mc.player.getInventory().setItem(12, new ItemStack(Items.TOTEM_OF_UNDYING));
        Host.tick();
        assertTrue(mc.player.getOffhandItem().isEmpty());
    }

    @Test
    void antiTrapSkipsTrapsOnlyWhileOnAndNotSneaking() {
        AntiTrapModule anti = DradaNor.getModules().get(AntiTrapModule.class);
        BlockPos chest = new BlockPos(2, 0, 2);
        BlockPos tnt = new BlockPos(-2, 0, 2);
        mc.level.setBlock(chest, Blocks.TRAPPED_CHEST.defaultBlockState(), 3);
        mc.level.setBlock(tnt, Blocks.TNT.defaultBlockState(), 3);
        BlockHitResult chestHit = new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false);
        BlockHitResult tntHit = new BlockHitResult(Vec3.atCenterOf(tnt), Direction.UP, tnt, false);
        try {
            assertFalse(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, chestHit), "off lets everything through");
            anti.setEnabled(true);
            assertTrue(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, chestHit));
            // TNT is only a trap when lit.
            assertFalse(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, tntHit));
            mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.FLINT_AND_STEEL));
            assertTrue(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, tntHit));
            // Sneaking lets the click through, unless Sneak Bypass is off.
            mc.player.setShiftKeyDown(true);
            assertFalse(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, chestHit));
            set(anti, "Sneak Bypass", false);
            assertTrue(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, chestHit));
            set(anti, "Trapped Chests", false);
            assertFalse(AntiTrapModule.blocks(InteractionHand.MAIN_HAND, chestHit));
        } finally {
            set(anti, "Sneak Bypass", true);
            set(anti, "Trapped Chests", true);
            mc.level.setBlock(chest, Blocks.AIR.defaultBlockState(), 3);
            mc.level.setBlock(tnt, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void autoNetheriteScrapFillsAnOpenFurnaceWithDebrisThenFuel() {
        AutoNetheriteScrapModule scrap = DradaNor.getModules().get(AutoNetheriteScrapModule.class);
        SimpleContainer furnace = new SimpleContainer(3);
        mc.player.containerMenu = new AbstractFurnaceMenu(null, 7, mc.player.getInventory(), furnace) { };
        mc.player.getInventory().setItem(9, new ItemStack(Items.ANCIENT_DEBRIS, 4));
        mc.player.getInventory().setItem(10, new ItemStack(Items.COAL, 8));
        set(scrap, "Delay", 0.0);

        Host.tick();
        assertTrue(furnace.getItem(0).isEmpty(), "off: the furnace is left alone");

        scrap.setEnabled(true);
        Host.tick();
        assertTrue(furnace.getItem(0).is(Items.ANCIENT_DEBRIS));
        Host.tick();
        assertTrue(furnace.getItem(1).is(Items.COAL));
        assertEquals(8, furnace.getItem(1).getCount());

        // Finished scrap is taken out first.
        furnace.setItem(2, new ItemStack(Items.NETHERITE_SCRAP));
        Host.tick();
        assertTrue(furnace.getItem(2).isEmpty());
        assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> mc.player.getInventory().getItem(i).is(Items.NETHERITE_SCRAP)));
    }
}
