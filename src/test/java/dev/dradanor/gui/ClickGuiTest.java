package dev.dradanor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.util.GLFW;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;

class ClickGuiTest extends OnTheHost {
    /** Where the screen last drew this text (canvas units), as {x, y}. */
    private static int[] drawnAt(ClickGuiScreen screen, String text) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        screen.extractRenderState(g, 0, 0, 0);
        Pattern drawn = Pattern.compile("text '" + Pattern.quote(text) + "' (-?\\d+),(-?\\d+) .*");
        for (String call : g.calls()) {
            Matcher m = drawn.matcher(call);
            if (m.matches()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        throw new AssertionError("'" + text + "' was not drawn: " + g.calls());
    }

    private static boolean drawn(ClickGuiScreen screen, String text) {
        try {
            drawnAt(screen, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static void click(ClickGuiScreen screen, int[] at, int button) {
        float s = UiScale.scale();
        screen.mouseClicked(new MouseButtonEvent((at[0] + 1) * s, (at[1] + 1) * s, button), false);
    }

    @Test
    void theModuleOpensTheMenuAndEscapeClosesIt() {
        ClickGuiModule module = DradaNor.getModules().get(ClickGuiModule.class);
        module.setEnabled(true);
        ClickGuiScreen screen = assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
        assertTrue(module.isEnabled());

        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertNull(mc.gui.screen());
        assertTrue(!module.isEnabled());
    }

    @Test
    void aClickOnAModulesRowTogglesIt() {
        ClickGuiModule gui = DradaNor.getModules().get(ClickGuiModule.class);
        Module target = DradaNor.getModules().getModules().stream()
            .filter(m -> m.getCategory().getGroup() != Category.Group.CLICKGUI)
            .findFirst().orElseThrow();
        gui.setEnabled(true);
        ClickGuiScreen screen = assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());

        int[] tab = drawnAt(screen, target.getCategory().getGroup().getDisplayName());
        click(screen, tab, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The group's list is longer than the panel: scroll down to the row, as a user would.
        for (int i = 0; i < 200 && !drawn(screen, target.getName()); i++) {
            screen.mouseScrolled((tab[0] + 1) * UiScale.scale(), (tab[1] + 1) * UiScale.scale(), 0, -1);
        }
        boolean before = target.isEnabled();
        click(screen, drawnAt(screen, target.getName()), GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertNotEquals(before, target.isEnabled());
        click(screen, drawnAt(screen, target.getName()), GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(before, target.isEnabled());

        screen.onClose();
        assertNull(mc.gui.screen());
    }
}
