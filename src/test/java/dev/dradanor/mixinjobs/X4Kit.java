package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

/** Shared set-up of the X4 mixin job tests: the one host, modules by type, settings by name. */
final class X4Kit {
    private X4Kit() {
    }

    static Minecraft start() throws Exception {
        if (System.getProperty("host.gameDir") == null) System.setProperty("host.gameDir", Files.createTempDirectory("x4").toString());
        return Host.start();
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }
}
