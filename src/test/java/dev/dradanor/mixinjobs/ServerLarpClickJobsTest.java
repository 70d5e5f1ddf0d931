package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.chat;
import static dev.dradanor.mixinjobs.MixinKit.entities;
import static dev.dradanor.mixinjobs.MixinKit.lookEast;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.press;
import static dev.dradanor.mixinjobs.MixinKit.sending;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.utility.ServerLarpModule;
import host.Host;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** ServerLarpModule through the game mode (ClientPlayerInteractionManagerMixin): clicks, keys and slot clicks
 *  while larping play out on this client only; not larping they go to the server as usual. */
class ServerLarpClickJobsTest extends OnTheHost {
    static final BlockPos AHEAD = new BlockPos(2, 1, 0); // where the crosshair falls looking east level

    @AfterEach
    void reset() {
        if (module(ServerLarpModule.class).isLarping()) Host.line(".larp off");
        module(ServerLarpModule.class).setEnabled(false);
        mc.options.keyUse.setDown(false);
        mc.player.stopUsingItem();
        mc.gui.setScreen(null);
        mc.player.setFallFlying(false);
        mc.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mc.level.setBlock(AHEAD, Blocks.AIR.defaultBlockState(), 3);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        mc.player.getInventory().setItem(9, ItemStack.EMPTY);
        lookEast(0);
        Host.tick();
    }

    private static void startLarping() {
        module(ServerLarpModule.class).setEnabled(true);
        Host.line(".larp on");
        Host.line(".larp reset");
        assertTrue(module(ServerLarpModule.class).isLarping());
    }

    private static void stopLarping() {
        Host.line(".larp off");
        module(ServerLarpModule.class).setEnabled(false);
        Host.tick(); // the larp hands back your spot and rotation
    }

    private static void hold(Item item, int count) {
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(item, count));
    }

    private static void ahead(Block block) {
        mc.level.setBlock(AHEAD, block.defaultBlockState(), 3);
        lookEast(0);
    }

    @Test
    void larpingACrystalGoesDownOnObsidianAndYourPunchBlowsItUp() {
        ahead(Blocks.OBSIDIAN);
        startLarping();
        hold(Items.END_CRYSTAL, 2);
        assertTrue(press(mc.options.keyUse).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
        List<EndCrystal> crystals = entities(EndCrystal.class);
        assertEquals(1, crystals.size());
        lookEast(-24); // up at the crystal standing on the obsidian
        assertTrue(press(mc.options.keyAttack).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));
        assertTrue(crystals.get(0).isRemoved(), "your punch blew it up");
        stopLarping();

        ahead(Blocks.OBSIDIAN);
        hold(Items.END_CRYSTAL, 2);
        assertTrue(press(mc.options.keyUse).stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket));
        assertTrue(entities(EndCrystal.class).isEmpty(), "not larping the server places it");
    }

    @Test
    void larpingABlockYouBreakDropsItsItemHere() {
        ahead(Blocks.TNT);
        startLarping();
        int drops = entities(ItemEntity.class).size();
        press(mc.options.keyAttack);
        assertTrue(mc.level.getBlockState(AHEAD).isAir());
        assertEquals(drops + 1, entities(ItemEntity.class).size());
        stopLarping();

        ahead(Blocks.TNT);
        drops = entities(ItemEntity.class).size();
        press(mc.options.keyAttack);
        assertTrue(mc.level.getBlockState(AHEAD).isAir());
        assertEquals(drops, entities(ItemEntity.class).size(), "not larping the server drops it");
    }

    @Test
    void larpingARocketWhileGlidingFliesHereOnly() {
        startLarping();
        hold(Items.FIREWORK_ROCKET, 3);
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        mc.player.setPos(0.5, 20, 0.5);
        mc.player.setFallFlying(true);
        int rockets = entities(FireworkRocketEntity.class).size();
        assertTrue(press(mc.options.keyUse).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
        assertEquals(rockets + 1, entities(FireworkRocketEntity.class).size());
        assertEquals(2, mc.player.getMainHandItem().getCount());
        stopLarping();

        hold(Items.FIREWORK_ROCKET, 3);
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        mc.player.setPos(0.5, 20, 0.5);
        mc.player.setFallFlying(true);
        rockets = entities(FireworkRocketEntity.class).size();
        assertTrue(press(mc.options.keyUse).stream().anyMatch(p -> p instanceof ServerboundUseItemPacket));
        assertEquals(rockets, entities(FireworkRocketEntity.class).size());
    }

    /** Draws the held bow for a second and lets go; the arrows now flying. */
    private static int drawAndLetGo() {
        hold(Items.BOW, 1);
        mc.player.getInventory().setItem(9, new ItemStack(Items.ARROW, 5));
        int before = entities(Arrow.class).size();
        mc.options.keyUse.setDown(true);
        press(mc.options.keyUse);
        assertTrue(mc.player.isUsingItem(), "drawing");
        for (int i = 0; i < 20; i++) Host.tick();
        mc.options.keyUse.setDown(false);
        Host.tick();
        return entities(Arrow.class).size() - before;
    }

    @Test
    void larpingLettingGoOfABowShootsAnArrowHere() {
        startLarping();
        assertEquals(1, drawAndLetGo());
        stopLarping();
        assertEquals(0, drawAndLetGo(), "not larping the server shoots it");
    }

    /** A left click on the inventory screen's first slot above the hotbar (8, 84 in the panel); the packets it sent. */
    private static List<Packet<?>> clickASlot() {
        mc.gui.setScreen(new InventoryScreen(mc.player));
        Screen screen = mc.gui.screen();
        int state = mc.player.containerMenu.getStateId();
        List<Packet<?>> sent = sending(() -> screen.mouseClicked(new MouseButtonEvent((screen.width - 176) / 2 + 9, (screen.height - 166) / 2 + 85, 0), false));
        assertEquals(state + 1, mc.player.containerMenu.getStateId(), "the click is applied here");
        mc.gui.setScreen(null);
        return sent;
    }

    @Test
    void larpingASlotClickStaysHere() {
        startLarping();
        assertTrue(clickASlot().stream().noneMatch(p -> p instanceof ServerboundContainerClickPacket));
        stopLarping();
        assertTrue(clickASlot().stream().anyMatch(p -> p instanceof ServerboundContainerClickPacket));
    }

    @Test
    void larpingAKickSavesTheLarpSoJoiningBackResumesItAsItWas() {
        Host.line(":connect play.example"); // the server the larp is saved for
        Host.line(":screen");
        startLarping();
        Host.line(".larp give diamond 5");
        Host.line(".larp tp 3 0 3");
        Host.line(":receive disconnect Kicked");
        Host.line(":connect play.example");
        Host.line(":screen");
        assertTrue(chat().endsWith("Larping again, right where you left off (.larp reset starts fresh)"), chat());
        assertEquals(3.0, mc.player.getX());
        assertEquals(3.0, mc.player.getZ());
        assertEquals(5, mc.player.getMainHandItem().getCount());
        assertEquals(Items.DIAMOND, mc.player.getMainHandItem().getItem());
    }

    @Test
    void larpingPickingABlockOrAnEntityAsksNoServer() {
        lookEast(90); // down at the floor
        startLarping();
        assertTrue(press(mc.options.keyPickItem).stream().noneMatch(p -> p instanceof ServerboundPickItemFromBlockPacket));
        stopLarping();
        lookEast(90);
        assertTrue(press(mc.options.keyPickItem).stream().anyMatch(p -> p instanceof ServerboundPickItemFromBlockPacket));

        RemotePlayer bot = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "PickBot"));
        bot.setPos(2.5, 0, 0.5);
        mc.level.addEntity(bot);
        try {
            startLarping();
            lookEast(0);
            assertTrue(press(mc.options.keyPickItem).stream().noneMatch(p -> p instanceof ServerboundPickItemFromEntityPacket));
            stopLarping();
            lookEast(0);
            assertTrue(press(mc.options.keyPickItem).stream().anyMatch(p -> p instanceof ServerboundPickItemFromEntityPacket));
        } finally {
            bot.discard();
        }
    }
}
