package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.render.TotemAnimationModule;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** InGameOverlayRendererMixin's totem scale, InactivityFpsLimiterMixin's menu raise and MouseScrollMixin, through the frame and the mouse. */
class OverlayFpsAndScrollJobsTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.startWithNoScreen();
    }

    private static float floatingItemScale() {
        Host.frame();
        return ScreenEffectRenderer.floatingItemPose.getScale(new Vector3f()).x;
    }

    @Test
    void totemAnimationScalesTheFloatingTotem() {
        mc.gameRenderer.displayItemActivation(new ItemStack(Items.TOTEM_OF_UNDYING));
        assertEquals(0.5f, floatingItemScale(), 1e-4);
        TotemAnimationModule totem = module(TotemAnimationModule.class);
        Object scale = set(totem, "Scale", 0.6);
        try {
            totem.setEnabled(true);
            assertEquals(0.3f, floatingItemScale(), 1e-4);
        } finally {
            totem.setEnabled(false);
            set(totem, "Scale", scale);
        }
    }

    @Test
    void mainMenuRaisesTheMenuFrameRate() {
        MainMenuModule menu = module(MainMenuModule.class);
        boolean wasOn = menu.isEnabled();
        int option = mc.options.framerateLimit().get();
        ClientLevel level = mc.level;
        mc.options.framerateLimit().set(144);
        mc.level = null;
        try {
            menu.setEnabled(false);
            Host.frame();
            assertEquals(30, mc.framerateLimit);
            menu.setEnabled(true);
            Host.frame();
            assertEquals(60, mc.framerateLimit);
        } finally {
            mc.level = level;
            menu.setEnabled(wasOn);
            mc.options.framerateLimit().set(option);
        }
        Host.frame();
        assertEquals(option, mc.framerateLimit, "back in the world: the option");
    }

    @Test
    void scrollingAtABrowsingTvLeavesTheHotbar() {
        TvModule tv = module(TvModule.class);
        int slot = mc.player.getInventory().getSelectedSlot();
        try {
            Host.line(".tv place");
            Host.line(".tv browse example.com");
            mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, -1);
            assertEquals(slot, mc.player.getInventory().getSelectedSlot());
            Host.line(".tv remove");
            mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, -1);
            assertEquals((slot + 1) % 9, mc.player.getInventory().getSelectedSlot());
        } finally {
            tv.remoteRemove();
            tv.setEnabled(false);
            mc.player.getInventory().setSelectedSlot(slot);
        }
    }

    @Test
    void theWorldGuiKeepsTheMouseGrabbed() {
        ClickGuiModule gui = module(ClickGuiModule.class);
        Object style = set(gui, "Style", ClickGuiModule.Style.ORBIT);
        try {
            gui.setEnabled(true);
            assertTrue(mc.mouseHandler.isMouseGrabbed(), "opening the orbit GUI kept the mouse");
            gui.setEnabled(false);
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            mc.mouseHandler.releaseMouse();
            set(gui, "Style", ClickGuiModule.Style.PANEL);
            ((dev.dradanor.mixin.MouseHandlerAccessor) mc.mouseHandler).dradanor$setMouseGrabbed(true);
            gui.setEnabled(true);
            assertFalse(mc.mouseHandler.isMouseGrabbed(), "the panel GUI frees the mouse");
        } finally {
            gui.setEnabled(false);
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            mc.mouseHandler.releaseMouse();
            set(gui, "Style", style);
        }
    }
}
