package dev.dradanor.effects;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.rendertype.RenderType;

/** The host started once, frames drawn through it, and what the level pass recorded. */
final class FxTestKit {
    private FxTestKit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        Minecraft mc = Host.start();
        mc.gui.setScreen(null);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.level.setDayTime(6000);
        mc.level.setRainGradient(0);
        return mc;
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** Draws a frame and counts the vertices its level pass recorded in render types named with {@code name}. */
    static int drawn(String name) {
        Host.frame();
        int n = 0;
        for (Map.Entry<RenderType, BufferBuilder> e : Host.lastLevel().drawn().entrySet()) {
            if (e.getKey().toString().contains(name)) n += e.getValue().vertices().size();
        }
        return n;
    }

    /** Draws a frame and counts every vertex of its level pass. */
    static int drawn() {
        return drawn("");
    }

    /** The colour of the first vertex the last frame drew in render types named with {@code name}. */
    static int firstColor(String name) {
        for (Map.Entry<RenderType, BufferBuilder> e : Host.lastLevel().drawn().entrySet()) {
            if (e.getKey().toString().contains(name) && !e.getValue().vertices().isEmpty()) return e.getValue().vertices().get(0).color;
        }
        throw new AssertionError("nothing drawn in " + name);
    }

    /** The module's setting with this name. */
    @SuppressWarnings("unchecked")
    static <T> Setting<T> setting(Module module, String name) {
        return (Setting<T>) module.getSettings().stream().filter(s -> s.getName().equals(name)).findFirst()
            .orElseThrow(() -> new AssertionError(module.getName() + " has no setting " + name));
    }

    /** Another player standing in the level at (x, 0, z). */
    static RemotePlayer player(String name, double x, double z) {
        Minecraft mc = Host.client();
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.setPos(x, 0, z);
        other.setOldPos();
        mc.level.addEntity(other);
        return other;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
