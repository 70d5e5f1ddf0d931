package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.set;
import static dev.dradanor.utility.UtilityKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.AirPlaceModule;
import dev.dradanor.module.utility.AutoBuilderModule;
import dev.dradanor.module.utility.AutoDisconnectModule;
import dev.dradanor.module.utility.AutoFishModule;
import dev.dradanor.module.utility.AutoFlirtModule;
import dev.dradanor.module.utility.AutoHugModule;
import dev.dradanor.module.utility.AutoReconnectModule;
import dev.dradanor.module.utility.AutoSellModule;
import dev.dradanor.module.utility.AutoTunnelModule;
import dev.dradanor.module.utility.ChatPlusModule;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.module.utility.FtHelperModule;
import dev.dradanor.module.utility.HeadpatModule;
import dev.dradanor.module.world.AntiGhostBlockModule;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Air Place, AutoDisconnect, Auto Reconnect, Friends, Headpat and Chat Plus as a player uses them. */
class SocialAndBuildingModulesTest extends OnTheHost {
    private RemotePlayer bot;
    private ClientInput input;

    @AfterEach
    void tidy() {
        for (Class<? extends Module> type : List.of(AirPlaceModule.class, AutoDisconnectModule.class, AutoReconnectModule.class, HeadpatModule.class,
                AutoHugModule.class, FtHelperModule.class, AutoFishModule.class, AutoTunnelModule.class,
                AntiGhostBlockModule.class, AutoBuilderModule.class, AutoFlirtModule.class,
                AutoSellModule.class)) {
            DradaNor.getModules().get(type).setEnabled(false);
        }
        DradaNor.getModules().get(FriendsModule.class).setEnabled(true);
        DradaNor.getModules().get(ChatPlusModule.class).setEnabled(true);
        if (bot != null) bot.discard();
        if (input != null) mc.player.input = input;
        mc.options.keyAttack.setDown(false);
        mc.gui.setScreen(null);
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.setHealth(mc.player.getMaxHealth());
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        join();
    }

    private static Connection connection() {
        return mc.getConnection().getConnection();
    }

    /** Joins the test server through the connect screen, as the multiplayer menu does. */
    private static void join() {
        ConnectScreen.connect(null, mc, ServerAddress.parseString("play.example:25565"),
                new ServerData("Test", "play.example:25565", ServerData.Type.OTHER), false, null);
        mc.gui.setScreen(null);
    }

    /** The player walks by the keys the modules hold (put back after the test). */
    private void walkByKeys() {
        input = mc.player.input;
        mc.player.input = new KeyboardInput(mc.options);
    }

    /** A player two blocks east, the crosshair on them after a tick. */
    private RemotePlayer botAhead() {
        bot = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Buddy"));
        bot.setPos(2.5, 0, 0.5);
        bot.setOldPos();
        mc.level.addEntity(bot);
        mc.player.snapTo(0.5, 0, 0.5, -90, 0);
        Host.tick();
        return bot;
    }

    @Test
    void airPlacePutsTheHeldBlockInMidAirWhereYouLook() {
        Module air = DradaNor.getModules().get(AirPlaceModule.class);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.OBSIDIAN, 4));
        mc.player.snapTo(0.5, 0, 0.5, -90, 0);
        Host.tick();
        // Off: a right click into the air places nothing.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        BlockPos target = BlockPos.containing(0.5 + mc.player.blockInteractionRange(), 1.62, 0.5);
        assertTrue(mc.level.getBlockState(target).isAir());

        air.setEnabled(true);
        ticks(1);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertEquals(Blocks.OBSIDIAN, mc.level.getBlockState(target).getBlock());
        assertEquals(3, mc.player.getMainHandItem().getCount());
        mc.level.setBlock(target, Blocks.AIR.defaultBlockState(), 3);

        air.setEnabled(false);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertTrue(mc.level.getBlockState(target).isAir());
    }

    @Test
    void autoDisconnectLeavesAtLowHealthAndTurnsOff() {
        Module leave = DradaNor.getModules().get(AutoDisconnectModule.class);
        leave.setEnabled(true);
        mc.player.setHealth(10);
        ticks(2);
        assertTrue(connection().isOpen(), "5 hearts is above the 3 heart line");

        mc.player.setHealth(3);
        ticks(1);
        assertFalse(connection().isOpen());
        assertEquals("[AutoDisconnect] Left at 1.5 hearts", connection().getDisconnectedReason().getString());
        assertFalse(leave.isEnabled(), "Turn Off: it is off when you rejoin");
    }

    @Test
    void autoReconnectRejoinsTheLastServerAfterItsDelay() {
        Module reconnect = DradaNor.getModules().get(AutoReconnectModule.class);
        set(reconnect, "Delay", 1.0);
        reconnect.setEnabled(true);
        join();
        connection().disconnect(Component.literal("kicked"));
        mc.gui.setScreen(new DisconnectedScreen(null, Component.literal("Disconnected"), Component.literal("kicked")));
        ticks(15);
        assertInstanceOf(DisconnectedScreen.class, mc.gui.screen(), "still counting down");
        ticks(10);
        ConnectScreen connect = assertInstanceOf(ConnectScreen.class, mc.gui.screen());
        assertEquals("play.example", connect.address.getHost());
        assertTrue(connection().isOpen());

        reconnect.setEnabled(false);
        connection().disconnect(Component.literal("kicked"));
        mc.gui.setScreen(new DisconnectedScreen(null, Component.literal("Disconnected"), Component.literal("kicked")));
        ticks(40);
        assertInstanceOf(DisconnectedScreen.class, mc.gui.screen());
    }

    @Test
    void friendsToggleThePlayerYouMiddleClick() {
        botAhead();
        mc.options.keyPickItem.click();
        ticks(1);
        assertTrue(DradaNor.getFriends().isFriend(bot));
        mc.options.keyPickItem.click();
        ticks(1);
        assertFalse(DradaNor.getFriends().isFriend(bot));

        DradaNor.getModules().get(FriendsModule.class).setEnabled(false);
        mc.options.keyPickItem.click();
        ticks(1);
        assertFalse(DradaNor.getFriends().isFriend(bot));
    }

    @Test
    void headpatWhispersAndSwingsWhenYouRightClickAPlayer() {
        Module headpat = DradaNor.getModules().get(HeadpatModule.class);
        botAhead();
        mc.options.keyUse.click();
        int before = connection().sent().size();
        ticks(1);
        assertTrue(connection().sent().subList(before, connection().sent().size()).stream()
                .noneMatch(p -> p instanceof ServerboundChatCommandPacket));

        headpat.setEnabled(true);
        mc.options.keyUse.click();
        before = connection().sent().size();
        ticks(1);
        List<Packet<?>> sent = List.copyOf(connection().sent().subList(before, connection().sent().size()));
        assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundChatCommandPacket c && c.command().startsWith("msg Buddy ")
                && c.command().substring(9).contains("Buddy")), sent.toString());
        assertTrue(mc.player.swinging);
    }

    @Test
    void chatPlusStampsAndFoldsRepeatsOnlyWhileOn() {
        mc.gui.hud.getChat().addMessage(Component.literal("buy cheap gear"));
        mc.gui.hud.getChat().addMessage(Component.literal("buy cheap gear"));
        List<String> lines = mc.gui.hud.getChat().lines();
        assertFalse(lines.get(lines.size() - 2).contains("buy cheap gear"), "the repeat folds into one line");
        assertTrue(lines.getLast().matches("\\[\\d\\d:\\d\\d] buy cheap gear \\(x2\\)"), lines.getLast());

        DradaNor.getModules().get(ChatPlusModule.class).setEnabled(false);
        mc.gui.hud.getChat().addMessage(Component.literal("buy cheap gear"));
        assertEquals("buy cheap gear", mc.gui.hud.getChat().lines().getLast());
    }

    @Test
    void autoHugWalksUpToThemAndSaysSomething() {
        bot = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Buddy"));
        bot.snapTo(3.5, 0, 0.5, 0, 0);
        mc.level.addEntity(bot);
        walkByKeys();
        Module hug = DradaNor.getModules().get(AutoHugModule.class);
        hug.setEnabled(true);
        int before = connection().sent().size();
        ticks(60);
        assertTrue(mc.player.distanceTo(bot) < 1.5, "walked up to them: " + mc.player.distanceTo(bot));
        assertTrue(connection().sent().subList(before, connection().sent().size()).stream()
                .anyMatch(p -> p instanceof ServerboundChatPacket c && c.message().contains("Buddy")));

        hug.setEnabled(false);
        bot.snapTo(-4.5, 0, 0.5, 0, 0);
        ticks(40);
        assertTrue(mc.player.distanceTo(bot) > 4, "the keys it held are let go");
    }

    @Test
    void autoHugFromTheRightStandsOnTheirRight() {
        bot = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Buddy"));
        bot.snapTo(3.5, 0, 0.5, 0, 0);
        mc.level.addEntity(bot);
        walkByKeys();
        Module hug = DradaNor.getModules().get(AutoHugModule.class);
        set(hug, "Side", AutoHugModule.Side.RIGHT);
        try {
            hug.setEnabled(true);
            ticks(60);
            // they face south (+z), so their right is west (-x)
            assertTrue(mc.player.distanceTo(bot) < 1.5 && mc.player.getX() < bot.getX() - 0.3, "on their right: " + mc.player.position());
        } finally {
            set(hug, "Side", AutoHugModule.Side.BEHIND);
        }
    }

    @Test
    void ftHelperPicksTheFortunePickaxeWhileMiningAnOreAndSwapsBack() {
        BlockPos ore = new BlockPos(2, 1, 0);
        mc.level.setBlock(ore, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        ItemStack fortune = new ItemStack(Items.DIAMOND_PICKAXE);
        fortune.enchant(new Holder.Reference<>(Enchantments.FORTUNE, null), 3);
        mc.player.getInventory().setItem(0, new ItemStack(Items.IRON_PICKAXE));
        mc.player.getInventory().setItem(3, fortune);
        mc.player.snapTo(0.5, 0, 0.5, -90, 0);
        Host.tick();
        DradaNor.getModules().get(FtHelperModule.class).setEnabled(true);
        mc.options.keyAttack.setDown(true);
        ticks(1);
        assertEquals(3, mc.player.getInventory().getSelectedSlot());
        mc.options.keyAttack.setDown(false);
        ticks(1);
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "Swap Back");

        DradaNor.getModules().get(FtHelperModule.class).setEnabled(false);
        mc.options.keyAttack.setDown(true);
        ticks(1);
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        mc.level.setBlock(ore, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void autoFishTakesTheRodAndCastsItUntilTurnedOff() {
        mc.player.getInventory().setItem(2, new ItemStack(Items.FISHING_ROD));
        Module fish = DradaNor.getModules().get(AutoFishModule.class);
        fish.setEnabled(true);
        int before = connection().sent().size();
        ticks(1);
        assertEquals(2, mc.player.getInventory().getSelectedSlot(), "Auto Switch");
        assertTrue(connection().sent().subList(before, connection().sent().size()).stream().anyMatch(p -> p instanceof ServerboundUseItemPacket));

        fish.setEnabled(false);
        before = connection().sent().size();
        ticks(40);
        assertTrue(connection().sent().subList(before, connection().sent().size()).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
    }

    @Test
    void autoTunnelDigsAheadWalksOnAndStopsAtAHole() {
        BlockPos feet = new BlockPos(0, 0, 2);
        mc.level.setBlock(feet, Blocks.DIRT.defaultBlockState(), 3);
        mc.level.setBlock(feet.above(), Blocks.DIRT.defaultBlockState(), 3);
        walkByKeys();
        Module tunnel = DradaNor.getModules().get(AutoTunnelModule.class);
        tunnel.setEnabled(true);
        for (int i = 0; i < 300 && tunnel.isEnabled(); i++) Host.tick();
        assertTrue(mc.level.getBlockState(feet).isAir() && mc.level.getBlockState(feet.above()).isAir());
        assertTrue(mc.player.getZ() > 6, "walked down the tunnel to " + mc.player.getZ());
        assertFalse(tunnel.isEnabled(), "Avoid Drops stops it at the floor's edge");
        assertFalse(mc.options.keyUp.isDown());
    }

    @Test
    void autoTunnelFiveByFiveDigsFromTheFeetUpAndKeepsTheFloor() {
        BlockPos ahead = new BlockPos(0, 0, 2);
        mc.level.setBlock(ahead, Blocks.DIRT.defaultBlockState(), 3);
        walkByKeys();
        Module tunnel = DradaNor.getModules().get(AutoTunnelModule.class);
        set(tunnel, "Size", AutoTunnelModule.Size.FIVE_BY_FIVE);
        try {
            tunnel.setEnabled(true);
            for (int i = 0; i < 300 && !mc.level.getBlockState(ahead).isAir(); i++) Host.tick();
            assertEquals(Blocks.GRASS_BLOCK, mc.level.getBlockState(new BlockPos(0, -1, 0)).getBlock(), "the floor under the feet");
            assertEquals(Blocks.GRASS_BLOCK, mc.level.getBlockState(new BlockPos(0, -1, 1)).getBlock(), "the floor ahead");
            assertTrue(mc.level.getBlockState(ahead).isAir(), "dug ahead at the feet");
        } finally {
            set(tunnel, "Size", AutoTunnelModule.Size.ONE_BY_TWO);
            mc.level.setBlock(ahead, Blocks.AIR.defaultBlockState(), 3);
            tunnel.setEnabled(false);
            // the host's floor put back, should any of it have been dug
            for (int x = -2; x <= 2; x++) for (int z = -1; z < 8; z++) {
                mc.level.setBlock(new BlockPos(x, -2, z), Blocks.STONE.defaultBlockState(), 3);
                mc.level.setBlock(new BlockPos(x, -1, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
    }

    @Test
    void antiGhostBlockKeepsABrokenBlockUntilTheServerConfirms() {
        BlockPos pos = new BlockPos(1, 0, 0);
        mc.level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        DradaNor.getModules().get(AntiGhostBlockModule.class).setEnabled(true);
        assertFalse(mc.gameMode.destroyBlock(pos));
        assertEquals(Blocks.DIRT, mc.level.getBlockState(pos).getBlock());
        assertFalse(mc.gameMode.startDestroyBlock(pos, Direction.UP), "no mining it again while waiting");
        Host.receive(new ClientboundBlockUpdatePacket(pos, Blocks.AIR.defaultBlockState()));
        assertTrue(mc.level.getBlockState(pos).isAir());

        DradaNor.getModules().get(AntiGhostBlockModule.class).setEnabled(false);
        mc.level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        mc.gameMode.destroyBlock(pos);
        assertTrue(mc.level.getBlockState(pos).isAir());
    }

    @Test
    void autoBuilderBuildsAPillarInFrontAndStopsWhenDone() {
        mc.player.getInventory().setItem(1, new ItemStack(Items.OBSIDIAN, 16));
        Module builder = DradaNor.getModules().get(AutoBuilderModule.class);
        set(builder, "Shape", AutoBuilderModule.Shape.PILLAR);
        set(builder, "Height", 3.0);
        set(builder, "Distance", 2.0);
        builder.setEnabled(true);
        ticks(4);
        for (int y = 0; y < 3; y++) {
            assertEquals(Blocks.OBSIDIAN, mc.level.getBlockState(new BlockPos(0, y, 2)).getBlock(), "y " + y);
            mc.level.setBlock(new BlockPos(0, y, 2), Blocks.AIR.defaultBlockState(), 3);
        }
        assertEquals(13, mc.player.getInventory().getItem(1).getCount());
        assertFalse(builder.isEnabled(), "done: it turns off");
    }

    /** The chat lines sent while the server says a line and a second passes. */
    private static List<Packet<?>> heardAndWaited(String line) throws InterruptedException {
        int before = connection().sent().size();
        Host.receive(new ClientboundSystemChatPacket(Component.literal(line), false));
        Thread.sleep(1100);
        ticks(1);
        return List.copyOf(connection().sent().subList(before, connection().sent().size()));
    }

    @Test
    void autoFlirtAnswersTheirLineThatNamesYou() throws InterruptedException {
        Module flirt = DradaNor.getModules().get(AutoFlirtModule.class);
        set(flirt, "Player", "Buddy");
        set(flirt, "Reply Delay", 1.0);
        set(flirt, "Reply Messages", "hiii {player}!!");
        flirt.setEnabled(true);
        String me = mc.player.getGameProfile().name();
        assertTrue(heardAndWaited("<Buddy> hey " + me).contains(new ServerboundChatPacket("hiii Buddy!!")));

        flirt.setEnabled(false);
        assertTrue(heardAndWaited("<Buddy> hey " + me).stream().noneMatch(p -> p instanceof ServerboundChatPacket));
    }

    @Test
    void autoSellSellsTheChosenItemsIntoTheSellMenu() throws InterruptedException {
        for (int i = 0; i < 20; i++) mc.player.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        Module sell = DradaNor.getModules().get(AutoSellModule.class);
        set(sell, "Interval", 3.0);
        set(sell, "When Full", false);
        sell.setEnabled(true);
        Thread.sleep(3100);
        int before = connection().sent().size();
        ticks(1);
        assertTrue(connection().sent().subList(before, connection().sent().size()).contains(new ServerboundChatCommandPacket("sell")));

        // The server opens its sell menu.
        SimpleContainer menuItems = new SimpleContainer(27);
        ChestMenu menu = ChestMenu.createGeneric9x3(9, mc.player.getInventory(), menuItems);
        mc.player.containerMenu = menu;
        mc.gui.setScreen(new ContainerScreen(menu, mc.player.getInventory(), Component.literal("Sell")));
        ticks(30);
        assertEquals(20, java.util.stream.IntStream.range(0, 27).filter(i -> menuItems.getItem(i).is(Items.COBBLESTONE)).count(), "the stacks went into the menu");
        assertTrue(mc.player.containerMenu == mc.player.inventoryMenu && mc.gui.screen() == null, "then it closes the menu");
    }
}
