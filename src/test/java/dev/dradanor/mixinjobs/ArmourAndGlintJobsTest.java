package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.module.effects.AstralArmorModule;
import dev.dradanor.module.effects.AstralItemsModule;
import dev.dradanor.module.utility.NoRenderModule;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Render hooks: hidden armour layers, Astral's trims, model parts and item glint (ArmorFeatureRenderer, AstralTrim, VoidSubmit, AstralItemScope, AstralItemSubmit). */
class ArmourAndGlintJobsTest extends OnTheHost {
    @AfterEach
    void off() {
        module(NoRenderModule.class).setEnabled(false);
        module(AstralArmorModule.class).setEnabled(false);
        module(AstralItemsModule.class).setEnabled(false);
    }

    @Test
    void noRenderHidesThePlayersArmourLayer() {
        HumanoidArmorLayer<AvatarRenderState, ?> layer = new HumanoidArmorLayer<>(null);
        AvatarRenderState player = new AvatarRenderState();
        layer.submit(new PoseStack(), new SubmitNodeCollector(), 0, player, 0, 0);
        assertEquals(1, layer.submitted.size(), "off: the armour is drawn");
        NoRenderModule noRender = module(NoRenderModule.class);
        SharedKit.set(noRender, "Player Armor", true);
        noRender.setEnabled(true);
        layer.submit(new PoseStack(), new SubmitNodeCollector(), 0, player, 0, 0);
        SharedKit.set(noRender, "Player Armor", false);
        assertEquals(1, layer.submitted.size(), "on: not drawn");
    }

    @Test
    void astralArmourHidesTheGamesTrimTypeOnModelsAndParts() {
        RenderType trim = RenderTypes.armorTrim(false);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        ModelPart part = new ModelPart(ModelLayers.PLAYER);
        AvatarRenderState other = new AvatarRenderState();
        other.id = mc.player.getId() + 1000;
        AstralArmorModule.beginEntity(other);
        try {
            collector.collection().submitModel(null, null, new PoseStack(), trim, 0, 0, -1);
            collector.collection().submitModelPart(part, new PoseStack(), trim, 0, 0, null, false, false, -1, 0);
            assertEquals(2, collector.collection().nodes().size(), "off: the trim is drawn");
            module(AstralArmorModule.class).setEnabled(true);
            collector.collection().submitModel(null, null, new PoseStack(), trim, 0, 0, -1);
            collector.collection().submitModelPart(part, new PoseStack(), trim, 0, 0, null, false, false, -1, 0);
            assertEquals(2, collector.collection().nodes().size(), "on: trims are hidden");
        } finally {
            AstralArmorModule.end();
        }
    }

    @Test
    void astralItemsDropTheGlintOfYourItems() {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        ItemStackRenderState item = new ItemStackRenderState();
        item.newLayer();
        item.foil = ItemStackRenderState.FoilType.STANDARD;
        AstralArmorModule.beginFirstPerson();
        try {
            item.submit(new PoseStack(), collector, 0, 0, 0);
            assertEquals(ItemStackRenderState.FoilType.STANDARD, collector.collection().nodes().getLast().foil(), "off: the glint stays");
            module(AstralItemsModule.class).setEnabled(true);
            item.submit(new PoseStack(), collector, 0, 0, 0);
            assertEquals(ItemStackRenderState.FoilType.NONE, collector.collection().nodes().getLast().foil(), "on: no glint");
        } finally {
            AstralArmorModule.end();
        }
    }
}
