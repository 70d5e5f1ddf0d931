package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** Shared set-up of the X2 mixin-job tests: the one host client, modules and their settings. */
final class X2Kit {
    private X2Kit() {}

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
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }
}
