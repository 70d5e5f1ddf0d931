package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** The shared host; a click of a key mapping played out by a tick; the packets an action sends; the level's entities of a kind. */
final class Y2Kit {
    private Y2Kit() {
    }

    static Minecraft mc;

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        return mc = Host.start();
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** Stands at (0.5, 0, 0.5) looking along +x, tilted by {@code pitch}; the crosshair follows on the next tick. */
    static void lookEast(float pitch) {
        mc.player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(-90);
        mc.player.setXRot(pitch);
    }

    /** One press of the key, acted on by the next tick (the crosshair refreshed first); the packets sent meanwhile. */
    static List<Packet<?>> press(KeyMapping key) {
        return sending(() -> {
            key.click();
            Host.tick();
        });
    }

    static List<Packet<?>> sending(Runnable action) {
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        action.run();
        return List.copyOf(sent.subList(before, sent.size()));
    }

    static <E extends Entity> List<E> entities(Class<E> type) {
        return StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
                .filter(type::isInstance).map(type::cast).filter(e -> !e.isRemoved()).toList();
    }
}
