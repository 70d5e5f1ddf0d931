package dev.dradanor.mixinjobs;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.SharedKit;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.ServerLarpModule;

import host.Host;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * What the mixin job tests share: the one host client, modules by class and their settings by name, the packets an
 * action sends, frames and what they drew, and the player moved, posed and looked at.
 */
final class MixinKit {
    private MixinKit() {
    }

    // ---- modules and settings

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    static void larp(boolean on) {
        if (on) module(ServerLarpModule.class).setEnabled(true);
        Host.line(on ? ".larp on" : ".larp off");
        if (!on) module(ServerLarpModule.class).setEnabled(false);
    }

    // ---- ticks, packets, chat

    /** Runs n ticks and a frame. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) Host.tick();
        Host.frame();
    }

    /** The packets sent while {@code action} runs. */
    static List<Packet<?>> sending(Runnable action) {
        List<Packet<?>> sent = Host.client().getConnection().getConnection().sent();
        int before = sent.size();
        action.run();
        return List.copyOf(sent.subList(before, sent.size()));
    }

    /** One press of the key, acted on by the next tick (the crosshair refreshed first); the packets sent meanwhile. */
    static List<Packet<?>> press(KeyMapping key) {
        return sending(() -> {
            key.click();
            Host.tick();
        });
    }

    static String chat() {
        return String.join("\n", Host.client().gui.getChat().lines());
    }

    /** Said in chat or shown as a HUD card. */
    static boolean told(String text) {
        Host.frame();
        return chat().contains(text) || String.join("\n", Host.lastHud().calls()).contains(text);
    }

    // ---- the player and the level

    /** Puts you back at the middle, facing south, standing. */
    static void home(Minecraft mc) {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        mc.player.yRotO = 0;
        mc.player.xRotO = 0;
    }

    /** Stone at (0, 0, 0) and (0, 1, 0), and you standing still half inside it at (0.2, 0, 0.5). */
    static void inStone() {
        Minecraft mc = Host.client();
        mc.level.setBlock(new BlockPos(0, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        mc.level.setBlock(new BlockPos(0, 1, 0), Blocks.STONE.defaultBlockState(), 3);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(0.2, 0, 0.5);
    }

    /** Stands at (0.5, 0, 0.5) looking along +x, tilted by {@code pitch}; the crosshair follows on the next tick. */
    static void lookEast(float pitch) {
        Minecraft mc = Host.client();
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(-90);
        mc.player.setXRot(pitch);
    }

    static void walkForward() {
        Host.client().player.input = new ClientInput() {
            {
                moveVector = new Vec2(0, 1);
            }
        };
    }

    /** How far the player gets in {@code ticks} ticks. */
    static double moved(int ticks) {
        Minecraft mc = Host.client();
        Vec3 from = mc.player.position();
        for (int i = 0; i < ticks; i++) Host.tick();
        return mc.player.position().subtract(from).horizontalDistance();
    }

    /** Another player standing 3 blocks east of the spawn. */
    static RemotePlayer other(String name) {
        Minecraft mc = Host.client();
        RemotePlayer p = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        p.snapTo(3.5, 0, 0.5, 0, 0);
        mc.level.addEntity(p);
        return p;
    }

    static <E extends Entity> List<E> entities(Class<E> type) {
        return StreamSupport.stream(Host.client().level.entitiesForRendering().spliterator(), false)
                .filter(type::isInstance).map(type::cast).filter(e -> !e.isRemoved()).toList();
    }

    /** The skin the client shows for the player with this id in the level. */
    static PlayerSkin skinOf(int id) {
        return ((AbstractClientPlayer) Minecraft.getInstance().level.getEntity(id)).getSkin();
    }

    /** A fresh player model posed by the game for the player with this id. */
    static PlayerModel posed(int id) {
        PlayerModel model = new PlayerModel(new ModelPart(null));
        AvatarRenderState state = new AvatarRenderState();
        state.id = id;
        model.setupAnim(state);
        return model;
    }

    // ---- what a frame drew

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

    static long armParts() {
        return SharedKit.hands().collection().nodes().stream().filter(n -> n.kind().startsWith("model part")).count();
    }

    static GuiGraphicsExtractor graphics() {
        Minecraft mc = Host.client();
        return new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    /** The game's own HUD (or, with showPlayerList, the tab list too), drawn once, one call a line. */
    static String gameHud() {
        Minecraft mc = Host.client();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.hud.extractRenderState(g, mc.getDeltaTracker());
        return String.join("\n", g.calls());
    }

    /** One frame; every HUD call it recorded, one a line. */
    static String hud() {
        Host.frame();
        return String.join("\n", Host.lastHud().calls());
    }
}
