package dev.dradanor.render;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;

/** Beyond RenderKit: the host started in first person; blocks placed for a test taken away after; what the passes recorded. */
abstract class DrawKit extends OnTheHost {
    @BeforeAll
    static void firstPersonAtTheMiddle() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setOldPos();
        mc.player.setDeltaMovement(Vec3.ZERO);
    }

    /** Takes away the blocks a test placed and turns every module of this part off. */
    static void cleanUp(Class<?>... modules) {
        for (BlockPos pos : RenderKit.placed) Host.client().level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        RenderKit.placed.clear();
        for (Class<?> type : modules) RenderKit.module(type.asSubclass(Module.class)).setEnabled(false);
    }

    private static boolean notificationsWereOn;

    /** Module alerts go to the chat while on (the notification toasts take them otherwise); off puts back what was. */
    static void alertsInChat(boolean on) {
        Module toasts = DradaNor.getModules().get(dev.dradanor.module.hud.ModuleNotificationsModule.class);
        if (on) {
            notificationsWereOn = toasts.isEnabled();
            toasts.setEnabled(false);
        } else {
            toasts.setEnabled(notificationsWereOn);
        }
    }

    /** Takes every entity but the player out of the level. */
    static void removeEntities() {
        List<net.minecraft.world.entity.Entity> all = new ArrayList<>();
        Host.client().level.entitiesForRendering().forEach(all::add);
        for (net.minecraft.world.entity.Entity e : all) if (e != Host.client().player) Host.client().level.removeEntity(e);
    }

    /** Every vertex the last level pass recorded. */
    static List<BufferBuilder.Vertex> vertices() {
        List<BufferBuilder.Vertex> out = new ArrayList<>();
        Host.lastLevel().drawn().values().forEach(b -> out.addAll(b.vertices()));
        return out;
    }

    /** Whether the last level pass drew a vertex at this world point (vertices are relative to the camera). */
    static boolean drawnAt(double x, double y, double z) {
        Vec3 cam = Host.client().player.getEyePosition();
        return vertices().stream().anyMatch(v -> Math.abs(v.x - (x - cam.x)) < 1e-3
            && Math.abs(v.y - (y - cam.y)) < 1e-3 && Math.abs(v.z - (z - cam.z)) < 1e-3);
    }

    /** Whether the last level pass drew a vertex of this colour. */
    static boolean drawnIn(int color) {
        return vertices().stream().anyMatch(v -> v.color == color);
    }

    /** The HUD calls of the last frame. */
    static List<String> hud() {
        return Host.lastHud().calls();
    }

    static List<String> chat() {
        return Host.client().gui.hud.getChat().lines();
    }
}
