/*
 * Places coins in a circle round each wearer and draws each one as a short textured cylinder
 * spinning on itself, with an optional trail of glints. onRender3D first builds one Placed record
 * per coin per wearer. It then makes three passes over that list: striped rims into one quad
 * buffer, faces into one texture buffer per coin type, and glints into a glow buffer. orbit gives
 * each coin's offset from the feet and is called again with earlier times for the trail. face
 * turns a Placed into camera-relative transforms for both coin passes.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

public class CryptoOrbitModule extends PlayerFxModule {
    /**
     * MIXED has no texture and a zero tint, and REAL leaves it out, so it is never placed or
     * drawn.
     */
    public enum Coin {
        MIXED(null, 0),
        BITCOIN("bitcoin", -552166),
        ETHEREUM("ethereum", -10322198),
        DOGECOIN("dogecoin", -4020685),
        LITECOIN("litecoin", -13345379),
        MONERO("monero", -39424),
        SOLANA("solana", -6732289),
        FEMCOIN("femcoin", -34872);

        private final class_2960 texture;
        private final int color;

        Coin(String name, int color) {
            this.texture = name == null ? null : class_2960.method_60655("dradanor", "textures/fx/coin_" + name + ".png");
            this.color = color;
        }
    }

    /**
     * Under Mixed, coin i takes REAL[i % 7]. Count 5 gives bitcoin, ethereum, dogecoin, solana and
     * monero, and an eighth coin starts over at bitcoin.
     */
    private static final Coin[] REAL = {Coin.BITCOIN, Coin.ETHEREUM, Coin.DOGECOIN, Coin.SOLANA, Coin.MONERO, Coin.LITECOIN, Coin.FEMCOIN};

    private static final int RIM_SEGMENTS = 20;
    private static final float THICKNESS = 0.12f;

    private final EnumSetting<Coin> coin = add(new EnumSetting<>("Coin", "Which coin orbits you; Mixed cycles through all of them", Coin.MIXED));
    private final NumberSetting count = add(new NumberSetting("Count", "How many coins", 5.0, 1.0, 14.0, 1.0));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far out they orbit", 0.95, 0.4, 3.0, 0.05));
    private final NumberSetting height = add(new NumberSetting("Height", "How high up you they orbit", 1.0, 0.0, 2.2, 0.05));
    private final NumberSetting speed = add(new NumberSetting("Speed", "How fast they go round; negative goes the other way", 0.8, -4.0, 4.0, 0.05));
    private final NumberSetting size = add(new NumberSetting("Size", "How big each coin is", 0.3, 0.08, 0.7, 0.01));
    private final NumberSetting spin = add(new NumberSetting("Spin", "How fast each coin spins on itself", 1.5, 0.0, 6.0, 0.1));
    private final NumberSetting tilt = add(new NumberSetting("Tilt", "Tips the orbit over, in degrees", 14.0, 0.0, 60.0, 1.0));
    private final NumberSetting bob = add(new NumberSetting("Bob", "How much they float up and down", 0.08, 0.0, 0.5, 0.01));
    private final BoolSetting sparkles = add(new BoolSetting("Sparkles", "A glittering trail behind each coin", true));
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    public CryptoOrbitModule() {
        super("Crypto Orbit", "Crypto coins orbit round you");
    }

    @Override
    public String getInfo() {
        return coin.getDisplayName();
    }

    /**
     * feet and index are kept so the sparkle pass can call orbit again for earlier times.
     */
    private record Placed(Coin type, class_243 feet, int index, class_243 pos, float spin) {}

    @Override
    public void onRender3D(Render3DEvent event) {
        float tickDelta = tickDelta();
        double now = time();
        int n = count.getInt();

        List<Placed> coins = new ArrayList<>();
        for (class_1657 player : wearers(true)) {
            class_243 feet = player.method_30950(tickDelta);
            for (int i = 0; i < n; i++) {
                Coin type = coin.is(Coin.MIXED) ? REAL[i % REAL.length] : coin.get();
                // Each coin's spin starts 0.9 further on than the one before, so the coins don't
                // turn in step.
                coins.add(new Placed(type, feet, i, feet.method_1019(orbit(i, n, now)), (float) (now * spin.get() * 2 + i * 0.9)));
            }
        }
        if (coins.isEmpty()) return;

        float s = size.getFloat() / 2.0f;
        // Thickness is 0.24 of the half-size: Size 0.3 gives s 0.15 and back -0.036, the z of the
        // rear face.
        float back = -s * THICKNESS * 2.0f;

        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();

        // the rim around each coin
        class_4588 rims = FxRender.quads(event, false, false);
        for (Placed placed : coins) {
            matrices.method_22903();
            face(matrices, placed, cam);
            class_4587.class_4665 pose = matrices.method_23760();

            int dark = FxRender.darken(placed.type.color, 0.35f);
            int light = FxRender.lighten(placed.type.color, 0.2f);
            float edge = s * 0.97f;

            for (int k = 0; k < RIM_SEGMENTS; k++) {
                double a1 = Math.PI * 2 * k / RIM_SEGMENTS;
                double a2 = Math.PI * 2 * (k + 1) / RIM_SEGMENTS;
                float x1 = (float) Math.cos(a1) * edge;
                float y1 = (float) Math.sin(a1) * edge;
                float x2 = (float) Math.cos(a2) * edge;
                float y2 = (float) Math.sin(a2) * edge;
                // With 20 segments the stripe count is even, so segment 19 (light) meets segment 0
                // (dark) and the pattern closes evenly.
                int c = k % 2 == 0 ? dark : light;
                FxRender.quad(rims, pose,
                    x1, y1, 0.0f, c,
                    x2, y2, 0.0f, c,
                    x2, y2, back, c,
                    x1, y1, back, c);
            }

            matrices.method_22909();
        }

        // the faces, one texture buffer per coin type
        for (Coin type : REAL) {
            class_4588 faces = null;
            for (Placed placed : coins) {
                if (placed.type != type) continue;
                if (faces == null) faces = FxRender.solid(event, type.texture);

                matrices.method_22903();
                face(matrices, placed, cam);
                class_4587.class_4665 pose = matrices.method_23760();
                FxRender.textured(faces, pose, -s, -s, 0, 0, 1, -1);
                FxRender.textured(faces, pose, s, -s, 0, 1, 1, -1);
                FxRender.textured(faces, pose, s, s, 0, 1, 0, -1);
                FxRender.textured(faces, pose, -s, s, 0, 0, 0, -1);

                // The rear face reverses its x and u order, so it winds the other way and the
                // picture reads unmirrored from behind.
                FxRender.textured(faces, pose, s, -s, back, 0, 1, -1);
                FxRender.textured(faces, pose, -s, -s, back, 1, 1, -1);
                FxRender.textured(faces, pose, -s, s, back, 1, 0, -1);
                FxRender.textured(faces, pose, s, s, back, 0, 0, -1);
                matrices.method_22909();
            }
        }

        if (!sparkles.get()) return;

        // little glints strung along behind each coin
        class_4588 glints = FxRender.textured(event, FxRender.GLOW, true, false);
        // Time between glints: Speed 0.8 gives 0.1125, and the 0.3 floor turns Speed 0 into 0.3
        // instead of a division by zero.
        double step = 0.09 / Math.max(0.3, Math.abs(speed.get()));
        for (Placed placed : coins) {
            for (int k = 1; k <= 6; k++) {
                class_243 trail = placed.feet.method_1019(orbit(placed.index, n, now - k * step));
                float twinkle = 0.6f + 0.4f * (float) Math.sin(now * 12.0 + k * 1.7 + placed.index);
                // Glints further back are smaller and fainter. Glint 1 is 0.8s wide at up to 0.47
                // alpha, and glint 6 is 0.3s wide at about 0.08.
                FxRender.glow(event, glints, trail, s * (0.9f - k * 0.1f), FxRender.fade(placed.type.color, (1.0f - k / 7.0f) * 0.55f * twinkle));
            }
        }
    }

    private static void face(class_4587 matrices, Placed placed, class_243 cam) {
        // pos is in world space, so subtracting cam gives a camera-relative translation.
        matrices.method_46416((float) (placed.pos.field_1352 - cam.field_1352), (float) (placed.pos.field_1351 - cam.field_1351), (float) (placed.pos.field_1350 - cam.field_1350));
        matrices.method_22907(class_7833.field_40716.rotation(placed.spin));
    }

    private class_243 orbit(int i, int n, double now) {
        float r = radius.getFloat();
        double tiltRadians = Math.toRadians(tilt.get());
        // Coins are evenly spaced, 72 degrees apart for Count 5, and negative Speed turns the ring
        // the other way. Count's minimum of 1 keeps n above zero.
        double angle = now * speed.get() * 2 + Math.PI * 2 * i / n;
        double x = Math.cos(angle) * r;
        double z = Math.sin(angle) * r;
        // Tilt tips the circle about the x axis: z feeds y through sin(tilt) and shrinks by
        // cos(tilt), so Tilt 0 leaves a flat ring at Height. Bob swings each coin by up to Bob,
        // with the phase shifted 1.3 per index.
        double y = height.get() + z * Math.sin(tiltRadians) + Math.sin(now * 2.2 + i * 1.3) * bob.get();
        return new class_243(x, y, z * Math.cos(tiltRadians));
    }
}
