package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dradanor.module.utility.AutoToolModule;

import host.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Auto Tool on its own: starting to mine stone takes the pickaxe, and stopping goes back to the slot held before. */
class AutoToolTest extends UtilityKit {
    @Test
    void startingToMineSelectsThePickaxeAndStoppingGoesBack() {
        BlockPos stone = new BlockPos(2, 1, 0);
        mc.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        mc.player.getInventory().setItem(4, new ItemStack(Items.IRON_PICKAXE));
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.snapTo(0.5, 0, 0.5, -90, 0);
        module(AutoToolModule.class).setEnabled(true);
        mc.options.keyAttack.click();
        Host.line(":tick");
        assertEquals(4, mc.player.getInventory().getSelectedSlot());
        mc.gameMode.stopDestroyBlock();
        Host.line(":tick");
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "Switch Back");
        module(AutoToolModule.class).setEnabled(false);
        mc.level.setBlock(stone, Blocks.AIR.defaultBlockState(), 3);
        mc.player.getInventory().clear();
    }
}
