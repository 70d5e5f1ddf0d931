package dev.dradanor.module.larp;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A laptop set down in the world, either on the block you aim at or on a desk drawn in
 * front of you. Right-clicking it opens its {@link LaptopScreen}, and {@link LaptopWorld}
 * paints that screen onto the lid.
 */
public final class LaptopProp {

    private LaptopProp() {}

    // Everything below is in the model's own units: x is along the laptop, up is y, the
    // keyboard faces +z, and the screen leans back toward -z.
    private static final float HALF_W = 0.19F;
    private static final float HALF_D = 0.13F;
    private static final float BASE = 0.018F;
    /** The open lid's length from the hinge. */
    private static final float LID = 0.25F;
    private static final float LID_T = 0.008F;
    /** How far past vertical the lid leans back. */
    private static final float LEAN = (float) Math.toRadians(16);

    private static final int ALUMINIUM = 0xFFC9CACF;
    private static final int KEYS = 0xFF1A1A1D;
    private static final int BEZEL = 0xFF0A0A0C;

    /** Where we're set down: on a block's top or on the desk. */
    private static Vec3 at;
    private static float yaw;
    private static Level level;
    private static float scale = 3F;

    /** Whether the laptop sits on the desk drawn at {@link #deskAt}. */
    private static boolean onDesk;
    private static Vec3 deskAt;
    /** The desk top's height above the floor it stands on. */
    private static final float DESK_TOP = 0.8F;
    private static LaptopScreen display;

    /**
     * The laptop's screen, or null when the laptop isn't out in this world, or when you're
     * more than 24 blocks from it and not using it.
     */
    static LaptopScreen display() {
        Minecraft mc = Minecraft.getInstance();
        if (at == null || level != mc.level || mc.player == null) return null;
        // The range check is skipped while the laptop is in use, so walking more than 24 blocks
        // away never drops the open screen. Squared distances are compared, so 24 * 24 = 576.
        if (!LaptopProp.using() && mc.player.position().distanceToSqr(at) > 24 * 24) return null;
        // The screen is made once and kept until remove() clears it.
        if (display == null)
            display = new LaptopScreen(
                    DradaNor.getModules().get(PhoneModule.class), true);
        return display;
    }

    /** True while the laptop's screen is the open screen. */
    static boolean using() { return display != null && Mc.screen() == display; }

    /**
     * The four corners of the laptop's screen in the world, in the order bottom-left,
     * bottom-right, top-right, top-left, or null if the laptop isn't out.
     */
    static Vec3[] screenQuad() {
        if (at == null) return null;
        float s = (float) Math.sin(LEAN), c = (float) Math.cos(LEAN);
        // This must stay the same quad that draw() puts the live screen on (the same lid frame,
        // screen bounds and 0.0025 lift), or the cursor mapping will drift off the picture.
        float[][] q = onLid(BASE, -HALF_D, c, -s, 0, s, c,
                -SCREEN_X, SCREEN_X, SCREEN_LOW, SCREEN_HIGH, 0.0025F);
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-yaw));
        Vec3[] out = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            // Scale first and then turn by -yaw, matching render(), which scales the pose and
            // draw(), which turns each vertex.
            Vector3f v = new Vector3f(q[i][0], q[i][1], q[i][2]).mul(scale).rotate(turn);
            out[i] = at.add(v.x, v.y, v.z);
        }
        return out;
    }

    /**
     * Sets up a desk in front of you, facing you, and puts the laptop on it. Returns the
     * message to show.
     */
    static String placeDesk() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return "Join a world first";
        // Snaps to the nearest quarter turn. For example, a yaw of 100 gives 100 / 90 = 1.11,
        // which rounds to 1, giving 90.
        float snapped = Math.round(mc.player.getYRot() / 90F) * 90F;
        Vec3 forward = Vec3.directionFromRotation(0, snapped);
        float[] d = deskSize();
        // Puts the desk's front edge 0.8 blocks ahead of you. At scale 3 the front depth is 0.13 *
        // 3 + 0.18 = 0.57, so the desk's origin is 1.37 blocks out.
        double front = 0.8 + d[2];
        deskAt = new Vec3(
                mc.player.getX() + forward.x * front,
                Math.floor(mc.player.getY() + 1.0E-4),
                mc.player.getZ() + forward.z * front);
        // Turned half a turn so that the keyboard, which faces +z, faces you.
        yaw = snapped + 180F;
        at = deskAt.add(0, DESK_TOP, 0);
        level = mc.level;
        onDesk = true;
        return "Desk's set up with your laptop on it. Right-click the laptop to use it";
    }

    /** The desk's half width, its depth behind the laptop and its depth in front of it. */
    private static float[] deskSize() {
        float s = (float) Math.sin(LEAN);
        return new float[]{
                HALF_W * scale + 0.4F,                         // half width
                (HALF_D + LID * s + LID_T) * scale + 0.12F,    // behind the lid
                HALF_D * scale + 0.18F                         // in front
        };
    }

    /** Sets the laptop's size. */
    static void setScale(float value) { scale = value; }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (at == null || level != mc.level || mc.player == null) return;
        if (Mc.screen() != null || !lookingAt(mc)) return;
        boolean use = false;
        while (mc.options.keyUse.consumeClick()) use = true;
        if (!use) return;
        // Opening the laptop turns the phone module on.
        PhoneModule phone = DradaNor.getModules().get(PhoneModule.class);
        if (!phone.isEnabled()) phone.setEnabled(true);
        LaptopScreen screen = display();
        // Still null when you are more than 24 blocks from the laptop's base point.
        if (screen == null) return;
        LarpSounds.play(LarpSounds.PHONE_UNLOCK, 0.8F, 0.5F);
        Mc.setScreen(screen);
    }

    /** Whether a use click is aimed at the laptop and not a wall it's standing in front of. */
    private static boolean lookingAt(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1);
        Quaternionf back = new Quaternionf().rotateY((float) Math.toRadians(yaw));
        Vector3f e = new Vector3f(
                (float) (eye.x - at.x), (float) (eye.y - at.y), (float) (eye.z - at.z))
                .rotate(back).div(scale);
        Vector3f d = new Vector3f((float) look.x, (float) look.y, (float) look.z).rotate(back);
        // The whole open laptop, screen included, as one box.
        float s = (float) Math.sin(LEAN), c = (float) Math.cos(LEAN);
        // The back face reaches past the base to cover the lid leaning behind the hinge.
        float[] min = {-HALF_W, 0, -HALF_D - LID * s - LID_T};
        float[] max = {HALF_W, BASE + LID * c, HALF_D};
        // Starting near at 0 ignores any part of the box behind the eye. An eye inside the box
        // hits at distance 0.
        float near = 0, far = Float.MAX_VALUE;
        float[] o = {e.x, e.y, e.z}, dir = {d.x, d.y, d.z};
        for (int axis = 0; axis < 3; axis++) {
            // On an axis the ray runs parallel to, it hits only if the eye already lies within
            // that slab.
            if (Math.abs(dir[axis]) < 1.0E-6) {
                if (o[axis] < min[axis] || o[axis] > max[axis]) return false;
                continue;
            }
            float t1 = (min[axis] - o[axis]) / dir[axis];
            float t2 = (max[axis] - o[axis]) / dir[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return false;
        }
        // Converts back to blocks, because the view vector is unit length. For example, 2 model
        // units at scale 3 is 6 blocks.
        float hit = near * scale;
        if (hit > 6) return false;
        HitResult result = mc.hitResult;
        // Refuses the click when the game's own hit, a wall or an entity, is nearer than the
        // laptop. The 0.05 slack lets the laptop win when its surface and the block it stands on
        // meet.
        return result == null || result.getType() == HitResult.Type.MISS
                || result.getLocation().distanceTo(eye) >= hit - 0.05;
    }

    /**
     * Puts the laptop down: on the block you're aiming at when that block is within reach,
     * else on the block in front of you, or the one below that.
     */
    static String place() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return "Join a world first";
        BlockPos base = null;
        HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                && blockHit.getLocation().distanceToSqr(mc.player.getEyePosition()) < 36)
            base = blockHit.getBlockPos();
        if (base == null) {
            base = mc.player.blockPosition().relative(mc.player.getDirection());
            // If the block at foot level in front has nothing to stand on, the floor block under
            // it is used.
            if (top(mc.level, base) == null) base = base.below();
        }
        Double top = top(mc.level, base);
        if (top == null) return "There's no block in front of you to put it on";
        // Refuse when the block above is solid and this one is full height.
        if (!mc.level.getBlockState(base.above()).getCollisionShape(mc.level, base.above()).isEmpty()
                && top >= base.getY() + 1 - 1.0E-6)
            return "There's no room on top of that block";
        at = new Vec3(base.getX() + 0.5, top, base.getZ() + 0.5);
        // Snapped to a quarter turn and faced toward you, the same as in placeDesk().
        yaw = Math.round(mc.player.getYRot() / 90F) * 90F + 180F;
        level = mc.level;
        onDesk = false;
        return "Laptop's on the "
                + mc.level.getBlockState(base).getBlock().getName().getString().toLowerCase(Locale.ROOT)
                + " in front of you. Right-click it to use it";
    }

    /** The block's collision top, or null when it has no collision shape. */
    private static Double top(Level world, BlockPos pos) {
        VoxelShape shape = world.getBlockState(pos).getCollisionShape(world, pos);
        // The highest point of the block's collision shape, as a world height.
        return shape.isEmpty() ? null : pos.getY() + shape.max(Direction.Axis.Y);
    }

    /** Puts the laptop away, closing its screen if it's open. Returns whether it was out. */
    static boolean remove() {
        boolean had = at != null;
        // This must run before display is cleared, because using() reads display.
        if (using()) Mc.setScreen(null);
        at = null;
        level = null;
        onDesk = false;
        display = null;
        return had;
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    static void render(Render3DEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (at == null || level != mc.level) return;
        Vec3 cam = event.camera().pos;
        // Squared distance, so nothing is drawn beyond 96 blocks.
        if (cam.distanceToSqr(at) > 96 * 96) return;
        // The desk is drawn at world size; the laptop is drawn under its scale.
        if (onDesk) drawDesk(event, cam);
        event.matrices().pushPose();
        event.matrices().scale(scale, scale, scale);
        try {
            // The pose is scaled, so the offset is divided to land in place. At scale 3, an offset
            // of 6 blocks becomes 2 units, which the pose multiplies back to 6.
            draw(event,
                    (float) (at.x - cam.x) / scale,
                    (float) (at.y - cam.y) / scale,
                    (float) (at.z - cam.z) / scale);
        } finally {
            // Popped in finally so the pose stack stays balanced even if drawing throws.
            event.matrices().popPose();
        }
    }

    /** The desk: a top on two legs with feet and a crossbar, and a couple of things on it. */
    private static void drawDesk(Render3DEvent event, Vec3 cam) {
        float[] d = deskSize();
        // Negative z runs behind the lid and positive z runs toward you, both measured from
        // deskAt.
        float hw = d[0], back = -d[1], front = d[2], mid = (back + front) / 2F;
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-yaw));
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().last(),
                turn, (float) (deskAt.x - cam.x), (float) (deskAt.y - cam.y), (float) (deskAt.z - cam.z));
        int wood = 0xFFE9EAEC, steel = 0xFF3A3D44, paper = 0xFFF5F7FA, blue = 0xFF0052FF;
        float top = DESK_TOP;
        // The top is 0.04 thick and ends at DESK_TOP, the height the laptop is placed at, so the
        // laptop sits on its surface.
        b.box(-hw, top - 0.04F, back, hw, top, front, wood);
        for (float x : new float[]{-hw + 0.1F, hw - 0.1F}) {
            b.box(x - 0.03F, 0, mid - 0.02F, x + 0.03F, top - 0.04F, mid + 0.04F, steel); // legs
            b.box(x - 0.035F, 0, back + 0.06F, x + 0.035F, 0.03F, front - 0.04F, steel); // feet
        }
        b.box(-hw + 0.1F, top - 0.1F, mid - 0.03F, hw - 0.1F, top - 0.04F, mid + 0.05F, steel);
        // Things on the top, so it reads as a desk and not a slab.
        float px = hw - 0.2F;
        b.box(px, top, back + 0.2F, px + 0.08F, top + 0.1F, back + 0.28F, paper);
        b.box(px + 0.01F, top + 0.04F, back + 0.199F, px + 0.07F, top + 0.07F, back + 0.2F, blue);
        float mx = -hw + 0.08F;
        b.box(mx, top, front - 0.18F, mx + 0.24F, top + 0.06F, front - 0.14F, blue);
        b.box(mx + 0.1F, top + 0.015F, front - 0.139F, mx + 0.14F, top + 0.045F, front - 0.137F, paper);
    }

    private static void draw(Render3DEvent event, float ox, float oy, float oz) {
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-yaw));
        float s = (float) Math.sin(LEAN), c = (float) Math.cos(LEAN);
        // The lid leans back by LEAN, bottom edge on the hinge: swing the base frame about x.
        float ux = 0, uy = c, uz = -s;  // along the lid, bottom to top
        float nx = 0, ny = s, nz = c;   // out of the screen, toward the keyboard

        ShapeBuilder body = new ShapeBuilder(FxRender.solidQuads(event),
                event.matrices().last(), turn, ox, oy, oz);
        // Base and keyboard deck
        body.box(-HALF_W, 0, -HALF_D, HALF_W, BASE, HALF_D, ALUMINIUM);
        // The keyboard, drawn as thin slabs so it reads as keys rather than a blank plate.
        float deck = 0.0186F;
        body.plate(new float[][]{
                {-0.168F, deck, -0.11399999F}, {0.168F, deck, -0.11399999F},
                {0.168F, deck, 0.005F}, {-0.168F, deck, 0.005F}
        }, 0, 1, 0, 0.0008F, KEYS);
        for (int row = 0; row < 5; row++) {
            // Five rows at a 0.0235 pitch run from z -0.11 to 0.002, inside the key plate's -0.114
            // to 0.005.
            float z0 = -0.11F + row * 0.0235F, z1 = z0 + 0.018F;
            body.plate(new float[][]{
                    {-0.164F, deck + 0.0008F, z0}, {0.164F, deck + 0.0008F, z0},
                    {0.164F, deck + 0.0008F, z1}, {-0.164F, deck + 0.0008F, z1}
            }, 0, 1, 0, 0.0006F, 0xFF2A2A2E);
        }
        // The trackpad, in front of the keys.
        body.plate(new float[][]{
                {-0.07F, deck, 0.024F}, {0.07F, deck, 0.024F},
                {0.07F, deck, 0.116F}, {-0.07F, deck, 0.116F}
        }, 0, 1, 0, 0.0008F, 0xFFB4B5BA);

        // The lid: an aluminium shell with a dark bezel on its face
        float hy = BASE, hz = -HALF_D;
        float[][] outer = {
                {-HALF_W, hy, hz}, {HALF_W, hy, hz},
                {HALF_W, hy + uy * LID, hz + uz * LID}, {-HALF_W, hy + uy * LID, hz + uz * LID}
        };
        body.plate(offset(outer, -nx * LID_T / 2, -ny * LID_T / 2, -nz * LID_T / 2), nx, ny, nz, LID_T, ALUMINIUM);
        // The bezel is 0.004 in from each edge and lifted 0.0006 off the shell.
        float[][] glass = inset(outer, 0.004F, 0.004F, uy, uz);
        body.plate(offset(glass, nx * 0.0006F, ny * 0.0006F, nz * 0.0006F), nx, ny, nz, 0.0004F, BEZEL);

        // The screen, lit so it glows on its own.
        ShapeBuilder glow = new ShapeBuilder(FxRender.solidQuads(event),
                event.matrices().last(), turn, ox, oy, oz).lit(1.0F);
        float sx = SCREEN_X, y0 = SCREEN_LOW, y1 = SCREEN_HIGH;

        // Wallpaper: a gradient drawn as flat bands.
        int bands = 6;
        for (int i = 0; i < bands; i++) {
            float b0 = y0 + (y1 - y0) * i / bands, b1 = y0 + (y1 - y0) * (i + 1) / bands;
            // The bottom band (i = 0) gets a weight of 1 and the top band gets 0. bands must stay
            // above 1, or the division becomes 0 / 0.
            int shade = FxRender.mix(0xFF4A2380, 0xFFB0408A,
                    (float) (bands - 1 - i) / (bands - 1));
            // Each layer is lifted higher than the one under it so they never overlap: wallpaper
            // 0.0012, bars 0.0016, icons 0.002, live screen 0.0025.
            glow.plate(onLid(hy, hz, uy, uz, nx, ny, nz, -sx, sx, b0, b1, 0.0012F),
                    nx, ny, nz, 0.0002F, shade);
        }
        glow.plate(onLid(hy, hz, uy, uz, nx, ny, nz, -sx, sx, y1 - 0.008F, y1, 0.0016F),
                nx, ny, nz, 0.0002F, 0xFF2A1638); // a dark bar along the top
        glow.plate(onLid(hy, hz, uy, uz, nx, ny, nz, -0.09F, 0.09F, y0 + 0.008F, y0 + 0.026F, 0.0016F),
                nx, ny, nz, 0.0002F, 0xFFD9C8E6); // the dock
        // The dock's icons.
        for (int i = 0; i < 8; i++) {
            // The last icon ends at -0.082 + 7 * 0.0215 + 0.0155 = 0.084, inside the dock's ±0.09.
            float x = -0.082F + i * 0.0215F;
            int color = new int[]{0xFF34C759, 0xFF2AABEE, 0xFF5865F2, 0xFF16181C,
                    0xFF0B3D91, 0xFF0052FF, 0xFF1DB954, 0xFFE0559A}[i];
            glow.plate(onLid(hy, hz, uy, uz, nx, ny, nz, x, x + 0.0155F, y0 + 0.0105F, y0 + 0.0235F, 0.002F),
                    nx, ny, nz, 0.0002F, color);
        }
        // A patch near the top left
        glow.plate(onLid(hy, hz, uy, uz, nx, ny, nz, -sx + 0.012F, -sx + 0.08F, y1 - 0.07F, y1 - 0.018F, 0.002F),
                nx, ny, nz, 0.0002F, 0xFF7A5A9A);

        // The live screen goes over all of it once it has something to show.
        if (LaptopWorld.ready()) {
            float[][] q = onLid(hy, hz, uy, uz, nx, ny, nz, -sx, sx, y0, y1, 0.0025F);
            VertexConsumer vc = FxRender.solid(event, LaptopWorld.TEXTURE);
            PoseStack.Pose pose = event.matrices().last();
            // The texture coordinates follow onLid's corner order, bottom-left first.
            float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                Vector3f vt = new Vector3f(q[i][0], q[i][1], q[i][2]).rotate(turn).add(ox, oy, oz);
                FxRender.textured(vc, pose, vt.x, vt.y, vt.z, uv[i][0], uv[i][1], 0xFFFFFFFF);
            }
        }
    }

    /** The four lid corners at {@code a}..{@code b} along its length, lifted {@code lift} off the face. */
    private static float[][] onLid(float hy, float hz, float uy, float uz,
                                   float nx, float ny, float nz,
                                   float x0, float x1, float a, float b, float lift) {
        return new float[][]{
                {x0 + nx * lift, hy + uy * a + ny * lift, hz + uz * a + nz * lift},
                {x1 + nx * lift, hy + uy * a + ny * lift, hz + uz * a + nz * lift},
                {x1 + nx * lift, hy + uy * b + ny * lift, hz + uz * b + nz * lift},
                {x0 + nx * lift, hy + uy * b + ny * lift, hz + uz * b + nz * lift}
        };
    }

    private static float[][] offset(float[][] quad, float dx, float dy, float dz) {
        // Builds new arrays and leaves the input quad as it was.
        float[][] out = new float[quad.length][];
        for (int i = 0; i < quad.length; i++)
            out[i] = new float[]{quad[i][0] + dx, quad[i][1] + dy, quad[i][2] + dz};
        return out;
    }

    /**
     * Expects the corners in onLid's order. along moves each side in across the width, and across
     * moves the bottom and top edges inward along the lid.
     */
    private static float[][] inset(float[][] quad, float along, float across, float uy, float uz) {
        return new float[][]{
                {quad[0][0] + along, quad[0][1] + uy * across, quad[0][2] + uz * across},
                {quad[1][0] - along, quad[1][1] + uy * across, quad[1][2] + uz * across},
                {quad[2][0] - along, quad[2][1] - uy * across, quad[2][2] - uz * across},
                {quad[3][0] + along, quad[3][1] - uy * across, quad[3][2] - uz * across},
        };
    }

    // The screen on the lid: half its width, and how far along the lid from the hinge its
    // bottom and top edges sit.
    private static final float SCREEN_X = 0.178F;
    private static final float SCREEN_LOW = 0.012F;
    private static final float SCREEN_HIGH = 0.236F;
}
