package dev.dradanor.gui;

import static dev.dradanor.SharedKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Category;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.client.LarpOnlyModule;
import dev.dradanor.module.larp.LarpAsModule;
import dev.dradanor.module.theme.BrandingModule;
import dev.dradanor.module.theme.GuiBackgroundModule;
import dev.dradanor.module.theme.MenuBackgroundModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.util.GLFW;

import host.Host;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The click GUI as right shift opens it: it stays open, types a string setting through its text editor, and draws the wallpaper and your picture behind its panels. */
class ClickGuiPartsTest extends OnTheHost {
    @AfterEach
    void close() {
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);
        mc.gui.setScreen(null);
    }

    /** Where the open click GUI draws this text (canvas units), as {x, y}. */
    private static int[] drawnAt(String text) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.screen().extractRenderState(g, 0, 0, 0);
        Pattern drawn = Pattern.compile("text '" + Pattern.quote(text) + "' (-?\\d+),(-?\\d+) .*");
        for (String call : g.calls()) {
            Matcher m = drawn.matcher(call);
            if (m.matches()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        return null;
    }

    private static void click(int[] at, int button) {
        float s = UiScale.scale();
        mc.gui.screen().mouseClicked(new MouseButtonEvent((at[0] + 1) * s, (at[1] + 1) * s, button), false);
    }

    private static void type(String text) {
        text.codePoints().forEach(c -> mc.gui.screen().charTyped(new CharacterEvent(c, 0)));
    }

    @Test
    void rightShiftOpensTheMenuAndItStaysOpen() {
        Host.line(":key RIGHT_SHIFT");
        Host.line(":tick");
        assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
        Host.line(":key RIGHT_SHIFT");
        assertNull(mc.gui.screen());
    }

    @Test
    void aStringSettingIsTypedWithTheCaretMoving() {
        LarpAsModule larpAs = DradaNor.getModules().get(LarpAsModule.class);
        Object old = set(larpAs, "Player", "Techno");
        try {
            Host.line(":key RIGHT_SHIFT");
            int[] tab = drawnAt(larpAs.getCategory().getGroup().getDisplayName());
            click(tab, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            for (int i = 0; i < 200 && drawnAt(larpAs.getName()) == null; i++) {
                mc.gui.screen().mouseScrolled((tab[0] + 1) * UiScale.scale(), (tab[1] + 1) * UiScale.scale(), 0, -1);
            }
            click(drawnAt(larpAs.getName()), GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            for (int i = 0; i < 200 && drawnAt("Player: Techno") == null; i++) {
                mc.gui.screen().mouseScrolled((tab[0] + 1) * UiScale.scale(), (tab[1] + 1) * UiScale.scale(), 0, -1);
            }
            click(drawnAt("Player: Techno"), GLFW.GLFW_MOUSE_BUTTON_LEFT); // on its name: the caret goes to the start
            type("A");
            Host.line(":key RIGHT");
            type("B");
            Host.line(":key END");
            Host.line(":key BACKSPACE");
            assertEquals("ATBechn", larpAs.getSettings().stream().filter(s -> s.getName().equals("Player")).findFirst().orElseThrow().get());
            Host.line(":key ENTER");
            assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
        } finally {
            set(larpAs, "Player", old);
        }
    }

    @Test
    void wallpaperAndGuiBackgroundDrawBehindThePanels() throws Exception {
        Files.createDirectories(MenuBackgroundModule.folder());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", MenuBackgroundModule.folder().resolve("parts.png").toFile());
        WallpaperModule wallpaper = DradaNor.getModules().get(WallpaperModule.class);
        GuiBackgroundModule background = DradaNor.getModules().get(GuiBackgroundModule.class);
        Object file = set(background, "File", "parts.png");
        wallpaper.setEnabled(true);
        background.setEnabled(true);
        try {
            Host.line(":key RIGHT_SHIFT");
            String hud = "";
            for (int i = 0; i < 200 && !(hud.contains("blit dradanor:wallpaper/") && hud.contains("blit dradanor:gui_background/")); i++) {
                Thread.sleep(25);
                Host.line(":tick");
                hud = String.join("\n", Host.lastHud().calls());
            }
            int title = hud.indexOf("text '" + BrandingModule.name() + "'");
            assertTrue(hud.indexOf("blit dradanor:wallpaper/") >= 0 && hud.indexOf("blit dradanor:wallpaper/") < title, hud);
            assertTrue(hud.indexOf("blit dradanor:gui_background/") >= 0 && hud.indexOf("blit dradanor:gui_background/") < title, hud);
            // The menu takes the wallpaper's colours.
            assertTrue(hud.matches(String.format("(?s).*text '%s' \\d+,\\d+ #ff%06x.*", BrandingModule.name(), WallpaperModule.active().accent())), hud);
        } finally {
            wallpaper.setEnabled(false);
            background.setEnabled(false);
            set(background, "File", file);
        }
    }

    @Test
    void larpOnlyHidesTheTabsAndColumnsOfTheCheatsAndBringsThemBack() {
        ClickGuiModule gui = DradaNor.getModules().get(ClickGuiModule.class);
        LarpOnlyModule larpOnly = DradaNor.getModules().get(LarpOnlyModule.class);
        Object style = set(gui, "Style", ClickGuiModule.Style.PANEL);
        try {
            Host.line(":key RIGHT_SHIFT");
            click(drawnAt("Pvp"), GLFW.GLFW_MOUSE_BUTTON_LEFT);
            larpOnly.setEnabled(true);
            assertNull(drawnAt("Pvp"));
            assertNull(drawnAt("Movement"));
            assertTrue(DradaNor.getModules().getModules().stream().anyMatch(m -> m.getCategory().getGroup() == Category.Group.VISUAL
                && drawnAt(m.getName()) != null), "on the first tab left, Visual");
            set(gui, "Style", ClickGuiModule.Style.COLUMNS);
            assertNull(drawnAt("Pvp"));
            assertNotNull(drawnAt("Visual"));

            larpOnly.setEnabled(false);
            assertNotNull(drawnAt("Pvp"));
            assertNotNull(drawnAt("Movement"));
        } finally {
            larpOnly.setEnabled(false);
            set(gui, "Style", style);
        }
    }
}
