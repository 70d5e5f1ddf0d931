package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** The shared host, modules by class, a module's setting set by name, and a player model posed by the game. */
final class X8Kit {
    private X8Kit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        return Host.start();
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** A fresh player model posed by the game for the player with this id. */
    static PlayerModel posed(int id) {
        PlayerModel model = new PlayerModel(new ModelPart(null));
        AvatarRenderState state = new AvatarRenderState();
        state.id = id;
        model.setupAnim(state);
        return model;
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (Setting<?> setting : module.getSettings()) {
            if (setting.getName().equals(name)) ((Setting<T>) setting).set(value);
        }
    }
}
