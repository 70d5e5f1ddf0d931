package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.X3Kit.mc;
import static dev.dradanor.mixinjobs.X3Kit.module;
import static dev.dradanor.mixinjobs.X3Kit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.module.render.CrystalChamsModule;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Crystal Chams through the end crystal renderer (EndCrystalEntityRendererMixin). */
class X3CosmeticTest {
    private final EndCrystalRenderer renderer = new EndCrystalRenderer();
    private final EndCrystal crystal = new EndCrystal(mc.level, 0.5, 0, 0.5);

    @AfterEach
    void off() {
        module(CrystalChamsModule.class).setEnabled(false);
    }

    private EndCrystalRenderState draw() {
        crystal.tickCount = 10;
        EndCrystalRenderState state = renderer.createRenderState();
        renderer.extractRenderState(crystal, state, 0);
        renderer.submit(state, new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
        return state;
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
