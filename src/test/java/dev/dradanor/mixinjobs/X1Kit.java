package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** The shared host, modules by class, and settings by name. */
final class X1Kit {
    private X1Kit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        Minecraft mc = Host.start();
        mc.gui.setScreen(null);
        return mc;
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static void set(Module module, String setting, Object value) {
        ((Setting<Object>) module.getSettings().stream().filter(s -> s.getName().equals(setting)).findFirst().orElseThrow()).set(value);
    }
}
