/*
 * Gives static shortcuts into the Minecraft client singleton for the current screen, HUD
 * visibility, chat, action bar, camera, main render target, chunk keys and cat sounds. Each
 * wrapper fetches the client afresh, so it acts on whatever state is live at call time. Chunk
 * reload does nothing without a loaded level, while the day-time read expects one to exist.
 */
package dev.dradanor.util;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.animal.feline.CatSoundVariant;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public final class Mc {
    private Mc() {
    }

    /**
     * Fetched on every call rather than kept in a field, so no wrapper holds on to client state.
     */
    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    public static Screen screen() {
        return mc().gui.screen();
    }

    public static void setScreen(Screen screen) {
        mc().gui.setScreen(screen);
    }

    public static boolean hudHidden() {
        return mc().gui.hud.isHidden();
    }

    /**
     * The HUD only exposes a toggle, so it is flipped only when the current state differs. Calling
     * setHudHidden(true) twice leaves the HUD hidden instead of showing it again.
     */
    public static void setHudHidden(boolean hidden) {
        if (mc().gui.hud.isHidden() != hidden) mc().gui.hud.toggle();
    }

    public static ChatComponent chat() {
        return mc().gui.hud.getChat();
    }

    public static void addChat(Component message) {
        chat().addClientSystemMessage(message);
    }

    /**
     * The raw string is wrapped as a literal component, so it is shown as written and never looked
     * up as a translation key.
     */
    public static void actionBar(String text) {
        mc().gui.hud.setOverlayMessage(Component.literal(text), false);
    }

    public static Camera camera() {
        return mc().gameRenderer.mainCamera();
    }

    public static RenderTarget mainRenderTarget() {
        return mc().gameRenderer.mainRenderTarget();
    }

    public static Identifier effectSprite(Holder<MobEffect> effect) {
        return Hud.getMobEffectSprite(effect);
    }

    /**
     * Returns early when no level is loaded; otherwise the level extractor is told that everything
     * changed.
     */
    public static void reloadChunks() {
        if (mc().level == null) return;
        mc().levelExtractor.allChanged();
    }

    /**
     * Dereferences the level without a check, so callers must only use this while a world is
     * loaded.
     */
    public static long dayTime() {
        return mc().level.getDefaultClockTime();
    }

    public static int chunkX(ChunkPos pos) {
        return pos.x();
    }

    public static int chunkZ(ChunkPos pos) {
        return pos.z();
    }

    /**
     * Packs both coordinates into one long that can serve as a map key. The ChunkPos overload
     * routes through here, so both forms give the same key for the same chunk.
     */
    public static long chunkKey(int x, int z) {
        return ChunkPos.pack(x, z);
    }

    public static long chunkKey(ChunkPos pos) {
        return chunkKey(chunkX(pos), chunkZ(pos));
    }

    public static Vec3 center(BlockPos pos) {
        return Vec3.atCenterOf(pos);
    }

    public enum CatSound {AMBIENT, PURR, PURREOW}

    /**
     * Always reads the adult sounds of the CLASSIC cat sound set. The switch expression covers
     * every constant with no default, so adding a constant to CatSound will not compile until it
     * gets a case here.
     */
    public static SoundEvent catSound(CatSound sound) {
        CatSoundVariant.CatSoundSet set = SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC).adultSounds();
        return switch (sound) {
            case AMBIENT -> set.ambientSound().value();
            case PURR -> set.purrSound().value();
            case PURREOW -> set.purreowSound().value();
        };
    }
}
