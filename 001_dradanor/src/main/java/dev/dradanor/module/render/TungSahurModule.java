package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.class_10034;
import net.minecraft.class_10042;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2663;
import net.minecraft.class_2716;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Vector3f;

public class TungSahurModule extends Module {

    private static final long SWING_TIME = 560L;
    private static final long FALL_TIME = 600L;
    // Where in a swing the stick lands, from wind-up (0) to follow-through (1).
    private static final float IMPACT = 0.55f;

    // Tung's palette.
    private static final int WOOD = 0xFF9A6234;
    private static final int WOOD_LIGHT = 0xFFB27A44;
    private static final int GRAIN = 0xFF7A4A26;
    private static final int END_GRAIN = 0xFFE2CC98;
    private static final int END_RING = 0xFFBFA272;
    private static final int SOCKET = 0xFF4A2C20;
    private static final int EYE_WHITE = 0xFFD9D3CC;
    private static final int BROW = 0xFF3A2218;
    private static final int PUPIL = 0xFF050404;
    private static final int GLINT = 0xFFF4F4F4;
    private static final int MOUTH = 0xFF3A1A10;
    private static final int BAT = 0xFF8E5530;
    private static final int BAT_DARK = 0xFF5E3820;

    private static final float LOG_BOTTOM = 0.9f;
    static final float LOG_TOP = 2.5f;
    static final float RADIUS = 0.275f;
    private static final float EYE_Y = 2.08f;
    private static final float EYE_X = 0.13f;
    private static final float MOUTH_Y = 1.77f;
    private static final float SHOULDER = 1.5f;
    private static final float SHOULDER_X = 0.285f;
    // Model space has the bat hanging along -Y; these tilt it away from the arm.
    private static final float BAT_TILT = 22.0f;
    private static final float BAT_OUT = 26.0f;

    // A fixed light so the shading reads the same wherever he stands.
    private static final class_243 LIGHT = new class_243(0.35, 0.75, 0.55).method_1029();

    private static final class Visit {
        private final long start;
        private int bonks;
        // Set once the server has removed the entity; the body is then removed on our side after the fall.
        private volatile boolean removed;
        // Captured on the first render after the visit starts and reapplied every frame after.
        private Pose pose;

        private Visit(long start) {
            this.start = start;
        }
    }

    // The body's render state as first seen, so it stays frozen in place while he bonks it.
    private record Pose(double x, double y, double z, float age, float bodyYaw, float headYaw,
                        float pitch, float limbProgress, float limbAmplitude, float leaningPitch) {
        private static Pose capture(class_10042 state) {
            // Only class_10034 states carry leaning; the others store 0 and skip it in apply.
            float leaning = state instanceof class_10034 biped ? biped.field_53403 : 0.0f;
            return new Pose(state.field_53325, state.field_53326, state.field_53327, state.field_53328,
                    state.field_53446, state.field_53447, state.field_53448, state.field_53450,
                    state.field_53451, leaning);
        }

        private void apply(class_10042 state) {
            state.field_53325 = x;
            state.field_53326 = y;
            state.field_53327 = z;
            state.field_53328 = age;
            state.field_53446 = bodyYaw;
            state.field_53447 = headYaw;
            state.field_53448 = pitch;
            state.field_53450 = limbProgress;
            state.field_53451 = limbAmplitude;
            if (state instanceof class_10034 biped) biped.field_53403 = leaningPitch;
        }

        private class_243 position() {
            return new class_243(x, y, z);
        }
    }

    private final NumberSetting hits = add(new NumberSetting("Hits", "Bonks before they fall over", 3, 1, 5, 1));
    private final BoolSetting playersOnly = add(new BoolSetting("Players Only", "Only visit players, not mobs", true));
    private final BoolSetting sounds = add(new BoolSetting("Sounds", "A wooden TUNG on every bonk", true));
    private final BoolSetting words = add(new BoolSetting("Words", "Show TUNG and SAHUR! above their head", true));
    private final NumberSetting scale = add(new NumberSetting("Scale", "How big Tung Tung Tung Sahur is", 1.0, 0.5, 2.0, 0.05));
    private final NumberSetting range = add(new NumberSetting("Range", "Only visit deaths within this many blocks", 64.0, 8.0, 256.0, 8.0));

    // Dead entities being visited, keyed by entity id.
    private final Map<Integer, Visit> visits = new ConcurrentHashMap<>();
    // Ids from a cancelled removal packet that we don't hold; removed on the next sweep.
    private final Queue<Integer> removeNow = new ConcurrentLinkedQueue<>();

    public TungSahurModule() {
        super("Tung Sahur", "Tung Tung Tung Sahur bonks whoever just died", Category.COSMETIC);
    }

    @Override
    public String getInfo() {
        return Integer.toString(visits.size());
    }

    @Override
    protected void onDisable() {
        removeHeldBodies(true);
        visits.clear();
    }

    public void visit(class_1309 entity) {
        // putIfAbsent keeps the first start time, so repeated calls don't restart a visit.
        visits.putIfAbsent(entity.method_5628(), new Visit(System.currentTimeMillis()));
    }

    public boolean running() {
        // Work continues after disabling while any visit remains.
        return isEnabled() || !visits.isEmpty();
    }

    public boolean holdsBody(class_1297 entity) {
        if (!running() || entity == null) return false;
        Visit visit = visits.get(entity.method_5628());
        // Holds only while the visit is within its lifetime, e.g. 3 hits give 3 × 560 + 600 = 2280
        // ms.
        return visit != null && System.currentTimeMillis() - visit.start < bodyLifetime();
    }

    // Holds back the server's removal of bodies we are still showing.
    @Override
    public void onPacketReceive(PacketEvent event) {
        if (event.getPacket() instanceof class_2716 packet) {
            boolean held = false;
            for (int id : packet.method_36548()) held |= visits.containsKey(id);
            if (!held) return;

            // Cancelling drops every id in the packet, not just the held ones. So the loop below
            // must account for each id, or unheld entities would stay in the world.
            event.cancel();

            // The whole packet was cancelled, so ids we don't hold still have to be removed by hand.
            for (int id : packet.method_36548()) {
                Visit visit = visits.get(id);
                // Ids we don't hold are queued and removed on the next tick without the poof call.
                // Held ones are only flagged; removeHeldBodies deletes them once their lifetime is
                // up.
                if (visit == null) removeNow.add(id);
                else visit.removed = true;
            }
            return;
        }

        if (!(event.getPacket() instanceof class_2663 packet)) return;
        // Status 60 is held back for bodies we still show.
        if (packet.method_11470() == 60 && mc.field_1687 != null
                && packet.method_11469(mc.field_1687) instanceof class_1297 entity
                && visits.containsKey(entity.method_5628())) {
            event.cancel();
        }
    }

    private void removeHeldBodies(boolean all) {
        Integer id;
        while ((id = removeNow.poll()) != null) removeBody(id, false);

        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Visit> entry : visits.entrySet()) {
            Visit visit = entry.getValue();
            // Only bodies the server has removed are deleted here. With all set, their age no
            // longer matters.
            if (visit.removed && (all || now - visit.start >= bodyLifetime())) {
                removeBody(entry.getKey(), true);
                visits.remove(entry.getKey());
            }
        }
    }

    private void removeBody(int id, boolean poof) {
        if (mc.field_1687 == null) return;
        // poof is true only for bodies this module held back; queued ids skip this call.
        if (poof && mc.field_1687.method_8469(id) instanceof class_1309 living) living.method_36549();
        mc.field_1687.method_2945(id, class_1297.class_5529.field_26998);
    }

    @Override
    public void onTick() {
        long now = System.currentTimeMillis();
        removeHeldBodies(false);
        // Visits the server never removed are dropped 2 s after their lifetime. Flagged ones go
        // sooner, in removeHeldBodies. Either way the map can't grow without bound.
        visits.entrySet().removeIf(entry -> now - entry.getValue().start > bodyLifetime() + 2000L);

        // Catch every entity that has just died within range.
        if (isEnabled()) {
            for (class_1297 entity : mc.field_1687.method_18112()) {
                if (entity instanceof class_1309 living && wantsVisit(living))
                    visits.putIfAbsent(entity.method_5628(), new Visit(now));
            }
        }

        // Count every bonk that has landed, with a TUNG for each.
        for (Map.Entry<Integer, Visit> entry : visits.entrySet()) {
            Visit visit = entry.getValue();
            class_1297 victim = mc.field_1687.method_8469(entry.getKey());
            // A victim that isn't in the world doesn't advance its bonk count.
            if (victim == null) continue;

            // A while, not an if, so bonks missed during a slow tick still each get counted and
            // sounded. The pitch rises 0.1 per bonk: 1.4, 1.5, 1.6 for 3 hits.
            while (visit.bonks < hits.getInt() && now - visit.start >= bonkTime(visit.bonks)) {
                visit.bonks++;
                if (sounds.get())
                    mc.field_1687.method_8486(victim.method_23317(), victim.method_23318() + victim.method_17682(),
                            victim.method_23321(), class_3417.field_14562, class_3419.field_15248,
                            0.8f, 1.3f + visit.bonks * 0.1f, false);
            }
        }
    }

    // Each hit lands IMPACT of the way through its own swing.
    private long bonkTime(int index) {
        // Hit i lands at (i + IMPACT) of a swing: with 560 ms swings the hits land at 308, 868 and
        // 1428 ms. armAngle reaches the impact angle at phase 0.55 too, so the sound, the red
        // flash and the words line up with the visual chop; change IMPACT and that 0.55 together.
        return (long) ((index + IMPACT) * swingTime());
    }

    private float swingTime() {
        return SWING_TIME;
    }

    private long bonkingTime() {
        return hits.getInt() * SWING_TIME;
    }

    // The bonking followed by the fall.
    private long bodyLifetime() {
        return bonkingTime() + FALL_TIME;
    }

    private boolean wantsVisit(class_1309 entity) {
        // Never the local player, and nothing while there is no local player.
        if (entity == mc.field_1724 || !entity.method_29504() || mc.field_1724 == null) return false;
        if (playersOnly.get() && !(entity instanceof class_1657)) return false;
        return mc.field_1724.method_5739(entity) <= range.get();
    }

    // Freezes the body in its first-seen pose, keeps it upright while bonked, then lets it fall over FALL_TIME.
    public void adjustRenderState(class_1309 entity, class_10042 state) {
        if (!running()) return;

        Visit visit = visits.get(entity.method_5628());
        if (visit == null) {
            if (!isEnabled() || !wantsVisit(entity)) return;
            // computeIfAbsent, because the tick may insert the same id concurrently; whichever
            // start time lands first is kept.
            visit = visits.computeIfAbsent(entity.method_5628(), id -> new Visit(System.currentTimeMillis()));
        }

        // The pose is captured only on the first render, so later frames replay it and the body
        // stays still.
        if (visit.pose == null) visit.pose = Pose.capture(state);
        visit.pose.apply(state);

        long elapsed = System.currentTimeMillis() - visit.start;
        if (elapsed < bonkingTime()) {
            state.field_53449 = 0.0f;
            state.field_53460 = flashing(elapsed);
        } else {
            // Held at 0 while bonking, then ramps from 1 up to a cap of 20 over FALL_TIME. For
            // example, 300 ms into the fall gives 1 + 300 × 19 / 600 = 10.5.
            state.field_53449 = Math.min(20.0f, 1.0f + (elapsed - bonkingTime()) * 19.0f / FALL_TIME);
            state.field_53460 = true;
        }
    }

    public int visitCount() {
        return visits.size();
    }

    // Red for the first 150 ms after each bonk lands.
    private boolean flashing(long elapsed) {
        for (int i = 0; i < hits.getInt(); i++) {
            long since = elapsed - bonkTime(i);
            // Checks every planned hit, not just landed ones, so the flash starts on the exact
            // frame of the hit rather than waiting for the tick.
            if (since >= 0 && since < 150) return true;
        }
        return false;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.currentTimeMillis();
        float tickDelta = mc.method_61966().method_60637(true);
        class_243 camera = event.camera().field_63078;

        for (Map.Entry<Integer, Visit> entry : visits.entrySet()) {
            class_1297 victim = mc.field_1687.method_8469(entry.getKey());
            if (victim == null) continue;

            long elapsed = now - entry.getValue().start;
            if (elapsed > bodyLifetime()) continue;

            Pose pose = entry.getValue().pose;
            class_243 victimPos = pose != null ? pose.position() : victim.method_30950(tickDelta);
            class_243 toCamera = camera.method_1020(victimPos).method_18805(1, 0, 1);
            // With the camera straight above, the horizontal vector is near zero and can't be
            // normalised, so any fixed direction will do.
            if (toCamera.method_1027() < 1.0e-4) toCamera = new class_243(0, 0, 1);
            toCamera = toCamera.method_1029();

            // Beside the victim and a little toward the camera.
            class_243 side = new class_243(-toCamera.field_1350, 0, toCamera.field_1352);
            float size = scale.getFloat();
            class_243 sahur = victimPos.method_1019(side.method_1021(1.55 * size)).method_1020(toCamera.method_1021(0.45 * size));

            // Turned halfway between the victim and the camera.
            class_243 facing = victimPos.method_1020(sahur).method_18805(1, 0, 1).method_1029().method_1019(toCamera);
            float yaw = (float) Math.atan2(facing.field_1352, facing.field_1350);

            // The victim in his unscaled model space, measured from the right shoulder.
            double cos = Math.cos(yaw), sin = Math.sin(yaw);
            // Dividing by size puts the offset in unscaled model units, so the aim is the same at
            // any Scale.
            class_243 offset = victimPos.method_1020(sahur).method_1021(1.0f / size);
            double localX = offset.field_1352 * cos - offset.field_1350 * sin;
            double localZ = offset.field_1352 * sin + offset.field_1350 * cos;
            float swingYaw = (float) Math.atan2(localX - SHOULDER_X, localZ);
            double reach = Math.hypot(localX - SHOULDER_X, localZ);
            double headY = victim.method_17682() / size - SHOULDER;
            // The chop points the bat at the victim's head. With reach 1.5 and headY 0.3 the atan2
            // term is about 11.3°, giving an impact of about -101.3°.
            float impact = (float) -(90.0 + Math.toDegrees(Math.atan2(headY, reach)));

            // Pops in over the first 120 ms with a slight overshoot.
            float popIn = class_3532.method_15363(elapsed / 120f, 0f, 1f);
            // popIn 0.5 gives 0.5 × 1.075 ≈ 0.54; at 1 it is exactly 1.
            float bulge = popIn < 1f ? popIn * (1.15f - 0.15f * popIn) : 1f;
            // BAT_TILT is added because drawSahur turns the bat back by BAT_TILT about the same
            // axis as the arm, so the bat itself, not the arm, ends at the impact angle.
            drawSahur(event, sahur.method_1020(camera), yaw, swingYaw, armAngle(elapsed, impact + BAT_TILT), size * bulge);

            if (words.get()) drawWords(event, entry.getValue(), elapsed, victimPos.method_1031(0, victim.method_17682() + 0.4, 0));
        }
    }

    // Wind-up, chop and return as eased lerps, for a swing progress t in [0, 1].
    public static float chop(float t, float rest) {
        // Outside the open range (0, 1) the arm is at rest. The wind-up runs to -200 by t = 0.35,
        // the chop to -48 by 0.6, and the return by 1.
        if (t <= 0f || t >= 1f) return rest;
        if (t < 0.35f) return class_3532.method_16439(ease(t / 0.35f), rest, -200f);
        if (t < 0.6f) {
            float k = (t - 0.35f) / 0.25f;
            return class_3532.method_16439(k * k, -200f, -48f);
        }
        return class_3532.method_16439(ease((t - 0.6f) / 0.4f), -48f, rest);
    }

    // Where his feet stand for a given point on the front of his face at the given yaw.
    public static class_243 feetForFace(class_243 face, float yaw, float size) {
        // The inverse of placing the face: steps back RADIUS along the yaw direction and down to
        // the feet. At yaw 0 and size 1 it subtracts (0, 2.0, 0.275).
        return face.method_1023(Math.sin(yaw) * RADIUS * size, (EYE_Y - 0.08) * size, Math.cos(yaw) * RADIUS * size);
    }

    // Wind up, chop down to the impact angle, then recoil back to rest.
    private float armAngle(long elapsed, float impact) {
        // After the last swing the arm stays at rest at -15°.
        if (elapsed >= bonkingTime()) return -15f;

        float swing = swingTime();
        // The swing repeats every 560 ms. It starts and ends at -15, since ease(1) = 1 and the
        // recoil sine is 0 at both ends, so back-to-back swings join without a jump.
        float phase = (elapsed % (long) swing) / swing;
        if (phase < 0.4f) return class_3532.method_16439(ease(phase / 0.4f), -15f, -200f);
        if (phase < 0.55f) {
            float t = (phase - 0.4f) / 0.15f;
            // t * t accelerates into the hit, so the chop is fastest at impact.
            return class_3532.method_16439(t * t, -200f, impact);
        }

        float t = (phase - 0.55f) / 0.45f;
        // The recoil adds up to 25° more lift, peaking halfway through the return.
        float recoil = (float) Math.sin(t * Math.PI) * 25.0f;
        return class_3532.method_16439(ease(t), impact, -15f) - recoil;
    }

    private static float ease(float t) {
        // Smoothstep: 0 → 0, 1 → 1, with zero slope at both ends.
        return t * t * (3.0f - 2.0f * t);
    }

    private void drawWords(Render3DEvent event, Visit visit, long elapsed, class_243 head) {
        // Only landed bonks get words; the last planned hit says SAHUR! instead of TUNG.
        for (int i = 0; i < visit.bonks; i++) {
            long since = elapsed - bonkTime(i);
            if (since < 0 || since > 350) continue;

            boolean last = i == hits.getInt() - 1;
            String word = last ? "SAHUR!" : "TUNG";
            // Rise and fade out over 350 ms.
            int alpha = (int) (255 * (1.0f - since / 350.0f));
            int color = (Math.max(alpha, 4) << 24) | (last ? 0x00FF77C8 : 0x00FFE0B0);
            // Rises at since / 700 blocks, so 0.5 blocks over the 350 ms.
            RenderUtil.drawText(event, word, head.method_1031(0, since / 700.0, 0), color, last ? 0.75f : 0.55f);
        }
    }

    // Draws him at `at` (camera-relative), turned by `yaw`. The right arm is aimed by `swingYaw`
    // and raised by `armAngle`.
    public static void drawSahur(Render3DEvent event, class_243 at, float yaw, float swingYaw, float armAngle, float size) {
        // The meshes are built lazily on the first draw and shared by every visit.
        if (body == null) buildMeshes();

        class_4587 matrices = event.matrices();
        class_4588 consumers = event.consumers().getBuffer(class_12249.method_76023());

        matrices.method_22903();
        matrices.method_22904(at.field_1352, at.field_1351, at.field_1350);
        matrices.method_22907(class_7833.field_40716.rotation(yaw));
        matrices.method_22905(size, size, size);
        body.draw(consumers, matrices.method_23760());

        matrices.method_22903();
        // The arm mesh is built with the shoulder at its origin, so translating first makes both
        // rotations pivot at the shoulder.
        matrices.method_46416(SHOULDER_X, SHOULDER, 0);   // to the shoulder joint
        matrices.method_22907(class_7833.field_40716.rotation(swingYaw));  // aim the shoulder at the victim
        matrices.method_22907(class_7833.field_40714.rotationDegrees(armAngle));
        arm.draw(consumers, matrices.method_23760());
        // The bat is held at the grip and moves with the arm.
        matrices.method_22904(GRIP.field_1352, GRIP.field_1351, GRIP.field_1350);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-BAT_TILT));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(BAT_OUT));
        bat.draw(consumers, matrices.method_23760());
        // This pop closes the arm push, leaving the outer one for the body.
        matrices.method_22909();

        matrices.method_22909();
    }

    private static final class_243 GRIP = new class_243(0.035, -0.37, 0.0);
    private static Mesh body, arm, bat;

    // Vertices baked once into model space and replayed every frame.
    private record Mesh(float[] positions, int[] colors) {
        void draw(class_4588 consumers, class_4587.class_4665 pose) {
            // Three floats per color, four vertices per quad, already in model space; only the
            // pose is applied here.
            for (int i = 0, p = 0; i < colors.length; i++, p += 3)
                consumers.method_56824(pose, positions[p], positions[p + 1], positions[p + 2]).method_39415(colors[i]);
        }
    }

    private static FloatArrayList recordPositions;
    private static IntArrayList recordColors;

    // Built once, on first draw.
    private static void buildMeshes() {
        body = record(matrices -> {
            class_4587.class_4665 pose = matrices.method_23760();

            drawLog(null, pose);
            drawFace(null, matrices);

            drawLegs(null, pose);

            // The left arm hangs at his side; only the right one swings.
            class_243 leftHand = new class_243(-SHOULDER_X - 0.035, 1.13, 0.04);
            tube(null, pose,
                    new class_243[]{new class_243(-SHOULDER_X + 0.02, SHOULDER, 0), new class_243(-SHOULDER_X - 0.03, 1.32, 0.01), leftHand},
                    new float[]{0.042f, 0.037f, 0.033f}, WOOD, 10);
            hand(null, pose, leftHand, -1);
        });

        arm = record(matrices -> {
            class_4587.class_4665 pose = matrices.method_23760();

            tube(null, pose, new class_243[]{
                            new class_243(-0.02, 0.0, 0.0),                // at the shoulder, the origin
                            new class_243(0.03, -0.18, 0.0),               // mid-forearm
                            GRIP                                           // the grip (where the bat is attached)
                    },
                    new float[]{0.042f, 0.037f, 0.033f}, WOOD, 10);
            hand(null, pose, GRIP, 1);
        });

        bat = record(matrices -> {
            class_4587.class_4665 pose = matrices.method_23760();

            // the knob at the end of the grip
            ellipsoid(null, pose, 0.0, 0.09, 0.0, 0.034, 0.016, 0.034, BAT_DARK, 10, 5);

            // Slimmer above the hand, flaring toward the far end.
            tube(null, pose, new class_243[]{
                            new class_243(0, 0.08, 0), new class_243(0, -0.20, 0), new class_243(0, -0.50, 0),
                            new class_243(0, -0.80, 0), new class_243(0, -1.04, 0),
                    },
                    new float[]{0.024f, 0.028f, 0.045f, 0.066f, 0.070f}, BAT, 14);
        });
    }

    private static Mesh record(Consumer<class_4587> build) {
        // While these lists are set, vertex() records instead of drawing, which is why the build
        // passes null consumers.
        recordPositions = new FloatArrayList();
        recordColors = new IntArrayList();
        try {
            build.accept(new class_4587());
            return new Mesh(recordPositions.toFloatArray(), recordColors.toIntArray());
        } finally {
            recordPositions = null;
            recordColors = null;
        }
    }

    // The torso as one surface of revolution, from a profile of (y, radius) pairs: a rounded bottom
    // edge, a slightly tapered barrel, a rounded top edge and a flat top.
    private static void drawLog(class_4588 consumers, class_4587.class_4665 pose) {
        final int slices = 48;
        final int midSlices = 6;
        List<float[]> rings = new ArrayList<>();
        rings.add(new float[]{LOG_BOTTOM, 0});

        // Bottom edge, rounded out to the barrel.
        for (int i = 0; i <= midSlices; i++) {
            double angle = Math.PI / 2 * i / midSlices;
            // The bottom edge starts at (0.9, 0.225) and ends at (0.95, 0.275), which is RADIUS.
            rings.add(new float[]{(float) (0.9f + 0.05 * (1 - Math.cos(angle))), (float) (0.225f + 0.05 * Math.sin(angle))});
        }

        for (int i = 1; i <= 30; i++) {
            // y runs from about 0.9997 up to 0.95 + 1.49 = 2.44, where the top edge starts.
            float y = 0.95f + 1.4900001f * i / 30f;

            float t = (y - 0.9f) / 1.6f;
            // The taper is 0.95 at the bottom and reaches 1 for t ≥ 0.4, that is y ≥ 1.54.
            float taper = 0.95f + 0.05f * Math.min(1.0f, t * 2.5f);
            rings.add(new float[]{y, RADIUS * taper});
        }

        // Top edge, rounded in to the flat top.
        for (int i = 1; i <= midSlices; i++) {
            double angle = Math.PI / 2 * i / midSlices;
            // Ends at (2.5, 0.215), which is LOG_TOP and the flat top's outer radius.
            rings.add(new float[]{(float) (2.44 + 0.06 * Math.sin(angle)),
                    (float) (0.215f + 0.06 * Math.cos(angle))});
        }

        // The flat top, closed in to the centre.
        for (int i = 1; i <= 8; i++) {
            // The last ring has radius 0, closing the top at the axis.
            rings.add(new float[]{LOG_TOP, 0.215f * (1.0f - i / 8f)});
        }

        for (int ring = 0; ring < rings.size() - 1; ring++) {
            for (int slice = 0; slice < slices; slice++) {
                // 48 slices per ring pair, one quad each.
                double a0 = 2 * Math.PI * slice / slices;
                double a1 = 2 * Math.PI * (slice + 1) / slices;

                logVertex(consumers, pose, rings, ring, a0);
                logVertex(consumers, pose, rings, ring, a1);
                logVertex(consumers, pose, rings, ring + 1, a1);
                logVertex(consumers, pose, rings, ring + 1, a0);
            }
        }
    }

    // A position together with the surface's own normal, so the shading follows the curve instead
    // of stepping between quads.
    private static void logVertex(class_4588 consumers, class_4587.class_4665 pose,
                                  List<float[]> rings, int ring, double angle) {
        float y = rings.get(ring)[0];
        float r = rings.get(ring)[1];

        // The profile's slope, turned into the outward normal of a surface of revolution.
        float[] before = rings.get(Math.max(0, ring - 1));
        float[] after = rings.get(Math.min(rings.size() - 1, ring + 1));
        double dy = after[0] - before[0], dr = after[1] - before[1];
        double length = Math.hypot(dy, dr);
        // (dy, -dr) is the profile tangent turned outward. The barrel gives a purely sideways
        // normal, the flat top a purely upward one, and a zero-length profile falls back to
        // straight up.
        double nr = length == 0 ? 0 : dy / length;
        double ny = length == 0 ? 1 : -dr / length;
        class_243 normal = new class_243(Math.cos(angle) * nr, ny, Math.sin(angle) * nr);

        int color;
        // Catches only the rings at y = 2.5 inside the rounded edge, whose largest radius is
        // 0.215.
        if (y >= 2.499f && r < 0.22500001f) {
            // End grain on the flat top, with rings.
            double rings2 = 0.5 + 0.5 * Math.sin(r * 90.0f);
            color = mix(END_GRAIN, END_RING, (float) (rings2 * rings2 * 0.4));
        } else {
            // Vertical grain around the barrel, with a lighter front.
            double grain = 0.5 + 0.5 * Math.sin(angle * 9.0 + Math.sin(y * 4.0f) * 0.6 + Math.sin(angle * 2.0) * 0.8);
            color = mix(WOOD, GRAIN, (float) (Math.pow(grain, 4.0) * 0.55));
            // sin(angle) is the Z the vertex gets placed at, so this brightens the +Z side.
            double front = Math.max(0, Math.sin(angle));    // his front is +Z
            color = mix(color, WOOD_LIGHT, (float) (front * front * 0.3));
        }

        vertex(consumers, pose, (float) (Math.cos(angle) * r), y, (float) (Math.sin(angle) * r), lit(color, normal));
    }

    // Two eyes set on the curve of the log, each with a rim, pupil, glint and brow; then the nose,
    // the smile and the lip below it.
    private static void drawFace(class_4588 consumers, class_4587 matrices) {
        for (int side = -1; side <= 1; side += 2) {
            double x = side * EYE_X;

            matrices.method_22903();
            // With EYE_X 0.13 the eye sits at z ≈ 0.242 on the log surface, turned about 28° to
            // face straight out.
            matrices.method_22904(x, EYE_Y, surfaceZ(x));
            matrices.method_22907(class_7833.field_40716.rotation((float) Math.atan2(x, surfaceZ(x))));

            class_4587.class_4665 pose = matrices.method_23760();

            ring(consumers, pose, 0.096, 0.09, 0.012, 0.011f, WOOD_LIGHT);    // the rim around the eye
            ellipsoid(consumers, pose, 0, 0, -0.01, 0.094, 0.088, 0.075, EYE_WHITE, 24, 16);

            // Mirrored per side so both eyes look inward together.
            double gaze = side * -0.010;
            ellipsoid(consumers, pose, gaze, -0.004, 0.060, 0.048, 0.048, 0.014, PUPIL, 20, 10);
            ellipsoid(consumers, pose, gaze - 0.016, 0.016, 0.072, 0.013, 0.013, 0.004, GLINT, 8, 6);

            // Arched eyebrow, thinner toward its ends.
            class_243[] brow = new class_243[9];
            float[] browRadius = new float[9];
            for (int i = 0; i < brow.length; i++) {
                // t runs from -1 to 1. The brow peaks at y 0.175 in the middle and falls to 0.150
                // at the ends, with radius 0.012 in the middle tapering to 0.008.
                double t = i / 8.0 * 2.0 - 1.0;
                brow[i] = new class_243(t * 0.100, 0.150 + 0.025 * (1.0 - t * t), 0.006 - t * t * 0.025);
                browRadius[i] = (float) (0.012 - Math.abs(t) * 0.004);
            }
            tube(consumers, pose, brow, browRadius, BROW, 8);

            matrices.method_22909();
        }

        // The nose, down the middle of his face.
        class_4587.class_4665 pose = matrices.method_23760();
        tube(consumers, pose, new class_243[]{
                        new class_243(0, EYE_Y + 0.02, RADIUS - 0.004),
                        new class_243(0, EYE_Y - 0.08, RADIUS + 0.014),
                        new class_243(0, EYE_Y - 0.15, RADIUS + 0.03),
                },
                new float[]{0.026f, 0.032f, 0.038f}, WOOD_LIGHT, 12);
        ellipsoid(consumers, pose, 0, EYE_Y - 0.17, RADIUS + 0.036, 0.052, 0.044, 0.046, WOOD_LIGHT, 18, 12);

        // The smile, following the curve of the log.
        class_243[] mouth = new class_243[15];
        float[] mouthRadius = new float[mouth.length];
        float smileWidth = 0.13f;
        for (int i = 0; i < mouth.length; i++) {
            // x steps from -0.13 to 0.13; the ends rise by 2.4 × 0.0169 ≈ 0.041.
            double x = -smileWidth + (2 * smileWidth * i / (mouth.length - 1));
            // The offset sets it 0.008 proud of the surface so it isn't hidden inside the log.
            mouth[i] = new class_243(x, MOUTH_Y + 2.40 * x * x, surfaceZ(x) + 0.008);
            mouthRadius[i] = 0.011f;
        }
        tube(consumers, pose, mouth, mouthRadius, MOUTH, 8);

        class_243[] uppperLip = new class_243[9];
        float[] uppperLipRadius = new float[uppperLip.length];
        for (int i = 0; i < uppperLip.length; i++) {
            double t = i / (uppperLip.length - 1.0) * 2.0 - 1.0;
            double x = t * 0.075;
            uppperLip[i] = new class_243(x, MOUTH_Y + 2.40 * x * x - 0.024, surfaceZ(x) + 0.004);
            uppperLipRadius[i] = (float) (0.006 + (1 - t * t) * 0.010);
        }
        tube(consumers, pose, uppperLip, uppperLipRadius, WOOD_LIGHT, 8);
    }

    // A tube bent into a closed elliptical loop at depth z.
    private static void ring(class_4588 consumers, class_4587.class_4665 pose, double rx, double ry, double z, float thickness, int color) {
        class_243[] path = new class_243[33];
        float[] radii = new float[path.length];
        for (int i = 0; i < path.length; i++) {
            // The 33rd point is at 2π, equal to the first, so the loop closes.
            double angle = Math.PI * 2 * i / (path.length - 1);
            path[i] = new class_243(Math.cos(angle) * rx, Math.sin(angle) * ry, z);
            radii[i] = thickness;
        }
        tube(consumers, pose, path, radii, color, 8);
    }

    // Two legs from the bottom of the log, each with a knee, a foot turned slightly outward and five toes.
    private static void drawLegs(class_4588 consumers, class_4587.class_4665 pose) {
        for (int side = -1; side <= 1; side += 2) {
            double x = side * 0.11;

            tube(consumers, pose, new class_243[]{
                            new class_243(x, LOG_BOTTOM + 0.05, 0),
                            new class_243(x + side * 0.004, 0.50, 0.005),
                            new class_243(x + side * 0.008, 0.10, 0.0)},
                    new float[]{0.062f, 0.054f, 0.046f}, WOOD, 12);

            // The knee.
            ellipsoid(consumers, pose, x + side * 0.004, 0.50, 0.012, 0.060, 0.064, 0.056, WOOD, 12, 8);

            // 0.3 rad turns each foot about 17° outward, mirrored by side.
            double turn = side * 0.3;
            double fx = Math.sin(turn), fz = Math.cos(turn);

            // Heel, sole and ball of the foot.
            class_243 ankle = new class_243(x + side * 0.012, 0.05, -0.040);
            ellipsoid(consumers, pose, ankle.field_1352, ankle.field_1351, ankle.field_1350,
                    0.055, 0.050, 0.060, WOOD, 12, 8);

            class_243 sole = ankle.method_1031(fx * 0.120, 0.004, fz * 0.120);
            class_243 ball = ankle.method_1031(fx * 0.240, -0.008, fz * 0.240);
            tube(consumers, pose, new class_243[]{ankle, sole, ball},
                    new float[]{0.052f, 0.056f, 0.060f}, WOOD, 12);
            ellipsoid(consumers, pose, sole.field_1352, 0.020, sole.field_1350,
                    0.070, 0.020, 0.150, WOOD, 12, 6);
            for (int i = 0; i < 5; i++) {
                // -side mirrors toe order, so toe 0, the longest and thickest, is on the same side
                // of each foot.
                double across = (i - 2) * 0.027 * -side;
                double length = i == 0 ? 0.075 : 0.060 - i * 0.006;
                float toeRadius = i == 0 ? 0.024f : 0.018f - i * 0.0015f;
                class_243 root = ball.method_1031(fz * across, 0.0, -fx * across);
                double reach = 0.045 + length / 2.0 - Math.abs(i - 1.5) * 0.008;
                class_243 toe = new class_243(
                        root.field_1352 + fx * reach,
                        toeRadius,
                        root.field_1350 + fz * reach);
                ellipsoid(consumers, pose, toe.field_1352, toe.field_1351, toe.field_1350,
                        toeRadius + 0.003, toeRadius, length / 2.0 + toeRadius,
                        WOOD_LIGHT, 10, 6);
            }
        }
    }

    // A fist at the end of an arm.
    private static void hand(class_4588 consumers, class_4587.class_4665 pose, class_243 at, int side) {
        ellipsoid(consumers, pose, at.field_1352, at.field_1351 - 0.030, at.field_1350, 0.036, 0.050, 0.034, WOOD, 10, 8);
        // side mirrors the thumb between left and right hands.
        ellipsoid(consumers, pose, at.field_1352 - side * 0.022, at.field_1351 - 0.020, at.field_1350 + 0.020, 0.014, 0.026, 0.014, WOOD_LIGHT, 8, 6);
    }

    // The Z of the log's front surface at a given X.
    private static double surfaceZ(double x) {
        // Clamped so x beyond RADIUS gives 0 rather than NaN.
        return Math.sqrt(Math.max(0, RADIUS * RADIUS - x * x));
    }

    // An ellipsoid, lit per vertex from its own normal.
    private static void ellipsoid(class_4588 consumers, class_4587.class_4665 pose, double cx, double cy, double cz,
                                  double rx, double ry, double rz, int color, int slices, int stacks) {
        for (int stack = 0; stack < stacks; stack++) {
            // Stacks run pole to pole, so the first and last rows have a degenerate edge at the
            // poles.
            double p0 = -Math.PI / 2 + Math.PI * stack / stacks;
            double p1 = -Math.PI / 2 + Math.PI * (stack + 1) / stacks;

            for (int slice = 0; slice < slices; slice++) {
                double t0 = 2 * Math.PI * slice / slices;
                double t1 = 2 * Math.PI * (slice + 1) / slices;
                ellipsoidVertex(consumers, pose, cx, cy, cz, rx, ry, rz, p0, t0, color);
                ellipsoidVertex(consumers, pose, cx, cy, cz, rx, ry, rz, p0, t1, color);
                ellipsoidVertex(consumers, pose, cx, cy, cz, rx, ry, rz, p1, t1, color);
                ellipsoidVertex(consumers, pose, cx, cy, cz, rx, ry, rz, p1, t0, color);
            }
        }
    }

    private static void ellipsoidVertex(class_4588 consumers, class_4587.class_4665 pose, double cx, double cy, double cz,
                                        double rx, double ry, double rz, double phi, double theta, int color) {
        double ux = Math.cos(phi) * Math.cos(theta);
        double uy = Math.sin(phi);
        double uz = Math.cos(phi) * Math.sin(theta);
        // For a sphere this equals (ux, uy, uz); dividing by each radius keeps the normal
        // perpendicular on stretched shapes.
        class_243 normal = new class_243(ux / rx, uy / ry, uz / rz).method_1029();  // the ellipsoid's normal, not the sphere's
        vertex(consumers, pose, (float) (cx + rx * ux), (float) (cy + ry * uy), (float) (cz + rz * uz), lit(color, normal));
    }

    // A round tube along a path, capped at both ends.
    private static void tube(class_4588 consumers, class_4587.class_4665 pose, class_243[] path, float[] radii, int color, int sides) {
        int n = path.length;
        class_243[][] rings = new class_243[n][sides];
        class_243[][] normals = new class_243[n][sides];

        for (int i = 0; i < n; i++) {
            // Central difference, one-sided at the ends. path and radii must have the same length.
            class_243 tangent = path[Math.min(n - 1, i + 1)].method_1020(path[Math.max(0, i - 1)]).method_1029();
            // When the tangent is nearly along Z, X is used instead, since the cross product with
            // a near-parallel axis is near zero.
            class_243 reference = Math.abs(tangent.field_1350) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 0, 1);
            class_243 u = tangent.method_1036(reference).method_1029();
            class_243 v = tangent.method_1036(u).method_1029();

            for (int slice = 0; slice < sides; slice++) {
                double a = 2 * Math.PI * slice / sides;
                class_243 out = u.method_1021(Math.cos(a)).method_1019(v.method_1021(Math.sin(a)));
                normals[i][slice] = out;
                rings[i][slice] = path[i].method_1019(out.method_1021(radii[i]));
            }
        }

        for (int i = 0; i < n - 1; i++) {
            for (int slice = 0; slice < sides; slice++) {
                int next = (slice + 1) % sides;
                vertex(consumers, pose, rings[i][slice], lit(color, normals[i][slice]));
                vertex(consumers, pose, rings[i][next], lit(color, normals[i][next]));
                vertex(consumers, pose, rings[i + 1][next], lit(color, normals[i + 1][next]));
                vertex(consumers, pose, rings[i + 1][slice], lit(color, normals[i + 1][slice]));
            }
        }

        // Round caps on both ends.
        for (int end : new int[]{0, n - 1}) {
            ellipsoid(consumers, pose, path[end].field_1352, path[end].field_1351, path[end].field_1350,
                    radii[end], radii[end], radii[end], color, sides, 6);
        }
    }

    private static void vertex(class_4588 consumers, class_4587.class_4665 pose, class_243 at, int color) {
        vertex(consumers, pose, (float) at.field_1352, (float) at.field_1351, (float) at.field_1350, color);
    }

    // While a mesh is being recorded, the vertex is stored transformed; otherwise it goes straight out.
    private static void vertex(class_4588 consumers, class_4587.class_4665 pose, float x, float y, float z, int color) {
        if (recordPositions != null) {
            Vector3f at = pose.method_23761().transformPosition(x, y, z, new Vector3f());
            recordPositions.add(at.x);
            recordPositions.add(at.y);
            recordPositions.add(at.z);
            recordColors.add(color);
            return;
        }
        consumers.method_56824(pose, x, y, z).method_39415(color);
    }

    /**
     * Colors are baked into the meshes when they are built, so this light turns with the model.
     * The factor ranges from 0.50 to 1.05; shade clamps the overshoot, e.g. 154 × 1.05 → 161.
     */
    private static int lit(int color, class_243 normal) {
        double facing = normal.method_1026(LIGHT);
        float light = (float) (0.50 + 0.55 * Math.max(0.0, facing));
        return shade(color, light);
    }

    private static int mix(int a, int b, float t) {
        int r = class_3532.method_48781(t, (a >> 16 & 0xFF), (b >> 16 & 0xFF));
        int g = class_3532.method_48781(t, (a >> 8 & 0xFF), (b >> 8 & 0xFF));
        int blue = class_3532.method_48781(t, (a & 0xFF), (b & 0xFF));
        // The result is always opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | blue;
    }

    private static int shade(int color, float factor) {
        int r = Math.min(255, (int) ((color >> 16 & 0xFF) * factor));
        int g = Math.min(255, (int) ((color >> 8 & 0xFF) * factor));
        int b = Math.min(255, (int) ((color & 0xFF) * factor));
        // Alpha is kept as given.
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
