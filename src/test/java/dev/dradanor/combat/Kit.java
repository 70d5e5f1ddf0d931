package dev.dradanor.combat;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.phys.Vec3;

/** The shared host, a player standing at the origin looking along +x, and the packets an action sent. */
abstract class Kit extends OnTheHost {
    /** The module a test turned on and the foe it set up, both put away by {@link #putAway()}. */
    Module on;
    RemotePlayer foe;

    /** Turns the module on, after setting these of its settings (name, value, name, value...). */
    <M extends Module> M turnOn(Class<M> type, Object... settings) {
        M module = module(type);
        for (int i = 0; i < settings.length; i += 2) set(module, (String) settings[i], settings[i + 1]);
        on = module;
        module.setEnabled(true);
        return module;
    }

    /** The module the test turned on, off; its foe gone. */
    void putAway() {
        if (on != null && on.isEnabled()) on.setEnabled(false);
        if (foe != null) foe.discard();
    }

    /** The player back on the floor at (0.5, 0, 0.5), still, facing +x, healthy, with an empty inventory. */
    static void reset() {
        if (mc.player.isPassenger()) mc.player.getVehicle().discard(); // a ride left by another test
        standAtOrigin();
        mc.player.setSprinting(false);
        mc.options.keyUp.setDown(false);
        if (!(mc.player.input instanceof KeyboardInput)) mc.player.input = new KeyboardInput(mc.options);
    }

    /** The player on the floor at (0.5, 0, 0.5), still, facing +x, healthy, with an empty inventory. */
    static void standAtOrigin() {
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

    static RemotePlayer foe(double x, double z) {
        return player("Foe", x, 0, z);
    }

    static RemotePlayer foe(double x, double y, double z) {
        return player("Foe", x, y, z);
    }

    static RemotePlayer player(String name, double x, double z) {
        return player(name, x, 0, z);
    }

    static RemotePlayer player(String name, double x, double y, double z) {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.setPos(x, y, z);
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

    /** The slot the server was told was held when the attack went out. */
    static int slotAtHit(List<Packet<?>> sent) {
        int slot = -1;
        for (Packet<?> p : sent) {
            if (p instanceof ServerboundSetCarriedItemPacket c) slot = c.getSlot();
            if (p instanceof ServerboundInteractPacket) return slot;
        }
        throw new AssertionError("no attack in " + sent);
    }

    static boolean hits(List<Packet<?>> sent, int id) {
        return sent.stream().anyMatch(p -> p instanceof ServerboundInteractPacket i && i.getEntityId() == id);
    }

    static boolean hits(List<Packet<?>> sent, RemotePlayer who) {
        return hits(sent, who.getId());
    }
}
