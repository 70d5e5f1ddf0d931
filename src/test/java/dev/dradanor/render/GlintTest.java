package dev.dradanor.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.dradanor.module.render.CustomGlintModule;

import host.Host;

import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom Glint's tint: after a tick, the glint the frame's hands draw is bound to the module's tinted copy of the game's glint texture. */
class GlintTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = RenderKit.start(gameDir);
    }

    @AfterEach
    void off() {
        CustomGlintModule glint = RenderKit.module(CustomGlintModule.class);
        glint.setEnabled(false);
        RenderKit.set(glint, "Item Color", 0xFF6EA8FE);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** A tick (where the module tints) and a frame; the texture the last glint of the hands pass was drawn with. */
    static AbstractTexture frameGlintTexture() {
        Host.tick();
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Host.frame();
        var textures = mc.gameRenderer.handSubmits.collection().glintTextures();
        assertFalse(textures.isEmpty(), "the enchanted sword's glint is drawn");
        return textures.getLast();
    }

    @Test
    void tintColoursTheGlintTexture() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(new Holder.Reference<>(Enchantments.SHARPNESS, null), 1);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        assertInstanceOf(SimpleTexture.class, frameGlintTexture(), "off: the game's glint texture");

        CustomGlintModule glint = RenderKit.module(CustomGlintModule.class);
        RenderKit.set(glint, "Item Color", 0xFFFF4000);
        glint.setEnabled(true);
        DynamicTexture tinted = assertInstanceOf(DynamicTexture.class, frameGlintTexture(), "on: the module's copy");
        // The blank (opaque white) game texture has full pattern brightness, so each pixel is the tint itself.
        assertEquals(0xFFFF4000, tinted.getPixels().getPixel(0, 0));
        assertEquals(0xFFFF4000, tinted.getPixels().getPixel(15, 15));

        glint.setEnabled(false);
        assertInstanceOf(SimpleTexture.class, frameGlintTexture(), "switched off: the game's texture again");
    }
}
