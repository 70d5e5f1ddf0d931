package dev.dradanor.mixinjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.DradaNor;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.render.SwingAnimationsModule;
import dev.dradanor.module.utility.NoRenderModule;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.FramerateLimitTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs of InactivityFpsLimiterMixin, MinecraftClientMixin, LivingEntityMixin and InGameOverlayRendererMixin, run through their targets. */
class ClientJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        System.setProperty("host.gameDir", gameDir.toString());
        mc = Host.start();
    }

    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(BodyguardModule.class, SwingAnimationsModule.class, NoRenderModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        SessionSwitch.use(null);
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
}
