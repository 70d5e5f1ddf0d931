package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.SharedKit;
import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.gui.FemboyTitleScreen;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.combat.AimAssistModule;
import dev.dradanor.module.combat.AutoGappleModule;
import dev.dradanor.module.combat.HoverTotemModule;
import dev.dradanor.module.combat.LegitTotemModule;
import dev.dradanor.module.larp.PhoneScreen;
import dev.dradanor.module.movement.BoatNoclipModule;
import dev.dradanor.module.movement.SneakModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.utility.AutoToolModule;
import dev.dradanor.module.utility.InvCleanerModule;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player's part typed into the host: held keys, the mouse, typing, looking, screens, and what the host prints. */
class HostInputTest extends dev.dradanor.OnTheHost {
    @BeforeEach
    void still() {
        mc.gui.setScreen(null);
        if (!(mc.player.input instanceof KeyboardInput)) mc.player.input = new KeyboardInput(mc.options);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        Host.line(":tick");
    }

    @AfterEach
    void letGo() {
        for (String key : List.of("W", "SPACE", "LEFT_SHIFT")) Host.line(":release " + key);
        Host.line(":screen");
        Host.line(":camera first");
    }

    private static List<Packet<?>> sending(String... lines) {
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        for (String line : lines) Host.line(line);
        return List.copyOf(sent.subList(before, sent.size()));
    }

    /** Where the last frame drew this text on the GUI, the open screen first (its middle under a transform, else its corner). */
    private static String at(String text) {
        return at(text, true);
    }

    /** Where the last frame drew this text: under a transform where it lands on the GUI, or else (and for the click GUI, whose rows stay put while it zooms open) its corner. */
    private static String at(String text, boolean gui) {
        Pattern drawn = Pattern.compile("text '" + Pattern.quote(text) + "' (-?\\d+),(-?\\d+) .*?(?: at gui (-?\\d+),(-?\\d+))?");
        for (String call : Host.lastHud().calls().reversed()) {
            Matcher m = drawn.matcher(call);
            if (m.matches()) return gui && m.group(3) != null ? m.group(3) + " " + m.group(4) : (Integer.parseInt(m.group(1)) + 1) + " " + (Integer.parseInt(m.group(2)) + 1);
        }
        return null;
    }

    @Test
    void heldKeysWalkSneakAndJump() {
        Host.line(":hold W");
        Host.line(":tick 10");
        assertTrue(mc.options.keyUp.isDown());
        assertTrue(mc.player.getZ() > 1.5, "walked forward: z " + mc.player.getZ());
        Host.line(":release W");
        assertFalse(mc.options.keyUp.isDown());

        Host.line(":hold LEFT_SHIFT");
        Host.line(":tick");
        assertTrue(mc.player.isShiftKeyDown());
        Host.line(":release LEFT_SHIFT");
        Host.line(":tick");
        assertFalse(mc.player.isShiftKeyDown());

        Host.line(":hold SPACE");
        Host.line(":tick 3");
        assertTrue(mc.player.getY() > 0.5, "jumped: y " + mc.player.getY());
    }

    @Test
    void aKeyPressCountsOnceOnItsMapping() {
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.DIAMOND, 3));
        List<Packet<?>> sent = sending(":key Q", ":tick");
        assertEquals(2, mc.player.getMainHandItem().getCount());
        assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getAction() == ServerboundPlayerActionPacket.Action.DROP_ITEM), sent.toString());
        mc.player.getInventory().clear();
    }

    @Test
    void lookTurnsThePlayerAndCameraSetsTheView() {
        Host.line(":look 90 90");
        assertEquals(90, mc.player.getYRot(), 1e-3);
        assertEquals(90, mc.player.getXRot(), 1e-3);
        assertEquals(new BlockPos(0, -1, 0), assertInstanceOf(BlockHitResult.class, mc.hitResult).getBlockPos());
        Host.line(":camera front");
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
    }

    @Test
    void clicksWithNoScreenAttackAndUse() {
        Host.line(":look 0 90");
        List<Packet<?>> left = sending(":click 10 10", ":tick");
        assertTrue(left.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getAction() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK), left.toString());
        List<Packet<?>> right = sending(":click 10 10 3", ":tick");
        assertTrue(right.stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket), right.toString());
    }

    @Test
    void scrollTurnsTheHotbar() {
        mc.player.getInventory().setSelectedSlot(0);
        Host.line(":scroll -1");
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }

    /** The phone: a click on an app opens it, a click on a thread opens it, typing writes the message; Escape closes the phone. */
    @Test
    void thePhoneIsClickedAndTypedIntoAndEscapeClosesIt() {
        Host.line(".phone");
        Host.line(":tick");
        Host.line(":click " + at("Messages"));
        Host.line(":tick");
        Host.line(":click " + at("Everyone"));
        Host.line(":tick");
        Host.line(":type hi there");
        Host.line(":tick");
        assertTrue(at("hi there") != null, Host.lastHud().calls().toString());

        Host.line(":screen");
        Host.line(".phone");
        Host.line(":tick");
        assertInstanceOf(PhoneScreen.class, mc.screen);
        Host.line(":key ESCAPE");
        assertNull(mc.screen);
    }

    /** The click GUI: a click on a module's row toggles it, a right click opens its settings, a string setting is typed into, a number dragged. */
    @Test
    void theClickGuiIsClickedTypedIntoAndDragged() {
        Module target = DradaNor.getModules().get(InvCleanerModule.class);
        StringSetting text = (StringSetting) target.getSettings().stream().filter(s -> s instanceof StringSetting).findFirst().orElseThrow();
        NumberSetting number = (NumberSetting) target.getSettings().stream().filter(s -> s instanceof NumberSetting).findFirst().orElseThrow();
        String junk = text.get();
        double delay = number.get();
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(true);
        Host.line(":tick");
        assertInstanceOf(ClickGuiScreen.class, mc.screen);
        String tab = at(target.getCategory().getGroup().getDisplayName(), false);
        Host.line(":click " + tab);
        for (int i = 0; i < 300; i++) Host.line(":scroll 1"); // back to the top of the list, wherever it was left

        boolean before = target.isEnabled();
        Host.line(":click " + scrollTo(tab, target.getName()));
        assertEquals(!before, target.isEnabled());
        target.setEnabled(before);
        Host.line(":click " + at(target.getName(), false) + " 3");
        Host.line(":click " + scrollTo(tab, text.getName() + ": " + text.get()));
        Host.line(":type xyz");
        assertTrue(text.get().contains("xyz"), text.get()); // typed at the caret the click placed

        String row = scrollTo(tab, number.getName() + ": " + value(number));
        Host.line(":click " + row);
        Host.line(":drag 1000 " + row.split(" ")[1]);
        assertEquals(number.getMax(), number.get(), 1e-9);
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);
        text.set(junk);
        number.set(delay);
    }

    /** With the cursor on the click GUI's tab, scrolls its list down until the text is drawn; where it is. */
    private static String scrollTo(String tab, String text) {
        Host.line(":click " + tab);
        Host.line(":tick");
        for (int i = 0; i < 200 && at(text, false) == null; i++) {
            Host.line(":scroll -1");
            Host.line(":tick");
        }
        return at(text, false);
    }

    private static String value(NumberSetting n) {
        return n.get() == Math.rint(n.get()) ? String.valueOf(n.get().longValue()) : String.format("%.2f", n.get());
    }

    @Test
    void screenOpensThroughTheClientWhereTheMainMenuReplacesTheTitle() {
        DradaNor.getModules().get(MainMenuModule.class).setEnabled(true);
        Host.line(":screen net.minecraft.client.gui.screens.TitleScreen");
        assertInstanceOf(FemboyTitleScreen.class, mc.screen);
    }

    @Test
    void theHostPrintsPacketsThePlayerAndTheFrame() {
        String text = HostDrawTest.printed(":hold W", ":tick", ":player", ":draw");
        assertTrue(text.contains("[sent] ServerboundMovePlayerPacket.Pos[x=0.5, y=0.0, z=0.5"), text);
        assertTrue(text.contains("[player] at 0.500 0.000 0.5"), text);
        assertTrue(text.contains("main hand empty"), text);
        assertTrue(text.contains("[draw] hands pass: "), text);
    }

    /** The game's own keys: T opens the chat, where the click GUI's bound key does nothing; TAB held draws the tab list, with Name Protect's name. */
    @Test
    void theChatKeyOpensTheChatWhereBindsRestAndTabHeldDrawsTheTabList() {
        Host.line(":key T");
        Host.line(":tick");
        assertInstanceOf(ChatScreen.class, mc.screen);
        Host.line(":key RIGHT_SHIFT");
        Host.line(":tick");
        assertInstanceOf(ChatScreen.class, mc.screen);
        assertFalse(DradaNor.getModules().get(ClickGuiModule.class).isEnabled());
        Host.line(":key ESCAPE");
        Host.line(":key RIGHT_SHIFT");
        assertInstanceOf(ClickGuiScreen.class, mc.screen, "no screen open: the bind opens the click GUI");
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);

        NameProtectModule protect = DradaNor.getModules().get(NameProtectModule.class);
        String name = dev.dradanor.SharedKit.set(protect, "Name", "NpTab");
        protect.setEnabled(true);
        try {
            Host.line(":hold TAB");
            Host.line(":tick");
            assertTrue(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text 'NpTab'")), Host.lastHud().calls().toString());
            Host.line(":release TAB");
            Host.line(":tick");
            assertFalse(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text 'NpTab'")), "let go: no tab list");
        } finally {
            protect.setEnabled(false);
            dev.dradanor.SharedKit.set(protect, "Name", name);
        }
    }

    /** E opens the inventory, its slots where they are drawn: a totem put back in its slot stays under the cursor, and Hover Totem moves it to the offhand. */
    @Test
    void theInventoryKeyOpensTheInventoryWhereHoverTotemTakesTheTotemUnderTheCursor() throws InterruptedException {
        Module hover = DradaNor.getModules().get(HoverTotemModule.class);
        hover.setEnabled(true);
        Host.line(":give totem_of_undying 1 20");
        Host.line(":key E");
        Host.line(":tick");
        Matcher totem = Pattern.compile("item 1 minecraft:totem_of_undying (\\d+),(\\d+)").matcher(String.join("\n", Host.lastHud().calls()));
        assertTrue(totem.find(), Host.lastHud().calls().toString());
        String slot = (Integer.parseInt(totem.group(1)) + 8) + " " + (Integer.parseInt(totem.group(2)) + 8);
        Host.line(":click " + slot); // picked up
        Host.line(":click " + slot); // and put back
        Host.line(":tick");
        Thread.sleep(100);
        Host.line(":tick");
        hover.setEnabled(false);
        assertTrue(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        mc.player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    /** Moving: Sneak Vanilla sneaks; a boat the crosshair finds is got into by use, Boat Noclip drives it on through a wall, and sneaking gets out. */
    @Test
    void sneakVanillaSneaksAndABoatGotIntoGoesThroughAWallWithBoatNoclip() {
        Module sneak = DradaNor.getModules().get(SneakModule.class);
        sneak.setEnabled(true);
        Host.line(":tick");
        assertTrue(mc.player.isShiftKeyDown(), "Sneak Vanilla sneaks");
        sneak.setEnabled(false);
        Host.line(":tick");

        Host.line(":spawn boat 0.5 0 2.5");
        Host.line(":look 0 45");
        AbstractBoat boat = (AbstractBoat) assertInstanceOf(EntityHitResult.class, mc.hitResult).getEntity();
        Module noclip = DradaNor.getModules().get(BoatNoclipModule.class);
        try {
            Host.line(":click 10 10 3");
            Host.line(":tick");
            assertEquals(boat, mc.player.getVehicle());
            for (int x = -1; x <= 1; x++) for (int y = 0; y <= 2; y++) Host.line(":block " + x + " " + y + " 6 stone");
            noclip.setEnabled(true);
            Host.line(":hold W");
            Host.line(":tick 20");
            assertTrue(boat.getZ() > 8 && mc.player.getZ() == boat.getZ(), "through the wall at z 6, the player on board: " + boat.getZ());
            Host.line(":release W");
            Host.line(":hold LEFT_SHIFT");
            Host.line(":tick");
            assertNull(mc.player.getVehicle());
        } finally {
            noclip.setEnabled(false);
            mc.player.stopRiding();
            boat.discard();
            for (int x = -1; x <= 1; x++) for (int y = 0; y <= 2; y++) Host.line(":block " + x + " " + y + " 6 air");
        }
    }

    /** Each new chat line is printed, also once the chat holds its 100 lines. */
    @Test
    void theHundredAndFirstChatLineIsPrinted() {
        for (int i = 0; i < 100; i++) Host.line(":receive system_chat filler " + i);
        String text = HostDrawTest.printed(":receive system_chat the hundred and first");
        assertTrue(text.lines().anyMatch(l -> l.startsWith("[chat] ") && l.endsWith("the hundred and first")), text);
    }

    /** Held attack goes on mining the block under the crosshair until it breaks and stops when let go (Auto Tool goes back
     *  to the slot it left); a use key the mod holds down uses the item (Auto Gapple eats). */
    @Test
    void heldAttackMinesUntilLetGoAndAUseKeyTheModHoldsEats() {
        DradaNor.getModules().get(AutoToolModule.class).setEnabled(true);
        mc.player.getInventory().setSelectedSlot(0);
        Host.line(":give iron_pickaxe 1 4");
        Host.line(":block 2 1 0 stone");
        Host.line(":look -90 0");
        Host.line(":hold MOUSE_LEFT");
        Host.line(":tick 5");
        assertEquals(4, mc.player.getInventory().getSelectedSlot());
        Host.line(":release MOUSE_LEFT");
        Host.line(":tick 2");
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "let go, Auto Tool goes back");
        Host.line(":hold MOUSE_LEFT");
        Host.line(":tick 40");
        Host.line(":release MOUSE_LEFT");
        assertTrue(mc.level.getBlockState(new BlockPos(2, 1, 0)).isAir(), "held, the stone is broken");
        DradaNor.getModules().get(AutoToolModule.class).setEnabled(false);

        Host.line(":give golden_apple 1 3");
        Host.line(":health 6");
        DradaNor.getModules().get(AutoGappleModule.class).setEnabled(true);
        Host.line(":tick 40");
        DradaNor.getModules().get(AutoGappleModule.class).setEnabled(false);
        assertTrue(mc.player.getInventory().getItem(3).isEmpty(), "the apple is eaten");
        Host.line(":health 20");
        mc.player.getInventory().clear();
    }

    /** The mouse that util.GLFW reads and moves: Aim Assist (While Clicking) turns only while the left button is held; Legit
     *  Totem glides the cursor to each slot it clicks and drags the totem into the offhand. */
    @Test
    void theMouseIsHeldAndMovedThroughGlfw() {
        Host.line(":spawn player Foe 3.5 0 2");
        Host.line(":look -90 0");
        AimAssistModule aim = DradaNor.getModules().get(AimAssistModule.class);
        SharedKit.set(aim, "While Clicking", true);
        aim.setEnabled(true);
        for (int i = 0; i < 5; i++) Host.line(":sleep 15");
        assertEquals(-90, mc.player.getYRot(), 0.01, "not clicking: the view stays");
        Host.line(":hold MOUSE_LEFT");
        for (int i = 0; i < 5; i++) Host.line(":sleep 15");
        Host.line(":release MOUSE_LEFT");
        aim.setEnabled(false);
        Host.line(":remove Foe");
        assertTrue(mc.player.getYRot() > -89, "held: turned towards the foe, " + mc.player.getYRot());

        Host.line(":give totem_of_undying 1 20");
        double x = mc.mouseHandler.xpos();
        DradaNor.getModules().get(LegitTotemModule.class).setEnabled(true);
        for (int i = 0; i < 300 && !mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING); i++) Host.line(i % 2 == 0 ? ":tick" : ":sleep 20");
        DradaNor.getModules().get(LegitTotemModule.class).setEnabled(false);
        assertTrue(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        assertNotEquals(x, mc.mouseHandler.xpos(), "the cursor was moved onto the slots");
        mc.player.getInventory().clear();
        mc.player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, net.minecraft.world.item.ItemStack.EMPTY);
    }

    /** The open screen is drawn with the mouse at the cursor: with the emote wheel drawn once the cursor is on its centre, a click there stops the emote. */
    @Test
    void aClickOnTheEmoteWheelsCentreStopsTheEmote() {
        EmotesModule emotes = DradaNor.getModules().get(EmotesModule.class);
        emotes.setEnabled(true);
        String centre = mc.getWindow().getGuiScaledWidth() / 2 + " " + mc.getWindow().getGuiScaledHeight() / 2;
        Host.line(".emote money rain");
        Host.line(":key B");
        Host.line(":click " + centre);
        Host.line(":tick");
        Host.line(":click " + centre);
        assertNull(emotes.playing());
        assertNull(mc.screen);
        emotes.setEnabled(false);
    }
}
