package dev.dradanor.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.CustomGlintModule;

import host.Host;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.core.Holder;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Custom Glint's tint, pattern size and speed, as the frame's first-person hands draw an enchanted sword's glint (CustomGlintMixin):
 *  after a tick, the glint is bound to the module's tinted copy of the game's glint texture. */
class GlintTest extends OnTheHost {
    @AfterEach
    void off() {
        CustomGlintModule glint = RenderKit.module(CustomGlintModule.class);
        glint.setEnabled(false);
        RenderKit.set(glint, "Item Color", 0xFF6EA8FE);
        RenderKit.set(glint, "Pattern Size", 1.0);
        RenderKit.set(glint, "Speed", 1.0);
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

    /** The glint matrix the last frame's hands pass asked for. */
    static Matrix4f frameGlint() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Host.frame();
        var glints = mc.gameRenderer.handSubmits.collection().glints();
        assertFalse(glints.isEmpty(), "the enchanted sword's glint is drawn");
        return glints.getLast();
    }

    static void holdEnchantedSword() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(new Holder.Reference<>(Enchantments.SHARPNESS, null), 1);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, sword);
    }

    @Test
    void tintColoursTheGlintTexture() {
        holdEnchantedSword();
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

    @Test
    void patternSizeScalesTheGlintPattern() {
        holdEnchantedSword();
        assertEquals(8f, frameGlint().getScale(new Vector3f()).x, 1e-4, "off: the plain pattern");
        CustomGlintModule glint = RenderKit.module(CustomGlintModule.class);
        RenderKit.set(glint, "Pattern Size", 2.0);
        glint.setEnabled(true);
        assertEquals(4f, frameGlint().getScale(new Vector3f()).x, 1e-4, "Pattern Size 2 halves the UV scale");
    }

    @Test
    void speedRunsTheGlintClockFaster() throws InterruptedException {
        holdEnchantedSword();
        assertSlides(1.0, "off: the pattern slides with the clock");
        CustomGlintModule glint = RenderKit.module(CustomGlintModule.class);
        RenderKit.set(glint, "Speed", 4.0);
        glint.setEnabled(true);
        assertSlides(4.0, "Speed 4: four times as far");
    }

    /** The pattern slides between two frames as the clock would at {@code speed} (the clock runs 8 pattern ms a ms, a slide of 1 every 110000). */
    private static void assertSlides(double speed, String message) throws InterruptedException {
        frameGlint();
        long a = Util.getMillis();
        float u0 = -frameGlint().m30();
        long b = Util.getMillis();
        Thread.sleep(300);
        long c = Util.getMillis();
        float u1 = -frameGlint().m30();
        long d = Util.getMillis();
        double ms = ((u1 - u0) % 1f + 1f) % 1f * 110000.0 / 8.0;
        assertTrue(ms >= speed * (c - b) - 3 && ms <= speed * (d - a) + 3, message + ": " + ms + " ms of pattern clock in " + (c - b) + ".." + (d - a) + " ms");
    }
}
