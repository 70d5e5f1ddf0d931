package dev.dradanor.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.mixin.MouseHandlerAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.GLFW;
import dev.dradanor.util.Mc;
import dev.dradanor.util.ProjectionUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws the click GUI's panels into the world, anchored in front of the
 * player. The panels are painted into an offscreen target through the GUI
 * renderer, and the picture is drawn as quads on screen.
 */
public final class WorldGui {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("dradanor", "dynamic/world_gui");

    /** Base distance the panels hang at, before any block between nudges them in. */
    private static final double DISTANCE = 2.0;

    private static GuiRenderState state;
    private static GuiRenderer renderer;
    private static RenderTarget target;
    private static boolean registered;
    private static TargetTexture texture;

    /** World space pose and size of the single panel. */
    private static Vec3 center, right, up;
    private static double width, height;

    /** Which screen the panels are anchored for. */
    private static ClickGuiScreen placedFor;

    /** True while the screen is being painted into the offscreen target. */
    public static boolean drawing;

    private WorldGui() {}

    private static ClickGuiModule module() {
        if (DradaNor.getModules() == null) {
            return null;
        }
        return DradaNor.getModules().get(ClickGuiModule.class);
    }

    /** Whether the panels should be drawn in the world this frame. */
    public static boolean showing(ClickGuiScreen screen) {
        ClickGuiModule module = module();
        return module != null && (module.worldScreen() || module.orbit())
            && Minecraft.getInstance().level != null && Minecraft.getInstance().player != null
            && !screen.isHudEditing() && placedFor == screen && center != null && !screen.orbitFlat();
    }

    /** Whether the given gui renderer is the one painting for the world. */
    public static boolean isOurs(Object guiRenderer) {
        return guiRenderer != null && guiRenderer == renderer;
    }

    public static RenderTarget target() {
        return target;
    }

    /**
     * Places the panels in front of the player, using the block ahead as their
     * maximum distance so they never end up inside a wall.
     */
    public static void place(ClickGuiScreen screen) {
        Minecraft mc = Minecraft.getInstance();
        ClickGuiModule module = module();
        if (module == null || (!module.worldScreen() && !module.orbit()) || mc.player == null || mc.level == null) {
            placedFor = null;
            return;
        }
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1f);
        double distance = DISTANCE;
        HitResult hit = mc.level.clip(new ClipContext(
            eye, eye.add(look.scale(DISTANCE)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        if (hit.getType() != HitResult.Type.MISS) {
            // Pulled back a quarter block from the surface so the panel sits in front of it, but
            // never nearer than 0.6. A wall at 1.5 gives 1.25; a wall at 0.5 gives 0.6.
            distance = Math.max(0.6, hit.getLocation().distanceTo(eye) - 0.25);
        }
        center = eye.add(look.scale(distance));
        Vec3 r = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product with world up vanish, so a
        // horizontal right is taken from the yaw instead.
        if (r.lengthSqr() < 1e-6) {
            r = Vec3.directionFromRotation(0f, mc.player.getYRot() + 90f);
        }
        right = r.normalize();
        up = right.cross(look).normalize();
        // Height grows with distance, so the panel covers the same angle when a wall pulls it in.
        // A world size of 1.6 gives a height of 1.6 at distance 2 and 0.8 at distance 1.
        height = module.worldSize() * distance / 2.0;
        // Match the GUI's aspect so the picture is not stretched; 16:9 when the
        // GUI has no height yet.
        double aspect = mc.getWindow().getGuiScaledHeight() == 0
            ? (16.0 / 9.0)
            : (double) mc.getWindow().getGuiScaledWidth() / (double) mc.getWindow().getGuiScaledHeight();
        // At 16:9, a height of 1.6 gives a width of about 2.84.
        width = height * aspect;
        orbitYaw = mc.player.getYRot();
        orbitStart = System.nanoTime();
        spinAngle = 0.0;
        spinRate = 1.0;
        // Zero marks the first layout, which then advances the spin by nothing.
        lastSpin = 0;
        // Drops the previous ring so picking misses until the next draw lays it out again.
        panels = List.of();
        placedFor = screen;
    }

    /** Anchor for the orbiting panels, fixed when the GUI opens. */
    private static float orbitYaw;

    public static void forget(ClickGuiScreen screen) {
        // Only the screen that was placed clears it, so closing an older screen leaves a newer
        // placement alone.
        if (placedFor == screen) {
            placedFor = null;
        }
    }

    // ------------------------------------------------------------ input

    /**
     * Converts a screen point into the gui pixel shown on the panel under it,
     * or (-10000, -10000) when it points elsewhere.
     */
    public static double[] toGui(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        double guiW = mc.getWindow().getGuiScaledWidth();
        double guiH = mc.getWindow().getGuiScaledHeight();
        if (center == null || guiW <= 0 || guiH <= 0) {
            return new double[] {-10000, -10000};
        }
        if (mc.mouseHandler.isMouseGrabbed()) {
            // World panels are driven by the crosshair, not the cursor, so
            // locking the mouse does not make the panels untouchable. The
            // crosshair sits at the centre of the screen.
            mouseX = guiW / 2.0;
            mouseY = guiH / 2.0;
        }

        // Build a ray through the screen point.
        float nx = (float) (mouseX / guiW * 2 - 1);
        float ny = (float) (1f - mouseY / guiH * 2);
        // Copied because JOML's mul writes into the matrix it is called on, which would change the
        // shared projection.
        Matrix4f projection = new Matrix4f(ProjectionUtil.projection());
        Matrix4f view = ProjectionUtil.view();
        Matrix4f inverse = projection.mul(view).invert();
        // Two depths unproject to two points on one ray; dividing by w undoes the perspective. The
        // direction is not normalised, so t is measured in its length.
        org.joml.Vector4f nearPoint = inverse.transform(new org.joml.Vector4f(nx, ny, -0.5f, 1));
        org.joml.Vector4f farPoint = inverse.transform(new org.joml.Vector4f(nx, ny, 0.5f, 1));
        Vec3 origin = new Vec3(nearPoint.x / nearPoint.w, nearPoint.y / nearPoint.w, nearPoint.z / nearPoint.w);
        Vec3 far = new Vec3(farPoint.x / farPoint.w, farPoint.y / farPoint.w, farPoint.z / farPoint.w);
        Vec3 dir = far.subtract(origin);

        Vec3 cam = ProjectionUtil.camera();

        // Orbit mode: test every ring panel, keep the nearest hit.
        if (module() != null && module().orbit()) {
            return pickOrbit(origin, dir, cam, guiW, guiH);
        }

        // The ray is relative to the camera, so the panel is shifted the same way before
        // intersecting.
        Vec3 c = center.subtract(cam);
        Vec3 normal = right.cross(up);
        double denom = dir.dot(normal);
        // A ray parallel to the panel never meets it.
        if (Math.abs(denom) < 1e-9) {
            return new double[] {-10000, -10000};
        }
        double t = c.subtract(origin).dot(normal) / denom;
        Vec3 hit = origin.add(dir.scale(t)).subtract(c);
        // Behind the ray origin is not a hit.
        if (hit.add(c).dot(c) <= 0) {
            return new double[] {-10000, -10000};
        }

        // u runs from 0 at the left edge to 1 at the right, and v from 0 at the top to 1 at the
        // bottom. The centre maps to (guiW / 2, guiH / 2).
        double u = hit.dot(right) / width + 0.5;
        double v = 0.5 - hit.dot(up) / height;
        // Points off the panel are not clamped and come out beyond 0..guiW or 0..guiH.
        return new double[] {u * guiW, v * guiH};
    }

    /** The real mouse position, mapped onto the panels as a gui pixel. */
    public static double[] cursor() {
        Minecraft mc = Minecraft.getInstance();
        // Window pixels to gui pixels. With a 1920 wide window, a 960 wide gui and xpos 800, this
        // gives 400. The max of 1 avoids dividing by zero while the window has no size.
        double x = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth()
            / Math.max(1, mc.getWindow().getScreenWidth());
        double y = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight()
            / Math.max(1, mc.getWindow().getScreenHeight());
        return toGui(x, y);
    }

    // --------------------------------------------------------------- draw

    /** Paints the open click GUI into the offscreen target the panels show. */
    public static void renderPass() {
        Minecraft mc = Minecraft.getInstance();
        if (!(Mc.screen() instanceof ClickGuiScreen screen) || !showing(screen)) {
            return;
        }
        int w = mc.getWindow().getWidth();
        int h = mc.getWindow().getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Sized in real window pixels and reallocated only when the window size changes.
        if (target == null) {
            target = new TextureTarget("dradanor world gui", w, h, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        } else if (target.width != w || target.height != h) {
            target.resize(w, h);
        }
        if (!registered) {
            texture = new TargetTexture();
            mc.getTextureManager().register(TEXTURE, texture);
            registered = true;
        }
        // Runs every frame after any resize, so the registered texture shows the target's current
        // colour texture.
        texture.sync();
        if (state == null) {
            state = new GuiRenderState();
            // A renderer of its own, which isOurs tells apart from the game's.
            renderer = new GuiRenderer(state, mc.gameRenderer.featureRenderDispatcher(), List.of());
        }
        // Cleared to transparent each frame, so whatever the GUI leaves unpainted shows the world
        // through it.
        RenderSystem.getDevice().createCommandEncoder()
            .clearColorAndDepthTextures(target.getColorTexture(), new Vector4f(0f, 0f, 0f, 0f),
                target.getDepthTexture(), 0.0);
        double[] mouse = cursor();
        GuiGraphicsExtractor context = new GuiGraphicsExtractor(mc, state, (int) mouse[0], (int) mouse[1]);
        // Set only while painting; the finally clears it even when painting throws.
        drawing = true;
        try {
            screen.paintForWorld(context, (int) mouse[0], (int) mouse[1],
                mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
            renderer.render();
            renderer.endFrame();
        } finally {
            drawing = false;
        }
    }

    private static final class TargetTexture extends AbstractTexture {

        TargetTexture() {
            // Clamped so sampling at a panel's edge does not wrap to the opposite side of the
            // target.
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }

        /** Follows the render target's current textures without rebinding. */
        void sync() {
            this.texture = WorldGui.target.getColorTexture();
            this.textureView = WorldGui.target.getColorTextureView();
        }

        @Override
        public void close() {
            // The target owns these textures.
        }
    }

    /** Where a panel sits in the world, for input and rendering. */
    private record Panel(Vec3 center, Vec3 right, Vec3 up, double width, double height,
        /** Rectangle inside the render target: left, top, right, bottom. */
        int[] rect, Category.Group group) {}

    /** Grabs the mouse so panels follow the crosshair rather than the cursor. */
    public static void lockMouse() {
        Minecraft mc = Minecraft.getInstance();
        // Already grabbed: returns early so the flags and cursor mode are not set again.
        if (mc.mouseHandler.isMouseGrabbed()) {
            return;
        }
        MouseHandlerAccessor handler = (MouseHandlerAccessor) mc.mouseHandler;
        handler.dradanor$setMouseGrabbed(true);
        handler.dradanor$setIgnoreFirstMove(true);
        long window = mc.getWindow().handle();
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
    }

    /**
     * The ring's current turn. Kept outside the per-frame layout so the spin
     * eases between its normal pace and a near stop instead of jumping when
     * the focus changes.
     */
    private static double spinAngle;
    private static double spinRate = 1.0;
    private static long lastSpin;
    private static long orbitStart;
    private static Category.Group hitGroup;

    /**
     * Which group column the cursor is over, or null. Set as a side effect of
     * picking against the orbit ring.
     */
    public static Category.Group hitGroup() {
        return hitGroup;
    }

    private static List<Panel> panels = List.of();

    /** Lays the columns on a ring around the player, with the title panel last. */
    private static List<Panel> layoutOrbit(ClickGuiScreen screen, Vec3 eye) {
        ClickGuiModule module = module();
        List<int[]> rects = screen.orbitRects();
        if (module == null || rects.isEmpty()) {
            return List.of();
        }

        // World units per gui pixel, scaled by the configured world size so the
        // orbit grows with the slider.
        double k = 0.008467741935483872 * module.worldSize() / 1.6 / screen.ringScale();
        double seconds = (System.nanoTime() - orbitStart) / 1_000_000_000.0;

        long now = System.nanoTime();
        // Capped at 0.1 s so a stalled frame does not jerk the ring forward.
        double dt = lastSpin == 0 ? 0 : Math.min(0.1, (now - lastSpin) / 1_000_000_000.0);
        lastSpin = now;
        double target = screen.orbitFocused() ? 0.1 : 1.0;
        // Eases toward the target at 2.5 per second. At 60 fps, one frame moves a rate of 1.0
        // about 0.04 toward 0.1.
        spinRate += (target - spinRate) * Math.min(1.0, dt * 2.5);
        // The angle is in degrees, since it is added to the yaw before toRadians.
        spinAngle += dt * module.orbitSpeed() * spinRate;
        double spin = spinAngle;

        List<Panel> out = new ArrayList<>();
        List<Category.Group> groups = screen.orbitGroups();
        // Rect 0 is the title; columns are rects 1 onward.
        int columns = rects.size() - 1;

        // Work out the ring size from the panels themselves, so it scales with
        // the configured world size instead of being a fixed handful of blocks,
        // with enough circumference that the columns never touch.
        double widest = 0;
        double tallest = 0;
        for (int i = 1; i < rects.size(); i++) {
            widest = Math.max(widest, (rects.get(i)[2] - rects.get(i)[0]) * k);
            tallest = Math.max(tallest, (rects.get(i)[3] - rects.get(i)[1]) * k);
        }
        // The circumference holds every column at 1.35 times the widest, leaving a 35% gap. Six
        // columns 0.5 wide need a radius of about 0.64; the configured radius is the floor.
        double radius = Math.max(module.orbitRadius(),
            columns * widest * 1.35 / (Math.PI * 2));
        // Higher than level with the eyes, so the ring is seen from below.
        double topY = tallest / 2.0 + Math.min(0.3, tallest * 0.2);
        for (int i = 1; i < rects.size(); i++) {
            int[] r = rects.get(i);

            // Spread around the player, anchored to the yaw that was looked at
            // when the GUI opened so they stay put while it is shown.
            double rad = Math.toRadians(orbitYaw + spin + (i - 1) * 360.0 / Math.max(1, columns));

            // Face outward from the player, so each panel reads straight on.
            Vec3 outward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
            Vec3 right = outward.cross(new Vec3(0, 1, 0)).normalize();

            // Alive without walking: each column swims on its own rhythm and
            // phase, scaled by the Bob setting so it can be turned down to
            // nothing. Slow irrational rates keep the columns drifting apart
            // rather than bobbing in step.
            double p = i * 2.399;
            double wave = Math.sin(seconds * (0.9 + 0.23 * (i % 3)) + p) * 0.6
                        + Math.sin(seconds * (1.7 + 0.11 * (i % 4)) + p * 1.7) * 0.4;
            double bob = wave * module.orbitBob() * 1.6;
            double drift = Math.sin(seconds * (0.53 + 0.07 * i) + p * 0.6) * module.orbitBob() * 1.2;

            // A few degrees of sway, and not the same amount every time.
            double roll = Math.toRadians(2.2) * Math.sin(seconds * (0.7 + 0.13 * (i % 5)) + p * 1.3)
                * Math.min(1.0, module.orbitBob() / 0.06);
            Vec3 up = new Vec3(0, 1, 0);
            // Rotating right and up by the same angle within the panel's plane keeps them
            // perpendicular.
            Vec3 tiltedRight = right.scale(Math.cos(roll)).add(up.scale(Math.sin(roll))).normalize();
            Vec3 tiltedUp = up.scale(Math.cos(roll)).subtract(right.scale(Math.sin(roll))).normalize();

            double h = (r[3] - r[1]) * k;
            // Anchored by the panel's top, so every column shares one skyline
            // however tall its contents are.
            Vec3 c = eye.add(outward.scale(radius + drift))
                .add(0, topY - h / 2.0 + bob, 0);
            out.add(new Panel(c, tiltedRight, tiltedUp, (r[2] - r[0]) * k, h, r,
                i < groups.size() ? groups.get(i) : null));
        }
        // The title rides above the ring and does not turn with it.
        if (!rects.isEmpty()) {
            int[] r = rects.get(0);
            double rad = Math.toRadians(orbitYaw);
            Vec3 outward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
            Vec3 right = outward.cross(new Vec3(0, 1, 0)).normalize();
            double h = (r[3] - r[1]) * k;
            // Slightly inside the ring and 0.10 above its top edge.
            out.add(new Panel(eye.add(outward.scale(radius * 0.92))
                .add(0, topY + 0.10 + h / 2.0, 0),
                right, new Vec3(0, 1, 0), (r[2] - r[0]) * k, h, r, null));
        }
        return out;
    }

    /** The panel the cursor is over, mapped back to a gui pixel. */
    private static double[] pickOrbit(Vec3 origin, Vec3 dir, Vec3 cam, double guiW, double guiH) {
        if (Mc.screen() instanceof ClickGuiScreen screen && screen.orbitFlying()) {
            // The panels are leaving; the cursor is left alone.
            return new double[] {-10000, -10000};
        }
        float scale = UiScale.scale();
        double best = Double.MAX_VALUE;
        double[] result = {-10000, -10000};
        hitGroup = null;
        // The ring laid out by the last draw; it is empty right after place(), so nothing is hit.
        for (Panel p : panels) {
            Vec3 c = p.center().subtract(cam);
            Vec3 normal = p.right().cross(p.up());
            double denom = dir.dot(normal);
            if (Math.abs(denom) < 1e-9) {
                continue;
            }
            double t = c.subtract(origin).dot(normal) / denom;
            // Skips hits behind the ray and hits farther than the nearest so far.
            if (t <= 0 || t >= best) {
                continue;
            }
            Vec3 hit = origin.add(dir.scale(t)).subtract(c);
            double u = hit.dot(p.right()) / p.width() + 0.5;
            double v = 0.5 - hit.dot(p.up()) / p.height();
            if (u < 0 || u > 1 || v < 0 || v > 1) {
                continue;
            }
            best = t;
            hitGroup = p.group();
            // The panel's own rect maps back to gui pixels.
            int[] r = p.rect();
            // Rects are in unscaled units. For rect (10, 20, 110, 220), u 0.5, v 0.25 and scale 2,
            // the result is (120, 140).
            result = new double[] {
                (r[0] + u * (r[2] - r[0])) * scale,
                (r[1] + v * (r[3] - r[1])) * scale};
        }
        return result;
    }

    /** Draws every module column as its own panel on a ring around the player. */
    private static void drawOrbit(Render3DEvent event, ClickGuiScreen screen) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = event.camera().pos;
        // Stored so picking works against the layout last drawn.
        panels = layoutOrbit(screen, cam);

        double guiW = mc.getWindow().getGuiScaledWidth();
        double guiH = mc.getWindow().getGuiScaledHeight();
        float scale = UiScale.scale();

        VertexConsumer quads = FxRender.onTop(event, TEXTURE);
        PoseStack.Pose pose = event.matrices().last();
        boolean flat = screen.orbitFlat();
        // A flat frame counts as fully flown.
        float fly = flat ? 1f : screen.flyProgress();
        boolean flying = screen.orbitFlying() || flat;
        // The panel that comes forward, built from the player's current view so
        // it lands in front of them.
        Panel front = screen.orbitFlying() ? frontPose(screen, mc, cam) : null;

        for (Panel ringPanel : panels) {
            Panel panel = ringPanel;
            int alpha = 255;
            if (flying) {
                // Without a group, the panel is the title.
                if (flat && ringPanel.group() == null) {
                    // A flat frame has no title panel.
                    continue;
                }
                if (ringPanel.group() == screen.focusGroup() && ringPanel.group() != null) {
                    // The chosen column comes forward into the player's view.
                    if (flat || front == null) {
                        continue;
                    }
                    panel = flight(ringPanel, front, fly);
                } else {
                    // The rest pull back around the player and fade out, so the
                    // screen empties of its own accord.
                    alpha = (int) (255f - 176f * fly);
                    // Only the horizontal part, so columns recede 0.6 blocks outward without
                    // rising or sinking.
                    Vec3 away = ringPanel.center().subtract(cam).multiply(1, 0, 1);
                    if (away.lengthSqr() > 1e-6) {
                        panel = new Panel(ringPanel.center()
                                .add(away.normalize().scale(0.6 * fly)),
                            ringPanel.right(), ringPanel.up(),
                            ringPanel.width(), ringPanel.height(),
                            ringPanel.rect(), ringPanel.group());
                    }
                }
            }
            Vec3 c = panel.center().subtract(cam);
            Vec3 r = panel.right().scale(panel.width() / 2.0);
            Vec3 u = panel.up().scale(panel.height() / 2.0);
            Vec3 tl = c.subtract(r).add(u);
            Vec3 tr = c.add(r).add(u);
            Vec3 br = c.add(r).subtract(u);
            Vec3 bl = c.subtract(r).subtract(u);

            // Map this panel's own rectangle in the shared render target.
            int[] rect = panel.rect();
            // The target's v runs upward, so gui y is flipped. A top of 20 at scale 2 in a gui 480
            // tall gives v0 = 1 - 40/480, about 0.917.
            float u0 = (float) (rect[0] * scale / guiW);
            float u1 = (float) (rect[2] * scale / guiW);
            float v0 = (float) (1 - rect[1] * scale / guiH);
            float v1 = (float) (1 - rect[3] * scale / guiH);

            // Alpha goes in the top byte; white RGB leaves the texture's colours as they are.
            int color = (alpha << 24) | 0xFFFFFF;
            FxRender.textured(quads, pose, (float) bl.x, (float) bl.y, (float) bl.z, u0, v1, color);
            FxRender.textured(quads, pose, (float) br.x, (float) br.y, (float) br.z, u1, v1, color);
            FxRender.textured(quads, pose, (float) tr.x, (float) tr.y, (float) tr.z, u1, v0, color);
            FxRender.textured(quads, pose, (float) tl.x, (float) tl.y, (float) tl.z, u0, v0, color);
        }
    }

    /**
     * The pose the chosen panel glides to: square in front of the player, sized
     * and placed so it covers the part of the screen the zoomed column fills.
     */
    private static Panel frontPose(ClickGuiScreen screen, Minecraft mc, Vec3 cam) {
        Panel ring = null;
        for (Panel p : panels) {
            // If several panels match, the last one wins.
            if (p.group() == screen.focusGroup() && p.group() != null) {
                ring = p;
            }
        }
        if (ring == null) {
            return null;
        }
        float scale = UiScale.scale();
        double guiW = mc.getWindow().getGuiScaledWidth();
        double guiH = mc.getWindow().getGuiScaledHeight();
        // The gui size in unscaled units.
        double cw = guiW / scale;
        double ch = guiH / scale;

        // The zoom grows the column from its own small size into the screen, and
        // the wheel takes it from there.
        float zoom = screen.focusZoom();

        // The column's top-left rides toward the spot the mouse last held while
        // the panels were flat, so the panel it lands in is the one the player
        // was looking at.
        int[] spot = screen.flatSpot();
        int[] rect = ring.rect();
        double w = (rect[2] - rect[0]) / screen.ringScale();
        double h = (rect[3] - rect[1]) / screen.ringScale();

        // Centre of the column on screen after the zoom.
        double midX = cw / 2.0 + (spot[0] + w / 2.0 - cw / 2.0) * zoom;
        double midY = ch / 2.0 + (spot[1] + h / 2.0 - ch / 2.0) * zoom;
        Matrix4f projection = ProjectionUtil.projection();

        // One block in front of the camera; the projection turns screen
        // fractions into sizes at that distance.
        double d = 1.0;
        // Level with the player's own eyes, facing straight down the view.
        Vec3 look = mc.player.getViewVector(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1e-6) {
            right = new Vec3(1, 0, 0);
        }
        right = right.normalize();
        Vec3 up = right.cross(look).normalize();

        // Sized by the screen fraction the zoomed column covers.
        double ww = 2.0 * d * (w * zoom / cw) / projection.m00();
        double hh = 2.0 * d * (h * zoom / ch) / projection.m11();
        // Off-centre by where the column sits on screen.
        double ox = 2.0 * d * ((midX - cw / 2.0) / cw) / projection.m00();
        // Negated because screen y grows downward while up points up.
        double oy = -2.0 * d * ((midY - ch / 2.0) / ch) / projection.m11();

        Vec3 c = cam.add(look.scale(d)).add(right.scale(ox)).add(up.scale(oy));
        return new Panel(c, right, up, ww, hh, rect, ring.group());
    }

    /**
     * Eases a column from its place on the ring to the front panel, pitching
     * and rolling through the turn like a card sliding across a table.
     */
    private static Panel flight(Panel ring, Panel front, float t) {
        // Ride an arc rather than the chord between the two, so the panel swings
        // out into the open before it settles.
        double arc = Math.sin(Math.PI * t);
        // The lift is 0 at both ends and peaks at 0.12 blocks halfway.
        Vec3 c = ring.center().lerp(front.center(), t)
            .add(0, arc * 0.12, 0);
        Vec3 right = ring.right().lerp(front.right(), t);
        Vec3 up = ring.up().lerp(front.up(), t);
        // Opposite vectors lerp to zero halfway, so the front's axis stands in.
        if (right.lengthSqr() < 1e-6) right = front.right();
        if (up.lengthSqr() < 1e-6) up = front.up();
        right = right.normalize();
        up = up.normalize();

        // A turn that peaks mid-flight: it bows its face toward you on the way
        // and straightens by the time it settles.
        double bow = Math.sin(Math.PI * t);
        Vec3 normal = right.cross(up).normalize();
        double yaw = Math.toRadians(14) * bow;
        double pitch = Math.toRadians(-10) * bow;
        // Yaw swings right toward the face normal, then pitch tilts up toward the new normal. Both
        // are zero at t = 0 and t = 1, so the flight starts exactly on the ring pose and ends
        // exactly on the front pose; halfway it turns 14 and -10 degrees.
        right = right.scale(Math.cos(yaw)).add(normal.scale(Math.sin(yaw))).normalize();
        normal = right.cross(up).normalize();
        up = up.scale(Math.cos(pitch)).add(normal.scale(Math.sin(pitch))).normalize();

        double ww = ring.width() + (front.width() - ring.width()) * t;
        double hh = ring.height() + (front.height() - ring.height()) * t;
        return new Panel(c, right, up, ww, hh, ring.rect(), ring.group());
    }

    /** Fits the finished frame onto the panel and draws it on top of the world. */
    public static void drawPanel(Render3DEvent event) {
        if (!(Mc.screen() instanceof ClickGuiScreen screen) || target == null || !registered) {
            return;
        }
        // In orbit mode the flat view still draws the panels, though showing() is false then.
        boolean behind = module() != null && module().orbit() && screen.orbitFlat()
            && placedFor == screen && center != null;
        if (!showing(screen) && !behind) {
            return;
        }
        // Orbit draws a quad per column; otherwise one quad shows the whole target.
        if (module() != null && module().orbit()) {
            drawOrbit(event, screen);
            return;
        }
        Vec3 cam = event.camera().pos;

        Vec3 c = center.subtract(cam);
        Vec3 r = right.scale(width / 2.0);
        Vec3 u = up.scale(height / 2.0);
        Vec3 tl = c.subtract(r).add(u);
        Vec3 tr = c.add(r).add(u);
        Vec3 br = c.add(r).subtract(u);
        Vec3 bl = c.subtract(r).subtract(u);

        VertexConsumer quads = FxRender.onTop(event, TEXTURE);
        PoseStack.Pose pose = event.matrices().last();
        // Opaque white, so the texture shows unchanged.
        int color = -1;
        // The whole target, with v = 0 at the bottom edge.
        FxRender.textured(quads, pose, (float) bl.x, (float) bl.y, (float) bl.z, 0, 0, color);
        FxRender.textured(quads, pose, (float) br.x, (float) br.y, (float) br.z, 1, 0, color);
        FxRender.textured(quads, pose, (float) tr.x, (float) tr.y, (float) tr.z, 1, 1, color);
        FxRender.textured(quads, pose, (float) tl.x, (float) tl.y, (float) tl.z, 0, 1, color);
    }
}
