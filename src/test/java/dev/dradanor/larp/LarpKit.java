package dev.dradanor.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;

import com.mojang.blaze3d.vertex.BufferBuilder;

import host.Host;

import net.minecraft.world.phys.Vec3;

/** Modules by class, the chat, and what the last frame drew. */
final class LarpKit {
    private LarpKit() {
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** The chat's lines, joined. */
    static String chat() {
        return String.join("\n", Host.client().gui.getChat().lines());
    }

    /** Draws a frame and gives every HUD call it recorded, one a line. */
    static String hud() {
        Host.frame();
        return String.join("\n", Host.lastHud().calls());
    }

    /** Draws a frame and counts the level-pass vertices within r blocks (flat) of a world point. */
    static long drawnNear(Vec3 at, double r) {
        Host.frame();
        Vec3 cam = Host.client().player.position().add(0, 1.62, 0);  // the level pass's camera: your eyes
        long n = 0;
        for (BufferBuilder buffer : Host.lastLevel().drawn().values())
            for (BufferBuilder.Vertex v : buffer.vertices()) {
                double dx = v.x + cam.x - at.x, dz = v.z + cam.z - at.z;
                if (dx * dx + dz * dz <= r * r) n++;
            }
        return n;
    }
}
