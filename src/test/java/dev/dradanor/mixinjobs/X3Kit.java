package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

/** Shared set-up for the X3 mixin-job tests: the one host client, modules and what was sent. */
final class X3Kit {
    static final Minecraft mc = Host.start();

    private X3Kit() {
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }

    /** The packets sent while {@code action} runs. */
    static List<Packet<?>> sending(Runnable action) {
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        action.run();
        return List.copyOf(sent.subList(before, sent.size()));
    }
}
