package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** What the X7 mixin job tests share: the host, modules and settings, and the game's HUD drawn once. */
final class X7Kit {
    private X7Kit() {
    }

    static Minecraft start() {
        if (System.getProperty("host.gameDir") == null) {
            try {
                System.setProperty("host.gameDir", Files.createTempDirectory("x7").toString());
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return Host.start();
    }

    static <T extends Module> T module(Class<T> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> T set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) {
            if (s.getName().equals(name)) {
                T old = (T) s.get();
                ((Setting<T>) s).set(value);
                return old;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The game's own HUD (or, with showPlayerList, the tab list too), drawn once, one call a line. */
    static String gameHud() {
        Minecraft mc = Host.client();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.hud.extractRenderState(g, mc.getDeltaTracker());
        return String.join("\n", g.calls());
    }
}
