package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AutoNetheriteScrapModule;
import dev.dradanor.module.combat.BreachSwapModule;
import dev.dradanor.module.combat.LegitPotModule;
import dev.dradanor.module.combat.QuiverModule;
import dev.dradanor.module.larp.CasinoModule;
import dev.dradanor.module.larp.FakeSpawnerModule;
import dev.dradanor.module.movement.TridentBoostModule;
import dev.dradanor.module.render.ItemEspModule;
import dev.dradanor.module.render.RainbowArmorModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.utility.ChestStealerModule;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.module.utility.ServerLarpModule;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The host's items with their data and the server's chests, furnaces and dispensers, typed as a user would, and the modules that use them. */
class HostItemsAndContainersTest extends dev.dradanor.OnTheHost {
    /** Modules off (the armour and item modules on their defaults, no fake balance), nothing held, worn or open, the player healthy
     *  at the origin facing +z, no block where the chest, furnace or dispenser goes, nor the redstone beside it, no other entity
     *  (no arrow flying). */
    @BeforeEach
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(TridentBoostModule.class, LegitPotModule.class, ChestStealerModule.class,
            AutoNetheriteScrapModule.class, ServerLarpModule.class, QuiverModule.class, CasinoModule.class, FakeSpawnerModule.class)) DradaNor.getModules().get(type).setEnabled(false);
        for (Class<? extends Module> type : List.of(BreachSwapModule.class, RainbowArmorModule.class, ItemEspModule.class)) {
            DradaNor.getModules().get(type).setEnabled(false);
            DradaNor.getModules().get(type).getSettings().forEach(s -> s.reset());
        }
        mc.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        List<Entity> others = new ArrayList<>();
        mc.level.entitiesForRendering().forEach(others::add);
        others.stream().filter(e -> e != mc.player).forEach(mc.level::removeEntity);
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

    private static List<Entity> arrows() {
        List<Entity> arrows = new ArrayList<>();
        mc.level.entitiesForRendering().forEach(e -> { if (e instanceof Arrow) arrows.add(e); });
        return arrows;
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
    void legitPotThrowsAGivenHealingPotionOnceAtLowHealth() {
        Host.line(":give splash_potion 1 healing");
        on(LegitPotModule.class);
        Host.line(":health 6");
        List<?> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        Host.line(":tick 20"); // time enough for a throw it made before to land
        assertEquals(1, sent.subList(before, sent.size()).stream().filter(p -> p instanceof ServerboundUseItemPacket).count(), "thrown, and the emptied slot not used");
        assertEquals(0, count(Items.SPLASH_POTION), "used up");
    }

    @Test
    void quiverShootsAGivenTippedArrowUpWhereItLastLookedForTheServer() {
        Host.line(":give bow 1 2");
        Host.line(":give tipped_arrow 8 10 swiftness");
        on(QuiverModule.class);
        Host.line(":tick 9");
        Vec3 flight = arrows().getFirst().getDeltaMovement();
        assertTrue(flight.y > 0 && flight.horizontalDistance() < 1e-6, "straight up, the client still looking ahead: " + flight);
        assertEquals(7, count(Items.TIPPED_ARROW), "one used up");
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
    void breachSwapTakesTheMaceAgainstBobInFullDiamond() {
        Host.line(":spawn player Bob 0.5 0 2.5");
        for (String piece : List.of("head diamond_helmet", "chest diamond_chestplate", "legs diamond_leggings", "feet diamond_boots"))
            Host.line(":equip " + piece + " Bob");
        Host.line(":give diamond_sword 1 0");
        Host.line(":give mace 1 3 breach=1");
        DradaNor.getModules().get(BreachSwapModule.class).setEnabled(true);
        List<?> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        Host.line(":look 0 0");
        Host.line(":click 100 100");
        Host.line(":tick");
        assertTrue(sent.subList(before, sent.size()).stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 3),
            "hit with the mace: " + sent.subList(before, sent.size()));
        Host.line(":remove Bob");
    }

    @Test
    void rainbowArmorSwapsInTheGivenDyedPieceNextInHue() {
        Host.line(":equip chest leather_chestplate #ff0000");
        Host.line(":give leather_chestplate 1 9 #0000ff");
        Host.line(":give leather_chestplate 1 10 #00ff00");
        on(RainbowArmorModule.class);
        Host.line(":tick");
        assertEquals(new DyedItemColor(0x00FF00), mc.player.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.DYED_COLOR), "green follows red");
    }

    @Test
    void itemEspColoursDroppedItemsByTheirRarity() {
        Host.line(":spawn item totem_of_undying 3 0 3");
        Host.line(":spawn item diamond_sword sharpness=1 -3 0 3");
        DradaNor.getModules().get(ItemEspModule.class).setEnabled(true);
        Host.line(":tick");
        List<Integer> colours = Host.lastLevel().drawn().values().stream().flatMap(b -> b.vertices().stream()).map(v -> v.color).toList();
        assertTrue(colours.contains(0xFFFFFF55), "the totem is uncommon");
        assertTrue(colours.contains(0xFF55FFFF), "the enchanted sword is rare");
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

    @Test
    void serverLarpPicksUpTheDroppedDiamondOnce() {
        Host.line(":give diamond 5 0");
        on(ServerLarpModule.class);
        Host.line(".larp on");
        Host.line(".larp reset");
        Host.line(":key Q");
        Host.line(":tick 45");
        Host.line(":hold W");
        Host.line(":tick 15");
        Host.line(":release W");
        Host.line(":tick 20");
        assertEquals(5, mc.player.getInventory().getItem(0).getCount(), "back on the stack it left");
        assertEquals(5, count(Items.DIAMOND), "not a copy more");
        Host.line(".larp off");
    }

    @Test
    void takingAFakeSpawnersLootTakesWhatFitsOutOfIt() {
        on(ServerLarpModule.class);
        on(FakeSpawnerModule.class);
        Host.line(".larp on");
        Host.line(".larp reset");
        Host.line(":look 0 60");
        Host.line(".spawner add pig 5");
        Host.line(":hold MOUSE_RIGHT");
        Host.line(":tick 1");
        Host.line(":release MOUSE_RIGHT");
        Host.line(":tick 2");
        java.util.function.IntSupplier loot = () -> mc.player.containerMenu.slots.subList(0, 45).stream().mapToInt(s -> s.getItem().getCount()).sum();
        int before = loot.getAsInt();
        Host.line(":click 140 34");
        Host.line(":tick");
        assertEquals(64, count(Items.PORKCHOP));
        assertEquals(before - 64, loot.getAsInt(), "taken out of the loot");
        Host.line(":give dirt 2240"); // the 35 slots left
        Host.line(":click 140 34");
        Host.line(":tick");
        assertEquals(64, count(Items.PORKCHOP), "no room");
        assertEquals(before - 64, loot.getAsInt(), "the loot stays");
        Host.line(":key ESCAPE");
        Host.line(".spawner clear");
        Host.line(".larp off");
    }
}
