package dev.dradanor.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/** Shared set-up: modules, ticks, sent packets, the player put back on the floor or at a spot, keys released, modules off. */
final class MoveKit {
    private MoveKit() {
    }

    static <T extends Module> T on(Class<T> type) {
        T module = DradaNor.getModules().get(type);
        module.setEnabled(true);
        return module;
    }

    static void off(Class<? extends Module> type) {
        DradaNor.getModules().get(type).setEnabled(false);
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** The packets sent while the action ran. */
    static List<Packet<?>> sending(Runnable action) {
        List<Packet<?>> sent = Minecraft.getInstance().getConnection().getConnection().sent();
        int before = sent.size();
        action.run();
        return List.copyOf(sent.subList(before, sent.size()));
    }

    /** Walks forward with the keyboard's keys. */
    static void walk(boolean forward) {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.player.input instanceof KeyboardInput)) mc.player.input = new KeyboardInput(mc.options);
        mc.options.keyUp.setDown(forward);
    }

    /** The player at rest on the floor, keys up, the given modules off. */
    static void reset(Class<?>... modules) {
        Minecraft mc = Minecraft.getInstance();
        for (Class<?> type : modules) DradaNor.getModules().get(type.asSubclass(Module.class)).setEnabled(false);
        mc.options.keyUp.setDown(false);
        mc.options.keyJump.setDown(false);
        mc.options.keyShift.setDown(false);
        mc.player.input = new ClientInput();
        mc.player.setFallFlying(false);
        mc.player.fallDistance = 0;
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        ticks(2);
    }

    /** The player at rest at the given spot, keys up, inventory empty, no effects. */
    static void reset(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(null);
        mc.options.keyUp.setDown(false);
        mc.options.keyJump.setDown(false);
        mc.options.keyShift.setDown(false);
        mc.options.keyLeft.setDown(false);
        mc.options.keyRight.setDown(false);
        mc.player.input = new ClientInput();
        mc.player.getInventory().clear();
        mc.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.item.ItemStack.EMPTY);
        mc.player.setFallFlying(false);
        mc.player.noPhysics = false;
        mc.player.fallDistance = 0;
        mc.player.setPos(x, y, z);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
    }
}
