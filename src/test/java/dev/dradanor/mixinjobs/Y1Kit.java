package dev.dradanor.mixinjobs;

import com.mojang.authlib.GameProfile;
import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** The shared host, modules and settings by name, another player in the level, and what a frame's entity pass submitted. */
final class Y1Kit {
    private Y1Kit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        return Host.start();
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** Sets a setting and gives its old value back. */
    @SuppressWarnings("unchecked")
    static <T> T set(Module module, String name, T value) {
        Setting<T> s = (Setting<T>) module.getSettings().stream().filter(x -> x.getName().equals(name)).findFirst().orElseThrow();
        T old = s.get();
        s.set(value);
        return old;
    }

    /** Another player standing 3 blocks east of the spawn. */
    static RemotePlayer other(String name) {
        Minecraft mc = Host.client();
        RemotePlayer p = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        p.snapTo(3.5, 0, 0.5, 0, 0);
        mc.level.addEntity(p);
        return p;
    }

    /** Runs a frame and gives the render state the level pass submitted for the entity with this id (null: not drawn). */
    static EntityRenderState drawn(int id) {
        List<EntityRenderState> submitted = Host.client().getEntityRenderDispatcher().submitted;
        submitted.clear();
        Host.frame();
        return submitted.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    /** The models the last frame's level pass submitted. */
    static List<SubmitNodeCollection.Node> models() {
        return Host.lastLevel().collection().nodes().stream().filter(n -> n.kind().equals("model")).toList();
    }
}
