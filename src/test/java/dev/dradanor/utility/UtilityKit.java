package dev.dradanor.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.hud.ModuleNotificationsModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

import org.junit.jupiter.api.BeforeAll;

/** Shared helpers for the utility tests: the host started once, modules, settings, ticks and the packets sent. */
abstract class UtilityKit extends OnTheHost {
    /** The modules' messages going to the chat, where the tests read them. */
    @BeforeAll
    static void alertsInChat() {
        set(module(ModuleNotificationsModule.class), "Alerts", ModuleNotificationsModule.Where.CHAT);
    }

    /** The player at (0.5, 0, 0.5) facing south, with an empty inventory. */
    static void standAtOrigin() {
        Minecraft mc = Minecraft.getInstance();
        mc.player.getInventory().clear();
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> setting : module.getSettings()) if (setting.getName().equals(name)) ((Setting<T>) setting).set(value);
    }

    /** The packets sent while the action ran. */
    static List<Packet<?>> sending(Runnable action) {
        List<Packet<?>> sent = Minecraft.getInstance().getConnection().getConnection().sent();
        int before = sent.size();
        action.run();
        return List.copyOf(sent.subList(before, sent.size()));
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }
}
