package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

/** What the Y5 tests share: the host, modules and their settings, and what a frame's HUD pass drew. */
final class Y5Kit {
    private Y5Kit() {
    }

    static Minecraft start() {
        if (System.getProperty("host.gameDir") == null) {
            try {
                System.setProperty("host.gameDir", Files.createTempDirectory("y5").toString());
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        Minecraft mc = Host.start();
        mc.gui.setScreen(null);
        return mc;
    }

    static <T extends Module> T module(Class<T> type) {
        return DradaNor.getModules().get(type);
    }

    /** Sets a module's setting by name; gives the old value. */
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

    /** One frame; every HUD call it recorded, one a line. */
    static String hud() {
        Host.frame();
        return String.join("\n", Host.lastHud().calls());
    }
}
