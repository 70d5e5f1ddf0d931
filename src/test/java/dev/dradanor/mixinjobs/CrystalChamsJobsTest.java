package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dradanor.module.render.CrystalChamsModule;

import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Crystal Chams through the end crystal renderer (EndCrystalEntityRendererMixin), in the frame's level pass. */
class CrystalChamsJobsTest {
    static final Minecraft mc = Host.start();

    private final EndCrystalRenderer renderer = mc.getEntityRenderDispatcher().endCrystalRenderer;
    private final EndCrystal crystal = new EndCrystal(mc.level, 0.5, 0, 3.5);

    @AfterEach
    void off() {
        module(CrystalChamsModule.class).setEnabled(false);
        crystal.discard();
    }

    /** A frame's level pass draws the crystal placed in front of you. */
    private EndCrystalRenderState draw() {
        if (mc.level.getEntity(crystal.getId()) == null) mc.level.addEntity(crystal);
        crystal.tickCount = 10;
        Host.frame();
        List<EntityRenderState> drawn = mc.getEntityRenderDispatcher().submitted;
        return (EndCrystalRenderState) drawn.stream().filter(s -> s instanceof EndCrystalRenderState).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void crystalChamsScalesSpeedsAndOutlinesTheCrystal() {
        EndCrystalRenderState plain = draw();
        assertEquals(2f, renderer.lastScale);
        assertEquals(10f, plain.ageInTicks);
        assertEquals(0, plain.outlineColor);

        CrystalChamsModule chams = module(CrystalChamsModule.class);
        set(chams, "Scale", 1.5);
        set(chams, "Speed", 2.0);
        set(chams, "Color", 0x40FF77C8);
        set(chams, "Outline", true);
        chams.setEnabled(true);
        EndCrystalRenderState styled = draw();
        assertEquals(3f, renderer.lastScale, 1e-6);
        assertEquals(20f, styled.ageInTicks);
        assertEquals(0xFFFF77C8, styled.outlineColor);
    }
}
