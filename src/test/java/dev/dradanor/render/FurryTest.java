package dev.dradanor.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.FurryModule;
import host.Host;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import org.junit.jupiter.api.Test;

/** Furry's ears and tail: a layer the module adds to the player renderer, drawn on your model in the level pass. */
class FurryTest extends OnTheHost {
    @Test
    void earsAndTailGrowOnYourModelWhileOn() {
        FurryModule furry = RenderKit.module(FurryModule.class);
        Object fur = furry.getSettings().stream().filter(s -> s.getName().equals("Fur Color")).findFirst().orElseThrow().get();
        RenderKit.set(furry, "Fur Color", 0xFF00FF00);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            furry.setEnabled(true);
            RenderKit.set(furry, "Ears", false);
            Host.frame();
            long tail = furVertices();
            assertTrue(tail > 0, "the tail");
            RenderKit.set(furry, "Ears", true);
            Host.frame();
            assertTrue(furVertices() > tail, "and the ears");
            furry.setEnabled(false);
            Host.frame();
            assertEquals(0, furVertices());
        } finally {
            furry.setEnabled(false);
            RenderKit.set(furry, "Ears", true);
            RenderKit.set(furry, "Fur Color", fur);
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    /** Level-pass vertices in the fur's pure green, shaded by the light. */
    private static long furVertices() {
        BufferBuilder quads = Host.lastLevel().drawn().get(RenderTypes.debugQuads());
        return quads == null ? 0 : quads.vertices().stream().filter(v -> (v.color & 0xFF00FF) == 0 && (v.color & 0xFF00) != 0).count();
    }
}
