package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.hud.PotionEffectsModule;
import dev.dradanor.module.utility.NoRenderModule;

import host.Host;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** InGameHudMixin's cancels, run through the stand-in HUD's own draw methods. */
class HudJobsTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.start();
    }

    private static List<String> drawn(Consumer<GuiGraphicsExtractor> part) {
        GuiGraphicsExtractor g = MixinKit.graphics();
        part.accept(g);
        return g.calls();
    }

    @Test
    void potionEffectsHidesTheVanillaEffectIcons() {
        mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 2, 0));
        PotionEffectsModule effects = module(PotionEffectsModule.class);
        Object hide = set(effects, "Hide Vanilla", true);
        try {
            assertFalse(drawn(g -> mc.gui.hud.renderStatusEffectOverlay(g, mc.getDeltaTracker())).isEmpty());
            effects.setEnabled(true);
            assertEquals(List.of(), drawn(g -> mc.gui.hud.renderStatusEffectOverlay(g, mc.getDeltaTracker())));
        } finally {
            effects.setEnabled(false);
            set(effects, "Hide Vanilla", hide);
            for (int i = 0; i < 3; i++) Host.tick();
        }
    }

    @Test
    void noRenderHidesTitlesAndScreenOverlays() {
        NoRenderModule noRender = module(NoRenderModule.class);
        List<Consumer<GuiGraphicsExtractor>> parts = List.of(
            g -> mc.gui.hud.renderTitleAndSubtitle(g, mc.getDeltaTracker()),
            g -> mc.gui.hud.renderOverlay(g, Identifier.withDefaultNamespace("misc/pumpkinblur"), 1f),
            g -> mc.gui.hud.renderVignetteOverlay(g, mc.player),
            g -> mc.gui.hud.renderPortalOverlay(g, 1f),
            g -> mc.gui.hud.renderNauseaOverlay(g, 1f));
        List<String> names = List.of("Titles", "Pumpkin", "Vignette", "Portal");
        List<Object> old = new java.util.ArrayList<>();
        mc.gui.hud.setTitle(Component.literal("X5 title"));
        try {
            for (String name : names) old.add(set(noRender, name, true));
            for (Consumer<GuiGraphicsExtractor> part : parts) assertFalse(drawn(part).isEmpty());
            noRender.setEnabled(true);
            for (Consumer<GuiGraphicsExtractor> part : parts) assertEquals(List.of(), drawn(part));
        } finally {
            noRender.setEnabled(false);
            for (int i = 0; i < old.size(); i++) set(noRender, names.get(i), old.get(i));
            mc.gui.hud.setTitle(null);
        }
    }
}
