package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;

/** The shared host, modules, and settings set by name (the old value given back). */
final class Z3Kit {
    private Z3Kit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        return Host.start();
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> T set(Module module, String name, T value) {
        Setting<T> s = (Setting<T>) module.getSettings().stream().filter(x -> x.getName().equals(name)).findFirst().orElseThrow();
        T old = s.get();
        s.set(value);
        return old;
    }
}
