package dev.dradanor.mixinjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.effects.AstralItemsModule;
import dev.dradanor.module.render.SwordModelsModule;
import dev.dradanor.util.HeldBlades;

import host.Host;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** EntityRendererLightMixin's raid actors, never culled; and the held-item hooks: AstralHandsMixin (the frame's first-person hands pass), ItemInHandLayerMixin (the
 *  third-person held item layer) with ItemStackRenderStateMixin (the item render state's submit). */
class HandsJobsTest extends OnTheHost {
    @AfterEach
    void off() {
        DradaNor.getModules().get(AstralItemsModule.class).setEnabled(false);
        DradaNor.getModules().get(SwordModelsModule.class).setEnabled(false);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    // ---- AstralHandsMixin ----

    @Test
    void astralItemsTakeTheGlintOffYourFirstPersonItem() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(new Holder.Reference<>(Enchantments.SHARPNESS, null), 1);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        assertEquals(ItemStackRenderState.FoilType.STANDARD, frameItem().foil(), "off: the glint is drawn");
        DradaNor.getModules().get(AstralItemsModule.class).setEnabled(true);
        assertEquals(ItemStackRenderState.FoilType.NONE, frameItem().foil(), "on: your own item in first person loses its glint");
        assertTrue(mc.gameRenderer.handSubmits.collection().glints().isEmpty());
    }

    /** The first item the last frame's first-person hands pass submitted: your main hand's. */
    private static SubmitNodeCollection.Node frameItem() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Host.frame();
        return mc.gameRenderer.handSubmits.collection().nodes().stream().filter(n -> n.kind().equals("item")).findFirst().orElseThrow();
    }

    // ---- ItemInHandLayerMixin + ItemStackRenderStateMixin ----

    @Test
    void swordModelsReplaceYourSwordInThirdPersonAndItsTrailIsCaptured() {
        assertTrue(thirdPerson().collection().nodes().stream().anyMatch(n -> n.kind().equals("item")), "off: the sword is drawn");
        Host.line(".swordmodel katana gold");
        assertTrue(DradaNor.getModules().get(SwordModelsModule.class).isEnabled());
        SubmitNodeCollector drawn = thirdPerson();
        assertTrue(drawn.collection().nodes().stream().noneMatch(n -> n.kind().equals("item")), "on: the sword itself is skipped");
        assertEquals(8, drawn.drawn().get(RenderTypes.debugQuads()).vertices().size(), "the chosen blade in its place");
        assertFalse(HeldBlades.trails().get(mc.player.getId() * 2L).getLast().firstPerson(), "the third-person blade is captured");
    }

    /** Your own avatar holding a diamond sword in the right hand, drawn by the held item layer. */
    private static SubmitNodeCollector thirdPerson() {
        AvatarRenderState state = new AvatarRenderState();
        state.id = mc.player.getId();
        state.rightHandItem.newLayer();
        state.rightHandItemStack = new ItemStack(Items.DIAMOND_SWORD);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        new ItemInHandLayer<>(mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player)).submit(new PoseStack(), collector, 0xF000F0, state, 0, 0);
        return collector;
    }

    // ---- EntityRendererLightMixin (canBeCulled) ----

    @Test
    void raidActorsAreDrawnEvenWhenTheyWouldBeCulled() {
        ItemEntity plain = new ItemEntity(mc.level, 0.5, 0, 2.5, new ItemStack(Items.STONE));
        ItemEntity actor = new ItemEntity(mc.level, 0.5, 0, 2.5, new ItemStack(Items.STONE));
        plain.setInvisible(true);
        actor.setInvisible(true);
        actor.setId(-41000);
        assertFalse(mc.getEntityRenderDispatcher().shouldRender(plain), "an invisible entity may be culled");
        assertTrue(mc.getEntityRenderDispatcher().shouldRender(actor), "a raid actor is never culled");
    }
}
