package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.gui.WorldGui;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.hud.LyricFont;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.CustomFovModule;
import dev.dradanor.module.render.HandModelModule;
import dev.dradanor.module.render.SwingAnimationsModule;
import dev.dradanor.module.render.SwordModelsModule;
import dev.dradanor.module.render.TotemAnimationModule;
import dev.dradanor.module.render.ViewModelModule;
import dev.dradanor.module.utility.NoRenderModule;
import dev.dradanor.module.utility.ZoomModule;

import host.Host;

import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;
import net.minecraft.client.gui.font.GlyphStitcher;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.GuiSkinRenderer;
import net.minecraft.client.gui.render.state.GlyphRenderState;
import net.minecraft.client.gui.render.state.pip.GuiSkinRenderState;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Render mixins run from their stand-in targets: the game renderer's frame, the hands, GUI renderers and glyphs. */
class RenderJobsTest extends OnTheHost {
    @AfterEach
    void reset() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        mc.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        mc.player.hurtTime = 0;
    }

    // ---- GameRendererMixin ----

    @Test
    void bodyguardLowPowerSkipsTheLevelFrame() {
        int before = mc.gameRenderer.levelFrames;
        Host.frame();
        assertEquals(before + 1, mc.gameRenderer.levelFrames);
        BodyguardModule guard = module(BodyguardModule.class);
        Object low = set(guard, "Low Power", true);
        try {
            guard.setEnabled(true);
            Host.frame();
            assertEquals(before + 1, mc.gameRenderer.levelFrames);
        } finally {
            guard.setEnabled(false);
            set(guard, "Low Power", low);
        }
    }

    @Test
    void zoomAndCustomFovChangeTheFrameFov() {
        Host.frame();
        float plain = mc.gameRenderer.lastFov;
        ZoomModule zoom = module(ZoomModule.class);
        CustomFovModule fov = module(CustomFovModule.class);
        try {
            zoom.setEnabled(true);
            Host.frame();
            assertEquals(plain / 4, mc.gameRenderer.lastFov, 1e-3);
            zoom.setEnabled(false);
            fov.setEnabled(true);
            Host.frame();
            assertEquals(CustomFovModule.apply(plain), mc.gameRenderer.lastFov, 1e-3);
            assertNotEquals(plain, mc.gameRenderer.lastFov);
        } finally {
            zoom.setEnabled(false);
            fov.setEnabled(false);
        }
        Host.frame();
        assertEquals(plain, mc.gameRenderer.lastFov);
    }

    @Test
    void noRenderHurtCamStopsTheHurtTilt() {
        mc.player.hurtTime = 5;
        Host.frame();
        assertTrue(mc.gameRenderer.hurtTilt > 0);
        NoRenderModule noRender = module(NoRenderModule.class);
        Object hurt = set(noRender, "Hurt Cam", true);
        try {
            noRender.setEnabled(true);
            mc.gameRenderer.hurtTilt = 0;
            Host.frame();
            assertEquals(0f, mc.gameRenderer.hurtTilt);
        } finally {
            noRender.setEnabled(false);
            set(noRender, "Hurt Cam", hurt);
        }
    }

    @Test
    void totemAnimationHideDropsTheTotemPop() {
        TotemAnimationModule totem = module(TotemAnimationModule.class);
        ItemStack pop = new ItemStack(Items.TOTEM_OF_UNDYING);
        mc.gameRenderer.displayItemActivation(pop);
        assertSame(pop, mc.gameRenderer.itemActivation());
        Object hide = set(totem, "Hide", true);
        try {
            totem.setEnabled(true);
            ItemStack second = new ItemStack(Items.TOTEM_OF_UNDYING);
            mc.gameRenderer.displayItemActivation(second);
            assertSame(pop, mc.gameRenderer.itemActivation(), "the second pop is not shown");
        } finally {
            totem.setEnabled(false);
            set(totem, "Hide", hide);
        }
    }

    // ---- GameRendererMixin (world GUI pass) and GuiRendererMixin ----

    @Test
    void theWorldGuiPaintsIntoItsOwnTargetWithoutBlur() throws Exception {
        ClickGuiModule gui = module(ClickGuiModule.class);
        Object style = set(gui, "Style", ClickGuiModule.Style.ORBIT);
        try {
            gui.setEnabled(true);
            int blurs = mc.gameRenderer.blurs;
            Host.frame();
            RenderTarget target = WorldGui.target();
            assertNotNull(target, "the frame's world GUI pass made its target");
            java.lang.reflect.Field f = WorldGui.class.getDeclaredField("renderer");
            f.setAccessible(true);
            assertSame(target, ((GuiRenderer) f.get(null)).lastTarget());
            assertEquals(blurs, mc.gameRenderer.blurs, "no blur for the world GUI");

            GuiRenderer plain = new GuiRenderer(new GuiRenderState(), mc.gameRenderer.featureRenderDispatcher(), List.of());
            plain.render();
            assertSame(mc.getMainRenderTarget(), plain.lastTarget());
            assertEquals(blurs + 1, mc.gameRenderer.blurs);
        } finally {
            gui.setEnabled(false);
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            set(gui, "Style", style);
        }
    }

    // ---- GlyphBakerMixin, GlyphGuiElementRenderStateMixin ----

    @Test
    void lyricGlyphAtlasesAreSampledSmooth() {
        GlyphStitcher lyrics = new GlyphStitcher(LyricFont.ID);
        lyrics.updateEnvironment();
        GlyphStitcher plain = new GlyphStitcher(net.minecraft.resources.Identifier.withDefaultNamespace("default"));
        plain.updateEnvironment();
        var linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        var nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        assertSame(linear, lyrics.textures().get(0).getSampler());
        assertSame(nearest, plain.textures().get(0).getSampler());

        assertSame(linear, new GlyphRenderState(lyrics.textures().get(0)::getTextureView).textureSetup());
        assertSame(nearest, new GlyphRenderState(plain.textures().get(0)::getTextureView).textureSetup());
    }

    // ---- GuiSkinRendererMixin ----

    @Test
    void cosmeticsHornsShowOnYourSkinPreview() {
        CosmeticsModule cosmetics = module(CosmeticsModule.class);
        cosmetics.command(new String[] {"cos", "horns", "fiery"});
        try {
            assertTrue(skinPreview(mc.player.getSkin()).drawn().containsKey(RenderTypes.debugQuads()), "horns on your own skin");
        } finally {
            cosmetics.command(new String[] {"cos", "horns", "off"});
        }
        assertFalse(skinPreview(mc.player.getSkin()).drawn().containsKey(RenderTypes.debugQuads()));
    }

    private static SubmitNodeCollector skinPreview(net.minecraft.world.entity.player.PlayerSkin skin) {
        class Preview extends GuiSkinRenderer {
            Preview() {
                super(new MultiBufferSource.BufferSource());
            }

            SubmitNodeCollector nodes() {
                return submitNodeCollector;
            }
        }
        Preview preview = new Preview();
        preview.prepare(new GuiSkinRenderState(new PlayerModel(new ModelPart(null)), skin, 0, 0));
        return preview.nodes();
    }

    // ---- HandModelRendererMixin (the arms), HeldItemRendererMixin (view model) ----

    @Test
    void handModelDrawsTheBareAndMapArmsTwice() {
        assertEquals(1, MixinKit.armParts());
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FILLED_MAP));
        assertEquals(2, MixinKit.armParts());
        HandModelModule hand = module(HandModelModule.class);
        Object items = set(hand, "Items", HandModelModule.ItemsMode.WEAPONS_AND_TOOLS);
        try {
            hand.setEnabled(true);
            assertEquals(4, MixinKit.armParts(), "both map hands, twice");
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            assertEquals(2, MixinKit.armParts(), "the bare arm, twice");
        } finally {
            hand.setEnabled(false);
            set(hand, "Items", items);
        }
    }

    @Test
    void viewModelMovesTheHeldItem() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        Host.line(".swordmodel katana gold");
        SwordModelsModule swords = module(SwordModelsModule.class);
        ViewModelModule view = module(ViewModelModule.class);
        Object x = set(view, "X", 0.5);
        try {
            assertTrue(swords.isEnabled());
            float plain = bladeX();
            view.setEnabled(true);
            assertEquals(plain + 0.5f, bladeX(), 1e-3);
            view.setEnabled(false);
            assertEquals(plain, bladeX(), 1e-6);
        } finally {
            view.setEnabled(false);
            swords.setEnabled(false);
            set(view, "X", x);
        }
    }

    private static float bladeX() {
        return SharedKit.hands().drawn().get(RenderTypes.debugQuads()).vertices().get(0).x;
    }

    // ---- FirstPersonHandsMixin ----

    @Test
    void noEquipKeepsANewItemFullyRaised() {
        ItemInHandRenderer hands = new ItemInHandRenderer(mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        hands.updateHeldItems();
        assertEquals(0f, hands.equipProgress(InteractionHand.MAIN_HAND), "a new item starts lowered");
        SwingAnimationsModule swing = module(SwingAnimationsModule.class);
        Object noEquip = set(swing, "No Equip", true);
        try {
            swing.setEnabled(true);
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
            hands.updateHeldItems();
            assertEquals(1f, hands.equipProgress(InteractionHand.MAIN_HAND));
            assertEquals(1f, hands.equipProgress(InteractionHand.OFF_HAND));
        } finally {
            swing.setEnabled(false);
            set(swing, "No Equip", noEquip);
        }
    }
}
