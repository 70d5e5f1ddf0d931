package dev.dradanor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.account.Accounts;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.util.GLFW;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;

/** The account, saved-skins, account-switcher and emote-wheel screens, opened where the code opens them. */
class AccountAndEmoteScreensTest extends OnTheHost {
    private static List<String> draw(Screen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        screen.extractRenderState(g, mouseX, mouseY, 0);
        return g.calls();
    }

    private static boolean drew(Screen screen, String part) {
        return draw(screen, 0, 0).stream().anyMatch(call -> call.contains(part));
    }

    /** Where the screen draws this text, as {x, y} in its own units. */
    private static int[] drawnAt(Screen screen, String text) {
        Pattern drawn = Pattern.compile("text '" + Pattern.quote(text) + "' (-?\\d+),(-?\\d+) .*");
        List<String> calls = draw(screen, 0, 0);
        for (String call : calls) {
            Matcher m = drawn.matcher(call);
            if (m.matches()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        throw new AssertionError("'" + text + "' was not drawn: " + calls);
    }

    /** A click with this button on the text, where the screen (drawn unscaled) drew it. */
    private static void click(Screen screen, String text, int button) {
        int[] at = drawnAt(screen, text);
        screen.mouseClicked(new MouseButtonEvent(at[0] + 1, at[1] + 1, button), false);
    }

    /** The title screen's button with this label, clicked at the UI scale it is drawn at. */
    private static Screen fromTitle(String label) {
        DradaNor.getModules().get(MainMenuModule.class).setEnabled(true);
        mc.setScreen(new TitleScreen());
        FemboyTitleScreen title = assertInstanceOf(FemboyTitleScreen.class, mc.gui.screen());
        int[] at = drawnAt(title, label);
        float s = UiScale.scale();
        title.mouseClicked(new MouseButtonEvent((at[0] + 1) * s, (at[1] + 1) * s, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
        return mc.gui.screen();
    }

    @Test
    void theAccountScreenSaysMojangCantBeReachedAndOpensTheSavedSkins() throws Exception {
        AccountScreen screen = assertInstanceOf(AccountScreen.class, fromTitle("Account"));
        assertTrue(drew(screen, "CHANGING THIS ACCOUNT"));
        assertTrue(drew(screen, "UUID " + mc.getUser().getProfileId()));
        // The profile request can't be made here: its failure comes back on the client thread.
        for (int i = 0; i < 200 && !drew(screen, "Couldn't reach Mojang"); i++) {
            Thread.sleep(50);
            Host.tick();
        }
        // The status line is cut to the panel's width.
        assertTrue(drew(screen, "'Couldn't reach Mojang (no intern"), draw(screen, 0, 0).toString());
        assertFalse(drew(screen, "Loading your profile"));

        click(screen, "Choose PNG...", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(drew(screen, "'Choosing a file only works on Win"));

        click(screen, "Saved skins...", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        SavedSkinsScreen skins = assertInstanceOf(SavedSkinsScreen.class, mc.gui.screen());
        assertTrue(drew(skins, "[Save current]"));
        // No skin came down from Mojang and none was chosen: nothing to save.
        click(skins, "[Save current]", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(drew(skins, "'Nothing to save'"));
        skins.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertSame(screen, mc.gui.screen());
        click(screen, "Back", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertInstanceOf(FemboyTitleScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
    }

    @Test
    void theSavedSkinsScreenSavesTheChosenSkinOnceAndRemovesIt() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        SavedSkinsScreen skins = new SavedSkinsScreen(null, null, false, png, true);
        mc.gui.setScreen(skins);
        click(skins, "[Save chosen]", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        Path saved = SavedSkinsScreen.saved().stream().filter(p -> p.getFileName().toString().startsWith("slim-")).findFirst().orElseThrow();
        assertTrue(drew(skins, "'Saved " + saved.getFileName() + "'"));
        assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(saved)));
        int count = SavedSkinsScreen.saved().size();
        click(skins, "[Save chosen]", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(count, SavedSkinsScreen.saved().size(), "the same picture is kept once");

        click(skins, saved.getFileName() + "   [x]", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertFalse(Files.exists(saved));
        assertTrue(drew(skins, "'Removed " + saved.getFileName() + "'"));
        assertFalse(drew(skins, saved.getFileName() + "   [x]"));
        mc.gui.setScreen(null);
    }

    @Test
    void theAccountSwitcherAddsSwitchesToAndRemovesAnOfflineAccount() {
        AccountSwitcherScreen screen = assertInstanceOf(AccountSwitcherScreen.class, fromTitle("Switch Account"));
        String launched = mc.getUser().getName();
        assertTrue(drew(screen, "Switch Account (now: " + launched + ")"));
        "Zed_1".chars().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
        assertTrue(drew(screen, "New offline account: Zed_1_"));
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        Accounts.Account zed = Accounts.all().stream().filter(a -> a.name().equals("Zed_1")).findFirst().orElseThrow();

        // A left click on the saved account plays as it: the game's user is now that account.
        click(screen, "Zed_1", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals("Zed_1", mc.getUser().getName());
        assertEquals(zed.id(), mc.getUser().getProfileId());
        assertTrue(drew(screen, "Switch Account (now: Zed_1)"));
        click(screen, "Launched account", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(launched, mc.getUser().getName());

        // A right click removes it.
        click(screen, "Zed_1", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(Accounts.all().stream().noneMatch(a -> a.id().equals(zed.id())));
        assertFalse(drew(screen, "'Zed_1'"));
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertInstanceOf(FemboyTitleScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        SessionSwitch.use(null);
    }

    @Test
    void theWheelKeyOpensTheEmoteWheelWhichPlaysTheSlotUnderTheMouseAndStops() {
        EmotesModule module = DradaNor.getModules().get(EmotesModule.class);
        module.setEnabled(true);
        mc.gui.setScreen(null);
        EmotesModule.Emote first = EmotesModule.Emote.values()[0];
        EmotesModule.Emote third = EmotesModule.Emote.values()[2];
        try {
            // Hold the wheel key: the wheel opens; letting go right away keeps it open.
            Host.line(":key B");
            EmoteWheelScreen wheel = assertInstanceOf(EmoteWheelScreen.class, mc.gui.screen());
            int cx = wheel.width / 2, cy = wheel.height / 2, r = Math.round(60 * UiScale.scale());
            // With the mouse straight up, the top slot's emote is named in the middle.
            assertTrue(draw(wheel, cx, cy - r).stream().anyMatch(c -> c.contains("'" + first.label + "'")));
            wheel.mouseClicked(new MouseButtonEvent(cx, cy - r, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
            assertSame(first, module.playing());
            assertNull(mc.gui.screen());

            // Hold the key, move to the slot on the right, let go: that emote plays.
            KeyEvent b = new KeyEvent(GLFW.GLFW_KEY_B, 0, 0);
            mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, b);
            wheel = assertInstanceOf(EmoteWheelScreen.class, mc.gui.screen());
            draw(wheel, cx + r, cy);
            mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, b);
            assertSame(third, module.playing());
            assertNull(mc.gui.screen());

            // The centre stops it.
            Host.line(":key B");
            wheel = assertInstanceOf(EmoteWheelScreen.class, mc.gui.screen());
            draw(wheel, cx, cy);
            wheel.mouseClicked(new MouseButtonEvent(cx, cy, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
            assertNull(module.playing());
            assertNull(mc.gui.screen());
        } finally {
            module.stop();
            module.setEnabled(false);
            mc.gui.setScreen(null);
        }
    }
}
