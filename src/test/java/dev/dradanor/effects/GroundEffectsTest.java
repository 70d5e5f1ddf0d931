package dev.dradanor.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.module.Module;
import dev.dradanor.module.effects.AstralArmorModule;
import dev.dradanor.module.effects.AstralItemsModule;
import dev.dradanor.module.effects.PearlParticlesModule;
import dev.dradanor.module.effects.RealisticWaterModule;
import dev.dradanor.module.effects.SnowGroundModule;
import dev.dradanor.module.effects.WetGroundModule;
import dev.dradanor.module.effects.WorldColorModule;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The effects on the ground, water and the view, pearls, and the Astral void on armour and items. */
class GroundEffectsTest extends Fx {
    @AfterEach
    void off() {
        Fx.reset();
    }

    private static void fill(int x1, int z1, int x2, int z2, int y, net.minecraft.world.level.block.Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) mc.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
        }
    }

    @Test
    void aPoolGetsWavesAndItsBedColour() {
        fill(2, -2, 5, 2, -1, Blocks.WATER);
        try {
            Module water = Fx.on(RealisticWaterModule.class);
            List<BufferBuilder.Vertex> surface = Fx.drawn("dradanor_fx_solid_quads");
            assertTrue(surface.size() > 0);
            // only over the pool: x from 2 to 6, seen from the camera at x 0.5
            assertTrue(surface.stream().allMatch(v -> v.x >= 1.4f && v.x <= 5.6f), "water drawn off the pool");
            water.setEnabled(false);
            assertEquals(0, Fx.drawn("dradanor_fx_solid_quads").size());
        } finally {
            fill(2, -2, 5, 2, -1, Blocks.GRASS_BLOCK);
        }
    }

    @Test
    void theGroundIsSoakedWithPuddles() {
        Module wet = Fx.on(WetGroundModule.class);
        Fx.set(wet, "Radius", 6.0);
        int soaked = Fx.drawn("dradanor_fx_quads").size();
        assertTrue(soaked > 0);
        Fx.set(wet, "Rain", true);
        assertTrue(Fx.drawn("dradanor_fx_quads").size() > soaked, "rain streaks too");
        wet.setEnabled(false);
        assertEquals(0, Fx.drawn("dradanor_fx_quads").size());
    }

    @Test
    void snowLiesInLayersButNotOnIce() {
        Module snow = Fx.on(SnowGroundModule.class);
        Fx.set(snow, "Radius", 6.0);
        Fx.set(snow, "Snowfall", false);
        List<BufferBuilder.Vertex> layer = Fx.drawn("textures/block/snow.png");
        assertTrue(layer.size() > 0);
        // one layer is an eighth of a block on the grass (the camera is 1.62 above it)
        assertEquals(0.125 - 1.62, layer.stream().mapToDouble(v -> v.y).max().orElseThrow(), 1e-3);
        Fx.set(snow, "Layers", 8.0);
        assertEquals(1 - 1.62, Fx.drawn("textures/block/snow.png").stream().mapToDouble(v -> v.y).max().orElseThrow(), 1e-3);

        Fx.set(snow, "Look", SnowGroundModule.Look.DRIFTS);
        assertEquals(0, Fx.drawn("textures/block/snow.png").size());
        assertTrue(Fx.drawn("dradanor_fx_quads").size() > 0, "soft drifts instead");

        snow.setEnabled(false);
        Fx.set(snow, "Look", SnowGroundModule.Look.BLOCKS);
        fill(-8, -8, 7, 7, -1, Blocks.ICE);
        try {
            snow.setEnabled(true);
            assertEquals(0, Fx.drawn("textures/block/snow.png").size(), "no snow on ice");
        } finally {
            fill(-8, -8, 7, 7, -1, Blocks.GRASS_BLOCK);
        }
    }

    @Test
    void theWorldIsColourGradedOverEverything() {
        Module grade = Fx.on(WorldColorModule.class);
        List<BufferBuilder.Vertex> tint = Fx.drawn("dradanor_fx_quads_xray");
        assertTrue(tint.size() >= 4);
        assertEquals(0xFF6FC8, tint.get(0).color & 0xFFFFFF, "Pink");
        assertEquals(Math.round(0.25f * 255), tint.get(0).color >>> 24, 1, "Strength");
        Fx.set(grade, "Look", WorldColorModule.Look.COLD);
        assertEquals(0x5AA8FF, Fx.drawn("dradanor_fx_quads_xray").get(0).color & 0xFFFFFF);
        grade.setEnabled(false);
        assertEquals(0, Fx.drawn("dradanor_fx_quads_xray").size());
    }

    @Test
    void aPearlLeavesATrailAndBurstsWhereItLands() {
        Fx.on(PearlParticlesModule.class);
        Projectile pearl = new Projectile(EntityType.ENDER_PEARL, mc.level) { };
        pearl.snapTo(4, 3, 0.5, 0, 0);
        mc.level.addEntity(pearl);
        for (int i = 0; i < 5; i++) {
            pearl.snapTo(4 + i, 3, 0.5, 0, 0);
            Fx.frame();
        }
        assertTrue(Fx.drawn("textures/fx/glow.png").size() > 0, "the trail");
        assertEquals(0, Fx.drawn("dradanor_fx_light").size());
        pearl.discard();
        assertTrue(Fx.drawn("dradanor_fx_light").size() > 0, "the landing ring");
    }

    @Test
    void otherPlayersArmourBecomesTheVoidAndTrimsHide() {
        SubmitNodeCollection submits = new SubmitNodeCollection();
        RenderType diamond = RenderTypes.entityCutout(Identifier.withDefaultNamespace("textures/entity/equipment/humanoid/diamond.png"));
        RenderType trim = RenderTypes.entityCutout(Identifier.withDefaultNamespace("textures/trims/entity/humanoid/coast.png"));
        AvatarRenderState other = new AvatarRenderState();
        other.id = mc.player.getId() + 1000;

        AstralArmorModule.beginEntity(other);
        submits.submitModel(null, null, new PoseStack(), diamond, 0, 0, -1);
        assertSame(diamond, submits.nodes().getLast().type(), "off: the armour keeps its look");

        Fx.on(AstralArmorModule.class);
        submits.submitModel(null, null, new PoseStack(), diamond, 0, 0, -1);
        RenderType armour = submits.nodes().getLast().type();
        assertEquals("dradanor_void", armour.toString());
        int before = submits.nodes().size();
        submits.submitModel(null, null, new PoseStack(), trim, 0, 0, -1);
        assertEquals(before, submits.nodes().size(), "the trim is not drawn");

        // an item in their hand is Astral Items' business
        RenderType sword = RenderTypes.entityCutout(Identifier.withDefaultNamespace("textures/item/diamond_sword.png"));
        AstralArmorModule.beginItem();
        submits.submitModel(null, null, new PoseStack(), sword, 0, 0, -1);
        assertSame(sword, submits.nodes().getLast().type());
        AstralArmorModule.end();
        Fx.on(AstralItemsModule.class);
        AstralArmorModule.beginItem();
        submits.submitModel(null, null, new PoseStack(), diamond, 0, 0, -1);
        RenderType item = submits.nodes().getLast().type();
        assertEquals("dradanor_void", item.toString());
        assertNotEquals(armour, item, "items wear their own look");
        AstralArmorModule.end();
        AstralArmorModule.end();
    }
}
