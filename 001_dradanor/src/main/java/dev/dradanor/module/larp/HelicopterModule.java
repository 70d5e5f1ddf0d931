package dev.dradanor.module.larp;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A helicopter on a helipad that can be boarded and flown round a fixed loop
 * while Server Larp is on. Boarding spools her up, climbs off the pad, flies
 * one lap and sets back down on the pad, after which you are put back where
 * you boarded.
 */
public class HelicopterModule extends dev.dradanor.module.Module {

    private final ColorSetting paint = add(new ColorSetting("Paint", "The helicopter's body colour", 0xFF121317));
    private final ColorSetting stripe = add(new ColorSetting("Stripe", "The line down its side", 0xFFC9A14A));
    private final BoolSetting farGround = add(new BoolSetting("Far Ground",
            "While flying, draws a stand-in ground where the server hasn't sent any (Server Larp keeps you on the pad)", false));
    private final NumberSetting altitude = add(new NumberSetting("Altitude", "How high it flies, in blocks", 40.0, 15.0, 90.0, 5.0));
    private final NumberSetting radius = add(new NumberSetting("Lap Size", "How wide a circle it flies, in blocks", 55.0, 25.0, 120.0, 5.0));

    /**
     * The phases share one timeline in seconds: spool-up from 0 to 4, climb from 4 to 9, lap from
     * 9 to 39, descent from 39 to 44 and spool-down from 44 to 47. poseAt gives the descent a
     * fixed 5 seconds, so LANDED has to stay at LIFTED + LAP + 5 or the rotors stop at the wrong
     * height.
     */
    private static final double SPOOL = 4;        // seconds of spool-up on the pad before lifting
    private static final double LIFTED = 9;       // up at hover height, the lap starts
    private static final double LAP = 30;         // seconds for the lap
    private static final double LANDED = 44;      // back on the pad, rotors wind down
    private static final double DONE = 47;        // rotors stopped
    private static final double HOVER = 8;        // hover height above the pad, in blocks

    /** Where the pad is and which way she faces, plus the live flight. */
    private class_243 parked;
    private float parkedYaw;
    private boolean boarded;
    private int ticks;          // whole ticks flown; smoothSeconds() adds the sub-tick time
    private long lastTickNanos; // when the current tick started, for that sub-tick time
    private class_243 boardedFrom;   // where you stood at the moment you climbed aboard
    private float tickYaw;      // the chopper's heading last logic tick, so the camera can carry the turn

    /** Flight time computed by view() for this frame, reused by the render so
     *  both draw the same pose. Negative means not set for this frame. */
    private double frameSeconds = -1;
    private int nextSoundTick; // ticks until the next rotor sound

    /** The first-person camera rotation for this frame while boarded, or null. */
    private Quaternionf cameraRotation;

    /** Where the chopper is and how it's turned. {@code rotor} runs from 0
     *  (stopped) to 1 (full speed). */
    private record Pose(class_243 pos, float yaw, float pitch, float roll, float rotor) {}

    private Pose parkedPose() { return new Pose(parked, parkedYaw, 0, 0, 0); }

    /** The pose the given number of seconds into the flight: spool up on the
     *  pad, climb to hover height, fly one lap round a circle beside the pad,
     *  come back down onto it and spool down. */
    private Pose poseAt(double seconds) {
        double rad = Math.toRadians(parkedYaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad); // forward
        double rx = -Math.cos(rad), rz = -Math.sin(rad); // right
        double r = radius.get();
        // Rotors spin up before lift-off and wind down after touching down.
        float rotor = (float) Math.min(smooth((seconds - 1) / (SPOOL - 1)), 1 - smooth((seconds - LANDED) / (DONE - LANDED)));
        double x = parked.field_1352, z = parked.field_1350;
        float yaw = parkedYaw, pitch = 0, roll = 0;
        double height;
        if (seconds < LIFTED) {
            // Before SPOOL the argument is negative and smooth clamps it to 0, so she stays on the
            // pad while spooling up. She reaches HOVER at exactly LIFTED.
            height = HOVER * smooth((seconds - SPOOL) / (LIFTED - SPOOL)); // a straight climb off the pad
        } else if (seconds < LIFTED + LAP) {
            double u = (seconds - LIFTED) / LAP;
            double eased = smooth(u);
            double phi = 2 * Math.PI * eased;
            // One circle round a centre off to her right, starting and ending over the pad.
            double cx = parked.field_1352 + rx * r, cz = parked.field_1350 + rz * r;
            x = cx - r * (rx * Math.cos(phi) - fx * Math.sin(phi));
            z = cz - r * (rz * Math.cos(phi) - fz * Math.sin(phi));
            // The heading follows the circle's tangent.
            double hx = rx * Math.sin(phi) + fx * Math.cos(phi);
            double hz = rz * Math.sin(phi) + fz * Math.cos(phi);
            // This uses the same yaw convention as forward (-sin, cos). At phi 0 the heading is
            // forward, so the yaw carries on from parkedYaw with no jump when the lap starts.
            yaw = (float) Math.toDegrees(Math.atan2(-hx, hz));
            // The height is HOVER at both ends of the lap and the Altitude setting halfway round.
            // The setting's minimum of 15 keeps it above HOVER.
            height = HOVER + (altitude.get() - HOVER) * (1 - Math.cos(2 * Math.PI * u)) / 2; // highest halfway round
            // Nose down and bank with speed, which peaks mid-lap.
            float speed = (float) (6 * u * (1 - u) / 1.5);
            pitch = -10 * speed;
            roll = 20 * speed;
        } else {
            // Straight back down onto the pad.
            height = HOVER * (1 - smooth((seconds - LIFTED - LAP) / 5));
        }
        // A gentle bob while off the ground.
        if (height > 0.5) height += 0.15 * Math.sin(seconds * 1.7);
        return new Pose(new class_243(x, parked.field_1351 + height, z), yaw, pitch, roll, rotor);
    }

    /** A logic-tick count as a time in seconds. */
    private double flightSeconds(double tickTime) { return Math.max(0, tickTime) / 20; }

    /** The flight time right now, between the current logic tick and the next. */
    private double smoothSeconds() {
        // 5.0e7 ns is 50 ms, one logic tick at 20 ticks a second. The clamp stops a late tick from
        // pushing the time more than one tick ahead.
        double fraction = class_3532.method_15350((System.nanoTime() - lastTickNanos) / 5.0e7, 0, 1);
        return flightSeconds(ticks + fraction);
    }

    /** The pose to draw: on the pad while parked, otherwise where the flight is. */
    private Pose renderPose() {
        if (!boarded) return parkedPose();
        // The time is held at DONE because onTick only ends the flight half a second later.
        return poseAt(Math.min(frameSeconds >= 0 ? frameSeconds : smoothSeconds(), DONE));
    }

    /** Yaw, then pitch, then roll. */
    private static Quaternionf rotation(Pose pose) {
        // The negated yaw turns her model +Z to her heading, matching the forward vector in
        // poseAt. With this, +X in her own frame is her left side.
        return new Quaternionf()
                .rotateY((float) Math.toRadians(-pose.yaw))
                .rotateX((float) Math.toRadians(-pose.pitch))
                .rotateZ((float) Math.toRadians(pose.roll));
    }

    public HelicopterModule() {
        super("Helicopter", "A helicopter on a helipad you can board and fly round in while larping. Use .heli", Category.LARP);
    }

    @Override
    public String getInfo() { return boarded ? "Flying" : parked != null ? "Parked" : null; }

    private static boolean larping() { return DradaNor.getModules().get(ServerLarpModule.class).isLarping(); }

    // ---- Commands / persistence ------------------------------------------------

    public void command(String[] args) {
        // args[0] is the command word itself. With no action given, she is parked.
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "spawn";
        switch (action) {
            case "spawn", "park" -> {
                if (mc.field_1724 == null) return;
                if (boarded) { ChatUtil.info("Land first"); return; }
                // Park her off to your right and a little ahead.
                float yaw = mc.field_1724.method_36454();
                double rad = Math.toRadians(yaw);
                // -9 times (cos, sin) is 9 blocks along her right vector, and the second offset is
                // 3 blocks forward. That puts the pad centre about 9.5 blocks away, clear of the
                // pad's 6.5-block radius.
                parkAt(mc.field_1724.method_73189()
                        .method_1031(Math.cos(rad) * -9, 0, Math.sin(rad) * -9)
                        .method_1031(-Math.sin(rad) * 3, 0, Math.cos(rad) * 3), yaw);
                Mc.addChat(class_2561.method_43470("<Pilot> She's warmed up on the pad whenever you're ready."));
                if (!larping()) Mc.actionBar("Turn on Server Larp to fly it");
            }
            case "fly", "board" -> board();
            case "land", "stop" -> { if (boarded) disembark("Back on the ground"); }
            // You are put back first, so you are not left where the helicopter was.
            case "remove", "clear" -> { if (boarded) disembark(null); parked = null; removePilot(); }
            default -> ChatUtil.info("Usage: .heli <spawn|fly|land|remove>");
        }
    }

    /** Pad position and facing, or null when not parked or while flying. */
    public double[] savePlace() {
        // Nothing is saved mid-flight, because the pose is not the pad.
        return parked != null && !boarded ? new double[]{parked.field_1352, parked.field_1351, parked.field_1350, parkedYaw} : null;
    }

    /** Parks her at a saved place, or removes her when there is none. Ignored while flying. */
    public void restorePlace(double[] saved) {
        if (boarded) return;
        // A short or missing array counts as no helicopter.
        if (saved == null || saved.length < 4) {
            if (parked != null) clear();
            return;
        }
        parkAt(new class_243(saved[0], saved[1], saved[2]), (float) saved[3]);
    }

    /** Removes the helicopter and its pilot, landing you first if aboard. */
    public void clear() {
        if (boarded) disembark(null);
        parked = null;
        removePilot();
    }

    // ---- Boarding --------------------------------------------------------------

    /** Parks her at a pad, her heading snapped to a right angle, and turns the
     *  module on. Ignored while flying. */
    public void parkAt(class_243 at, float yaw) {
        if (boarded) return;
        parked = at;
        // Math.round(yaw / 90) picks the nearest right angle: 130 gives 90 and -50 gives -90. The
        // collision boxes are built from two turned corners, and they only line up with her model
        // at right angles.
        parkedYaw = Math.round(yaw / 90) * 90f;
        // onTick and onRender3D only run while the module is on.
        if (!isEnabled()) setEnabled(true);
    }

    private void board() {
        if (parked == null) { ChatUtil.info("Park a helicopter first: .heli spawn"); return; }
        if (!larping()) {
            ChatUtil.info("The helicopter only flies while Server Larp is on, so the server never sees you leave");
            return;
        }
        if (boarded) return;
        boarded = true;
        // Each flight starts from zero time. tickYaw starts at her heading so the first tick adds
        // no turn to your view.
        ticks = 0;
        lastTickNanos = System.nanoTime();
        boardedFrom = mc.field_1724.method_73189();
        tickYaw = parkedYaw;
        // Face the way she faces.
        mc.field_1724.method_36456(parkedYaw);
        mc.field_1724.method_36457(5);
        mc.field_1724.method_5875(true);
        nextSoundTick = 0;
        Mc.addChat(class_2561.method_43470("<Captain> Strap in, we're spooling up."));
    }

    private void disembark(String message) {
        boarded = false;
        frameSeconds = -1;
        // The flight ends even when there is no player to move back.
        if (mc.field_1724 == null) return;
        mc.field_1724.method_5875(false);
        mc.field_1724.method_18799(class_243.field_1353);
        mc.field_1724.field_6017 = 0;
        // Back to where you boarded.
        if (boardedFrom != null) {
            mc.field_1724.method_5808(boardedFrom.field_1352, boardedFrom.field_1351, boardedFrom.field_1350,
                    mc.field_1724.method_36454(), mc.field_1724.method_36455());
        }
        if (message != null) Mc.actionBar(message);
    }

    /** Ease in/out over 0..1. */
    private static double smooth(double t) {
        // Inputs below 0 give 0 and inputs above 1 give 1, which is what holds each phase flat
        // outside its window. For example, smooth(0.25) = 0.15625.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    // ---- Flight ----------------------------------------------------------------

    @Override
    public void onTick() {
        if (parked == null || mc.field_1724 == null) return;

        if (!boarded) {
            // Using her while looking at her, with no screen open, boards her.
            if (larping() && Mc.screen() == null && aimingAt()) {
                boolean clicked = false;
                while (mc.field_1690.field_1904.method_1436()) clicked = true;
                if (clicked) board();
            }
            return;
        }
        // Flying needs Server Larp; losing it ends the flight.
        if (!larping()) { disembark("Server Larp went off, so you're back on the ground"); return; }

        // The tick count and its start time move together, so smoothSeconds restarts its fraction
        // from 0.
        ticks++;
        lastTickNanos = System.nanoTime();
        double seconds = flightSeconds(ticks);
        // The flight ends half a second after DONE. Until then the pose is held at the
        // spooled-down landing.
        if (seconds >= DONE + 0.5) {
            disembark(null);
            Mc.addChat(class_2561.method_43470("<Captain> Back on the pad. Enjoy your evening."));
            return;
        }

        Pose pose = poseAt(seconds);
        // Turn your view by however much she turned since last tick.
        mc.field_1724.method_36456(mc.field_1724.method_36454() + class_3532.method_15393(pose.yaw - tickYaw));
        tickYaw = pose.yaw;
        // The seat offset turns with pitch and roll as well as yaw, so banking carries you
        // sideways with her.
        Vector3f at = new Vector3f(SEAT).rotate(rotation(pose));
        // Hold you in the seat.
        mc.field_1724.method_18799(class_243.field_1353);
        mc.field_1724.method_5814(pose.pos.field_1352 + at.x, pose.pos.field_1351 + at.y, pose.pos.field_1350 + at.z);
        mc.field_1724.method_24830(true);
        mc.field_1724.field_6017 = 0;

        // The rotor sound, while the rotor turns.
        if (--nextSoundTick <= 0 && pose.rotor > 0.05f) {
            LarpSounds.play(LarpSounds.HELI_ROTOR, 0.75f + 0.25f * pose.rotor, 0.55f * pose.rotor);
            nextSoundTick = 36;
        }
    }

    // ---- Collision -------------------------------------------------------------

    /** The pad's collision shapes, and her body's while parked. */
    public List<class_265> collisions(class_1297 entity, class_238 area) {
        if (!isEnabled() || parked == null || !LarpProps.solidFor(entity)) return new ArrayList<>();
        return padShapes(entity, area);
    }

    private List<class_265> padShapes(class_1297 entity, class_238 area) {
        List<class_265> shapes = new ArrayList<>();
        // Nothing for entities more than 30 blocks from the pad.
        if (parked.method_1025(entity.method_73189()) > 900) return shapes;
        // The pad disc, as one-block strips.
        List<float[]> boxes = new ArrayList<>();
        for (float x = -6.5f; x < 6.5f; x++) {
            // 42.25 is 6.5 squared, so each strip's half-length is the disc's half-chord at the
            // strip's middle. The first strip has mid -6, so its half-length is sqrt(6.25) = 2.5.
            float mid = x + 0.5f, half = (float) Math.sqrt(Math.max(0, 42.25f - mid * mid));
            boxes.add(new float[]{x, 0, -half, x + 1, 0.04f, half});
        }
        // Her body, only while she stands on the pad.
        if (!boarded) {
            boxes.add(new float[]{-1.15f, 0.25f, -2.4f, 1.15f, 3.3f, 2.5f}); // cabin
            boxes.add(new float[]{-0.35f, 2.3f, -7.3f, 0.35f, 3.0f, -2.4f}); // tail boom
            boxes.add(new float[]{-0.2f, 2.6f, -7.7f, 0.2f, 4.0f, -6.3f}); // tail fin
            // The skids.
            for (int side = -1; side <= 1; side += 2)
                boxes.add(new float[]{side * 0.95f - 0.1f, 0.04f, -1.6f, side * 0.95f + 0.1f, 0.25f, 2.05f});
        }
        // Turned to her heading.
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-parkedYaw));
        for (float[] spec : boxes) {
            Vector3f lo = new Vector3f(spec[0], spec[1], spec[2]).rotate(turn);
            Vector3f hi = new Vector3f(spec[3], spec[4], spec[5]).rotate(turn);
            class_238 box = new class_238(
                    parked.field_1352 + lo.x, parked.field_1351 + lo.y, parked.field_1350 + lo.z,
                    parked.field_1352 + hi.x, parked.field_1351 + hi.y, parked.field_1350 + hi.z);
            // Only the shapes that meet the queried area are returned.
            if (box.method_994(area)) shapes.add(class_259.method_1078(box));
        }
        return shapes;
    }

    /** Whether you're within 20 blocks and standing in or looking at her cabin,
     *  up to 6 blocks away. */
    private boolean aimingAt() {
        // 400 is 20 squared, since method_1025 is a squared distance.
        if (parked.method_1025(mc.field_1724.method_73189()) > 400) return false;
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-parkedYaw));
        Vector3f lo = new Vector3f(-1.3f, 0.2f, -2.8f).rotate(turn);
        Vector3f hi = new Vector3f(1.3f, 3.3f, 2.6f).rotate(turn);
        class_238 box = new class_238(
                parked.field_1352 + lo.x, parked.field_1351 + lo.y, parked.field_1350 + lo.z,
                parked.field_1352 + hi.x, parked.field_1351 + hi.y, parked.field_1350 + hi.z);
        class_243 eye = mc.field_1724.method_33571();
        return box.method_1006(eye)
                || box.method_992(eye, eye.method_1019(mc.field_1724.method_5828(1F).method_1021(6))).isPresent();
    }

    @Override
    protected void onDisable() { if (boarded) disembark(null); removePilot(); }

    // ---- Camera ----------------------------------------------------------------

    public Quaternionf cameraRotation() { return cameraRotation; }

    /** The camera while flying: a chase camera behind her in third person, the
     *  seat in first person. Null when not flying. Also places the pilot. */
    public CinematicCameraModule.View view(float tickProgress) {
        // Both are redone every frame, so a rotation from an earlier frame is never used after
        // landing. The pilot is placed even while parked.
        cameraRotation = null;
        placePilot();
        if (!boarded || !isEnabled() || mc.field_1724 == null) { frameSeconds = -1; return null; }

        // This is saved so onRender3D draws her at the same moment this camera sees. onRender3D
        // clears it afterwards.
        frameSeconds = smoothSeconds();
        Pose pose = poseAt(Math.min(frameSeconds, DONE));
        // Put you in the seat for this frame, with no interpolation from last tick.
        Vector3f sat = new Vector3f(SEAT).rotate(rotation(pose));
        mc.field_1724.method_5814(pose.pos.field_1352 + sat.x, pose.pos.field_1351 + sat.y, pose.pos.field_1350 + sat.z);
        mc.field_1724.field_6014 = mc.field_1724.method_23317(); mc.field_1724.field_6036 = mc.field_1724.method_23318(); mc.field_1724.field_5969 = mc.field_1724.method_23321();
        mc.field_1724.field_6038 = mc.field_1724.method_23317(); mc.field_1724.field_5971 = mc.field_1724.method_23318(); mc.field_1724.field_5989 = mc.field_1724.method_23321();
        // The body faces her heading.
        mc.field_1724.field_6283 = mc.field_1724.field_6220 = pose.yaw;

        // The player's yaw only takes on her turn each tick. This adds the turn since that tick,
        // so the view follows her heading between ticks.
        float lookYaw = mc.field_1724.method_5705(tickProgress) + class_3532.method_15393(pose.yaw - tickYaw);
        float lookPitch = mc.field_1724.method_5695(tickProgress);

        // Third person: orbit 16 blocks out, looking at a point above her.
        if (!mc.field_1690.method_31044().method_31034()) {
            // In the view mode compared here the camera faces the other way, so both the yaw and
            // the pitch are flipped.
            boolean front = mc.field_1690.method_31044() == class_5498.field_26666;
            float yaw = front ? lookYaw + 180 : lookYaw;
            float pitch = front ? -lookPitch : lookPitch;
            double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
            // A positive pitch looks down, so its y is -sin(pitch). The camera sits 16 blocks back
            // from the target along this direction.
            class_243 lookDir = new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
            class_243 target = pose.pos.method_1031(0, 2, 0);
            class_243 cam = target.method_1020(lookDir.method_1021(16));
            // Keep the camera above the pad.
            if (cam.field_1351 < parked.field_1351 + 0.6) cam = new class_243(cam.field_1352, parked.field_1351 + 0.6, cam.field_1350);
            // The look is worked out again after the clamp, so a camera that was lifted still aims
            // at the point above her.
            class_243 look = target.method_1020(cam);
            return new CinematicCameraModule.View(cam,
                    (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350)),
                    (float) Math.toDegrees(-Math.atan2(look.field_1351, Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350))));
        }
        // First person: the eye in the seat, looking relative to her, so her
        // pitch and bank tilt the view.
        Quaternionf turn = rotation(pose);
        // The eye height goes in before the turn, so it tilts along with her pitch and bank.
        Vector3f eye = new Vector3f(SEAT.x, SEAT.y + mc.field_1724.method_5751(), SEAT.z).rotate(turn);
        // The last half-turn about Y swaps her nose-forward +Z for the camera's -Z forward. With
        // no look offset, forward comes out along her heading.
        cameraRotation = new Quaternionf(turn)
                .rotateY((float) Math.toRadians(-(lookYaw - pose.yaw)))
                .rotateX((float) Math.toRadians(lookPitch))
                .rotateY((float) Math.PI);
        // Yaw and pitch of the rotated view direction.
        Vector3f forward = new Vector3f(0, 0, -1).rotate(cameraRotation);
        return new CinematicCameraModule.View(pose.pos.method_1031(eye.x, eye.y, eye.z),
                (float) Math.toDegrees(Math.atan2(-forward.x, forward.z)),
                (float) Math.toDegrees(-Math.asin(class_3532.method_15363(forward.y, -1, 1))));
    }

    // ---- The pilot -------------------------------------------------------------

    /** Entity id given to the client-side pilot. */
    private static final int PILOT_ID = -31001;
    /** The client-side pilot sitting in her. */
    private class_745 pilot;
    /** Seat positions in her own frame. */
    private static final Vector3f SEAT = new Vector3f(0.45f, 0.8f, 0.6f);      // the rider
    /**
     * This is the rider's seat mirrored across her centre line. Since +X is her left, the pilot
     * sits on her right.
     */
    private static final Vector3f PILOT_SEAT = new Vector3f(-0.45f, 0.8f, 0.6f);   // the pilot

    public boolean parked() { return parked != null; }

    /** The captain's skin for the pilot, anyone else's own. */
    public class_8685 skinFor(class_742 player, class_8685 textures) {
        return pilot != null && player == pilot ? JetModule.CAPTAIN : textures;
    }

    /** Keeps one pilot in the current world, seated in her pose for this frame. */
    private void placePilot() {
        if (!isEnabled() || parked == null || mc.field_1687 == null) { removePilot(); return; }
        // A new pilot when there's none, the world changed, or he was removed.
        if (pilot == null || pilot.method_73183() != mc.field_1687 || pilot.method_31481()) {
            // A pilot is created only when there is none, so at most one is in a world at a time.
            pilot = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Captain"));
            pilot.method_5838(PILOT_ID);
            mc.field_1687.method_53875(pilot);
        }
        Pose pose = renderPose();
        Vector3f seat = new Vector3f(PILOT_SEAT).rotate(rotation(pose));
        pilot.method_5814(pose.pos.field_1352 + seat.x, pose.pos.field_1351 + seat.y, pose.pos.field_1350 + seat.z);
        pilot.method_22862();
        pilot.method_36456(pose.yaw);
        pilot.field_5982 = pilot.field_6283 = pilot.field_6220 = pilot.field_6241 = pilot.field_6259 = pose.yaw;
    }

    private void removePilot() {
        // A pilot left behind in an earlier world is not removed from the current one, and the
        // reference is dropped either way.
        if (pilot != null && mc.field_1687 != null && pilot.method_73183() == mc.field_1687) {
            mc.field_1687.method_2945(pilot.method_5628(), class_1297.class_5529.field_26999);
        }
        pilot = null;
    }

    /** Seats the model if it's the pilot, you while flying, or a synced passenger. */
    public void posePilot(class_591 model, class_10055 state) {
        boolean captain = pilot != null && state.field_53528 == PILOT_ID;
        boolean you = boarded && mc.field_1724 != null && state.field_53528 == mc.field_1724.method_5628();
        boolean passenger = DradaNor.getModules().get(ClientSyncModule.class).seatedInHelicopter(state.field_53528);
        if (!captain && !you && !passenger) return;
        poseSeatedPilot(model, captain);
    }

    /** You and the pilot while flying, otherwise nobody. */
    public List<class_1297> flyers() {
        if (!boarded || mc.field_1724 == null) return List.of();
        return pilot != null ? List.of(mc.field_1724, pilot) : List.of(mc.field_1724);
    }

    /** Her pose, pad, and whether she's landing and flying, to share with
     *  others; null when there's nothing to share. */
    public double[] shareState() {
        if (!isEnabled() || parked == null) return null;
        Pose pose = renderPose();
        // This is the same test onRender3D uses for the landing light, so change both together.
        boolean landing = boarded && pose.pos.field_1351 - parked.field_1351 < 15 && pose.rotor > 0.5f;
        // The layout is 0-2 position, 3-5 yaw, pitch and roll, 6 rotor, 7-9 pad, 10 pad yaw, 11
        // landing and 12 boarded. sharedPose, sharedCollisions and drawShared read these exact
        // indices.
        return new double[]{pose.pos.field_1352, pose.pos.field_1351, pose.pos.field_1350, pose.yaw, pose.pitch, pose.roll,
                pose.rotor, parked.field_1352, parked.field_1351, parked.field_1350, parkedYaw, landing ? 1 : 0, boarded ? 1 : 0};
    }

    /** Collision shapes of a shared helicopter. */
    public List<class_265> sharedCollisions(class_1297 entity, class_238 area, double[] state) {
        // padShapes builds from this instance's pad, so swap the shared one in
        // for the call and restore ours after.
        class_243 wasParked = parked;
        float wasYaw = parkedYaw;
        boolean wasBoarded = boarded;
        // The finally block restores this helicopter's own pad even if padShapes throws.
        parked = new class_243(state[7], state[8], state[9]);
        parkedYaw = (float) state[10];
        // The flags travel as doubles 0 or 1, so anything above 0.5 counts as set.
        boarded = state[12] > 0.5;
        try { return padShapes(entity, area); }
        finally { parked = wasParked; parkedYaw = wasYaw; boarded = wasBoarded; }
    }

    /** Where a shared helicopter's pilot sits, and his yaw. */
    public static double[] sharedPilot(double[] state) {
        Pose pose = sharedPose(state);
        Vector3f seat = new Vector3f(PILOT_SEAT).rotate(rotation(pose));
        return new double[]{pose.pos.field_1352 + seat.x, pose.pos.field_1351 + seat.y, pose.pos.field_1350 + seat.z, pose.yaw};
    }

    /** A seated pose: legs forward, and for the captain arms out to the controls. */
    public static void poseSeatedPilot(class_591 model, boolean captain) {
        model.field_3392.field_3654 = -1.45f;
        model.field_3397.field_3654 = -1.45f;
        model.field_3392.field_3675 = 0.1f;
        model.field_3397.field_3675 = -0.1f;
        if (captain) {
            model.field_3401.field_3654 = -0.8f;
            model.field_27433.field_3654 = -0.6f;
            model.field_3401.field_3674 = 0;
            model.field_27433.field_3674 = 0;
        }
    }

    /** Paint and stripe colours, to share with others. */
    public int[] shareLook() { return new int[]{paint.get(), stripe.get()}; }

    /**
     * No seat is shared unless you are aboard.
     */
    public float[] shareSeat() { return boarded ? new float[]{SEAT.x, SEAT.y, SEAT.z} : null; }

    /** World position of a seat in a shared helicopter. */
    public static class_243 sharedSeat(double[] state, float[] seat) {
        Pose pose = sharedPose(state);
        Vector3f at = new Vector3f(seat[0], seat[1], seat[2]).rotate(rotation(pose));
        return pose.pos.method_1031(at.x, at.y, at.z);
    }

    public void drawShared(Render3DEvent event, double[] state, int[] colors, float[] spin, float dt) {
        Pose pose = sharedPose(state);
        // The caller owns spin and keeps it between frames: index 0 is the main rotor and 1 is the
        // tail rotor. At full rotor they turn 30 and 70 radians a second, the same rates as
        // onRender3D.
        spin[0] += pose.rotor * 30 * dt;
        spin[1] += pose.rotor * 70 * dt;
        // drawPose reads this instance's look and rotor angles; swap the shared
        // ones in and restore ours after.
        int[] wasLook = look;
        float wasRotor = rotorAngle, wasTail = tailAngle;
        // Fewer than two colours falls back to this instance's own Paint and Stripe.
        look = colors.length >= 2 ? colors : null;
        rotorAngle = spin[0];
        tailAngle = spin[1];
        try {
            drawPose(event, pose, new class_243(state[7], state[8], state[9]), (float) state[10], state[11] > 0.5);
        } finally {
            look = wasLook;
            rotorAngle = wasRotor;
            tailAngle = wasTail;
        }
    }

    private static Pose sharedPose(double[] state) {
        return new Pose(new class_243(state[0], state[1], state[2]),
                (float) state[3], (float) state[4], (float) state[5], (float) state[6]);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (parked == null) return;
        Pose pose = renderPose();
        if (boarded && farGround.get()) FarGround.draw(event, parked.field_1351, class_2338.method_49638(parked));
        // The frame's flight time is used up; the next frame computes its own.
        frameSeconds = -1;
        long now = System.nanoTime();
        // The first frame has no step. A long gap counts as at most 0.1 s, so the rotors do not
        // jump after a pause.
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;
        rotorAngle += pose.rotor * 30 * dt;
        tailAngle += pose.rotor * 70 * dt;
        // The landing light is on while flying low with the rotor running.
        drawPose(event, pose, parked, parkedYaw, boarded && pose.pos.field_1351 - parked.field_1351 < 15 && pose.rotor > 0.5f);
    }

    private void drawPose(Render3DEvent event, Pose pose, class_243 pad, float padYaw, boolean landing) {
        class_243 cam = event.camera().field_63078;
        drawPad(event, cam, pad, padYaw);

        Quaternionf rot = rotation(pose);
        float ox = (float) (pose.pos.field_1352 - cam.field_1352), oy = (float) (pose.pos.field_1351 - cam.field_1351), oz = (float) (pose.pos.field_1350 - cam.field_1350);
        ShapeBuilder shell = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), rot, ox, oy, oz);
        ShapeBuilder interior = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), rot, ox, oy, oz).soft();
        // This builder has no output of its own. The see-through glass and rotor blur are
        // collected here and drawn after the solid parts.
        ShapeBuilder glass = new ShapeBuilder(null, event.matrices().method_23760(), rot, ox, oy, oz); // collected below
        drawBody(shell, interior, glass, pose.rotor);
        glass.flush(FxRender.quads(event, false, false));

        // Lights: a blinking tail light, a red and a green side light, a strobe
        // on the tail, and the landing light.
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        long ms = System.currentTimeMillis();
        // The tail light is on for 400 ms of every second. The strobe flashes for 90 ms of every
        // 1.3 s.
        if (ms % 1000 < 400) light(event, glow, rot, ox, oy, oz, 0,    3.95f, -7.45f, 0.35f, 0xE0FF3030);
        // +X is her left side, so the red light is on her left and the green one on her right.
        light(event, glow,       rot, ox, oy, oz,  1,    0.6f,  -0.5f, 0.25f, 0xE0FF2A2A); // red
        light(event, glow,       rot, ox, oy, oz, -1,    0.6f,  -0.5f, 0.25f, 0xE02AFF4A); // green
        if (ms % 1300 < 90) light(event, glow, rot, ox, oy, oz, 0, 2.9f, -7.3f, 0.6f, 0xF0FFFFFF); // strobe
        if (landing) light(event, glow, rot, ox, oy, oz, 0, 0.75f, 2.1f, 0.9f, 0xB0FFF6E0);
    }

    private static void light(Render3DEvent event, class_4588 glow, Quaternionf rot,
                              float ox, float oy, float oz, float x, float y, float z, float size, int color) {
        Vector3f at = new Vector3f(x, y, z).rotate(rot);
        FxRender.billboard(event, glow, ox + at.x, oy + at.y, oz + at.z, size, 0, LarpLight.glow(color));
    }

    /** The round landing pad with an H on it. */
    private void drawPad(Render3DEvent event, class_243 cam, class_243 at, float yaw) {
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-yaw));
        ShapeBuilder pad = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), turn,
                (float) (at.field_1352 - cam.field_1352), (float) (at.field_1351 - cam.field_1351), (float) (at.field_1350 - cam.field_1350));
        final int sides = 40;
        for (int i = 0; i < sides; i++) {
            double a1 = 2 * Math.PI * i / sides, a2 = 2 * Math.PI * (i + 1) / sides;
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
            // The last two corners repeat, turning each quad into a centre-to-rim triangle.
            pad.flat(new float[]{0, 0.02f, 0}, new float[]{c2 * 6.5f, 0.02f, s2 * 6.5f},
                    new float[]{c1 * 6.5f, 0.02f, s1 * 6.5f}, new float[]{c1 * 6.5f, 0.02f, s1 * 6.5f}, 0xFF2A2C30);
            // An orange ring near the rim.
            pad.flat(new float[]{c1 * 5.6f, 0.03f, s1 * 5.6f}, new float[]{c2 * 5.6f, 0.03f, s2 * 5.6f},
                    new float[]{c2 * 6.0f, 0.03f, s2 * 6.0f}, new float[]{c1 * 6.0f, 0.03f, s1 * 6.0f}, 0xFFE8C21C);
        }
        // The H: two bars and a crossbar.
        int white = 0xFFF2F2F2;
        pad.box(-1.9f, 0.02f, -2.4f, -1.2f, 0.04f, 2.4f, white);
        pad.box(1.2f, 0.02f, -2.4f, 1.9f, 0.04f, 2.4f, white);
        pad.box(-1.2f, 0.02f, -0.35f, 1.2f, 0.04f, 0.35f, white);
    }

    /** The helicopter in her own frame: hull with windows, cabin, rotors and skids. */
    private void drawBody(ShapeBuilder shell, ShapeBuilder interior, ShapeBuilder glass, float rotor) {
        int bodyColor = look != null ? look[0] : paint.get();
        int line = look != null ? look[1] : stripe.get();
        int dark = 0xFF1A1B1F, metal = 0xFF8C9098, cabin = 0xFF2C2D32, leather = 0xFFB89B72;
        // The hull, with the stripe, leaving the windows open.
        shell.loft(BODY, 40, bodyColor, 1.75f, 1.9f, line, HelicopterModule::window);
        // Tinted glass in the window openings.
        final double face = Math.PI / 20;
        // These are the first five hull segments. Each is cut into the same 40 faces of pi/20
        // round the circle as the loft, and a face is glazed when its middle angle is a window.
        for (int segment = 0; segment < 5; segment++) {
            for (int i = -20; i < 20; i++) {
                double from = i * face, to = (i + 1) * face;
                if (window(segment, (from + to) / 2)) glass.patch(
                        BODY[segment], BODY[segment + 1], from, to, -0.01f, 0x50202A38);
            }
        }
        // The cabin lining: the front of the hull again, a little smaller.
        ShapeBuilder.Station[] lining = new ShapeBuilder.Station[8];
        for (int k = 0; k < 8; k++) lining[k] = new ShapeBuilder.Station(BODY[k].z(),
                Math.max(0.02f, BODY[k].radius() - 0.05f), BODY[k].y());
        interior.loft(lining, 40, cabin, -1, 0, 0, HelicopterModule::window);
        // The cabin floor.
        interior.box(-0.7f, 1.05f, -1f, 0.7f, 1.15f, 1.5f, 0xFF3A3B40);
        // Two front seats.
        for (int side = -1; side <= 1; side += 2) seat(interior, side * 0.42f, 0.6f, leather);
        // The rear bench and its back.
        interior.box(-0.6f, 1.3f, -1.25f, 0.6f, 1.62f, -0.75f, ShapeBuilder.shade(leather, 0.85f));
        interior.box(-0.6f, 1.62f, -1.42f, 0.6f, 2.3f, -1.25f, leather);
        // The instrument panel with two screens, and the control stick.
        interior.box(-0.7f, 1.45f, 1.5f, 0.7f, 1.82f, 1.82f, dark);
        interior.box(-0.62f, 1.53f, 1.495f, -0.06f, 1.77f, 1.5f, 0xFF1F4B7A);
        interior.box(0.06f, 1.53f, 1.495f, 0.62f, 1.77f, 1.5f, 0xFF2E6A3E);
        interior.box(-0.03f, 1.15f, 1.0f, 0.03f, 1.6f, 1.06f, dark); // stick
        // The engine housing on top of the cabin.
        shell.loft(new ShapeBuilder.Station[]{
                new ShapeBuilder.Station(0.9f, 0.05f, 3.0f),
                new ShapeBuilder.Station(0.6f, 0.45f, 3.05f),
                new ShapeBuilder.Station(-1.8f, 0.5f, 3.12f),
                new ShapeBuilder.Station(-2.5f, 0.15f, 3.05f),
        }, 20, bodyColor);
        // An exhaust on each side of it.
        for (int side = -1; side <= 1; side += 2) shell.loft(new ShapeBuilder.Station[]{
                new ShapeBuilder.Station(-1.6f, 0.13f, 3.2f, side * 0.4f),
                new ShapeBuilder.Station(-2.1f, 0.13f, 3.2f, side * 0.45f),
                new ShapeBuilder.Station(-2.12f, 0.0f, 3.2f, side * 0.45f),
        }, 10, dark);
        // The rotor mast and hub.
        shell.box(-0.08f, 3.5f, -0.38f, 0.08f, 3.98f, -0.22f, metal);
        shell.loft(new ShapeBuilder.Station[]{
                new ShapeBuilder.Station(-0.12f, 0.02f, 4.0f), new ShapeBuilder.Station(-0.18f, 0.22f, 4.0f),
                new ShapeBuilder.Station(-0.42f, 0.22f, 4.0f), new ShapeBuilder.Station(-0.48f, 0.02f, 4.0f),
        }, 12, dark);
        // Four main rotor blades as flat plates.
        for (int k = 0; k < 4; k++) {
            double angle = rotorAngle + k * Math.PI / 2;
            float dx = (float) Math.sin(angle), dz = (float) Math.cos(angle);
            // This is at right angles to the blade, so the plate is 0.3 blocks wide.
            float px = dz * 0.15f, pz = -dx * 0.15f; // half the blade's width, across it
            float hz = -0.3f;
            shell.plate(new float[][]{
                    {dx * 0.3f + px, 4.02f, hz + dz * 0.3f + pz},
                    {dx * 5.6f + px, 4.0f, hz + dz * 5.6f + pz},
                    {dx * 5.6f - px, 4.0f, hz + dz * 5.6f - pz},
                    {dx * 0.3f - px, 4.02f, hz + dz * 0.3f - pz},
            }, 0, 1, 0, 0.04f, dark);
        }
        // A faint blurred disc once the rotor is up to speed.
        if (rotor > 0.4f) {
            // The shift binds before the OR, so the alpha goes from 0 to 48 as the rotor goes from
            // 0.4 to 0.8. At 0.6 it is 24.
            int blur = 0x202226 | (int) (48 * Math.min(1, (rotor - 0.4f) / 0.4f)) << 24;
            for (int i = 0; i < 32; i++) {
                double a1 = 2 * Math.PI * i / 32, a2 = 2 * Math.PI * (i + 1) / 32;
                glass.flat(new float[]{0, 4, -0.3f}, new float[]{(float) Math.sin(a1) * 5.6f, 4, -0.3f + (float) Math.cos(a1) * 5.6f},
                        new float[]{(float) Math.sin(a2) * 5.6f, 4, -0.3f + (float) Math.cos(a2) * 5.6f},
                        new float[]{(float) Math.sin(a2) * 5.6f, 4, -0.3f + (float) Math.cos(a2) * 5.6f}, blur);
            }
        }
        // The tail fin and the horizontal stabiliser.
        shell.plate(new float[][]{
                {0, 2.7f, -6.3f}, {0, 2.7f, -7.3f}, {0, 4.0f, -7.65f}, {0, 3.75f, -6.95f},
        }, 1, 0, 0, 0.1f, bodyColor);
        shell.plate(new float[][]{
                {0.9f, 2.62f, -5.55f}, {0.9f, 2.62f, -6.0f}, {-0.9f, 2.62f, -6.0f}, {-0.9f, 2.62f, -5.55f},
        }, 0, 1, 0, 0.06f, bodyColor);
        // The two tail rotor blades, spinning about the X axis.
        for (int k = 0; k < 2; k++) {
            double angle = tailAngle + k * Math.PI;
            float dy = (float) Math.cos(angle), dz = (float) Math.sin(angle);
            float py = -dz * 0.07f, pz = dy * 0.07f;
            shell.plate(new float[][]{
                    {-0.22f, 3.0f + py, -7 + pz},
                    {-0.22f, 3.0f + dy * 0.8f + py, -7 + dz * 0.8f + pz},
                    {-0.22f, 3.0f + dy * 0.8f - py, -7 + dz * 0.8f - pz},
                    {-0.22f, 3.0f - py, -7 - pz},
            }, 1, 0, 0, 0.03f, dark);
        }
        // The skids, each with an upturned front and two struts.
        for (int side = -1; side <= 1; side += 2) {
            float x = side * 0.95f;
            shell.box(x - 0.06f, 0.08f, -1.6f, x + 0.06f, 0.2f, 1.8f, metal);
            shell.box(x - 0.06f, 0.14f, 1.8f, x + 0.06f, 0.28f, 2.05f, metal);
            for (float z : new float[]{1.0f, -0.9f}) shell.box(x - 0.05f + (side > 0 ? -0.2f : 0.1f), 0.2f, z - 0.05f,
                    x + 0.05f + (side > 0 ? -0.1f : 0.2f), 0.95f, z + 0.05f, metal);
        }
    }

    /** A seat: cushion, and a back shaded lighter than the cushion. */
    private static void seat(ShapeBuilder b, float x, float z, int color) {
        b.box(x - 0.24f, 1.15f, z - 0.28f, x + 0.24f, 1.55f, z + 0.28f, ShapeBuilder.shade(color, 0.85f));
        b.box(x - 0.24f, 1.55f, z - 0.42f, x + 0.24f, 2.35f, z - 0.26f, color);
    }

    /** Whether the hull segment after station {@code segment}, at the given
     *  angle round it, is a window rather than hull. */
    private static boolean window(int segment, double vertical) {
        // Using the absolute angle makes the windows match on both sides. Segment numbers past 4
        // are never windows.
        double v = Math.abs(vertical);
        return switch (segment) {
            case 0, 1, 2 -> v < 1.75;
            case 3 -> v > 0.3 && v < 1.75;
            case 4 -> v > 0.65 && v < 1.5;
            default -> false;
        };
    }

    /** The hull's stations from nose to tail. */
    private static final ShapeBuilder.Station[] BODY = {
            new ShapeBuilder.Station(2.6f, 0.05f, 1.75f),   // nose tip
            new ShapeBuilder.Station(2.45f, 0.55f, 1.8f),
            new ShapeBuilder.Station(2.15f, 0.9f, 1.9f),
            new ShapeBuilder.Station(1.6f, 1.12f, 2.0f),
            new ShapeBuilder.Station(0.8f, 1.2f, 2.05f),
            new ShapeBuilder.Station(-0.4f, 1.2f, 2.1f),
            new ShapeBuilder.Station(-1.3f, 1.05f, 2.2f),
            new ShapeBuilder.Station(-2.0f, 0.7f, 2.35f),
            new ShapeBuilder.Station(-2.6f, 0.36f, 2.5f),
            new ShapeBuilder.Station(-4.6f, 0.25f, 2.62f),  // tail boom
            new ShapeBuilder.Station(-6.8f, 0.17f, 2.72f),
            new ShapeBuilder.Station(-7.2f, 0.04f, 2.75f),  // tail end
    };
    /** Colours used by drawBody instead of the settings, or null. */
    private int[] look;

    /** Main and tail rotor angles. */
    private float rotorAngle, tailAngle;
    /** When the last frame was drawn, for the rotor spin. */
    private long lastFrame;

}
