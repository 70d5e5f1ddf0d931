package dev.dradanor;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** What the packages' kits share: a setting set by name, another player in the level, and what a frame drew. */
public final class SharedKit {
    private SharedKit() {
    }

    /** Sets a module's setting by name; gives the old value. */
    @SuppressWarnings("unchecked")
    public static <T> T set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) {
            if (s.getName().equals(name)) {
                T old = (T) s.get();
                ((Setting<T>) s).set(value);
                return old;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Another player standing in the level at (x, 0, z). */
    public static RemotePlayer player(String name, double x, double z) {
        Minecraft mc = Host.client();
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.setPos(x, 0, z);
        other.setOldPos();
        mc.level.addEntity(other);
        return other;
    }

    /** The vehicle put at (0.5, 0, 0.5) in the level with you riding it. */
    public static Entity ride(Entity vehicle) {
        vehicle.setPos(0.5, 0, 0.5);
        Host.client().level.addEntity(vehicle);
        Host.client().player.startRiding(vehicle);
        return vehicle;
    }

    /** The level-pass vertices of the last frame that lie in the box (world coordinates; vertices are camera-relative). */
    public static List<BufferBuilder.Vertex> drawnIn(AABB box) {
        Vec3 cam = Host.client().player.getEyePosition();
        AABB near = box.inflate(0.01);
        List<BufferBuilder.Vertex> out = new ArrayList<>();
        for (BufferBuilder buffer : Host.lastLevel().drawn().values())
            for (BufferBuilder.Vertex v : buffer.vertices())
                if (near.contains(new Vec3(v.x + cam.x, v.y + cam.y, v.z + cam.z))) out.add(v);
        return out;
    }

    /** Draws both first-person hands as the game's frame does and gives what was submitted. */
    public static SubmitNodeCollector hands() {
        Minecraft mc = Host.client();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        new FirstPersonHandsAndItemsRenderer(new ItemInHandRenderer(mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player)))
            .submitHandsWithItems(0, new PoseStack(), collector, mc.player, 0xF000F0);
        return collector;
    }
}
