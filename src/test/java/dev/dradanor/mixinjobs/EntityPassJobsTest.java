package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.drawn;
import static dev.dradanor.mixinjobs.MixinKit.models;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.other;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.effects.AstralArmorModule;
import dev.dradanor.module.effects.PlayerTrailModule;
import dev.dradanor.module.render.FurryModule;
import dev.dradanor.module.render.NametagsModule;
import dev.dradanor.module.render.PlayerModelModule;
import dev.dradanor.module.render.SelfVisualsModule;
import dev.dradanor.module.render.TungSahurModule;
import host.Host;
import java.util.stream.StreamSupport;
import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The entity pass of the level frame: LivingEntityRendererMixin (name tags, Player Model's layers, Self Visuals and
 * Player Trail tint and ghost, Tung Sahur's hold on a body), VoidEntityScopeMixin (Astral Armour knows whose armour it is)
 * and PlayerEntityRendererMixin (Player Model takes your arm).
 */
class EntityPassJobsTest extends OnTheHost {
    @AfterEach
    void back() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setPos(0.5, 0, 0.5);
    }

    @Test
    void nametagsHidesTheNameOverOtherPlayers() {
        RemotePlayer bob = other("Bob");
        try {
            assertNotNull(drawn(bob.getId()).nameTag, "off: Bob's name shows");
            module(NametagsModule.class).setEnabled(true);
            assertNull(drawn(bob.getId()).nameTag);
        } finally {
            module(NametagsModule.class).setEnabled(false);
            bob.discard();
        }
    }

    @Test
    void tungSahurHoldsADyingBodyUpright() {
        RemotePlayer victim = other("Victim");
        victim.setHealth(0);
        victim.deathTime = 5;
        TungSahurModule tung = module(TungSahurModule.class);
        try {
            assertEquals(5f, ((AvatarRenderState) drawn(victim.getId())).deathTime, "off: the body falls");
            tung.setEnabled(true);
            assertEquals(0f, ((AvatarRenderState) drawn(victim.getId())).deathTime, "on: held up while he bonks it");
        } finally {
            tung.setEnabled(false);
            victim.discard();
        }
    }

    @Test
    void selfVisualsDrawsYourModelSeeThroughWithAnOutline() {
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        SelfVisualsModule self = module(SelfVisualsModule.class);
        EntityRenderState plain = drawn(mc.player.getId());
        assertTrue(models().stream().allMatch(n -> n.color() == 0xFFFFFFFF && n.type().toString().equals("entity_translucent")), "off: solid");
        assertEquals(0, plain.outlineColor);
        double opacity = set(self, "Opacity", 0.5);
        boolean glow = set(self, "Glow Outline", true);
        try {
            self.setEnabled(true);
            EntityRenderState you = drawn(mc.player.getId());
            assertTrue(models().stream().anyMatch(n -> n.color() == 0x7FFFFFFF
                && n.type().toString().equals("entity_translucent_emissive")), models().toString());
            assertEquals(0xFF5FD2, you.outlineColor);
        } finally {
            self.setEnabled(false);
            set(self, "Opacity", opacity);
            set(self, "Glow Outline", glow);
        }
    }

    @Test
    void playerTrailCopiesAreSeeThroughAndNameless() {
        PlayerTrailModule trail = module(PlayerTrailModule.class);
        trail.setEnabled(true);
        try {
            for (int i = 1; i <= 10; i++) {
                mc.player.snapTo(0.5 + i, 0, 0.5, 0, 0);
                Host.tick();
            }
            Entity echo = StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
                .filter(e -> PlayerTrailModule.isEcho(e) && !e.isInvisible()).findFirst().orElseThrow();
            EntityRenderState state = drawn(echo.getId());
            assertNull(state.nameTag);
            int tint = PlayerTrailModule.tint((AvatarRenderState) state, 0xFFFFFFFF);
            assertTrue(tint != 0xFFFFFFFF && models().stream().anyMatch(n -> n.color() == tint
                && n.type().toString().equals("entity_translucent_emissive")), models().toString());
        } finally {
            trail.setEnabled(false);
        }
        drawn(mc.player.getId());
        assertTrue(models().stream().allMatch(n -> n.color() == 0xFFFFFFFF), "off: no copies");
    }

    @Test
    void tungSahurShapeSkipsTheLayersOnYourModel() {
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        FurryModule furry = module(FurryModule.class);
        PlayerModelModule shape = module(PlayerModelModule.class);
        int fur = set(furry, "Fur Color", 0xFF00FF00);
        PlayerModelModule.Shape was = set(shape, "Shape", PlayerModelModule.Shape.TUNG_SAHUR);
        try {
            furry.setEnabled(true);
            drawn(mc.player.getId());
            assertTrue(furDrawn(), "off: the ears layer draws");
            shape.setEnabled(true);
            drawn(mc.player.getId());
            assertFalse(furDrawn(), "on: the layers are skipped");
        } finally {
            shape.setEnabled(false);
            furry.setEnabled(false);
            set(furry, "Fur Color", fur);
            set(shape, "Shape", was);
        }
    }

    private static boolean furDrawn() {
        var quads = Host.lastLevel().drawn().get(RenderTypes.debugQuads());
        // the fur is pure green, shaded by the light
        return quads != null && quads.vertices().stream().anyMatch(v -> (v.color & 0xFF00FF) == 0 && (v.color & 0xFF00) != 0);
    }

    @Test
    void astralArmourTurnsAnotherPlayersArmourToTheVoidInTheirSubmit() {
        RemotePlayer bob = other("Bob");
        bob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        try {
            drawn(bob.getId());
            assertTrue(models().stream().anyMatch(n -> n.type().toString().equals("entity_cutout")), "off: the armour as it is");
            module(AstralArmorModule.class).setEnabled(true);
            drawn(bob.getId());
            assertTrue(models().stream().noneMatch(n -> n.type().toString().equals("entity_cutout")), models().toString());
        } finally {
            module(AstralArmorModule.class).setEnabled(false);
            bob.discard();
        }
    }

    @Test
    void tungSahurShapeTakesYourFirstPersonArm() {
        PlayerModelModule shape = module(PlayerModelModule.class);
        PlayerModelModule.Shape was = set(shape, "Shape", PlayerModelModule.Shape.TUNG_SAHUR);
        try {
            assertTrue(armParts() > 0, "off: your arm is drawn");
            shape.setEnabled(true);
            assertEquals(0, armParts());
        } finally {
            shape.setEnabled(false);
            set(shape, "Shape", was);
        }
    }

    private static long armParts() {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        new FirstPersonHandsAndItemsRenderer(new ItemInHandRenderer(mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player)))
            .submitHandsWithItems(0, new PoseStack(), collector, mc.player, 0xF000F0);
        return collector.collection().nodes().stream().filter(n -> n.kind().startsWith("model part")).count();
    }
}
