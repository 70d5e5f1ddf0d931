package dev.dradanor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.utility.DrawingModule;
import dev.dradanor.module.utility.GoliathRtpModule;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.GLFW;

import host.Host;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;

import org.junit.jupiter.api.Test;

/** The mod's screens, opened where the code opens them, drawn, clicked and typed into. */
class ScreensTest extends OnTheHost {
    private static List<String> draw(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        screen.extractRenderState(g, 0, 0, 0);
        return g.calls();
    }

    /** Where the screen draws this text, as {x, y} in its own units. */
    private static int[] drawnAt(Screen screen, String text) {
        Pattern drawn = Pattern.compile("text '" + Pattern.quote(text) + "' (-?\\d+),(-?\\d+) .*");
        List<String> calls = draw(screen);
        for (String call : calls) {
            Matcher m = drawn.matcher(call);
            if (m.matches()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        throw new AssertionError("'" + text + "' was not drawn: " + calls);
    }

    /** A left click on the text, drawn at the UI scale. */
    private static void click(Screen screen, String text) {
        int[] at = drawnAt(screen, text);
        float s = UiScale.scale();
        screen.mouseClicked(new MouseButtonEvent((at[0] + 1) * s, (at[1] + 1) * s, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
    }

    private static void type(Screen screen, String text) {
        text.chars().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    private static boolean drew(Screen screen, String part) {
        return draw(screen).stream().anyMatch(call -> call.contains(part));
    }

    @Test
    void fpMakerOpensTheFormationMakerWhichSavesUsesAndStopsAFormation() {
        FakePlayerModule module = DradaNor.getModules().get(FakePlayerModule.class);
        Host.line(".fp maker");
        Host.tick();
        FormationMakerScreen screen = assertInstanceOf(FormationMakerScreen.class, mc.gui.screen());
        assertTrue(drew(screen, "Spots: 0"));

        click(screen, "Line");
        assertTrue(drew(screen, "Spots: " + module.fakeCount()));
        type(screen, "wall");
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertEquals(module.fakeCount(), module.customFormations().get("wall").size());

        click(screen, "Use Selected");
        assertEquals("wall", module.formationName());
        assertTrue(module.isEnabled());
        // The test dummy plus one fake on each spot, all in the level.
        assertEquals(1 + module.fakeCount(), module.fakeEntities().size());
        module.fakeEntities().forEach(fake -> assertSame(mc.level, fake.level()));

        click(screen, "Stop Formation");
        assertEquals("none", module.formationName());
        assertEquals(1, module.fakeEntities().size());
        click(screen, "Close");
        assertNull(mc.gui.screen());
        module.setEnabled(false);
    }

    @Test
    void theFormationMakerRefusesBuiltInNamesAndErasesWithTheRightButton() {
        FakePlayerModule module = DradaNor.getModules().get(FakePlayerModule.class);
        FormationMakerScreen screen = new FormationMakerScreen(module);
        mc.gui.setScreen(screen);
        click(screen, "Circle");
        type(screen, "circle");
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertFalse(module.customFormations().containsKey("circle"));
        assertTrue(drew(screen, "\"circle\" is"));

        // Right-dragging over the middle square of the grid erases it; undo brings it back.
        click(screen, "Clear");
        int[] ahead = drawnAt(screen, "^ Ahead");
        float s = UiScale.scale();
        screen.mouseClicked(new MouseButtonEvent((ahead[0] + 20) * s, (ahead[1] + 40) * s, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
        screen.mouseReleased(new MouseButtonEvent((ahead[0] + 20) * s, (ahead[1] + 40) * s, GLFW.GLFW_MOUSE_BUTTON_LEFT));
        assertTrue(drew(screen, "Spots: 1"));
        screen.mouseClicked(new MouseButtonEvent((ahead[0] + 20) * s, (ahead[1] + 40) * s, GLFW.GLFW_MOUSE_BUTTON_RIGHT), false);
        assertTrue(drew(screen, "Spots: 0"));
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_Z, 0, 2));
        assertTrue(drew(screen, "Spots: 1"));
        screen.onClose();
    }

    @Test
    void theDrawingModuleOpensTheDrawingScreenWhichSavesADesign() {
        DrawingModule module = DradaNor.getModules().get(DrawingModule.class);
        module.getSettings().stream().filter(s -> s instanceof ButtonSetting && s.getName().equals("Open Editor"))
                .map(ButtonSetting.class::cast).findFirst().orElseThrow().press();
        Host.tick();
        DrawingScreen screen = assertInstanceOf(DrawingScreen.class, mc.gui.screen());
        assertTrue(drew(screen, "Designs"));

        click(screen, "Smiley");
        assertTrue(drew(screen, "'Loaded'"));
        type(screen, "face");
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertTrue(module.savedDrawings().containsKey("face"));
        click(screen, "Close");
        assertNull(mc.gui.screen());
    }

    @Test
    void goliathRtpOpensThePickerAndEnterGoesToThePickedGoliath() {
        GoliathRtpModule module = DradaNor.getModules().get(GoliathRtpModule.class);
        module.setEnabled(true);
        Host.tick();
        GoliathPickerScreen screen = assertInstanceOf(GoliathPickerScreen.class, mc.gui.screen());
        assertTrue(drew(screen, "Click or drag to pick goliaths"));

        // The map's cell size and place, as the screen works them out from its size.
        int cell = Math.max(3, Math.min((screen.height - 90) / 36, (screen.width - 40) / 36));
        int mapX = (screen.width - cell * 36) / 2;
        screen.mouseClicked(new MouseButtonEvent(mapX + cell, 30 + cell, GLFW.GLFW_MOUSE_BUTTON_LEFT), false);
        screen.mouseReleased(new MouseButtonEvent(mapX + cell, 30 + cell, GLFW.GLFW_MOUSE_BUTTON_LEFT));
        assertTrue(drew(screen, "1 goliath picked"));

        // Enter confirms; the next tick asks for the picked goliath's region.
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertNull(mc.gui.screen());
        Host.tick();
        assertTrue(sent.subList(before, sent.size()).contains(new ServerboundChatCommandPacket("rtp north-america")), sent.toString());
        module.setEnabled(false);
    }

    @Test
    void theTitleScreenBecomesTheThemedOneOverTheSwirlAndItsClientButtonOpensTheMenu() {
        MainMenuModule menu = DradaNor.getModules().get(MainMenuModule.class);
        menu.setEnabled(true);
        mc.setScreen(new TitleScreen());
        FemboyTitleScreen screen = assertInstanceOf(FemboyTitleScreen.class, mc.gui.screen());
        assertTrue(drew(screen, "dradanor:textures/gui/swirl"));
        assertTrue(drew(screen, "Singleplayer"));

        click(screen, "Client");
        assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);

        // With the main menu off, the title screen stays the game's own.
        menu.setEnabled(false);
        mc.setScreen(new TitleScreen());
        assertInstanceOf(TitleScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        menu.setEnabled(true);
    }

    @Test
    void theTextEditorTypesDeletesSelectsAndDrawsItsSetting() {
        StringSetting setting = new StringSetting("Name", "", "foo bar");
        TextEditor editor = new TextEditor(setting);
        editor.type("!");
        assertEquals("foo bar!", setting.get());
        editor.keyPressed(new KeyEvent(GLFW.GLFW_KEY_BACKSPACE, 0, 2));
        assertEquals("foo ", setting.get());
        editor.keyPressed(new KeyEvent(GLFW.GLFW_KEY_HOME, 0, 0));
        editor.keyPressed(new KeyEvent(GLFW.GLFW_KEY_DELETE, 0, 0));
        assertEquals("oo ", setting.get());
        editor.keyPressed(new KeyEvent(GLFW.GLFW_KEY_A, 0, 2));
        editor.type("x");
        assertEquals("x", setting.get());

        GuiGraphicsExtractor g = new GuiGraphicsExtractor(200, 100);
        editor.render(g, mc.font, 10, 10, 110, 24, true, 0xFFFFFFFF, 0xFF0000FF, 0xFFFFFFFF);
        assertTrue(g.calls().contains("text 'x' 12,12 #ffffffff"), g.calls().toString());
        assertFalse(editor.keyPressed(new KeyEvent(GLFW.GLFW_KEY_Z, 0, 0)));
    }
}
