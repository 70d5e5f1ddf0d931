package dev.dradanor.mixinjobs;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared set-up of the Z2 mixin-job tests: the one host client, its modules, and what the last level pass drew. */
final class Z2Kit {
    private Z2Kit() {}

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        Minecraft mc = Host.start();
        mc.gui.setScreen(null);
        return mc;
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** Runs n ticks and a frame. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) Host.tick();
        Host.frame();
    }

    /** The level-pass vertices of the last frame that lie in the box (vertices are camera-relative). */
    static List<BufferBuilder.Vertex> drawnIn(AABB box) {
        Vec3 cam = Host.client().player.getEyePosition();
        AABB near = box.inflate(0.01);
        List<BufferBuilder.Vertex> out = new ArrayList<>();
        for (BufferBuilder buffer : Host.lastLevel().drawn().values())
            for (BufferBuilder.Vertex v : buffer.vertices())
                if (near.contains(new Vec3(v.x + cam.x, v.y + cam.y, v.z + cam.z))) out.add(v);
        return out;
    }
}
