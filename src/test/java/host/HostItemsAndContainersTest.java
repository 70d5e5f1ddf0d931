package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AutoNetheriteScrapModule;
import dev.dradanor.module.combat.LegitPotModule;
import dev.dradanor.module.larp.CasinoModule;
import dev.dradanor.module.movement.TridentBoostModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.utility.ChestStealerModule;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.module.utility.ServerLarpModule;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The host's items with their data and the server's chests, furnaces and dispensers, typed as a user would, and the modules that use them. */
class HostItemsAndContainersTest extends dev.dradanor.OnTheHost {
    /** Modules off (no fake balance), nothing held or open, the player healthy at the origin facing +z, no block where the chest, furnace
     *  or dispenser goes, nor the redstone beside it. */
    @BeforeEach
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(TridentBoostModule.class, LegitPotModule.class, ChestStealerModule.class,
            AutoNetheriteScrapModule.class, ServerLarpModule.class, CasinoModule.class)) DradaNor.getModules().get(type).setEnabled(false);
        if (FakeEconomy.on()) { // a Casino round paid out, on the scoreboard it turned on
            Host.line(".fakebal off");
            DradaNor.getModules().get(ScoreboardEditModule.class).setEnabled(false);
        }
        mc.options.keyUse.setDown(false);
        mc.player.stopUsingItem();
        mc.player.closeContainer();
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.setHealth(20);
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.level.setBlock(new BlockPos(0, 0, 2), Blocks.AIR.defaultBlockState(), 3);
        mc.level.setBlock(new BlockPos(1, 0, 2), Blocks.AIR.defaultBlockState(), 3);
    }

    /** The module on, clicking without a delay where it waits between clicks. */
    @SuppressWarnings("unchecked")
    private static void on(Class<? extends Module> type) {
        Module module = DradaNor.getModules().get(type);
        module.getSettings().stream().filter(s -> s.getName().equals("Delay")).forEach(s -> ((dev.dradanor.setting.Setting<Double>) s).set(0.0));
        module.setEnabled(true);
    }

    private static int count(Item item) {
        return IntStream.range(0, 36).map(i -> mc.player.getInventory().getItem(i).is(item) ? mc.player.getInventory().getItem(i).getCount() : 0).sum();
    }

    @Test
    void aGivenRiptideTridentLaunchesThePlayerWithTridentBoost() {
        Host.line(":give trident 1 riptide=3");
        on(TridentBoostModule.class);
        Host.line(":look 0 -30");
        Host.line(":hold MOUSE_RIGHT");
        Host.line(":tick 12");
        Host.line(":release MOUSE_RIGHT");
        Host.line(":tick");
        assertTrue(mc.player.getDeltaMovement().y > 1, "launched: " + mc.player.getDeltaMovement());
    }

    @Test
    void legitPotThrowsAGivenHealingPotionAtLowHealth() {
        Host.line(":give splash_potion 1 healing");
        on(LegitPotModule.class);
        Host.line(":health 6");
        List<?> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        Host.line(":tick 20"); // time enough for a throw it made before to land
        assertTrue(sent.subList(before, sent.size()).stream().anyMatch(p -> p instanceof ServerboundUseItemPacket), "thrown");
        assertEquals(0, count(Items.SPLASH_POTION), "used up");
    }

    @Test
    void larpGiveReadsEnchantmentsAndPotionsAndRefusesWhatItCannot() {
        on(ServerLarpModule.class);
        Host.line(".larp on");
        Host.line(".larp reset"); // fresh from the real spot and inventory, whatever an earlier larp saved
        Host.line(".larp give trident[enchantments={\"minecraft:riptide\":3}]");
        Host.line(".larp give diamond_sword[enchantments={nope:5}]");
        Host.line(".larp give diamond_sword[custom_name=\"x\"]");
        assertEquals(3.75f, EnchantmentHelper.getTridentSpinAttackStrength(mc.player.getInventory().getItem(0), mc.player));
        assertEquals(0, count(Items.DIAMOND_SWORD), "neither sword is given");
        Host.line(".larp clear");
        Host.line(".larp off");
    }

    @Test
    void chestStealerEmptiesAChestTheServerFilled() {
        Host.line(":block 0 0 2 chest");
        Host.line(":fill 0 0 2 diamond 5");
        Host.line(":fill 0 0 2 bread 3");
        on(ChestStealerModule.class);
        Host.line(":look 0 30");
        Host.line(":click 10 10 3");
        Host.line(":tick 3");
        assertEquals(5, count(Items.DIAMOND));
        assertEquals(3, count(Items.BREAD));
        assertTrue(mc.gui.screen() == null && mc.player.containerMenu == mc.player.inventoryMenu, "closed");
        DradaNor.getModules().get(ChestStealerModule.class).setEnabled(false);
        Host.line(":click 10 10 3");
        Host.line(":tick 2");
        assertInstanceOf(ContainerScreen.class, mc.gui.screen());
        assertTrue(mc.player.containerMenu.slots.subList(0, 27).stream().noneMatch(s -> s.hasItem()), "the server holds what was taken no more");
    }

    @Test
    void autoNetheriteScrapSmeltsDebrisInTheServersFurnace() {
        Host.line(":block 0 0 2 furnace");
        Host.line(":give ancient_debris 2");
        Host.line(":give coal 1");
        on(AutoNetheriteScrapModule.class);
        Host.line(":look 0 30");
        Host.line(":click 10 10 3");
        Host.line(":tick 210");
        assertEquals(1, count(Items.NETHERITE_SCRAP));
        assertEquals(0, count(Items.ANCIENT_DEBRIS) + count(Items.COAL), "the debris and the coal went in");
    }

    @Test
    void aCasinoRoundPlaysFromTheDispenserTheServerFilled() {
        on(ServerLarpModule.class);
        Host.line(":block 0 0 2 dispenser");
        Host.line(":fill 0 0 2 emerald 3");
        Host.line(":look 0 30");
        Host.line(":click 10 10 3"); // opened with what the server holds, which Server Larp notes
        Host.line(":tick 2");
        Host.line(":key ESCAPE");
        Host.line(".larp on");
        Host.line(".casino 50-50 green");
        Host.line(":block 1 0 2 redstone_block"); // powers it
        Host.line(":tick 30");
        assertTrue(String.join("\n", mc.gui.getChat().lines()).contains("Emerald! You win"), String.join("\n", mc.gui.getChat().lines()));
    }
}
