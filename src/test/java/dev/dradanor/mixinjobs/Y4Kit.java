package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.ServerLarpModule;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

/** The shared host, modules by class, larping on and off, and the skin the game shows for an entity id. */
final class Y4Kit {
    private Y4Kit() {
    }

    static Minecraft start(Path gameDir) {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        return Host.start();
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    static void larp(boolean on) {
        if (on) module(ServerLarpModule.class).setEnabled(true);
        Host.line(on ? ".larp on" : ".larp off");
        if (!on) module(ServerLarpModule.class).setEnabled(false);
    }

    /** The skin the client shows for the player with this id in the level. */
    static PlayerSkin skinOf(int id) {
        return ((AbstractClientPlayer) Minecraft.getInstance().level.getEntity(id)).getSkin();
    }

    /** Puts you back at the middle, facing south, standing. */
    static void home(Minecraft mc) {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        mc.player.yRotO = 0;
        mc.player.xRotO = 0;
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        for (dev.dradanor.setting.Setting<?> setting : module.getSettings())
            if (setting.getName().equals(name)) ((dev.dradanor.setting.Setting<T>) setting).set(value);
    }

    static String chat() {
        return String.join("\n", Host.client().gui.getChat().lines());
    }

    /** Said in chat or shown as a HUD card. */
    static boolean told(String text) {
        Host.frame();
        return chat().contains(text) || String.join("\n", Host.lastHud().calls()).contains(text);
    }

    /** A fresh player model posed by the game for the player with this id. */
    static net.minecraft.client.model.player.PlayerModel posed(int id) {
        var model = new net.minecraft.client.model.player.PlayerModel(new net.minecraft.client.model.geom.ModelPart(null));
        var state = new net.minecraft.client.renderer.entity.state.AvatarRenderState();
        state.id = id;
        model.setupAnim(state);
        return model;
    }
}
