package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.hud;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.hud.PotionEffectsModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.module.utility.NoRenderModule;

import host.Host;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** InGameHudMixin's cancels, run through the stand-in HUD's own draw methods; its sidebar and boss bar jobs, through the
 *  frame's HUD pass. */
class HudJobsTest extends OnTheHost {
    Scoreboard board;

    /** The server's sidebar: a title, your own line and a money line whose score is 1234. */
    @BeforeEach
    void sidebar() {
        board = mc.level.getScoreboard();
        Objective objective = board.addObjective("sidebar", Component.literal("Test Board"));
        board.setPlayerScore(mc.getUser().getName(), objective, 7, null);
        board.setPlayerScore("coins", objective, 1234, Component.literal("Money: $5"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
    }

    @AfterEach
    void clear() {
        board.setDisplayObjective(DisplaySlot.SIDEBAR, null);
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
        mc.gui.hud.setTitle(Component.literal("Big title"));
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

    @Test
    void noRenderHidesTheSidebar() {
        assertTrue(hud().contains("text 'Test Board'"));
        NoRenderModule noRender = module(NoRenderModule.class);
        Object old = set(noRender, "Scoreboard", true);
        try {
            noRender.setEnabled(true);
            String hud = hud();
            assertFalse(hud.contains("Test Board"), hud);
            assertFalse(hud.contains("Money: $5"), hud);
        } finally {
            noRender.setEnabled(false);
            set(noRender, "Scoreboard", old);
        }
    }

    @Test
    void scoreboardEditRewritesTitleLinesAndScores() {
        String plain = hud();
        assertTrue(plain.contains("text 'Test Board'") && plain.contains("text 'Money: $5'") && plain.contains("text '1234'"), plain);
        ScoreboardEditModule edit = module(ScoreboardEditModule.class);
        try {
            Host.line(".sb title Test Title");
            Host.line(".sb value Money $9M");
            Host.line(".sb replace 1234 4321");
            String hud = hud();
            assertTrue(edit.isEnabled());
            assertTrue(hud.contains("text 'Test Title'"), hud);
            assertTrue(hud.contains("text 'Money: $9M'"), hud);
            assertTrue(hud.contains("text '4321'"), hud);
            assertFalse(hud.contains("Test Board") || hud.contains("text '1234'"), hud);
        } finally {
            Host.line(".sb clear");
            edit.setEnabled(false);
        }
    }

    @Test
    void nameProtectHidesYourNameInTheSidebar() {
        String self = "text '" + mc.getUser().getName() + "'";
        assertTrue(hud().contains(self));
        NameProtectModule protect = module(NameProtectModule.class);
        Object name = set(protect, "Name", "Masked");
        Object hide = set(protect, "Hide Name", true);
        try {
            protect.setEnabled(true);
            Host.tick();
            String hud = hud();
            assertTrue(hud.contains("text 'Masked'"), hud);
            assertFalse(hud.contains(self), hud);
        } finally {
            protect.setEnabled(false);
            set(protect, "Name", name);
            set(protect, "Hide Name", hide);
        }
    }

    @Test
    void noRenderHidesTheBossBars() {
        UUID id = UUID.randomUUID();
        mc.gui.hud.bossEvents.put(id, new Hud.BossBar(Component.literal("Boss Wither"), 0.5f));
        NoRenderModule noRender = module(NoRenderModule.class);
        Object old = set(noRender, "Boss Bar", true);
        try {
            assertTrue(hud().contains("text 'Boss Wither'"));
            noRender.setEnabled(true);
            assertFalse(hud().contains("Boss Wither"));
        } finally {
            noRender.setEnabled(false);
            set(noRender, "Boss Bar", old);
            mc.gui.hud.bossEvents.remove(id);
        }
    }
}
