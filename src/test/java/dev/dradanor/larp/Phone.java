package dev.dradanor.larp;

import host.Host;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.joml.Vector2f;

/** A screen drawn with each text's place in GUI units, and clicks on those texts. */
final class Phone {
    private Phone() {
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** Draws the screen once: each text drawn, with where its middle lands on the GUI (through the pose). */
    static Map<String, Vector2f> draw(Screen screen) {
        Minecraft mc = Host.client();
        Map<String, Vector2f> texts = new LinkedHashMap<>();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight()) {
            @Override
            public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.putIfAbsent(text, pose().transformPosition(x + font.width(text) / 2f, y + 4, new Vector2f()));
                super.text(font, text, x, y, color, shadow);
            }

            @Override
            public void text(Font font, String text, int x, int y, int color) {
                texts.putIfAbsent(text, pose().transformPosition(x + font.width(text) / 2f, y + 4, new Vector2f()));
                super.text(font, text, x, y, color);
            }
        };
        screen.extractRenderState(g, 0, 0, 0);
        return texts;
    }

    /** Draws the screen, then clicks (with the given button) where it drew the text. */
    static boolean click(Screen screen, String text, int button) {
        Vector2f at = draw(screen).get(text);
        if (at == null) throw new AssertionError("'" + text + "' was not drawn: " + draw(screen).keySet());
        return screen.mouseClicked(new MouseButtonEvent(at.x, at.y, button), false);
    }
}
