/*
 * Draws ears and a tail on each player returned by wearers(false), in one of three styles chosen
 * by a setting. onRender3D places the class_4587 at the head or body of each wearer and applies
 * Size to it. It then calls ear() twice, with side −1 and then +1, and tail() once, all writing
 * into one solid-quad consumer fetched per frame. ear() builds its shapes from the static prism,
 * triangle and box helpers. tail() computes a chain of joints first, then skins it with rings and
 * closes it with a pointed cap.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/**
 * Cat, fox or bunny ears and a tail drawn on players. Ears are built from prisms, triangles and
 * boxes; the tail is a tube of rings capped with a point.
 */
public class NekoModule extends PlayerFxModule
{
    /**
     * Number of tail segments. tail() keeps TAIL_JOINTS + 1 joints and radii, with joint 0 at the
     * root, so 14 gives 15 rings and 14 bands of quads.
     */
    private static final int TAIL_JOINTS = 14;
    /**
     * Vertices per tail ring, so each band between two rings is 8 quads and the cap is 8
     * triangles.
     */
    private static final int TAIL_SIDES = 8;

    public enum Style
    {
        CAT,
        FOX,
        BUNNY
    }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "Cat, fox or bunny",
        Style.CAT));
    private final BoolSetting ears = add(new BoolSetting("Ears", "Ears on your head", true));
    private final BoolSetting tail = add(new BoolSetting("Tail", "A tail behind you", true));
    private final NumberSetting size = add(new NumberSetting("Size", "How big the ears and tail are",
        1.0, 0.5, 2.0, 0.05));
    /**
     * Shown only while Tail is on. A value of 0 zeroes the phase passed to tail(), so the sway
     * freezes into a fixed curve rather than going straight.
     */
    private final NumberSetting wag = (NumberSetting) add(new NumberSetting("Wag Speed", "How fast the tail sways",
        1.0, 0.0, 4.0, 0.05)).visibleWhen(tail::get);
    private final ColorSetting fur = add(new ColorSetting("Fur", "Main fur colour", 0xFFFFD6EA));
    private final ColorSetting inner = add(new ColorSetting("Inner Ear", "Colour inside the ears",
        0xFFFF8AC8));
    /**
     * Shown only for Fox, the one style whose ears and tail are drawn in this colour.
     */
    private final ColorSetting tip = (ColorSetting) add(new ColorSetting("Tip", "Fox ear and tail tips", 0xFFFFFFFF))
        .visibleWhen(() -> style.is(Style.FOX));
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    public NekoModule()
    {
        super("Neko", "Cat, fox or bunny ears and a tail");
    }

    @Override
    public String getInfo()
    {
        return style.getDisplayName();
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        // Nothing is fetched or drawn when there are no wearers.
        List<class_1657> wearers = wearers(false);
        if (wearers.isEmpty()) return;

        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        // One consumer serves every wearer, ear and tail this frame.
        class_4588 consumer = FxRender.solidQuads(event);
        float s = size.getFloat();

        for (class_1657 player : wearers)
        {
            // Adding method_5628() * 3.1 shifts each wearer's clock, so wearers whose values
            // differ twitch and wag out of step.
            double time = time() + player.method_5628() * 3.1;

            if (ears.get())
            {
                matrices.method_22903();
                toHead(matrices, player, cam.field_1352, cam.field_1351, cam.field_1350, tickDelta);
                // Size is applied before the per-ear offsets, so it also scales the ear spacing:
                // at Size 2 the 0.15 offset becomes 0.30.
                matrices.method_22905(s, s, s);

                // side takes the values −1 and then +1, and it mirrors each ear's offset, tilt,
                // twitch phase and apex lean.
                for (int side = -1; side <= 1; side += 2)
                {
                    // Each method_22903 here is paired with a method_22909 below; keep them
                    // balanced so one ear's transforms do not carry into the next ear or wearer.
                    matrices.method_22903();
                    // Bunny ears sit closer together, 0.10 either side instead of 0.15.
                    matrices.method_46416(side * (style.is(Style.BUNNY) ? 0.10F : 0.15F),
                        -0.01F, -0.02F);

                    // Cats flick an ear back and forth every few seconds.
                    float twitch = (float) Math.pow(Math.max(0.0, Math.sin(time * 1.3 + side * 2.1)),
                        30.0) * 18.0F;
                    // Raising sin to the 30th power keeps the twitch near zero except close to the
                    // sine's peaks. sin = 1 gives 18 degrees, while sin = 0.9 gives about 0.04 ×
                    // 18 ≈ 0.76. The side * 2.1 phase stops both ears flicking at once, and
                    // multiplying by side mirrors the 12 degree base tilt.
                    matrices.method_22907(class_7833.field_40718.rotationDegrees(side * (12.0F + twitch)));

                    // Ears fold back while sneaking.
                    if (player.method_18276())
                    {
                        // This rotation is applied after the tilt, so the fold happens in the
                        // already tilted frame.
                        matrices.method_22907(class_7833.field_40714.rotationDegrees(-30.0F));
                    }

                    ear(consumer, matrices, side, time);
                    matrices.method_22909();
                }
                matrices.method_22909();
            }

            if (tail.get())
            {
                matrices.method_22903();
                // The root offset of 0.72 up and 0.2 along −z comes before scaling, so Size
                // changes the tail's length and thickness but not where it starts.
                toBody(matrices, player, cam.field_1352, cam.field_1351, cam.field_1350, tickDelta);
                matrices.method_46416(0.0F, 0.72F, -0.2F);
                matrices.method_22905(s, s, s);

                // Wags faster and wider while you are moving.
                float speed = (float) Math.min(1.0, player.method_18798().method_37267() * 6.0);
                // speed reaches its cap of 1 once method_37267() is 1/6. At speed 0 the phase runs
                // at 1.6 × wag with a sway amount of 0.6. At speed 1 it runs at 4.6 × wag with
                // 1.0.
                tail(consumer, matrices.method_23760(),
                    time * wag.get() * (1.6 + speed * 3.0F), 0.6F + speed * 0.4F);
                matrices.method_22909();
            }
        }
    }

    /** One ear. Always built pointing up; callers rotate it. */
    private void ear(class_4588 consumer, class_4587 matrices, int side, double time)
    {
        // Colours are made opaque. shade, 15% darker than the fur, colours the sides and back of
        // each shape.
        int outer = FxRender.opaque(fur.get());
        int innerColor = FxRender.opaque(inner.get());
        int shade = FxRender.darken(outer, 0.15F);
        class_4587.class_4665 pose = matrices.method_23760();

        switch (style.get())
        {
            case CAT ->
            {
                // The cat ear is a prism 0.24 wide rising to 0.27, with its apex leaned 0.015 by
                // side. The inner triangle sits at z 0.031, just in front of the 0.030 front face,
                // so the two never share a plane.
                prism(consumer, pose, -0.12F, 0.0F, 0.12F, 0.0F, 0.015F * side, 0.27F,
                    0.030F, outer, shade);
                triangle(consumer, pose, -0.075F, 0.025F, 0.075F, 0.025F, 0.015F * side, 0.20F,
                    0.031F, innerColor);
            }
            case FOX ->
            {
                // Fox ears are narrower and thinner, with depth 0.025. The inner triangle sits at
                // 0.026, and the tip prism at 0.027 stands just in front of both, covering from y
                // 0.18 up to its apex at 0.275.
                int tipColor = FxRender.opaque(tip.get());
                prism(consumer, pose, -0.10F, 0.0F, 0.10F, 0.0F, 0.015F * side, 0.27F,
                    0.025F, outer, shade);
                triangle(consumer, pose, -0.060F, 0.02F, 0.060F, 0.02F, 0.015F * side, 0.20F,
                    0.026F, innerColor);
                // Fox ears get a tip in the tip colour.
                prism(consumer, pose, -0.033F, 0.18F, 0.039F, 0.18F, 0.015F * side, 0.275F, 0.027F,
                    tipColor, tipColor);
            }
            case BUNNY ->
            {
                // Long ears that bend over halfway up and sway.
                box(consumer, pose, -0.05F, 0.0F, 0.05F, 0.22F, 0.025F, outer, shade,
                    innerColor);
                // The upper segment starts at y 0.22, the lower box's height, so the two meet at
                // the bend. Its angle runs from −35 to −15 degrees as sin goes from 1 to −1. It is
                // drawn with the pose read again after these transforms, so it picks up the bend.
                matrices.method_22903();
                matrices.method_46416(0.0F, 0.22F, 0.0F);
                matrices.method_22907(class_7833.field_40714.rotationDegrees(
                    -25.0F - 10.0F * (float) Math.sin(time * 1.1 + side)));
                box(consumer, matrices.method_23760(), -0.05F, 0.0F, 0.05F, 0.20F, 0.025F, outer,
                    shade, innerColor);
                matrices.method_22909();
            }
        }
    }

    /** A triangular prism: two triangles and three quads. */
    private static void prism(class_4588 consumer, class_4587.class_4665 pose, float ax, float ay,
        float bx, float by, float px, float py, float depth, int face, int side)
    {
        // Front and back.
        FxRender.triangle(consumer, pose, ax, ay, depth, face, bx, by, depth, face, px, py, depth,
            FxRender.lighten(face, 0.1F));
        // The back face is one flat side colour. The front uses face on its base corners and a 10%
        // lighter apex.
        FxRender.triangle(consumer, pose, ax, ay, -depth, side, bx, by, -depth, side, px, py,
            -depth, side);
        // Edges.
        FxRender.quad(consumer, pose, ax, ay, depth, side, px, py, depth, side, px, py, -depth, side,
            ax, ay, -depth, side);
        // The three edge quads join front and back along a–p, b–p and a–b, closing the prism.
        FxRender.quad(consumer, pose, bx, by, depth, side, px, py, depth, side, px, py, -depth, side,
            bx, by, -depth, side);
        FxRender.quad(consumer, pose, ax, ay, depth, side, bx, by, depth, side, bx, by, -depth, side,
            ax, ay, -depth, side);
    }

    /**
     * Flat one-colour triangle at depth z, used for the inner ear laid just in front of a prism's
     * front face.
     */
    private static void triangle(class_4588 consumer, class_4587.class_4665 pose, float ax, float ay,
        float bx, float by, float px, float py, float z, int color)
    {
        FxRender.triangle(consumer, pose, ax, ay, z, color, bx, by, z, color, px, py, z, color);
    }

    /**
     * The box spans x1..x2 and y1..y1+height, and ±depth in z. Its front quad is in face, and its
     * back, left, right and top quads are in side. There is no bottom quad.
     */
    private static void box(class_4588 consumer, class_4587.class_4665 pose, float x1, float y1, float x2,
        float height, float depth, int face, int side, int innerColor)
    {
        float y2 = y1 + height;
        FxRender.quad(consumer, pose, x1, y1, depth, face, x2, y1, depth, face, x2, y2, depth, face,
            x1, y2, depth, face);
        FxRender.quad(consumer, pose, x1, y1, -depth, side, x2, y1, -depth, side, x2, y2, -depth,
            side, x1, y2, -depth, side);
        FxRender.quad(consumer, pose, x1, y1, depth, side, x1, y2, depth, side, x1, y2, -depth, side,
            x1, y1, -depth, side);
        FxRender.quad(consumer, pose, x2, y1, depth, side, x2, y2, depth, side, x2, y2, -depth, side,
            x2, y1, -depth, side);
        FxRender.quad(consumer, pose, x1, y2, depth, side, x2, y2, depth, side, x2, y2, -depth, side,
            x1, y2, -depth, side);

        // The inner patch is inset a quarter of the width on each side and 0.02 from top and
        // bottom, and pushed 0.001 in front of the front face. For width 0.10 and height 0.22 it
        // is 0.05 wide and spans y 0.02 to 0.20.
        float inset = (x2 - x1) * 0.25F;
        FxRender.quad(consumer, pose, x1 + inset, y1 + 0.02F, depth + 0.001F, innerColor,
            x2 - inset, y1 + 0.02F, depth + 0.001F, innerColor,
            x2 - inset, y2 - 0.02F, depth + 0.001F, innerColor,
            x1 + inset, y2 - 0.02F, depth + 0.001F, innerColor);
    }

    /**
     * A chain of joints that curls and wags, skinned with an octagonal ring at each joint and
     * capped with a point.
     */
    private void tail(class_4588 consumer, class_4587.class_4665 pose, double phase, float amount)
    {
        // joints[0] is the root at the pose origin. Each later joint is the previous one plus a
        // step, so the array must be filled in order.
        Vector3f[] joints = new Vector3f[TAIL_JOINTS + 1];
        float[] radii = new float[TAIL_JOINTS + 1];
        joints[0] = new Vector3f();
        // Bunnies have no tail to speak of.
        float maxLength = switch (style.get()) {case CAT -> 1.05F; case FOX -> 0.75F; case BUNNY -> 0.20F;};

        // step is a unit vector scaled by maxLength / 14, so the chain is exactly maxLength long:
        // 0.075 per step for a cat.
        for (int i = 0; i <= TAIL_JOINTS; i++)
        {
            float s = i / (float) TAIL_JOINTS;

            // Radius profiles over s from 0 to 1. The cat tapers from 0.06 to 0.035. The fox
            // swells from 0.05 to about 0.13 near s ≈ 0.42, where s^0.8 = 0.5, then shrinks back
            // to 0.05. The bunny follows a half circle, 0 at both ends and 0.10 at s = 0.5.
            radii[i] = switch (style.get())
            {
                case CAT -> 0.06F - 0.025F * s;
                case FOX -> 0.05F + 0.08F * (float) Math.sin(Math.PI * Math.pow(s, 0.8));
                case BUNNY -> 0.10F * (float) Math.sqrt(Math.max(0.0F, 1.0F - (2 * s - 1) * (2 * s - 1)));
            };
            // The radius is set before this skip because the first ring needs one, even though
            // joint 0 has no step.
            if (i == 0) continue;

            // How steeply each segment rises, per style.
            double pitch = switch (style.get())
            {
                // A negative pitch points the segment down. The cat tail starts at −15 degrees and
                // curls up to 80 at the tip, the fox runs from −50 to 5, and the bunny stays
                // level.
                case CAT -> Math.toRadians(-15.0 + 95.0 * Math.pow(s, 1.3));
                case FOX -> Math.toRadians(-50.0F + 55.0F * s);
                case BUNNY -> 0.0;
            };
            // The yaw amplitude grows with s, so the root barely moves while the tip swings up to
            // 35 × amount degrees, or ±21 at amount 0.6. Subtracting s * 2.5 delays each joint's
            // swing, so the wave runs along the tail.
            double yaw = Math.toRadians(Math.sin(phase - s * 2.5) * 35.0 * amount * s);

            // Segment direction from its rise and wag angle.
            Vector3f step = new Vector3f(
                (float) (Math.sin(yaw) * Math.cos(pitch)),
                (float) Math.sin(pitch),
                (float) (-Math.cos(yaw) * Math.cos(pitch)));
            joints[i] = new Vector3f(joints[i - 1]).add(step.mul(maxLength / TAIL_JOINTS));
        }

        int base = FxRender.opaque(fur.get());
        int tipColor = FxRender.opaque(tip.get());
        Vector3f[] previous = null;
        int[] previousColors = null;

        for (int i = 0; i <= TAIL_JOINTS; i++)
        {
            // Build a frame around the segment direction so every ring faces the right way.
            Vector3f direction = new Vector3f(joints[Math.min(TAIL_JOINTS, i + 1)])
                .sub(joints[Math.max(0, i - 1)]).normalize();
            // direction spans the joints on either side, clamped at the ends, so each inner ring
            // lies across the bend. u is direction crossed with world up. When these are nearly
            // parallel, with squared length under 0.0001, u falls back to x. v then completes a
            // frame perpendicular to direction.
            Vector3f u = new Vector3f(direction).cross(0.0F, 1.0F, 0.0F);
            if (u.lengthSquared() < 0.0001F) u.set(1.0F, 0.0F, 0.0F);
            u.normalize();
            Vector3f v = new Vector3f(u).cross(direction).normalize();

            // Fox tip rings are those with i above 14 × 0.72 = 10.08, which means joints 11 to 14.
            // The band between rings 10 and 11 blends from fur to tip.
            boolean whiteTip = style.is(Style.FOX) && i > TAIL_JOINTS * 0.72F;
            Vector3f[] ring = new Vector3f[TAIL_SIDES];
            int[] colors = new int[TAIL_SIDES];

            for (int k = 0; k < TAIL_SIDES; k++)
            {
                double a = Math.PI * 2 * k / TAIL_SIDES;
                Vector3f offset = new Vector3f(u).mul((float) Math.cos(a))
                    .add(new Vector3f(v).mul((float) Math.sin(a)));
                ring[k] = new Vector3f(offset).mul(radii[i]).add(joints[i]);
                // offset.y lies between −1 and 1, so the top vertex is at most 15% lighter and the
                // bottom at most 30% darker.
                int color = whiteTip ? tipColor : base;
                // Top lighter, bottom darker, so a flat ring reads as round.
                colors[k] = offset.y > 0 ? FxRender.lighten(color, offset.y * 0.15F)
                    : FxRender.darken(color, -offset.y * 0.3F);
            }

            // The first ring only seeds previous. After that, each pass joins ring i−1 to ring i
            // with 8 quads, with n wrapping from 7 back to 0, giving 14 bands.
            if (previous != null)
            {
                for (int k = 0; k < TAIL_SIDES; k++)
                {
                    int n = (k + 1) % TAIL_SIDES;
                    FxRender.quad(consumer, pose,
                        previous[k].x, previous[k].y, previous[k].z, previousColors[k],
                        previous[n].x, previous[n].y, previous[n].z, previousColors[n],
                        ring[n].x, ring[n].y, ring[n].z, colors[n],
                        ring[k].x, ring[k].y, ring[k].z, colors[k]);
                }
            }
            previous = ring;
            previousColors = colors;
        }

        // Close the tail off so it is not a hollow tube.
        Vector3f end = joints[TAIL_JOINTS];
        // The cap point lies 1.5 end radii past the last joint, along the final segment: 0.0525
        // for a cat, whose end radius is 0.035. The triangle fan reuses previous, which after the
        // loop holds the last ring.
        Vector3f point = new Vector3f(end).sub(joints[TAIL_JOINTS - 1]).normalize()
            .mul(radii[TAIL_JOINTS] * 1.5F).add(end);
        for (int k = 0; k < TAIL_SIDES; k++)
        {
            int n = (k + 1) % TAIL_SIDES;
            FxRender.triangle(consumer, pose,
                previous[k].x, previous[k].y, previous[k].z, previousColors[k],
                previous[n].x, previous[n].y, previous[n].z, previousColors[n],
                point.x, point.y, point.z, previousColors[k]);
        }
    }
}
