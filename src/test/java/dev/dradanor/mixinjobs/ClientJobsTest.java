package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.render.SwingAnimationsModule;
import dev.dradanor.module.render.TotemAnimationModule;
import dev.dradanor.module.utility.NoRenderModule;

import host.Host;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.FramerateLimitTracker;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ProfileKeyPairManager;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs of InactivityFpsLimiterMixin (the menu's frame rate raised), MinecraftClientMixin (through the frame's runTick,
 *  getGameProfile and getProfileKeys; the web is not reached here), LivingEntityMixin, InGameOverlayRendererMixin (the
 *  totem's scale) and MouseScrollMixin, run through their targets, the frame and the mouse. */
class ClientJobsTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(BodyguardModule.class, SwingAnimationsModule.class, NoRenderModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        SessionSwitch.use(null);
    }

    private static float floatingItemScale() {
        Host.frame();
        return ScreenEffectRenderer.floatingItemPose.getScale(new Vector3f()).x;
    }

    @Test
    void bodyguardLowPowerCapsTheFrameRate() {
        int option = mc.options.framerateLimit().get();
        mc.options.framerateLimit().set(120);
        FramerateLimitTracker limiter = new FramerateLimitTracker(mc);
        assertEquals(120, limiter.update());
        DradaNor.getModules().get(BodyguardModule.class).setEnabled(true);
        assertEquals(DradaNor.getModules().get(BodyguardModule.class).lowPowerFps(), limiter.update());
        mc.options.framerateLimit().set(option);
    }

    @Test
    void aSwitchedAccountIsTheGameUser() {
        User launched = mc.getUser();
        User other = new User("Other", UUID.randomUUID());
        SessionSwitch.use(other);
        assertSame(other, mc.getUser());
        SessionSwitch.use(null);
        assertSame(launched, mc.getUser());
    }

    @Test
    void swingAnimationsSetsTheSwingLength() {
        mc.player.swing(InteractionHand.MAIN_HAND);
        assertEquals((mc.player.swingTime + 2) / 6f, mc.player.getAttackAnim(2), 1e-6);
        DradaNor.getModules().get(SwingAnimationsModule.class).setEnabled(true);
        int ticks = DradaNor.getModules().get(SwingAnimationsModule.class).getDuration();
        mc.player.swing(InteractionHand.MAIN_HAND);
        assertEquals((mc.player.swingTime + 2f) / ticks, mc.player.getAttackAnim(2), 1e-6);
        for (int i = 0; i < ticks; i++) Host.tick();
    }

    @Test
    void noRenderDropsTheFireWaterAndWallOverlays() {
        List<String> drawn = ScreenEffectRenderer.drawn;
        drawn.clear();
        overlays();
        assertEquals(List.of("fire", "underwater", "in wall"), drawn);
        DradaNor.getModules().get(NoRenderModule.class).setEnabled(true);
        drawn.clear();
        overlays();
        assertEquals(List.of(), drawn);
    }

    private static void overlays() {
        ScreenEffectRenderer.renderFireOverlay(new PoseStack(), null, null);
        ScreenEffectRenderer.renderUnderwaterOverlay(mc, new PoseStack(), null);
        ScreenEffectRenderer.renderInWallOverlay(null, new PoseStack(), null);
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

    @Test
    void lowPowerBodyguardAimsTheCrosshairEachFrameInAWorld() {
        HitResult before = mc.hitResult;
        ClientLevel level = mc.level;
        try {
            mc.hitResult = null;
            Host.frame();
            assertNull(mc.hitResult, "off: a frame leaves the crosshair target to the tick");
            DradaNor.getModules().get(BodyguardModule.class).setEnabled(true);
            mc.level = null;
            Host.frame();
            assertNull(mc.hitResult, "out of a world the frame hook does nothing");
            mc.level = level;
            Host.frame();
            assertNotNull(mc.hitResult, "low power: the frame picks the crosshair target");
        } finally {
            mc.level = level;
            mc.hitResult = before;
        }
    }

    @Test
    void theSwitchedAccountIsTheGameProfileAndAFailedLookupKeepsTheLaunchedOne() {
        User launched = mc.getUser();
        GameProfile own = mc.getGameProfile();
        assertEquals(launched.getProfileId(), own.id(), "no textures, lookup unreachable: the launched profile stays");
        assertEquals(launched.getName(), own.name());
        User other = new User("Other_Alt", UUID.randomUUID());
        SessionSwitch.use(other);
        GameProfile switched = mc.getGameProfile();
        assertEquals(other.getProfileId(), switched.id(), "until a lookup answers: a bare profile of the switched account");
        assertEquals("Other_Alt", switched.name());
        assertEquals(other.getProfileId(), mc.getGameProfile().id(), "asked again while the lookup fails");
        SessionSwitch.use(null);
        assertEquals(launched.getProfileId(), mc.getGameProfile().id());
    }

    @Test
    void aSwitchedAccountSignsWithNoKeys() {
        ProfileKeyPairManager own = mc.getProfileKeys();
        assertNotSame(ProfileKeyPairManager.MISSING, own);
        assertEquals(Optional.empty(), own.prepareKeyPair().join(), "the key service can't be reached: none, no failure");
        SessionSwitch.use(new User("Other_Alt", UUID.randomUUID()));
        assertSame(ProfileKeyPairManager.MISSING, mc.getProfileKeys());
        SessionSwitch.use(null);
        assertSame(own, mc.getProfileKeys());
    }
}
