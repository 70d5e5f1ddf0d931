package dev.dradanor.combat;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/** The shared host, the player at the origin facing +x, other players placed in the level, and what an action sent. */
final class Combat6aKit {
    static Minecraft mc;

    private Combat6aKit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        mc = Host.start();
        mc.gui.setScreen(null);
        return mc;
    }

    /** The player on the floor at (0.5, 0, 0.5), still, facing +x, healthy, with an empty inventory. */
    static void reset() {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setOnGround(true);
        mc.player.setYRot(-90);
        mc.player.setXRot(0);
        mc.player.setHealth(20);
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }

    /** The settings of these modules as they are now, to put back with {@link #restore}. */
    static Map<Setting<?>, Object> save(List<Class<? extends Module>> types) {
        Map<Setting<?>, Object> saved = new HashMap<>();
        for (Class<? extends Module> type : types) for (Setting<?> s : module(type).getSettings()) saved.put(s, s.get());
        return saved;
    }

    @SuppressWarnings("unchecked")
    static void restore(Map<Setting<?>, Object> saved) {
        saved.forEach((s, value) -> ((Setting<Object>) s).set(value));
    }

    static RemotePlayer player(String name, double x, double z) {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.setPos(x, 0, z);
        other.setOldPos();
        mc.level.addEntity(other);
        return other;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** The packets sent while the action ran. */
    static List<Packet<?>> sending(Runnable action) {
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        action.run();
        return List.copyOf(sent.subList(before, sent.size()));
    }
}
