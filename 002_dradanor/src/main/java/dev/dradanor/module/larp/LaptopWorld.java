package dev.dradanor.module.larp;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;

import dev.dradanor.DradaNor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;

/**
 * Paints the laptop's {@link LaptopScreen} into an off-screen target each frame and exposes
 * it as a texture, which {@link LaptopProp} draws on the laptop's lid. Also maps the cursor
 * onto that screen.
 */
public final class LaptopWorld {

    private LaptopWorld() {}

    /** The texture {@link LaptopProp} maps onto the laptop's screen. */
    static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "dradanor", "dynamic/laptop_screen");

    // A GUI state and renderer of our own, used only for the laptop's screen.
    private static GuiRenderState state;
    private static GuiRenderer renderer;

    // The off-screen buffer the screen is painted into, resized with the window.
    private static RenderTarget target;
    private static boolean registered;

    /** True when the screen was painted into the target within the last half second. */
    static boolean ready() {
        // Goes false half a second after the last successful paint, so a stale picture isn't drawn
        // once painting stops.
        return target != null && registered
                && (System.currentTimeMillis() - lastPass) < 500L;
    }

    /** When the screen last finished painting. See {@link #ready}. */
    private static long lastPass;

    /** Whether a GUI renderer is the one this class paints the laptop's screen with. */
    public static boolean isOurs(Object guiRenderer) {
        // The null check keeps a null argument from matching a renderer that hasn't been made yet.
        return guiRenderer != null && guiRenderer == renderer;
    }

    /** The target the laptop screen is painted into. See {@link #renderPass}. */
    public static RenderTarget target() { return target; }

    /**
     * Paints the laptop's screen into our own target, creating the target, its texture and
     * the renderer on first use.
     */
    public static void renderPass() {
        Minecraft mc = Minecraft.getInstance();
        LaptopScreen display = LaptopProp.display();
        if (display == null) return;
        // The target is sized in window pixels, while the screen is laid out in GUI-scaled units
        // with the same aspect ratio.
        int width = mc.getWindow().getWidth(), height = mc.getWindow().getHeight();
        int guiWidth = mc.getWindow().getGuiScaledWidth(), guiHeight = mc.getWindow().getGuiScaledHeight();
        if (width <= 0 || height <= 0 || guiWidth <= 0 || guiHeight <= 0) return;

        if (target == null)
            target = new TextureTarget("dradanor laptop screen", width, height,
                    GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        else if (target.width != width || target.height != height) target.resize(width, height);

        if (!registered) {
            texture = new TargetTexture();
            mc.getTextureManager().register(TEXTURE, texture);
            registered = true;
        }
        // Re-pointed on every pass so the texture follows the target after a resize.
        texture.sync();
        if (state == null) {
            state = new GuiRenderState();
            renderer = new GuiRenderer(state, mc.gameRenderer.featureRenderDispatcher(), List.of());
        }

        // Start from opaque black.
        RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
                target.getColorTexture(), new org.joml.Vector4f(0, 0, 0, 1),
                target.getDepthTexture(), 0.0D);

        // The cursor only shows on the laptop's screen while it's in use.
        double[] mouse = LaptopProp.using()
                ? cursor() : new double[]{-1000, -1000};

        GuiGraphicsExtractor context = new GuiGraphicsExtractor(mc, state, -1000, -1000);
        try {
            display.paintWorld(context, guiWidth, guiHeight, mouse[0], mouse[1]);
            renderer.render();
            renderer.endFrame();
            // This is set only on success, so repeated failures turn ready() false within 500 ms.
            lastPass = System.currentTimeMillis();
        } catch (RuntimeException e) {
            // A failed frame is logged and skipped.
            DradaNor.LOGGER.warn("Laptop screen", e);
        }
    }

    /** The real cursor mapped onto the laptop's screen. See {@link #toDisplay}. */
    static double[] cursor() {
        Minecraft mc = Minecraft.getInstance();
        // Converts window coordinates to GUI-scaled ones. Math.max(1, ...) avoids dividing by zero
        // when the window has no size.
        double x = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / Math.max(1, mc.getWindow().getScreenWidth());
        double y = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / Math.max(1, mc.getWindow().getScreenHeight());
        return toDisplay(x, y);
    }

    /**
     * Maps a point in GUI coordinates onto the laptop's screen, by casting that point's world
     * ray at the screen's quad. Returns a point far off the screen when there's no quad, the
     * ray runs parallel to the screen, or the screen is behind the ray.
     */
    static double[] toDisplay(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        var quad = LaptopProp.screenQuad();
        double guiWidth = mc.getWindow().getGuiScaledWidth(), guiHeight = mc.getWindow().getGuiScaledHeight();
        if (quad == null || guiWidth <= 0 || guiHeight <= 0) return new double[]{-10000, -10000};

        // Unproject two points of the ray through the inverse view-projection.
        float ndcX = (float) (mouseX / guiWidth * 2 - 1), ndcY = (float) (1 - mouseY / guiHeight * 2);
        org.joml.Matrix4f inv = new org.joml.Matrix4f(dev.dradanor.util.ProjectionUtil.projection())
                .mul(dev.dradanor.util.ProjectionUtil.view()).invert();
        // Any two depths give two points on the same ray. The points are then divided by w.
        org.joml.Vector4f nearP = inv.transform(new org.joml.Vector4f(ndcX, ndcY, -0.5F, 1));
        org.joml.Vector4f farP = inv.transform(new org.joml.Vector4f(ndcX, ndcY, 0.5F, 1));
        net.minecraft.world.phys.Vec3 p0 = new net.minecraft.world.phys.Vec3(nearP.x / nearP.w, nearP.y / nearP.w, nearP.z / nearP.w);
        net.minecraft.world.phys.Vec3 p1 = new net.minecraft.world.phys.Vec3(farP.x / farP.w, farP.y / farP.w, farP.z / farP.w);
        net.minecraft.world.phys.Vec3 dir = p1.subtract(p0);
        net.minecraft.world.phys.Vec3 camera = dev.dradanor.util.ProjectionUtil.camera();

        // Intersect the ray with the screen's plane and express the hit in the screen's own
        // axes, from its top-left corner.
        net.minecraft.world.phys.Vec3 origin = quad[3].subtract(camera);   // the screen's top-left
        net.minecraft.world.phys.Vec3 across = quad[2].subtract(quad[3]);  // along the top edge
        net.minecraft.world.phys.Vec3 down = quad[0].subtract(quad[3]);    // down the side
        net.minecraft.world.phys.Vec3 normal = across.cross(down);
        double denom = dir.dot(normal);
        if (Math.abs(denom) < 1.0E-12) return new double[]{-10000, -10000};
        double t = origin.subtract(p0).dot(normal) / denom;
        // The plane is behind the ray, or at its start.
        if (t <= 0) return new double[]{-10000, -10000};
        net.minecraft.world.phys.Vec3 hit = p0.add(dir.scale(t)).subtract(origin);
        // These projections assume across and down are at right angles, which holds for the
        // rectangle from screenQuad. u runs from 0 at the left to 1 at the right, and v from 0 at
        // the top to 1 at the bottom. Nothing is clamped, so a miss beside the screen gives values
        // outside that range.
        double u = hit.dot(across) / across.lengthSqr();
        double v = hit.dot(down) / down.lengthSqr();
        // Scales to the screen's 760 by 475 coordinate space. For example, the centre maps to
        // (380, 237.5).
        return new double[]{u * 760.0, v * 475.0};
    }

    /** The target's color texture, registered under {@link #TEXTURE}. */
    private static TargetTexture texture;

    private static final class TargetTexture extends net.minecraft.client.renderer.texture.AbstractTexture {
        TargetTexture() {
            // Linear filtering with clamp to edge, so the lid's edges don't pick up the opposite
            // side of the picture.
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(com.mojang.renderpearl.api.textures.FilterMode.LINEAR);
        }

        /** Points the texture at the target's current color texture and view. */
        void sync() {
            // target is set by this point, because renderPass() creates it before calling sync().
            this.texture = LaptopWorld.target.getColorTexture();
            this.textureView = LaptopWorld.target.getColorTextureView();
        }

        /**
         * Does nothing, so closing the registered texture leaves the target's own textures in
         * place.
         */
        @Override public void close() {}
    }
}
