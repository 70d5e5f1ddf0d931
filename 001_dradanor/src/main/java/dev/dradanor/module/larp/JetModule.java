/*
 * Keeps a client-side private jet parked at a ground anchor, lets you board it while
 * ServerLarpModule reports larping, and flies it around a circuit before bringing it back to the
 * anchor. On each tick, board() and onTick advance a flight clock. distanceAt turns that clock
 * into distance, along folds the distance onto the path, and poseAt turns the result into a
 * position with height, pitch and roll. You are carried in the jet's own frame and can walk, sit
 * and take drinks there. view() stamps one clock value per frame so that the camera, the captain
 * and drawPose all agree on the pose. The share and shared methods move the pose through arrays so
 * ClientSyncModule can draw and collide with other players' jets by briefly swapping instance
 * fields.
 */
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

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_12079;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A private jet you can park, board and walk around in while it flies a circuit and lands again. It only flies while
 * Server Larp is on.
 */
public class JetModule extends dev.dradanor.module.Module {
    // ---- Settings --------------------------------------------------------

    private final ColorSetting paint = add(new ColorSetting("Paint", "The jet's body colour", -723465));
    private final ColorSetting stripe = add(new ColorSetting("Stripe", "The cheat line down its side", -3563190));
    private final ColorSetting leather = add(new ColorSetting("Leather", "The cabin's seats", -1186866));
    /**
     * Read through getInt only when buildPath runs at boarding, so a change takes effect on the
     * next flight. Endless flight ignores it and always builds two laps.
     */
    private final NumberSetting laps = add(new NumberSetting("Laps",
            "How many laps it flies before landing", 1.0, 1.0, 4.0, 1.0));
    /**
     * Checked only in onRender3D while boarded. It passes the anchor height and block position to
     * FarGround.
     */
    private final BoolSetting farGround = add(new BoolSetting("Far Ground",
            "While flying, draws a stand-in ground where the server hasn't sent any (Server Larp keeps you where you "
                    + "boarded)", false));
    /**
     * Read live by heightAt for every pose, so a change mid-flight reshapes the climb at once.
     * onTick also announces cruise once you pass 85% of this value.
     */
    private final NumberSetting altitude = add(new NumberSetting("Altitude",
            "How high it cruises, in blocks", 45.0, 20.0, 90.0, 5.0));
    /**
     * Copied into endlessFlight at boarding. Turning it off mid-flight is noticed by onTick, which
     * then books the landing for the next lap.
     */
    private final BoolSetting endless = add(new BoolSetting("Endless",
            "Never lands: keeps flying laps until you say .jet land (or turn this off), then comes down on the next "
                    + "lap", false));

    public JetModule() {
        super("Jet", "A private jet you can park, board and walk around in while it flies a circuit and lands again. Use .jet",
                Category.LARP);
    }

    // ---- Flight geometry -------------------------------------------------

    // Blocks per second once the takeoff roll is over.
    private double SPEED = 30.0;

    /**
     * Distances along the path, in blocks. RUNWAY is the first straight and also the distance
     * covered while accelerating from rest. LIFTOFF is where the climb starts, which is still on
     * the runway. CLIMB and DESCENT are the spans over which height eases in and out. APPROACH is
     * the final straight into the anchor, ROLLOUT is the braking distance at the end, and RADIUS
     * is the radius of each half-circle turn.
     */
    private double RUNWAY = 130.0;
    private double LIFTOFF = 95.0;
    private double CLIMB = 300.0;
    private double DESCENT = 380.0;
    private double APPROACH = 220.0;
    private double ROLLOUT = 110.0;
    private double RADIUS = 70.0;

    /**
     * Ticks on the ground with the door closing before the flight clock starts. flightSeconds
     * divides by 20, so this is four seconds.
     */
    private static final int BOARDING_TICKS = 80;
    /**
     * seatSpot and the seated captain's height of 1.52 are both measured from this floor.
     */
    private static final float FLOOR = 1.75F; // cabin floor height above the anchor
    /**
     * You are clamped to x within ±AISLE and z between BACK and FRONT in the jet's frame, so you
     * stay between the seats and inside the lining.
     */
    private static final float AISLE = 0.8F;
    private static final float BACK = -5.1F;
    private static final float FRONT = 10.9F;

    // ---- State -----------------------------------------------------------

    /** Where it is parked: the anchor point on the ground. */
    private class_243 parked;

    /**
     * A multiple of 90 when set by parkAt or the spawn command. Every conversion between world and
     * jet frame rotates by it.
     */
    private float parkedYaw;

    /**
     * One piece of the ground track. A line uses its start and unit direction; an arc uses its
     * centre, start angle and signed sweep. Both kinds record their length so that poseAt can walk
     * the list by distance alone.
     */
    private record Segment(double startX, double startZ, double dirX, double dirZ,
                           double centerX, double centerZ, double startAngle, double sweep,
                           double length, boolean arc) {
        /** x, z and the unit heading x, z at {@code distance} along this segment. */
        double[] point(double distance) {
            // A line moves along its direction, and its heading never changes.
            if (!arc) {
                return new double[]{startX + dirX * distance, startZ + dirZ * distance, dirX, dirZ};
            }
            // The angle advances in proportion to distance. The radius comes back out of length
            // and sweep: a half-circle built by addArc has length π·70 and sweep ±π, so r = 70.
            // The heading is the counter-clockwise tangent (−sin a, cos a), flipped by the sweep's
            // sign so it points the way the arc is flown.
            double a = startAngle + sweep * distance / length;
            double tangentSign = Math.signum(sweep);
            double r = length / Math.abs(sweep);
            return new double[]{
                    centerX + Math.cos(a) * r, centerZ + Math.sin(a) * r,
                    -Math.sin(a) * tangentSign, Math.cos(a) * tangentSign
            };
        }
    }

    /**
     * Cleared and rebuilt by buildPath at each boarding. poseAt takes the last element as its
     * fallback, so the list must not be empty whenever a boarded pose is asked for.
     */
    private final List<Segment> path = new ArrayList<>();
    /**
     * Sum of every segment length. touchdown() and flownLength both measure from it.
     */
    private double pathLength;

    /**
     * Endless mode: the length of one circuit, and the flown distance from which the landing pattern is flown (-1
     * while no landing has been booked).
     */
    private boolean endlessFlight;
    /**
     * Sum of segments 1 to 4, one circuit after the runway. With the default geometry and a lap
     * that runs on into the next, that is two half-circles of π·70 ≈ 219.9 plus two straights of
     * 350, about 1139.8 blocks.
     */
    private double lapLength;
    private double landFrom = -1;

    /**
     * True from board() until disembark. While it is false, the jet is drawn at rest at the
     * anchor, collisions apply, and clicks can board it.
     */
    private boolean boarded;
    /**
     * doorAmount reads this together with doorChanged. True moves the stairs toward down (1),
     * false toward up (0).
     */
    private boolean doorOpening = true; // which way the stairs are swinging

    /**
     * Backdated by swingDoor and disembark so that the current swing looks as if it started
     * earlier.
     */
    private long doorChanged; // when the current swing started
    /**
     * 2.2 seconds for a full swing. onTick waits this long plus 0.3 s after the jet stops before
     * letting you off.
     */
    private static final long DOOR_NANOS = 2_200_000_000L;

    /**
     * Counts ticks since boarding, only while aboard and larping. The flight clock is (ticks − 80)
     * / 20 seconds, and it is 0 during boarding.
     */
    private int ticks;

    /**
     * smoothSeconds measures the fraction of the current tick from this time.
     */
    private long lastTickNanos; // when the simulation last took a step
    /**
     * disembark teleports you back here unless you stay aboard the landed jet.
     */
    private class_243 boardedFrom;

    /** Your place in the jet's own frame. */
    private final Vector3f local = new Vector3f();
    /**
     * Copied from local at the start of each flight tick, so view() can interpolate the eye
     * position between ticks.
     */
    private final Vector3f prevLocal = new Vector3f();

    /**
     * Jet yaw at the last tick. onTick adds the wrapped change to your own yaw so that you turn
     * with the jet, and view() adds the part of the change inside the current frame.
     */
    private float tickYaw;

    /** The flight clock in seconds stamped for the current frame, -1 when none has been stamped. */
    private double frameSeconds = -1;

    /**
     * Counts down in flight ticks until the next engine sound.
     */
    private int nextEngineTick;

    // ---- The pilot ------------------------------------------------------

    private class_745 pilot;

    /**
     * A fixed id given to the captain entity. posePilot recognises his render state by matching
     * field_53528 against it.
     */
    private static final int PILOT_ID = -31000;

    /** The captain's skin, handed out by {@link #skinFor}. */
    public static final class_8685 CAPTAIN = new class_8685(
            new class_12079.class_10726(
                    class_2960.method_60655("dradanor", "pilot_skin"),
                    class_2960.method_60655("dradanor", "textures/larp/pilot_skin.png")
            ), null, null, class_7920.field_41123, true);

    /**
     * Swaps in the CAPTAIN skin only for the exact captain entity, compared by reference. Every
     * other player keeps the textures it was given.
     */
    public class_8685 skinFor(class_742 player, class_8685 textures) {
        return pilot != null && player == pilot ? CAPTAIN : textures;
    }

    /**
     * The captain sits at the controls exactly while you are boarded, and stands on the apron
     * otherwise.
     */
    private boolean pilotSeated() {
        return boarded;
    }

    /**
     * Called by view() every frame. It keeps one captain entity in mc.field_1687, creating a new
     * one when none exists, when the old one belongs to another world, or when method_31481
     * reports true. When the module is off or nothing is parked, it removes him instead.
     */
    private void placePilot() {
        if (!isEnabled() || parked == null || mc.field_1687 == null) {
            removePilot();
            return;
        }
        if (pilot == null || pilot.method_73183() != mc.field_1687 || pilot.method_31481()) {
            pilot = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Captain"));
            pilot.method_5838(PILOT_ID);
            mc.field_1687.method_53875(pilot);
        }

        class_243 world;
        float yaw;
        if (pilotSeated()) {
            // In the captain's seat, carried along with the jet's pose.
            Pose p = renderPose();
            // The offset is the +0.55 pilot seat at seat height FLOOR + 0.52 − LEGS = 1.52. It is
            // rotated by the full pose, so the jet's pitch and roll carry him along.
            Vector3f seat = new Vector3f(0.55F, 1.52F, 11.45F).rotate(rotation(p));
            world = p.pos.method_1031(seat.x, seat.y, seat.z);
            yaw = p.yaw;
        } else {
            // Standing on the apron beside the stairs.
            Vector3f toSeat = new Vector3f(-4.3F, 0, 10.6F).rotate(
                    new Quaternionf().rotateY((float) Math.toRadians(-parkedYaw)));
            world = parked.method_1031(toSeat.x, 0, toSeat.z);
            yaw = parkedYaw + 70;
        }
        pilot.method_5814(world.field_1352, world.field_1351, world.field_1350);
        pilot.method_22862();
        pilot.method_36456(yaw);
        // Each of these rotation fields gets the same yaw, so every part of the model faces the
        // same way as the entity.
        pilot.field_5982 = pilot.field_6283 = pilot.field_6220 = pilot.field_6241 = pilot.field_6259 = yaw;
        pilot.method_36457(0);
    }

    /**
     * Removes the entity from the world only when it belongs to the current world, then drops the
     * reference in every case.
     */
    private void removePilot() {
        if (pilot != null && mc.field_1687 != null && pilot.method_73183() == mc.field_1687) {
            mc.field_1687.method_2945(pilot.method_5628(), class_1297.class_5529.field_26999);
        }
        pilot = null;
    }

    /** Poses you while you're seated aboard, and the captain while he's in his seat. */
    public void posePilot(class_591 m, class_10055 state) {
        if (boarded && sitting >= 0 && mc.field_1724 != null
                && state.field_53528 == mc.field_1724.method_5628()) {
            poseSeated(m);
            return;
        }
        if (pilot != null && state.field_53528 == PILOT_ID && pilotSeated()) {
            poseSeatedPilot(m);
        }
    }

    /** The first-person camera rotation while riding, or null when the usual yaw and pitch apply. */
    private Quaternionf cameraRotation;

    /**
     * Null except while riding in first person. view() resets it on every call before deciding.
     */
    public Quaternionf cameraRotation() {
        return cameraRotation;
    }

    /** The camera while aboard: a chase camera in third person, the rolling cabin view in first person. */
    public CinematicCameraModule.View view(float tickProgress) {
        // Cleared first, so a third-person frame or leaving the jet never keeps a stale rotation.
        cameraRotation = null;
        placePilot();
        if (boarded && isEnabled() && mc.field_1724 != null) {
            // The stamped clock makes renderPose in the same frame give exactly this pose, until
            // onRender3D clears it again.
            frameSeconds = smoothSeconds();
            Pose pose = poseAtSeconds(frameSeconds);
            // Your yaw is only moved with the jet once per tick. Adding the change between the
            // tick's pose yaw and this frame's pose yaw keeps the view turning smoothly between
            // ticks. method_15393 wraps that difference into one turn.
            float lookYaw = mc.field_1724.method_5705(tickProgress) + class_3532.method_15393(pose.yaw - tickYaw);
            float lookPitch = mc.field_1724.method_5695(tickProgress);
            // The third-person chase camera, which sits 32 blocks back from a point 3 blocks above
            // the anchor along your look direction.
            if (!mc.field_1690.method_31044().method_31034()) {
                // In the `front` perspective, the yaw turns half round and the pitch flips, so the
                // chase camera looks at the jet from ahead.
                boolean front = mc.field_1690.method_31044() == class_5498.field_26666;
                float yaw = front ? lookYaw + 180.0F : lookYaw;
                float pitch = front ? -lookPitch : lookPitch;
                double yr = Math.toRadians(yaw);
                double pr = Math.toRadians(pitch);
                // A unit look vector from yaw and pitch. For example, yaw 0 and pitch 0 give (0,
                // 0, 1), and pitch 90 gives (0, −1, 0).
                class_243 lookDir = new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr),
                        Math.cos(yr) * Math.cos(pr));
                class_243 target = pose.pos.method_1031(0.0, 3.0, 0.0);
                class_243 cam = target.method_1020(lookDir.method_1021(32.0));
                // never below the apron
                if (cam.field_1351 < parked.field_1351 + 0.6) {
                    cam = new class_243(cam.field_1352, parked.field_1351 + 0.6, cam.field_1350);
                }
                class_243 toTarget = target.method_1020(cam);
                // After clamping, the camera is re-aimed at the target, so its yaw and pitch point
                // at the jet even when the clamp moved it.
                float camYaw = (float) Math.toDegrees(Math.atan2(-toTarget.field_1352, toTarget.field_1350));
                float camPitch = (float) Math.toDegrees(-Math.atan2(toTarget.field_1351,
                        Math.sqrt(toTarget.field_1352 * toTarget.field_1352 + toTarget.field_1350 * toTarget.field_1350)));
                return new CinematicCameraModule.View(cam, camYaw, camPitch);
            }
            Quaternionf jet = rotation(pose);
            // The eye is your interpolated place in the cabin, raised by the eye height from
            // method_5751, then rotated into the jet's pose. It is later offset from the jet's
            // world position.
            Vector3f eye = new Vector3f(class_3532.method_16439(tickProgress, prevLocal.x, local.x),
                    class_3532.method_16439(tickProgress, prevLocal.y, local.y) + mc.field_1724.method_5751(),
                    class_3532.method_16439(tickProgress, prevLocal.z, local.z)).rotate(jet);
            // Your look yaw measured against the nose, so turning your head inside the cabin is
            // independent of where the jet is heading.
            float relativeYaw = lookYaw - pose.yaw;
            // Starts from the jet's rotation, turns by your relative yaw and your pitch inside
            // that frame, then turns half round so the camera's −z forward lines up with the view
            // direction. The jet's pitch and bank therefore tilt the whole view.
            cameraRotation = new Quaternionf(jet).rotateY((float) Math.toRadians(-relativeYaw))
                    .rotateX((float) Math.toRadians(lookPitch)).rotateY((float) Math.PI);
            // The rotated forward vector is turned back into plain yaw and pitch for the View. The
            // asin argument is clamped to ±1 so that rounding cannot produce NaN.
            Vector3f forward = new Vector3f(0.0F, 0.0F, -1.0F).rotate(cameraRotation);
            float yaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
            float pitch = (float) Math.toDegrees(-Math.asin(class_3532.method_15363(forward.y, -1.0F, 1.0F)));
            return new CinematicCameraModule.View(pose.pos.method_1031(eye.x, eye.y, eye.z), yaw, pitch);
        }
        frameSeconds = -1;
        return null;
    }

    /** You and the captain while flying, empty otherwise. */
    public List<class_1297> flyers() {
        // While boarded, this holds you and, if he exists, the captain. Otherwise it holds no
        // entities.
        if (boarded && mc.field_1724 != null) {
            return pilot != null ? List.of(mc.field_1724, pilot) : List.of(mc.field_1724);
        }
        return List.of();
    }

    @Override
    public String getInfo() {
        // The tag shows Boarding for the first 80 ticks, then Endless while no landing is booked
        // in endless flight, otherwise Flying. When you are not aboard, it shows Parked or null if
        // there is no jet.
        return boarded ? ticks < BOARDING_TICKS ? "Boarding" : endlessFlight && landFrom < 0 ? "Endless"
                : "Flying" : parked != null ? "Parked" : null;
    }

    /** Parked and not being flown. */
    public boolean parked() {
        return parked != null && !boarded;
    }

    /**
     * Read fresh on every call, so board(), onTick and the spawn command all follow the current
     * state of ServerLarpModule.
     */
    private static boolean larping() {
        return DradaNor.getModules().get(ServerLarpModule.class).isLarping();
    }

    /** Parks the jet at {@code at}, its yaw snapped to the nearest quarter turn, with the stairs coming down. */
    public void parkAt(class_243 at, float yaw) {
        // Ignored while boarded, so the anchor and yaw that the path was built from stay fixed for
        // the flight.
        if (boarded) {
            return;
        }
        parked = at;
        // Snaps to a quarter turn: 130 becomes 1.44 quarters, which rounds to 1, giving 90. −50
        // becomes −0.56, which rounds to −1, giving −90.
        parkedYaw = Math.round(yaw / 90) * 90;
        // Forcing the closing direction first guarantees that swingDoor(true) does not return
        // early, so the stairs always start swinging down.
        doorOpening = false;
        doorChanged = 0;
        swingDoor(true);
        if (!isEnabled()) {
            setEnabled(true);
        }
    }

    /** The parked spot as x/y/z/yaw, or null when not parked or while flying. */
    public double[] savePlace() {
        // Only a jet parked and at rest is saved, so a reload never restores a half-flown
        // position.
        return parked != null && !boarded
                ? new double[]{parked.field_1352, parked.field_1351, parked.field_1350, parkedYaw} : null;
    }

    public void restorePlace(double[] place) {
        if (boarded) {
            return;
        }
        // A missing or short array counts as "no jet" and clears any parked one. Anything else is
        // handed to parkAt, which snaps the stored yaw again.
        if (place == null || place.length < 4) {
            if (parked != null) {
                clear();
            }
            return;
        }
        parkAt(new class_243(place[0], place[1], place[2]), (float) place[3]);
    }

    /** Removes the jet, putting you back where you boarded if you're aboard. */
    public void clear() {
        // Leaving the jet first sends you back to where you boarded before the anchor disappears.
        if (boarded) {
            disembark(null);
        }
        parked = null;
        removePilot();
    }

    public void command(String[] args) {
        // With no argument, the command defaults to spawning.
        String sub = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "spawn";
        switch (sub) {
            case "spawn", "park" -> {
                if (mc.field_1724 == null) {
                    return;
                }
                if (boarded) {
                    ChatUtil.info("Land first");
                    return;
                }
                // Snapped to the nearest quarter turn and set down beside you.
                float yaw = Math.round(mc.field_1724.method_36454() / 90) * 90;
                double rad = Math.toRadians(yaw);
                double right = -Math.cos(rad);
                double rightZ = -Math.sin(rad);
                double noseX = -Math.sin(rad);
                double noseZ = Math.cos(rad);
                // The anchor is placed so that you end up 9.9 blocks along the nose from it, level
                // with the doorway between z 9.45 and 10.35, and 5.5 blocks out along the side
                // vector. That puts you near the foot of the stairs.
                parked = mc.field_1724.method_73189()
                        .method_1031(-right * 5.5 - noseX * 9.9, 0.0, -rightZ * 5.5 - noseZ * 9.9);
                parkedYaw = yaw;
                doorOpening = false;
                doorChanged = 0;
                swingDoor(true);
                if (!isEnabled()) {
                    setEnabled(true);
                }
                Mc.addChat(class_2561.method_43470(
                        "<Captain> Good evening. The jet's fueled and waiting on the apron, stairs down."));
                if (!larping()) {
                    Mc.actionBar("Turn on Server Larp to board and fly it");
                }
            }
            case "fly", "board" -> board();
            case "sit" -> {
                ClientSyncModule cs = DradaNor.getModules().get(ClientSyncModule.class);
                // When riding someone else's shared jet, ClientSyncModule handles the seat.
                // Otherwise you must be aboard your own jet.
                if (cs.ridingJet()) {
                    cs.sitInRide(true);
                } else if (!boarded) {
                    ChatUtil.info("Board the jet first, then .jet sit (or right-click by a seat)");
                } else {
                    // No forward offset and an unlimited reach: you get the nearest free seat
                    // wherever you stand, or −1 when all are taken, and sitDown then reports that.
                    sitDown(nearestSeat(local.x, local.z, 0, 0, takenSeats(), Float.MAX_VALUE));
                }
            }
            case "champagne", "drink", "bubbly" -> {
                ClientSyncModule cs = DradaNor.getModules().get(ClientSyncModule.class);
                // Counts as aboard while flying, while riding a shared jet, or while standing
                // inside the cabin of the parked jet.
                boolean aboard = boarded || cs.ridingJet()
                        || (parked != null && mc.field_1724 != null && inCabin(toJet(mc.field_1724.method_73189())));
                if (!aboard) {
                    ChatUtil.info("Board the jet first: the champagne's at the galley");
                } else {
                    // Passes true when you are seated, the same as the seat right-click path in
                    // onTick.
                    JetLounge.serve(sitting >= 0 || cs.ridingJet());
                }
            }
            case "party", "lights" -> {
                // Shared with other clients through shareState index 10.
                party = !party;
                Mc.addChat(class_2561.method_43470(party
                        ? "<Captain> Mood lighting's on in the cabin. Enjoy yourselves back there."
                        : "<Captain> Cabin lights back to normal."));
            }
            case "stand", "up" -> {
                ClientSyncModule cs = DradaNor.getModules().get(ClientSyncModule.class);
                if (cs.ridingJet()) {
                    cs.sitInRide(false);
                } else {
                    standUp();
                }
            }
            case "land", "stop" -> {
                // In endless flight, once airborne, this only books the landing for the next lap.
                if (boarded && endlessFlight && landFrom < 0 && ticks >= BOARDING_TICKS
                        && distanceAt(flightSeconds(ticks)) > LIFTOFF) {
                    comeDown();
                } else if (boarded) {
                    disembark("Back on the ground");
                }
            }
            // Does the same as clear().
            case "remove", "clear" -> {
                if (boarded) {
                    disembark(null);
                }
                parked = null;
                removePilot();
            }
            default -> ChatUtil.info("Usage: .jet <spawn|fly|sit|stand|champagne|party|land|remove>");
        }
    }

    // ---- Boarding and the simulation ------------------------------------

    private void board() {
        if (parked == null) {
            ChatUtil.info("Park a jet first: .jet spawn");
            return;
        }
        if (!larping()) {
            ChatUtil.info("The jet only flies while Server Larp is on, so the server never sees you leave");
            return;
        }
        if (boarded) {
            return;
        }
        // Set before buildPath, which reads it to decide between two laps and the Laps setting.
        endlessFlight = endless.get();
        cruiseAnnounced = false;
        // No landing is booked; along and flownLength treat −1 as "keep looping".
        landFrom = -1;
        buildPath();
        boarded = true;
        ticks = 0;
        lastTickNanos = System.nanoTime();
        // Recorded before you are moved, so that disembark can put you back exactly here.
        boardedFrom = mc.field_1724.method_73189();

        tickYaw = parkedYaw;
        // Already in the cabin: keep your place. Otherwise start just inside the door, facing down the aisle.
        Vector3f in = toJet(mc.field_1724.method_73189());
        // Already standing in the cabin: you keep your x and z, clamped to the walkable aisle, at
        // floor height.
        if (inCabin(in)) {
            local.set(class_3532.method_15363(in.x, -AISLE, AISLE), FLOOR, class_3532.method_15363(in.z, BACK, FRONT));
        } else {
            // Otherwise you start just inside the door and face parkedYaw + 180, toward the tail.
            local.set(-0.6F, FLOOR, 9.9F);
            mc.field_1724.method_36456(parkedYaw + 180);
        }
        prevLocal.set(local);
        mc.field_1724.method_5875(true);
        // Starting at 50, the first engine sound plays 30 ticks before the flight clock starts,
        // and then every 70 ticks.
        nextEngineTick = BOARDING_TICKS - 30;
        // Closes the stairs from wherever they are. They are down while parked.
        swingDoor(false);
        Mc.addChat(class_2561.method_43470("<Captain> Welcome aboard. Doors are closing, we'll be wheels up shortly."));
    }

    private void disembark(String message) {
        disembark(message, false);
    }

    /**
     * @param stayAboard put you at your cabin spot in the landed jet instead of back where you boarded, and leave
     *                   the stairs as they are
     */
    private void disembark(String message, boolean stayAboard) {
        boarded = false;
        sitting = -1;
        frameSeconds = -1;
        if (!stayAboard) {
            doorOpening = true;
            // Backdating by a full swing makes doorAmount read 1 straight away, so the stairs
            // appear fully down.
            doorChanged = System.nanoTime() - DOOR_NANOS; // stairs fully down at once
        }
        if (mc.field_1724 == null) {
            return;
        }
        mc.field_1724.method_5875(false);
        mc.field_1724.method_18799(class_243.field_1353);
        mc.field_1724.field_6017 = 0;

        class_243 to = boardedFrom;
        if (stayAboard) {
            // Every flight ends at the anchor facing parkedYaw, because the last straight finishes
            // at the runway's start. The spot built from parked and your cabin x and z therefore
            // lies inside the landed jet.
            Vector3f spot = new Vector3f(local.x, FLOOR, local.z)
                    .rotate(new Quaternionf().rotateY((float) Math.toRadians(-parkedYaw)));
            to = parked.method_1031(spot.x, spot.y, spot.z);
        }
        // When boardedFrom was never set and you are not staying aboard, you are left where you
        // are.
        if (to != null) {
            mc.field_1724.method_5808(to.field_1352, to.field_1351, to.field_1350, mc.field_1724.method_36454(),
                    mc.field_1724.method_36455());
        }
        if (message != null) {
            Mc.actionBar(message);
        }
    }

    /** -1 normally; 0..1 forces the stairs while drawing a shared jet (see {@link #drawShared}). */
    private float doorOverride = -1;

    /** Swings the stair toward open/closed from wherever it currently is, so toggling mid-swing doesn't jump. */
    private void swingDoor(boolean open) {
        if (doorOpening == open) {
            return;
        }
        float now = doorAmount();
        doorOpening = open;
        float from = open ? now : 1 - now;
        doorChanged = System.nanoTime() - (long) (from * DOOR_NANOS);
    }

    /**
     * Progress of the current swing in 0..1. It is read directly when opening and reversed when
     * closing, so 1 always means stairs down.
     */
    private float doorAmount() {
        if (doorOverride >= 0) {
            return doorOverride;
        }
        float t = class_3532.method_15363((System.nanoTime() - doorChanged) / (float) DOOR_NANOS, 0.0F, 1.0F);
        return doorOpening ? t : 1 - t;
    }

    // ---- Path ------------------------------------------------------------

    /**
     * The takeoff run down the runway, then the laps: a half-circle turn, back along the downwind leg, another
     * half-circle and in on the approach over the apron.
     */
    private void buildPath() {
        path.clear();
        double rad = Math.toRadians(parkedYaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad); // the nose and its right-hand side
        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        double sx = parked.field_1352, sz = parked.field_1350;

        addLine(sx, sz, fx, fz, RUNWAY);

        // endless flight builds two laps: the first loops, the second is the landing pattern
        int count = endlessFlight ? 2 : laps.getInt();
        for (int i = 0; i < count; i++) {
            // Every lap starts from the same runway end, so the laps trace the same circuit again.
            double bx = sx + fx * RUNWAY, bz = sz + fz * RUNWAY;
            addArc(bx + rx * RADIUS, bz + rz * RADIUS, bx, bz, fx, fz);
            double cx = bx + rx * 2 * RADIUS, cz = bz + rz * 2 * RADIUS;
            addLine(cx, cz, -fx, -fz, RUNWAY + APPROACH);
            double dx = cx - fx * (RUNWAY + APPROACH), dz = cz - fz * (RUNWAY + APPROACH);
            addArc(dx - rx * RADIUS, dz - rz * RADIUS, dx, dz, -fx, -fz);
            double tx = sx - fx * APPROACH, tz = sz - fz * APPROACH;
            // the last lap stops at the runway's start, the others run on into the next lap
            addLine(tx, tz, fx, fz, i == count - 1 ? APPROACH : APPROACH + RUNWAY);
        }

        // For one lap: 130 + 219.9 + 350 + 219.9 + 220 ≈ 1139.8 blocks.
        pathLength = 0;
        for (Segment s : path) {
            pathLength += s.length;
        }
        // segments 1-4 are one circuit
        lapLength = 0;
        for (int i = 1; i <= 4 && i < path.size(); i++) {
            lapLength += path.get(i).length;
        }
    }

    /** A flown distance onto the path: in endless flight the first lap repeats until the landing is booked. */
    private double along(double flown) {
        if (!endlessFlight || flown <= RUNWAY) {
            return flown;
        }
        if (landFrom >= 0 && flown >= landFrom) {
            return RUNWAY + lapLength + (flown - landFrom);
        }
        return RUNWAY + (flown - RUNWAY) % lapLength;
    }

    /** How far the flight goes in total: effectively unbounded in endless flight until a landing is booked. */
    private double flownLength() {
        if (!endlessFlight) {
            return pathLength;
        }
        // Once booked, the flight lasts until the landing lap has been flown from landFrom.
        // Example: 2409.6 + (2279.6 − 130 − 1139.8) = 3419.4.
        return landFrom < 0 ? Double.MAX_VALUE / 4 : landFrom + (pathLength - RUNWAY - lapLength);
    }

    /** Books the landing: the descent starts at the beginning of the next lap. */
    private void comeDown() {
        double flown = distanceAt(flightSeconds(ticks));
        landFrom = RUNWAY + lapLength * Math.ceil((flown - RUNWAY) / lapLength + 1e-6);
        Mc.addChat(class_2561.method_43470("<Captain> Very good. We'll begin our descent on this next lap."));
    }

    private void addLine(double x, double z, double dx, double dz, double length) {
        path.add(new Segment(x, z, dx, dz, 0, 0, 0, 0, length, false));
    }

    /**
     * Start angle is from centre to start point. The sign of the dot product between the heading
     * and the counter-clockwise tangent there picks which way a half-turn must sweep to leave
     * along the heading. Example: centre 70 to −x of (bx, bz), so start angle 0, tangent (0, 1),
     * heading (0, 1), which gives a sweep of +π.
     */
    private void addArc(double cx, double cz, double x, double z, double dx, double dz) {
        double start = Math.atan2(z - cz, x - cx);
        double sign = Math.signum(-Math.sin(start) * dx + Math.cos(start) * dz);
        path.add(new Segment(0, 0, 0, 0, cx, cz, start, sign * Math.PI, Math.PI * RADIUS, true));
    }

    /**
     * Covering RUNWAY from rest with even acceleration up to SPEED takes 2·RUNWAY/SPEED, that is
     * 2·130/30 ≈ 8.67 s.
     */
    private double rollTime() {
        return 2 * RUNWAY / SPEED;
    }

    /**
     * The same relation while braking over ROLLOUT: 2·110/30 ≈ 7.33 s.
     */
    private double stopTime() {
        return 2 * ROLLOUT / SPEED;
    }

    /**
     * For one lap: 8.67 + (1139.8 − 130 − 110)/30 + 7.33 ≈ 8.67 + 29.99 + 7.33 ≈ 46 s.
     */
    private double flightTime() {
        return rollTime() + (flownLength() - RUNWAY - ROLLOUT) / SPEED + stopTime();
    }

    /**
     * How far along the flight at {@code seconds}: even acceleration down the runway, constant speed, then even
     * deceleration over the rollout.
     */
    private double distanceAt(double seconds) {
        // The three phases join without a jump. At the end of the roll, 0.5·(30/8.67)·8.67² = 130
        // = RUNWAY. At the end of the stop, the braking term adds 0.5·30·7.33 = 110 = ROLLOUT, so
        // the result is exactly the full length.
        double length = flownLength(), roll = rollTime(), cruiseEnd = roll + (length - RUNWAY - ROLLOUT) / SPEED;
        if (seconds <= 0) {
            return 0;
        }
        if (seconds < roll) {
            return 0.5 * (SPEED / roll) * seconds * seconds;
        }
        if (seconds < cruiseEnd) {
            return RUNWAY + SPEED * (seconds - roll);
        }
        // tau is capped at stopTime, so after the jet stops the distance stays at the full length
        // however long the clock runs.
        double tau = Math.min(seconds - cruiseEnd, stopTime());
        return length - ROLLOUT + SPEED * tau - 0.5 * (SPEED / stopTime()) * tau * tau;
    }

    /**
     * Braking begins here, and from this point heightAt reports the ground.
     */
    private double touchdown() {
        return pathLength - ROLLOUT;
    }

    /** Height above the apron along the flown path; 0 means on the ground. */
    private double heightAt(double flown) {
        double d = along(flown);
        double cruise = altitude.get(), touchdown = touchdown();
        // The climb is keyed to the flown distance and the descent to the folded one. In endless
        // flight, flown keeps growing, so the climb factor stays at 1 on every repeated lap.
        if (flown < LIFTOFF || d >= touchdown) {
            return 0;
        }
        double up = smooth((flown - LIFTOFF) / CLIMB);
        double down = smooth((touchdown - d) / DESCENT);
        // The lower of the two eased factors scales cruise height plus a ±3 block swell. Example:
        // flown 245 gives up = smooth(150/300) = 0.5; far from touchdown, down is 1, so the height
        // is about 22.5 plus half the swell at altitude 45.
        return Math.min(up, down) * (cruise + 3 * Math.sin(d * 0.02));
    }

    /**
     * Smoothstep: clamped to 0..1, then 3t² − 2t³, so the climb and descent start and end level.
     */
    private static double smooth(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /**
     * gearDown is set in poseAt below 12 blocks of height, and always for a parked jet.
     */
    private record Pose(class_243 pos, float yaw, float pitch, float roll, boolean gearDown) {
    }

    private Pose poseAt(double flown) {
        double d = along(flown);
        // find the segment this distance falls on, and where along it
        double left = d;
        // If the distance is past every segment, the last segment is used and its end is clamped,
        // so the jet rests at the anchor.
        Segment segment = path.getLast();
        for (Segment s : path) {
            if (left <= s.length) {
                segment = s;
                break;
            }
            left -= s.length;
        }
        double[] p = segment.point(Math.min(left, segment.length));

        double height = heightAt(flown);
        // The slope is taken 2 blocks ahead, so pitch leads the height change slightly. Nose-down
        // pitch is then softened to 35%.
        double slope = (heightAt(flown + 2) - height) / 2;
        // Heading to yaw: (0, 1) gives atan2(0, 1) = 0°, which matches a parkedYaw of 0 on the
        // runway.
        float yaw = (float) Math.toDegrees(Math.atan2(-p[2], p[3]));
        float pitch = (float) Math.toDegrees(Math.atan(slope));
        if (pitch < 0) {
            pitch *= 0.35F; // a gentle nose-down on the descent
        }
        // nose up for the rotation at liftoff
        if (flown > LIFTOFF - 30 && flown < LIFTOFF + 70) {
            pitch = Math.max(pitch, (float) (8 * smooth((flown - (LIFTOFF - 30)) / 30)));
        }
        double touchdown = touchdown();
        // the flare before touchdown
        if (d > touchdown - 45 && d < touchdown) {
            pitch = Math.max(pitch, (float) (4 * smooth((d - (touchdown - 45)) / 35)));
        }
        // and the nose coming back down after it
        if (d >= touchdown && d < touchdown + 25) {
            pitch = (float) (4 * (1 - smooth((d - touchdown) / 25)));
        }

        // bank into the turns
        float roll = 0;
        if (segment.arc) {
            double through = left / segment.length;
            roll = (float) (Math.signum(segment.sweep) * -25 * smooth(Math.min(through, 1 - through) * 5));
        }
        return new Pose(new class_243(p[0], parked.field_1351 + height, p[1]), yaw, pitch, roll, height < 12);
    }

    // Flight time runs on the tick clock, starting once boarding is over.
    private double flightSeconds(double tickTime) {
        return Math.max(0, tickTime - BOARDING_TICKS) / 20.0;
    }

    /**
     * Clamped to flightTime, so after landing the pose stays at the stopped position.
     */
    private Pose poseAtSeconds(double seconds) {
        return poseAt(distanceAt(Math.min(seconds, flightTime())));
    }

    /** The flight clock with the fraction of the current tick added, for smooth motion between ticks. */
    private double smoothSeconds() {
        double partial = class_3532.method_15350((System.nanoTime() - lastTickNanos) / 5.0e7, 0.0, 1.0);
        return flightSeconds(ticks + partial);
    }

    /**
     * A parked jet always sits level at its anchor with the gear down.
     */
    private Pose renderPose() {
        if (!boarded) {
            return new Pose(parked, parkedYaw, 0, 0, true);
        }
        // the clock stamped for this frame if there is one, so everything drawn agrees on the pose
        return poseAtSeconds(frameSeconds >= 0 ? frameSeconds : smoothSeconds());
    }

    /**
     * Yaw about y, then pitch about x, then roll about z, each negated or not to match the angle
     * conventions that poseAt produces.
     */
    private static Quaternionf rotation(Pose pose) {
        return new Quaternionf().rotateY((float) Math.toRadians(-pose.yaw))
                .rotateX((float) Math.toRadians(-pose.pitch)).rotateZ((float) Math.toRadians(pose.roll));
    }

    /**
     * Parked but not aboard: this watches for entering the cabin and for right-clicks. Aboard: it
     * advances the flight, moves you with the jet, handles walking, sitting and drinks, and ends
     * the flight.
     */
    @Override
    public void onTick() {
        if (parked == null || mc.field_1724 == null) {
            return;
        }

        if (!boarded) {
            // Uses the parked frame, so standing inside the cabin of a parked jet counts as
            // aboard.
            boolean aboard = inCabin(toJet(mc.field_1724.method_73189()));
            // The welcome fires once per entry, when aboard changes from false to true.
            if (aboard && !wasAboard && larping()) {
                Mc.addChat(class_2561.method_43470(
                        "<Captain> Welcome aboard. Just say the word when you're ready to go."));
                Mc.actionBar("Right-click to take off");
            }
            wasAboard = aboard;

            // Right-clicking in the cabin or at the jet takes off, or fetches a drink by the galley.
            if (larping() && Mc.screen() == null && (aboard || aimingAtJet())) {
                Vector3f in = toJet(mc.field_1724.method_73189());
                boolean galley = aboard && !JetLounge.holding() && JetLounge.nearGalley(in.x, in.z);
                boolean clicked = false;
                // Drains every queued use press, so several clicks in one tick act once.
                while (mc.field_1690.field_1904.method_1436()) {
                    clicked = true;
                }
                // By the galley with empty hands, a click fetches a drink. Anywhere else, it
                // boards.
                if (clicked && galley) {
                    JetLounge.serve(false);
                } else if (clicked) {
                    board();
                }
            }
            return;
        }

        // Larping switched off mid-flight: you are sent back to where you boarded, because the
        // server never saw you leave.
        if (!larping()) {
            disembark("Server Larp went off, so you're back on the ground");
            return;
        }

        ticks++;
        lastTickNanos = System.nanoTime();

        // Endless switched off mid-flight: come down on the next lap.
        if (endlessFlight && landFrom < 0 && !endless.get() && ticks >= BOARDING_TICKS
                && distanceAt(flightSeconds(ticks)) > LIFTOFF) {
            comeDown();
        }

        double seconds = flightSeconds(ticks);
        // Stopped: lower the stairs, and once they're down you're back on the apron, still aboard.
        if (seconds >= flightTime() && !doorOpening) {
            swingDoor(true);
        }
        // 2.2 s for the stairs to come down plus 0.3 s of margin. After that, you are put at your
        // cabin spot in the landed jet rather than back where you boarded.
        if (seconds >= flightTime() + 2.2 + 0.3) {
            disembark(null, true);
            Mc.addChat(class_2561.method_43470("<Captain> Welcome home. It was a pleasure flying you."));
            return;
        }
        // Runs exactly once, at the tick the flight clock starts.
        if (ticks == BOARDING_TICKS) {
            Mc.addChat(class_2561.method_43470("<Captain> We've been cleared for takeoff. Sit back and enjoy the flight."));
        }

        Pose pose = poseAtSeconds(seconds);
        // Turn with the jet.
        mc.field_1724.method_36456(mc.field_1724.method_36454() + class_3532.method_15393(pose.yaw - tickYaw));
        tickYaw = pose.yaw;

        prevLocal.set(local);
        boolean sneaking = mc.field_1690.field_1832.method_1434();
        // Walking directions in the jet's frame.
        double facing = Math.toRadians(mc.field_1724.method_36454() - pose.yaw);
        float fx = (float) -Math.sin(facing), fz = (float) Math.cos(facing);
        float rx = (float) Math.cos(facing), rz = (float) Math.sin(facing);

        if (sitting >= 0) {
            // Stands up only on the tick sneak is first pressed, using wasSneaking for edge
            // detection.
            if (sneaking && !wasSneaking) {
                standUp();
            } else {
                float[] spot = seatSpot(sitting);
                // While seated, your cabin spot is pinned to the seat every tick.
                local.set(spot[0], spot[1], spot[2]);
                // right-click in a seat and a drink is brought to you
                if (!JetLounge.holding() && Mc.screen() == null && consumeUse()) {
                    JetLounge.serve(true);
                }
            }
        } else {
            // Input whose size method_35587 reports above 1 is scaled back with method_35581, so
            // diagonal walking is not faster.
            class_241 input = mc.field_1724.field_3913.method_3128();
            if (input.method_35587() > 1) {
                input = input.method_35581();
            }
            // Step per tick in the jet's frame, 0.26 blocks while the key read from field_1867 is
            // held and 0.18 otherwise.
            float speed = mc.field_1690.field_1867.method_1434() ? 0.26F : 0.18F;
            // Each axis is clamped separately, so walking into a wall slides along it.
            local.x = class_3532.method_15363(local.x + (fx * input.field_1342 + rx * input.field_1343) * speed,
                    -AISLE, AISLE);
            local.z = class_3532.method_15363(local.z + (fz * input.field_1342 + rz * input.field_1343) * speed,
                    BACK, FRONT);
            local.y = FLOOR;

            // The galley takes priority over nearby seats for a click.
            if (Mc.screen() == null && !JetLounge.holding() && JetLounge.nearGalley(local.x, local.z)) {
                if (consumeUse()) {
                    JetLounge.serve(false);
                }
            } else if (Mc.screen() == null) {
                // Looks half a step ahead and within 1.3 blocks. Only when a seat is found are
                // clicks drained, so otherwise they stay queued.
                int seat = nearestSeat(local.x, local.z, fx, fz, takenSeats(), SEAT_REACH);
                if (seat >= 0) {
                    boolean clicked = false;
                    while (mc.field_1690.field_1904.method_1436()) {
                        clicked = true;
                    }
                    if (clicked) {
                        sitDown(seat);
                    }
                }
            }
        }
        wasSneaking = sneaking;

        // Carry you along with the jet.
        Vector3f at = new Vector3f(local.x, local.y, local.z).rotate(rotation(pose));
        mc.field_1724.method_18799(class_243.field_1353);
        mc.field_1724.method_5814(pose.pos.field_1352 + at.x, pose.pos.field_1351 + at.y, pose.pos.field_1350 + at.z);
        mc.field_1724.method_24830(true);
        mc.field_1724.field_6017 = 0;

        // Announced once, on climbing past most of the cruising altitude.
        if (!cruiseAnnounced && ticks > BOARDING_TICKS && pose.pos.field_1351 - parked.field_1351 > altitude.get() * 0.85) {
            cruiseAnnounced = true;
            Mc.addChat(class_2561.method_43470("<Captain> We've reached our cruising altitude and the seatbelt sign is off."
                    + " There's champagne at the galley, or take a seat and right-click and it'll be brought to you."));
        }

        // Every 70 ticks, 3.5 seconds.
        if (--nextEngineTick <= 0) {
            LarpSounds.play(LarpSounds.JET_ENGINE, 0.4F);
            nextEngineTick = 70;
        }
    }

    // ---- The cabin --------------------------------------------------------

    /** Seats other players are sitting in. */
    private Set<Integer> takenSeats() {
        if (mc.field_1724 == null) {
            return Set.of();
        }
        return DradaNor.getModules().get(ClientSyncModule.class).seatsTaken(mc.field_1724.method_5667());
    }

    /**
     * −1 means use party. drawShared sets 0 or 1 from a shared jet's state.
     */
    private int partyOverride = -1;

    private boolean partyNow() {
        return partyOverride >= 0 ? partyOverride == 1 : party;
    }

    private boolean cruiseAnnounced;
    /**
     * −1 while standing. Otherwise it is an index into SEATS, checked by sitDown.
     */
    private int sitting = -1;
    private boolean wasSneaking;
    private boolean wasAboard;

    /** Whether use was clicked, draining every queued click. */
    private boolean consumeUse() {
        boolean clicked = false;
        while (mc.field_1690.field_1904.method_1436()) {
            clicked = true;
        }
        return clicked;
    }

    // ---- Disco ------------------------------------------------------------

    private boolean party;

    /**
     * The hue cycles once every 4 seconds. The offset shifts it along the cabin, so the colours
     * travel. The alpha is packed into the top byte over the RGB.
     */
    private static int partyColor(float offset, int alpha) {
        float hue = (System.currentTimeMillis() % 4000) / 4000.0F + offset;
        return (alpha << 24) | (Color.HSBtoRGB(hue, 0.85F, 1) & 0xFFFFFF);
    }

    /** Into the parked jet's frame: relative to the anchor, un-yawed. */
    private Vector3f toJet(class_243 world) {
        class_243 d = world.method_1020(parked);
        return new Vector3f((float) d.field_1352, (float) d.field_1351, (float) d.field_1350).rotate(
                new Quaternionf().rotateY((float) Math.toRadians(parkedYaw)));
    }

    /** Whether a point in the jet's frame is inside the cabin. */
    private static boolean inCabin(Vector3f p) {
        return Math.abs(p.x) < 1.35F && p.z > -5.6F && p.z < 12.7F
                && p.y > 1.45F && p.y < 4.3F;
    }

    // ---- Collision ---------------------------------------------------------

    /** The solid parts of the parked jet as world boxes. */
    private List<class_238> worldBoxes() {
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-parkedYaw));
        List<float[]> boxes = new ArrayList<>(List.of(new float[][]{
                {-1.4F, 1.0F, -6.0F, 1.4F, 1.75F, 11.0F}, // cabin floor
                {-1.0F, 1.2F, 11.0F, 1.0F, 1.75F, 12.6F}, // cockpit floor
                {-1.7F, 1.75F, -6.0F, -1.3F, 4.2F, 9.45F}, // left wall, either side of the door
                {-1.7F, 1.75F, 10.35F, -1.3F, 4.2F, 12.6F},
                {-1.7F, 3.9F, 9.45F, -1.3F, 4.2F, 10.35F}, // over the door
                {1.3F, 1.75F, -6.0F, 1.7F, 4.2F, 12.6F}, // right wall
                {-1.7F, 4.1F, -6.0F, 1.7F, 4.4F, 12.6F}, // roof
                {-1.4F, 1.75F, -5.65F, 1.4F, 4.2F, -5.4F}, // rear wall
                {-1.0F, 1.75F, 11.95F, 1.0F, 2.85F, 12.6F}, // instrument panel
                {0.55F, 1.75F, 8.95F, 1.4F, 2.7F, 10.45F}, // galley
                {-1.0F, 1.3F, 12.6F, 1.0F, 3.6F, 14.8F}, // nose
                {-1.3F, 1.4F, -14.0F, 1.3F, 4.0F, -6.0F} // tail cone
        }));
        // the stair treads
        for (int i = 0; i < 7; i++) {
            float x = -1.36F - i * 0.33F;
            boxes.add(new float[]{x - 0.33F, 0.0F, 9.5F, x, 1.75F - i * 0.25F, 10.3F});
        }
        for (int side = -1; side <= 1; side += 2) {
            // the wings, a block of span at a time
            for (float x0 = 1.3F; x0 < 14.5F; x0 += 1.0F) {
                float x1 = Math.min(x0 + 1.0F, 14.5F);
                float[] a = wingAt(x0);
                float[] c = wingAt(x1);
                float thick = Math.max(a[3], c[3]) / 2.0F;
                boxes.add(new float[]{Math.min(side * x0, side * x1), Math.min(a[2], c[2]) - thick,
                        Math.min(a[1], c[1]), Math.max(side * x0, side * x1), Math.max(a[2], c[2]) + thick,
                        Math.max(a[0], c[0])});
            }
            // winglet
            boxes.add(new float[]{Math.min(side * 14.4F, side * 15.15F), 2.3F, -8.1F,
                    Math.max(side * 14.4F, side * 15.15F), 4.7F, -5.6F});
            // engine
            boxes.add(new float[]{Math.min(side * 1.3F, side * 3.8F), 2.8F, -11.3F, Math.max(side * 1.3F, side * 3.8F),
                    4.65F, -6.5F});
        }
        List<class_238> world = new ArrayList<>();
        for (float[] box : boxes) {
            Vector3f a = new Vector3f(box[0], box[1], box[2]).rotate(turn);
            Vector3f c = new Vector3f(box[3], box[4], box[5]).rotate(turn);
            world.add(new class_238(parked.field_1352 + a.x, parked.field_1351 + a.y, parked.field_1350 + a.z,
                    parked.field_1352 + c.x, parked.field_1351 + c.y, parked.field_1350 + c.z));
        }
        return world;
    }

    /** The wing at span {@code x}: leading edge z, trailing edge z, height and thickness. */
    private static float[] wingAt(float x) {
        if (x < 6.0F) {
            float t = (x - 1.3F) / 4.7F;
            return new float[]{3.0F - 3.06F * t, -2.8F - 1.5F * t, 1.4F + 0.36F * t, 0.3F};
        }
        float t = (x - 6.0F) / 8.5F;
        return new float[]{-0.06F - 5.54F * t, -4.3F - 2.7F * t, 1.76F + 0.64F * t, 0.18F};
    }

    /** The parked jet's collision shapes touching {@code box}; none while it's flying or far away. */
    public List<class_265> collisions(class_1297 entity, class_238 box) {
        List<class_265> shapes = new ArrayList<>();
        if (!isEnabled() || parked == null || boarded || !LarpProps.solidFor(entity)) {
            return shapes;
        }
        if (parked.method_1025(entity.method_73189()) > 900) {
            return shapes;
        }
        for (class_238 b : worldBoxes()) {
            if (b.method_994(box)) {
                shapes.add(class_259.method_1078(b));
            }
        }
        return shapes;
    }

    /** Whether you're within reach of the jet and looking at it. */
    private boolean aimingAtJet() {
        if (parked.method_1025(mc.field_1724.method_73189()) > 900) {
            return false;
        }
        class_243 eye = mc.field_1724.method_33571();
        class_243 reach = eye.method_1019(mc.field_1724.method_5828(1.0F).method_1021(6.0));
        for (class_238 b : worldBoxes()) {
            // True when the eye is already inside a box, or when the 6-block reach ray hits one.
            if (b.method_1006(eye) || b.method_992(eye, reach).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaving the jet puts you back where you boarded. The parked jet itself stays set.
     */
    @Override
    protected void onDisable() {
        if (boarded) {
            disembark(null);
        }
        removePilot();
    }

    // ---- Seats -----------------------------------------------------------

    /** Seats as x, z, facing yaw and seat height; the last one is the captain's. */
    private static final float[][] SEATS = {
            {-0.66F, 8.2F, 180, 0.52F}, {-0.66F, 6.2F, 0, 0.52F},
            {-0.66F, 4.8F, 180, 0.52F}, {-0.66F, 2.8F, 0, 0.52F},
            {0.66F, 8.2F, 180, 0.52F}, {0.66F, 6.2F, 0, 0.52F},
            {0.66F, 4.8F, 180, 0.52F}, {0.66F, 2.8F, 0, 0.52F},
            {-0.66F, 1.2F, 180, 0.52F}, {-0.66F, -0.8F, 0, 0.52F},
            {0.86F, 0.8F, 90, 0.55F}, {0.86F, -0.8F, 90, 0.55F},
            {-0.86F, -2.7F, -90, 0.55F},
            {-0.86F, -4.5F, -90, 0.55F},
            {-0.55F, 11.45F, 0, 0.52F}
    };

    /** How close a seat has to be to take it with a right-click. */
    public static final float SEAT_REACH = 1.3F;
    /**
     * How far seating lowers you below the seat top.
     */
    private static final float LEGS = 0.75F;

    public static boolean validSeat(int seat) {
        return seat >= 0 && seat < SEATS.length;
    }

    /** Where sitting puts you, in the jet's frame. */
    public static float[] seatSpot(int seat) {
        float[] s = SEATS[seat];
        return new float[]{s[0], FLOOR + s[3] - LEGS, s[1]};
    }

    public static float seatYaw(int seat) {
        return SEATS[seat][2];
    }

    /** Where standing up puts you: in the aisle beside the seat. */
    public static float[] standSpot(int seat) {
        float[] s = SEATS[seat];
        return cabinSpot(s[0] * 0.3F, s[1]);
    }

    /**
     * −1 comes from nearestSeat when nothing is free.
     */
    private void sitDown(int seat) {
        if (seat < 0) {
            ChatUtil.info("Every seat's taken");
            return;
        }
        sitting = seat;
        float[] spot = seatSpot(seat);
        local.set(spot[0], spot[1], spot[2]);
        // You face along the seat: the jet's tick yaw plus the seat's facing, with pitch levelled.
        mc.field_1724.method_36456(tickYaw + seatYaw(seat));
        mc.field_1724.method_36457(0);
        Mc.actionBar("Sneak to get up");
    }

    /**
     * Does nothing when already standing. Otherwise it moves you to the aisle beside the seat and
     * then frees it.
     */
    private void standUp() {
        if (sitting < 0) {
            return;
        }
        float[] spot = standSpot(sitting);
        local.set(spot[0], spot[1], spot[2]);
        sitting = -1;
    }

    // ---- The shared jet (ClientSyncModule) --------------------------------

    /**
     * The jet's pose and state for other clients: pos x/y/z, yaw, pitch, roll, door, gear down, flying, boarded,
     * party.
     */
    public double[] shareState() {
        if (!isEnabled() || parked == null) {
            return null;
        }
        Pose pose = renderPose();
        return new double[]{pose.pos.field_1352, pose.pos.field_1351, pose.pos.field_1350, pose.yaw, pose.pitch,
                pose.roll, doorAmount(), pose.gearDown ? 1 : 0, boarded && ticks >= BOARDING_TICKS ? 1 : 0,
                boarded ? 1 : 0, party ? 1 : 0};
    }

    /** Collision shapes of a shared jet while it's parked, measured by borrowing this jet's anchor. */
    public List<class_265> sharedCollisions(class_1297 entity, class_238 box, double[] s) {
        List<class_265> shapes = new ArrayList<>();
        if (s[9] > 0.5 || new class_243(s[0], s[1], s[2]).method_1025(entity.method_73189()) > 900) {
            return shapes;
        }
        // worldBoxes only knows this jet's anchor, so the shared anchor is swapped in, and the
        // finally block restores it even if building boxes throws.
        class_243 wasParked = parked;
        float wasYaw = parkedYaw;
        parked = new class_243(s[0], s[1], s[2]);
        parkedYaw = (float) s[3];
        try {
            for (class_238 b : worldBoxes()) {
                if (b.method_994(box)) {
                    shapes.add(class_259.method_1078(b));
                }
            }
        } finally {
            parked = wasParked;
            parkedYaw = wasYaw;
        }
        return shapes;
    }

    /** Where a world point sits in a shared jet's own frame. */
    public static Vector3f sharedLocal(double[] state, class_243 world) {
        Pose pose = sharedPose(state);
        class_243 d = world.method_1020(pose.pos);
        return new Vector3f((float) d.field_1352, (float) d.field_1351, (float) d.field_1350)
                .rotate(new Quaternionf(rotation(pose)).conjugate());
    }

    public static boolean sharedInCabin(Vector3f local) {
        return inCabin(local);
    }

    /** A spot on the cabin floor, kept within the aisle. */
    public static float[] cabinSpot(float ax, float az) {
        return new float[]{class_3532.method_15363(ax, -AISLE, AISLE), FLOOR, class_3532.method_15363(az, BACK, FRONT)};
    }

    /** The nearest free seat within {@code reach} of a point half a step ahead of you, or -1. */
    public static int nearestSeat(float lx, float lz, float fwdX, float fwdZ, Set<Integer> taken, float reach) {
        float cx = lx + fwdX * 0.5F, cz = lz + fwdZ * 0.5F;
        int best = -1;
        float bestDist = reach * reach;
        for (int i = 0; i < SEATS.length; i++) {
            if (taken.contains(i)) {
                continue;
            }
            float dx = SEATS[i][0] - cx, dz = SEATS[i][1] - cz;
            float d = dx * dx + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** Bends a player model into a seated pose. */
    public static void poseSeated(class_591 m) {
        m.field_3392.field_3654 = -1.45F;
        m.field_3397.field_3654 = -1.45F;
        m.field_3392.field_3675 = 0.12F;
        m.field_3397.field_3675 = -0.12F;
        m.field_3401.field_3654 = -0.45F;
        m.field_27433.field_3654 = -0.45F;
        m.field_3401.field_3674 = 0.08F;
        m.field_27433.field_3674 = -0.08F;
    }

    /** Where a shared jet's captain is, x/y/z/yaw: in his seat while it's boarded, beside the stairs otherwise. */
    public static double[] sharedPilot(double[] state) {
        Pose pose = sharedPose(state);
        if (state[9] > 0.5) {
            Vector3f seat = new Vector3f(0.55F, 1.52F, 11.45F).rotate(rotation(pose));
            return new double[]{pose.pos.field_1352 + seat.x, pose.pos.field_1351 + seat.y,
                    pose.pos.field_1350 + seat.z, pose.yaw};
        }
        Vector3f toSeat = new Vector3f(-4.3F, 0, 10.6F).rotate(
                new Quaternionf().rotateY((float) Math.toRadians(-pose.yaw)));
        return new double[]{pose.pos.field_1352 + toSeat.x, pose.pos.field_1351, pose.pos.field_1350 + toSeat.z,
                pose.yaw + 70};
    }

    /** The captain's pose at the controls: legs forward, hands on the yoke. */
    public static void poseSeatedPilot(class_591 m) {
        m.field_3392.field_3654 = -1.45F;
        m.field_3397.field_3654 = -1.45F;
        m.field_3392.field_3675 = 0.1F;
        m.field_3397.field_3675 = -0.1F;
        m.field_3401.field_3654 = -0.9F;
        m.field_27433.field_3654 = -0.9F;
        m.field_3401.field_3674 = 0.0F;
        m.field_27433.field_3674 = 0.0F;
    }

    /** The jet's colours: paint, stripe, leather. */
    public int[] shareLook() {
        return new int[]{paint.get(), stripe.get(), leather.get()};
    }

    /** Your place in the jet's frame while aboard. */
    public float[] shareSeat() {
        return boarded ? new float[]{local.x, local.y, local.z} : null;
    }

    /** The seat you're in while aboard, or -1. */
    public int shareSitting() {
        return boarded ? sitting : -1;
    }

    /** Draws another player's jet from its shared state and colours. */
    public void drawShared(Render3DEvent event, double[] state, int[] look) {
        int[] wasLook = this.look;
        float wasDoor = doorOverride;
        int wasParty = partyOverride;
        // Fewer than three colours falls back to this jet's own settings.
        this.look = look.length >= 3 ? look : null;
        doorOverride = (float) class_3532.method_15350(state[6], 0.0, 1.0);
        // Arrays too short to hold index 10 draw with party off.
        partyOverride = state.length > 10 && state[10] > 0.5 ? 1 : 0;
        try {
            drawPose(event, sharedPose(state), false, state[8] > 0.5);
        } finally {
            this.look = wasLook;
            doorOverride = wasDoor;
            partyOverride = wasParty;
        }
    }

    /** A {@link #shareState} turned back into a pose. */
    private static Pose sharedPose(double[] state) {
        return new Pose(new class_243(state[0], state[1], state[2]),
                (float) state[3], (float) state[4], (float) state[5], state[7] > 0.5);
    }

    /** A spot in a shared jet's frame turned into a world position. */
    public static class_243 sharedSeat(double[] state, float[] seat) {
        Pose pose = sharedPose(state);
        Vector3f at = new Vector3f(seat[0], seat[1], seat[2]).rotate(rotation(pose));
        return pose.pos.method_1031(at.x, at.y, at.z);
    }

    // ---- Rendering ---------------------------------------------------------

    @Override
    public void onRender3D(Render3DEvent event) {
        if (parked == null) {
            return;
        }
        Pose pose = renderPose();
        if (boarded && farGround.get()) {
            FarGround.draw(event, parked.field_1351, class_2338.method_49638(parked));
        }
        frameSeconds = -1;
        // riding forces the cabin view only in first person. flying turns on the engine glow and
        // landing light once the flight clock is running.
        drawPose(event, pose, boarded && mc.field_1690.method_31044().method_31034(), boarded && ticks >= BOARDING_TICKS);
    }

    /**
     * The whole jet, drawn from one pose.
     *
     * @param riding always draw the cabin, as if the camera were inside
     * @param flying airborne: engine glow and the landing light
     */
    private void drawPose(Render3DEvent event, Pose pose, boolean riding, boolean flying) {
        class_243 cam = event.camera().field_63078;
        Quaternionf rot = rotation(pose);
        float ox = (float) (pose.pos.field_1352 - cam.field_1352), oy = (float) (pose.pos.field_1351 - cam.field_1351),
                oz = (float) (pose.pos.field_1350 - cam.field_1350);
        // Two opaque builders: b for the outside, and in built with soft() for the cockpit and
        // cabin interior.
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), rot, ox, oy, oz);
        ShapeBuilder in = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), rot, ox, oy, oz)
                .soft();
        // the glass is collected separately and flushed translucent
        ShapeBuilder glass = new ShapeBuilder(null, event.matrices().method_23760(), rot, ox, oy, oz);

        // The camera is brought into the jet's frame with the conjugate rotation, so inCabin can
        // tell whether you are looking from inside.
        Vector3f camIn = new Vector3f((float) (cam.field_1352 - pose.pos.field_1352),
                (float) (cam.field_1351 - pose.pos.field_1351), (float) (cam.field_1350 - pose.pos.field_1350))
                .rotate(new Quaternionf(rot).conjugate());
        boolean inside = inCabin(camIn) || riding;
        // Within 45 blocks, the cabin is also drawn for views through the windows and open door.
        boolean near = cam.method_1025(pose.pos) < 45 * 45;

        float door = doorAmount();
        // the airstair door swings down about its hinge at the sill
        float swing = (float) Math.toRadians(-134.4 * (1 - smoothDoor(door)));
        Quaternionf doorTurn = new Quaternionf(rot).rotateZ(swing);
        // The hinge sits on the sill at the hull's side. Shifting the builder by hinge − rotated
        // hinge makes the door turn about that line rather than the origin.
        Vector3f hinge = new Vector3f(-1.36F, FLOOR, 0);
        Vector3f turned = new Vector3f(hinge).rotate(new Quaternionf().rotateZ(swing));
        Vector3f shift = new Vector3f(hinge).sub(turned).rotate(rot);
        ShapeBuilder doorBuilder = new ShapeBuilder(
                FxRender.solidQuads(event), event.matrices().method_23760(), doorTurn, ox + shift.x, oy + shift.y,
                oz + shift.z);
        drawJet(b, glass, pose.gearDown, door, inside);
        if (door > 0) {
            // Stairs unfold from 75% to full length as the door comes down, using the same easing.
            drawAirstair(doorBuilder, class_3532.method_16439(smoothDoor(door), 0.75F, 1.0F));
        }
        drawCockpit(in);
        if (inside || near) {
            drawCabin(in, glass, inside);
        }
        // the cockpit lining behind the windshield
        in.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(12.95F, 1.0F, 2.4F),
                new ShapeBuilder.Station(12.35F, 1.39F, 2.55F), new ShapeBuilder.Station(11.0F, 1.53F, 2.6F),
                new ShapeBuilder.Station(10.5F, 1.53F, 2.6F)}, 48, -11908014, -1.0F, 0.0F, 0,
                (segment, angle) -> segment < 2 && windshield(segment + 4, angle));
        // A 24-point disc of radius 1.02 at z 12.93 closes the front of the cockpit lining.
        float[][] front = new float[24][];
        for (int i = 0; i < 24; i++) {
            double a = Math.PI * 2 * i / 24.0;
            front[i] = new float[]{(float) Math.sin(a) * 1.02F, 2.4F + (float) Math.cos(a) * 1.02F, 12.93F};
        }
        in.plate(front, 0.0F, 0.0F, 1.0F, 0.02F, -14013391);
        glass.flush(FxRender.quads(event, false, false));

        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        long ms = System.currentTimeMillis();
        // The strobe is on 90 ms in every 1200 ms, and the beacon 400 ms in every second.
        boolean strobe = ms % 1200 < 90;
        boolean beacon = ms % 1000 < 400;

        // navigation lights on the wing tips
        light(event, glow, rot, ox, oy, oz, -14.6F, 2.45F, -6.0F, 0.4F, -251712982);
        light(event, glow, rot, ox, oy, oz, 14.6F, 2.45F, -6.0F, 0.4F, -265617590);
        if (strobe) {
            light(event, glow, rot, ox, oy, oz, -14.7F, 2.45F, -6.6F, 0.9F, -251658241);
            light(event, glow, rot, ox, oy, oz, 14.7F, 2.45F, -6.6F, 0.9F, -251658241);
            light(event, glow, rot, ox, oy, oz, 0, 3.5F, -14.7F, 0.7F, -251658241);
        }
        // beacons on top and under the belly
        if (beacon && !inside) {
            light(event, glow, rot, ox, oy, oz, 0, 4.3F, 1.0F, 0.5F, -520146896);
            light(event, glow, rot, ox, oy, oz, 0, 0.9F, 3.0F, 0.5F, -520146896);
        }
        // landing light
        if (flying && pose.gearDown && !inside) {
            light(event, glow, rot, ox, oy, oz, 0, 1.1F, 12.3F, 1.2F, -1056966944);
        }
        // engine exhaust glow
        if (flying) {
            for (int side = -1; side <= 1; side += 2) {
                light(event, glow, rot, ox, oy, oz, side * 2.85F, 3.7F, -11.4F, 0.75F, 1627365440);
            }
        }

        boolean partying = partyNow();
        // cabin ceiling lights
        if (inside) {
            // Nine rows from z 8.6 stepping back 1.6, one light each side, tinted by position when
            // partying.
            for (float z = 8.6F; z > -5.0F; z -= 1.6F) {
                for (int side = -1; side <= 1; side += 2) {
                    light(event, glow, rot, ox, oy, oz, side * 0.95F, 3.85F, z, 0.16F,
                            partying ? partyColor(z * 0.04F, 160) : -2130713936);
                }
            }
        }
        if (partying && (inside || near)) {
            // Party strips: rows every 0.45 along both upper walls, plus five large, faint floor
            // washes.
            for (float z = 9.2F; z > -5.3F; z -= 0.45F) {
                for (int side = -1; side <= 1; side += 2) {
                    light(event, glow, rot, ox, oy, oz, side * 1.18F, 3.72F, z, 0.11F,
                            partyColor(z * 0.06F, 192));
                }
            }
            for (float z = 8.0F; z > -4.5F; z -= 2.5F) {
                light(event, glow, rot, ox, oy, oz, 0, 1.8F, z, 0.9F, partyColor(z * 0.03F + 0.5F, 48));
            }
        }

        // the TV on the rear bulkhead
        if (inside || near) {
            // Positioned on the rear bulkhead. The screen normal is +x, rotated with the jet like
            // every other light here.
            DradaNor.getModules().get(TvModule.class).drawBuiltIn(event, rot, ox, oy, oz,
                    new Vector3f(0, 2.81F, -5.415F), new Vector3f(1, 0, 0), 1.54F, 0.92F);
        }
    }

    /**
     * Places a glow billboard at a point in the jet frame after rotating it by the pose. The
     * colour is passed through LarpLight.glow.
     */
    private static void light(Render3DEvent event, class_4588 glow, Quaternionf rot,
                              float ox, float oy, float oz, float x, float y, float z, float size, int argb) {
        Vector3f at = new Vector3f(x, y, z).rotate(rot);
        FxRender.billboard(event, glow, ox + at.x, oy + at.y, oz + at.z, size, 0, LarpLight.glow(argb));
    }

    // ---- Geometry -----------------------------------------------------------

    // The fuselage from nose to tail: z, radius and centre height at each station.
    private static final ShapeBuilder.Station[] FUSELAGE = {new ShapeBuilder.Station(15.1F, 0.04F, 2.15F),
            new ShapeBuilder.Station(14.8F, 0.38F, 2.18F), new ShapeBuilder.Station(14.3F, 0.68F, 2.25F),
            new ShapeBuilder.Station(13.6F, 0.92F, 2.33F), new ShapeBuilder.Station(12.95F, 1.06F, 2.4F),
            new ShapeBuilder.Station(12.35F, 1.45F, 2.55F), new ShapeBuilder.Station(11.0F, 1.6F, 2.6F),
            new ShapeBuilder.Station(10.35F, 1.6F, 2.6F), new ShapeBuilder.Station(9.45F, 1.6F, 2.6F),
            new ShapeBuilder.Station(-6.0F, 1.6F, 2.6F), new ShapeBuilder.Station(-9.0F, 1.38F, 2.85F),
            new ShapeBuilder.Station(-11.5F, 0.98F, 3.15F), new ShapeBuilder.Station(-13.5F, 0.5F, 3.4F),
            new ShapeBuilder.Station(-14.6F, 0.12F, 3.5F)};

    private static final int SIDES = 48;
    /**
     * HULL is the outer skin radius and WALL the cabin lining radius. CENTER is the height of the
     * fuselage axis above the anchor.
     */
    private static final float HULL = 1.6F, WALL = 1.5F, CENTER = 2.6F;

    // Window rows along the cabin, and the size of their ovals.
    private static final float[] WINDOWS = new float[14];
    private static final float WINDOW_ANGLE = 1.309F;
    private static final float OVAL_Z = 0.26F, OVAL_A = 0.22F;
    private static final float HOLE_Z = 0.33F, HOLE_A = 0.262F;
    /**
     * Segment 7 runs between stations 7 (10.35) and 8 (9.45), the door's front and back.
     */
    private static final int DOOR_SEGMENT = 7;
    private static final int TAIL_STATION = 9;

    // The door opening in the hull: its front and back, and its top and sill as angles round the hull.
    private static final float DOOR_FRONT = 10.35F;
    private static final float DOOR_BACK = 9.45F;
    private static final float DOOR_TOP = -0.62F;
    private static final float DOOR_SILL = -2.13F;

    static {
        for (int i = 0; i < WINDOWS.length; i++) {
            WINDOWS[i] = 9.0F - i;
        }
    }

    /** A shared jet's colours while drawing it, null for this jet's own settings. */
    private int[] look;

    /**
     * A face of the door segment between the sill and top angles. Both angles are negative, so the
     * opening is on the −x side.
     */
    private static boolean doorway(int segment, double angle) {
        return segment == DOOR_SEGMENT && angle > DOOR_SILL && angle < DOOR_TOP;
    }

    /** The dark frame colour between windshield panes, 0 where there's no frame. */
    private static int windshieldFrame(int segment, double angle) {
        double a = Math.abs(angle);
        boolean frame = segment == 4 && (a < 0.13 || a > 0.654 && a < 0.785 || a > 1.309 && a < 1.44)
                || segment == 5 && (a > 0.785 && a < 0.916 || a > 1.309 && a < 1.44);
        return frame ? -15592424 : 0;
    }

    /**
     * Angles measured from the top of the hull either side, the same on both sides because of the
     * absolute value. These faces are left out of the hull and filled with glass.
     */
    private static boolean windshield(int segment, double angle) {
        double a = Math.abs(angle);
        if (segment == 4) {
            return a > 0.13 && a < 0.654 || a > 0.785 && a < 1.309;
        }
        if (segment == 5) {
            return a > 0.916 && a < 1.309;
        }
        return false;
    }

    /**
     * Angle 0 is the top of the fuselage. Positive angles turn toward +x, and ±π/2 are the sides.
     */
    private static float[] cyl(float z, double angle, float radius) {
        return new float[]{(float) Math.sin(angle) * radius, CENTER + (float) Math.cos(angle) * radius, z};
    }

    /** A point on a window's oval outline at {@code theta}, scaled by {@code k}. */
    private static float[] oval(float z, int side, double theta, float k, float radius) {
        return cyl(z + OVAL_Z * k * (float) Math.cos(theta),
                side * (WINDOW_ANGLE - OVAL_A * k * Math.sin(theta)), radius);
    }

    /**
     * Fills the oval as a fan of 24 slices from its centre point, each passed as a quad with its
     * last corner repeated.
     */
    private static void ovalFill(ShapeBuilder b, float z, int side, float k, float radius, int argb) {
        float[] centre = cyl(z, side * WINDOW_ANGLE, radius);
        final int n = 24;
        for (int i = 0; i < n; i++) {
            b.flat(centre,
                    oval(z, side, Math.PI * 2 * i / n, k, radius),
                    oval(z, side, Math.PI * 2 * (i + 1) / n, k, radius),
                    oval(z, side, Math.PI * 2 * (i + 1) / n, k, radius), argb);
        }
    }

    /**
     * The same smoothstep as smooth(), without clamping. doorAmount already returns 0..1.
     */
    private static float smoothDoor(float t) {
        return t * t * (3 - 2 * t);
    }

    /** The outside of the jet: hull, wings, engines, tail, gear and the door frame. */
    private void drawJet(ShapeBuilder b, ShapeBuilder glass, boolean gearDown, float door, boolean inside) {
        boolean doorOpen = door > 0;
        int p = look != null ? look[0] : paint.get();
        int line = look != null ? look[1] : stripe.get();
        int grey = ShapeBuilder.shade(p, 0.82F);
        int dark = -14934750;
        int metal = -4604218;
        ShapeBuilder.FaceColor nose = (segment, angle) -> {
            int frame = windshieldFrame(segment, angle);
            if (frame != 0) {
                return frame;
            }
            return segment <= 5 ? p : 0;
        };
        if (inside) {
            // from inside, the cabin section of the hull is left to the cabin lining
            b.loft(Arrays.copyOfRange(FUSELAGE, 0, 7), SIDES, p, HULL, 1.8F, line, JetModule::windshield, nose);
            b.loft(Arrays.copyOfRange(FUSELAGE, TAIL_STATION, FUSELAGE.length), SIDES, p, HULL, 1.8F, line);
        } else {
            // An open door leaves its hull faces out as well as the windshield's.
            b.loft(FUSELAGE, SIDES, p, HULL, 1.8F, line,
                    (segment, angle) -> windshield(segment, angle) || doorOpen && doorway(segment, angle), nose);
            // Three stacked ovals per window: a light rim, a dark pane and a smaller highlight,
            // each at a slightly larger radius so it sits on top.
            for (float z : WINDOWS) {
                for (int side = -1; side <= 1; side += 2) {
                    ovalFill(b, z, side, 1.08F, 1.612F, -2499360);
                    ovalFill(b, z, side, 1.0F, 1.616F, -15196116);
                    ovalFill(b, z + 0.05F, side, 0.45F, 1.62F, -13351330);
                }
            }
        }
        // windshield panes
        ShapeBuilder.Station s3 = FUSELAGE[4];
        ShapeBuilder.Station s4 = FUSELAGE[5];
        ShapeBuilder.Station s5 = FUSELAGE[6];
        // 2π / 48. The loop from −24 to 23 covers one full turn in hull faces, and each face is
        // tested at its midpoint.
        double face = 0.1308996938995747; // one of the 48 faces round the hull
        for (int i = -24; i < 24; i++) {
            double from = i * face;
            double to = (i + 1) * face;
            double mid = (from + to) / 2.0;
            if (windshield(4, mid)) {
                glass.patch(s3, s4, from, to, -0.01F, 1428303936);
            }
            if (windshield(5, mid)) {
                glass.patch(s4, s5, from, to, -0.01F, 1428303936);
            }
        }
        // nose and tail caps
        b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(15.12F, 0.1F, 2.15F),
                new ShapeBuilder.Station(15.18F, 0.0F, 2.15F)}, 12, -6644058);
        b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-14.62F, 0.1F, 3.5F),
                new ShapeBuilder.Station(-14.64F, 0.0F, 3.5F)}, 12, dark);
        // belly fairing
        b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(4.5F, 0.05F, 1.15F),
                new ShapeBuilder.Station(3.4F, 0.6F, 1.05F), new ShapeBuilder.Station(-3.6F, 0.64F, 1.05F),
                new ShapeBuilder.Station(-5.4F, 0.05F, 1.15F)}, 20, grey);
        for (int side = -1; side <= 1; side += 2) {
            // wing root, outer wing and winglet
            b.plate(new float[][]{{side * 1.3F, 1.4F, 3.0F}, {side * 6.0F, 1.76F, -0.06F}, {side * 6.0F, 1.76F, -4.3F},
                    {side * 1.3F, 1.4F, -2.8F}}, 0.0F, 1.0F, 0.0F, 0.3F, p);
            b.plate(new float[][]{{side * 6.0F, 1.76F, -0.06F}, {side * 14.5F, 2.4F, -5.6F},
                    {side * 14.5F, 2.4F, -7.0F}, {side * 6.0F, 1.76F, -4.3F}}, 0.0F, 1.0F, 0.0F, 0.18F, p);
            b.plate(new float[][]{{side * 14.5F, 2.4F, -5.6F}, {side * 14.5F, 2.4F, -7.0F}, {side * 15.1F, 4.7F, -8.1F},
                    {side * 15.1F, 4.7F, -7.4F}}, 1.0F, 0.0F, 0.0F, 0.12F, p);
            // leading edge and flap
            b.plate(new float[][]{{side * 1.4F, 1.42F, 2.94F}, {side * 14.4F, 2.41F, -5.56F},
                    {side * 14.4F, 2.41F, -5.75F}, {side * 1.4F, 1.42F, 2.7F}}, 0.0F, 1.0F, 0.0F, 0.32F, metal);
            b.plate(new float[][]{{side * 1.6F, 1.47F, -2.5F}, {side * 9.0F, 2.0F, -5.3F}, {side * 9.0F, 2.0F, -5.8F},
                    {side * 1.6F, 1.47F, -2.95F}}, 0.0F, 1.0F, 0.0F, 0.2F, grey);
            // flap track fairings under the wing
            for (float x : new float[]{3.5F, 6.5F, 9.0F}) {
                float t = (x - 1.3F) / 13.2F;
                float z = -2.8F + t * -4.2F;
                float y = 1.4F + t;
                b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(z + 1.4F, 0.02F, y - 0.1F, side * x),
                        new ShapeBuilder.Station(z + 0.6F, 0.16F, y - 0.12F, side * x),
                        new ShapeBuilder.Station(z - 0.4F, 0.12F, y - 0.1F, side * x),
                        new ShapeBuilder.Station(z - 0.8F, 0.02F, y - 0.05F, side * x)}, 8, grey);
            }
            // engine on its pylon
            float ex = side * 2.85F;
            float ey = 3.7F;
            // The pylon joins the fuselage side to the nacelle, which is centred 2.85 out and 3.7
            // up.
            b.box(side > 0 ? 1.25F : -2.15F, 3.45F, -10.0F, side > 0 ? 2.15F : -1.25F, 3.8F, -7.6F, grey);
            b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-6.6F, 0.78F, ey, ex),
                    new ShapeBuilder.Station(-6.75F, 0.9F, ey, ex), new ShapeBuilder.Station(-9.4F, 0.93F, ey, ex),
                    new ShapeBuilder.Station(-10.8F, 0.76F, ey, ex), new ShapeBuilder.Station(-11.2F, 0.62F, ey, ex)},
                    24, p, 1.45F, 1.7F, line);
            b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-6.52F, 0.72F, ey, ex),
                    new ShapeBuilder.Station(-6.6F, 0.82F, ey, ex), new ShapeBuilder.Station(-6.75F, 0.9F, ey, ex)}, 24,
                    metal);
            b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-6.9F, 0.74F, ey, ex),
                    new ShapeBuilder.Station(-6.92F, 0.0F, ey, ex)}, 24, -14276564);
            b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-6.5F, 0.0F, ey, ex),
                    new ShapeBuilder.Station(-6.75F, 0.18F, ey, ex), new ShapeBuilder.Station(-6.9F, 0.2F, ey, ex)}, 12,
                    metal);
            b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-11.15F, 0.6F, ey, ex),
                    new ShapeBuilder.Station(-11.17F, 0.0F, ey, ex)}, 24, dark);
            b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-11.0F, 0.36F, ey, ex),
                    new ShapeBuilder.Station(-11.6F, 0.2F, ey, ex), new ShapeBuilder.Station(-11.9F, 0.02F, ey, ex)},
                    12, -9671053);
            // horizontal stabiliser on top of the fin
            b.plate(new float[][]{{0.0F, 9.0F, -12.6F}, {side * 5.2F, 9.25F, -14.4F}, {side * 5.2F, 9.25F, -15.5F},
                    {0.0F, 9.0F, -14.9F}}, 0.0F, 1.0F, 0.0F, 0.22F, p);
        }
        // fin and its stripe
        b.plate(new float[][]{{0.0F, 3.8F, -8.4F}, {0.0F, 3.6F, -13.8F}, {0.0F, 9.0F, -14.95F}, {0.0F, 9.0F, -12.6F}},
                1.0F, 0.0F, 0.0F, 0.32F, p);
        b.plate(new float[][]{{0.0F, 5.2F, -10.6F}, {0.0F, 5.2F, -11.4F}, {0.0F, 8.2F, -13.6F}, {0.0F, 8.2F, -12.9F}},
                1.0F, 0.0F, 0.0F, 0.34F, line);
        b.loft(new ShapeBuilder.Station[]{new ShapeBuilder.Station(-12.3F, 0.02F, 9.05F),
                new ShapeBuilder.Station(-12.8F, 0.28F, 9.05F), new ShapeBuilder.Station(-15.1F, 0.28F, 9.05F),
                new ShapeBuilder.Station(-15.6F, 0.02F, 9.05F)}, 12, p);
        // antennas
        b.box(-0.03F, 4.15F, 6.0F, 0.03F, 4.55F, 6.3F, grey);
        b.box(-0.03F, 4.15F, -2.0F, 0.03F, 4.45F, -1.7F, grey);
        // Drawn only while gearDown, which is below 12 blocks in flight and always when parked.
        if (gearDown) {
            // nose gear
            b.box(-0.07F, 0.4F, 12.0F, 0.07F, 1.45F, 12.14F, metal);
            b.plate(new float[][]{{-0.4F, 1.1F, 12.6F}, {-0.4F, 1.1F, 11.2F}, {-0.4F, 0.75F, 11.2F},
                    {-0.4F, 0.75F, 12.6F}}, 1.0F, 0.0F, 0.0F, 0.03F, grey);
            for (int side = -1; side <= 1; side += 2) {
                wheel(b, side * 0.2F, 0.36F, 12.07F, 0.36F, 0.24F);
            }
            // main gear
            for (int side = -1; side <= 1; side += 2) {
                float gx = side * 2.3F;
                b.box(gx - 0.09F, 0.5F, -1.68F, gx + 0.09F, 1.5F, -1.52F, metal);
                b.box(gx - 0.32F, 0.45F, -1.68F, gx + 0.32F, 0.55F, -1.52F, metal);
                b.plate(new float[][]{{gx + side * 0.45F, 1.5F, -0.9F}, {gx + side * 0.45F, 1.5F, -2.3F},
                        {gx + side * 0.45F, 0.75F, -2.3F}, {gx + side * 0.45F, 0.75F, -0.9F}}, 1.0F, 0.0F, 0.0F, 0.03F,
                        grey);
                for (int w = -1; w <= 1; w += 2) {
                    wheel(b, gx + w * 0.28F, 0.48F, -1.6F, 0.48F, 0.3F);
                }
            }
        }
        // the door's outline in the hull
        ShapeBuilder.Station front = new ShapeBuilder.Station(10.400001F, 1.6F, 2.6F);
        ShapeBuilder.Station back = new ShapeBuilder.Station(9.4F, 1.6F, 2.6F);
        int edge = doorOpen ? grey : ShapeBuilder.shade(p, 0.6F);
        b.patch(front, new ShapeBuilder.Station(DOOR_FRONT, 1.6F, 2.6F), DOOR_SILL, DOOR_TOP, 0.012F, edge);
        b.patch(new ShapeBuilder.Station(DOOR_BACK, 1.6F, 2.6F), back, DOOR_SILL, DOOR_TOP, 0.012F, edge);
        b.patch(front, back, DOOR_TOP - (doorOpen ? 0.06 : 0.02), DOOR_TOP, 0.012F, edge);
        if (!doorOpen) {
            b.patch(front, back, DOOR_SILL, DOOR_SILL + 0.02, 0.012F, edge);
        }
    }

    /** The airstair door: unfolded into steps by {@code fold} (1 = fully down). */
    private void drawAirstair(ShapeBuilder b, float fold) {
        int p = look != null ? look[0] : paint.get();
        int grey = ShapeBuilder.shade(p, 0.82F);
        final int metal = -4604218;
        final float z1 = 9.5F, z2 = 10.3F;

        // the underside of the stairs
        float[] top = fold(-1.36F, 1.45F, fold);
        float[] bottom = fold(-3.67F, -0.05F, fold);
        b.plate(new float[][]{
                {top[0], top[1], z1 - 0.05F}, {bottom[0], bottom[1], z1 - 0.05F},
                {bottom[0], bottom[1], z2 + 0.05F}, {top[0], top[1], z2 + 0.05F}
        }, 0.545F, -0.839F, 0, 0.06F, p);

        // The same seven steps as worldBoxes' treads. Each has a tread, two side cheeks and a post
        // and rail per side.
        for (int i = 0; i < 7; i++) {
            float x = -1.36F - i * 0.33F;
            float y = FLOOR - i * 0.25F;
            foldedBox(b, fold, x - 0.33F, y - 0.07F, z1, x, y, z2, ShapeBuilder.shade(p, 0.92F));
            foldedBox(b, fold, x - 0.33F, y - 0.25F, z1 - 0.05F, x, y, z1, grey);
            foldedBox(b, fold, x - 0.33F, y - 0.25F, z2, x, y, z2 + 0.05F, grey);
            // handrail posts and rails
            for (float rz : new float[]{z1 - 0.05F, z2}) {
                foldedBox(b, fold, x - 0.2F, y, rz, x - 0.16F, y + 0.9F, rz + 0.05F, metal);
                foldedBox(b, fold, x - 0.33F, y + 0.98F, rz, x, y + 1.04F, rz + 0.05F, metal);
            }
        }
    }

    /** Squeezes a point toward the door's hinge by {@code fold}. */
    private static float[] fold(float topX, float topY, float fold) {
        return new float[]{-1.36F + (topX + 1.36F) * fold, FLOOR + (topY - FLOOR) * fold};
    }

    private static void foldedBox(ShapeBuilder b, float fold,
                                  float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
        float[] a = fold(x1, y1, fold), c = fold(x2, y2, fold);
        b.box(a[0], a[1], z1, c[0], c[1], z2, argb);
    }

    /** A wheel turning about the x axis at (cx, cy, cz), with a lighter hub on both faces. */
    private static void wheel(ShapeBuilder b, float cx, float cy, float cz, float radius, float width) {
        final int n = 14;
        final float x1 = cx - width / 2, x2 = cx + width / 2;
        for (int i = 0; i < n; i++) {
            double a1 = 2 * Math.PI * i / n, a2 = 2 * Math.PI * (i + 1) / n;
            float y1 = cy + (float) Math.cos(a1) * radius, z1 = cz + (float) Math.sin(a1) * radius;
            float y2 = cy + (float) Math.cos(a2) * radius, z2 = cz + (float) Math.sin(a2) * radius;
            b.quad(new float[]{x1, y1, z1}, new float[]{x2, y1, z1}, new float[]{x2, y2, z2}, new float[]{x1, y2, z2},
                    -15066596);
            for (float x : new float[]{x1, x2}) {
                b.flat(new float[]{x, cy, cz}, new float[]{x, y1, z1}, new float[]{x, y2, z2},
                        new float[]{x, y2, z2}, -15066596);
                // the hub, nudged outward so it doesn't fight the tyre face
                float hy1 = cy + (float) Math.cos(a1) * radius * 0.55F, hz1 = cz + (float) Math.sin(a1) * radius * 0.55F;
                float hy2 = cy + (float) Math.cos(a2) * radius * 0.55F, hz2 = cz + (float) Math.sin(a2) * radius * 0.55F;
                float hx = x + (x == x1 ? -0.005F : 0.005F);
                b.flat(new float[]{hx, cy, cz}, new float[]{hx, hy1, hz1}, new float[]{hx, hy2, hz2},
                        new float[]{hx, hy2, hz2}, -3880754);
            }
        }
    }

    // ---- The cockpit and cabin ------------------------------------------------

    /** A round bulkhead at {@code z} with a rectangular doorway of the given half width and top. */
    private static void bulkhead(ShapeBuilder b, float z, float halfWidth, float top, float radius, int argb) {
        float bottom = FLOOR - CENTER, up = top - CENTER;
        float[][] corners = {{halfWidth, up}, {-halfWidth, up}, {-halfWidth, bottom}, {halfWidth, bottom}};
        java.util.List<float[]> edge = new java.util.ArrayList<>();
        for (int c = 0; c < 4; c++) {
            float[] a = corners[c], d = corners[(c + 1) % 4];
            for (int i = 0; i < 8; i++) {
                edge.add(new float[]{a[0] + (d[0] - a[0]) * i / 8, a[1] + (d[1] - a[1]) * i / 8});
            }
        }
        // joins each point of the doorway's edge out to the hull
        for (int i = 0; i < edge.size(); i++) {
            float[] p = edge.get(i), q = edge.get((i + 1) % edge.size());
            float lp = (float) Math.sqrt(p[0] * p[0] + p[1] * p[1]), lq = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1]);
            b.quad(new float[]{p[0], CENTER + p[1], z},
                    new float[]{p[0] / lp * radius, CENTER + p[1] / lp * radius, z},
                    new float[]{q[0] / lq * radius, CENTER + q[1] / lq * radius, z},
                    new float[]{q[0], CENTER + q[1], z}, argb);
        }
        b.box(-halfWidth, 0.85F, z - 0.02F, halfWidth, FLOOR, z + 0.02F, argb);
    }

    /**
     * Floor, the two pilot seats at ±0.55, panel, four split screens, pedestal, overhead panel and
     * the bulkhead at 10.5 with a 0.84-wide doorway.
     */
    private void drawCockpit(ShapeBuilder b) {
        final int grey = -12960702, panel = -14342356;
        b.box(-1.0F, 1.69F, 10.5F, 1.0F, 1.75F, 12.6F, -13750477);

        // the two pilot seats
        for (int side = -1; side <= 1; side += 2) {
            seat(b, side * 0.55F, 11.45F, 1, -7439002, -10595771);
        }
        // instrument panel and glareshield
        b.box(-0.92F, 2.05F, 11.95F, 0.92F, 2.75F, 12.6F, panel);
        b.box(-0.98F, 2.75F, 11.85F, 0.98F, 2.85F, 12.9F, -15329510);
        // the screens
        for (int i = 0; i < 4; i++) {
            float sx = -0.86F + i * 0.44F;
            b.box(sx, 2.23F, 11.94F, sx + 0.36F, 2.67F, 11.95F, -15854046);
            b.box(sx + 0.03F, 2.41F, 11.935F, sx + 0.33F, 2.65F, 11.94F, i % 2 == 0 ? -13934950 : -9811414);
            b.box(sx + 0.03F, 2.25F, 11.935F, sx + 0.33F, 2.3899999F, 11.94F, i % 2 == 0 ? -12744114 : -14729882);
        }
        // centre pedestal
        b.box(-0.16F, 1.75F, 11.1F, 0.16F, 2.47F, 11.95F, grey);
        b.box(-0.12F, 2.47F, 11.3F, 0.12F, 2.49F, 11.9F, -15329510);
        // overhead panel
        b.box(-0.38F, 3.72F, 11.0F, 0.38F, 3.86F, 12.1F, grey);
        for (int side = -1; side <= 1; side += 2) {
            b.box(side * 0.98F - 0.03F, 2.35F, 11.5F, side * 0.98F + 0.03F, 2.57F, 11.56F, -15329510);
        }
        bulkhead(b, 10.5F, 0.42F, 3.85F, 1.5F, -7710160);
    }

    /** The cabin interior: lining, windows, carpet, seats, tables, divans, galley and the rear wall. */
    private void drawCabin(ShapeBuilder b, ShapeBuilder glass, boolean inside) {
        boolean doorOpen = doorAmount() > 0.0F;
        int cream = -856864;
        int wood = -7710160;
        int gloss = -5079995;
        int carpet = -3161172;
        int seat = look != null ? look[2] : leather.get();
        int seatDark = ShapeBuilder.shade(seat, 0.86F);
        int bezel = -527122;
        // the lining, with a station either side of every window so the window holes can be left out
        List<ShapeBuilder.Station> stations = new ArrayList<>();
        stations.add(new ShapeBuilder.Station(11.0F, WALL, CENTER));
        stations.add(new ShapeBuilder.Station(DOOR_FRONT, WALL, CENTER));
        stations.add(new ShapeBuilder.Station(DOOR_BACK, WALL, CENTER));
        for (float z : WINDOWS) {
            stations.add(new ShapeBuilder.Station(z + HOLE_Z, WALL, CENTER));
            stations.add(new ShapeBuilder.Station(z - HOLE_Z, WALL, CENTER));
        }
        stations.add(new ShapeBuilder.Station(-6.0F, WALL, CENTER));
        ShapeBuilder.Station front = stations.getFirst();
        ShapeBuilder.Station back = stations.getLast();
        // The stations are 11.0, 10.35, 9.45 and then a pair around each window. Segment 1 is the
        // door, left open while it is open. Every odd segment from 3 on spans a window and leaves
        // a hole about WINDOW_ANGLE either side.
        b.loft(stations.toArray(new ShapeBuilder.Station[0]), SIDES, cream, 0.79F, 0.91F, wood, (segment, angle) -> {
            if (segment == 1) {
                return doorOpen && angle > DOOR_SILL && angle < DOOR_TOP;
            }
            return segment >= 3 && segment % 2 == 1 && Math.abs(angle) > 1.057F
                    && Math.abs(angle) < 1.561F;
        });
        // the door opening's lining between hull and cabin wall
        if (doorOpen) {
            int lining = -2501948;
            for (int i = 0; i < 8; i++) {
                double a1 = DOOR_SILL + (DOOR_TOP - DOOR_SILL) * i / 8.0F;
                double a2 = DOOR_SILL + (DOOR_TOP - DOOR_SILL) * (i + 1) / 8.0F;
                for (float z : new float[]{DOOR_FRONT, DOOR_BACK}) {
                    b.quad(cyl(z, a1, WALL), cyl(z, a1, HULL), cyl(z, a2, HULL), cyl(z, a2, WALL), lining);
                }
            }
            b.quad(cyl(DOOR_FRONT, DOOR_TOP, WALL), cyl(DOOR_FRONT, DOOR_TOP, HULL),
                    cyl(DOOR_BACK, DOOR_TOP, HULL), cyl(DOOR_BACK, DOOR_TOP, WALL), lining);
        }
        // ceiling strips
        ShapeBuilder.Station ceilingFront = new ShapeBuilder.Station(10.45F, WALL, CENTER);
        ShapeBuilder.Station ceilingBack = new ShapeBuilder.Station(-5.45F, WALL, CENTER);
        for (int side = -1; side <= 1; side += 2) {
            b.patch(ceilingFront, ceilingBack, side * 0.46, side * 0.56, -0.02F, -6212);
        }
        for (int i = -3; i < 3; i++) {
            b.patch(ceilingFront, ceilingBack, i * 0.13, (i + 1) * 0.13, -0.03F, -461329);
        }
        // window bezels, a blind half down on every fourth, and the glass when seen from inside
        for (int w = 0; w < WINDOWS.length; w++) {
            float z = WINDOWS[w];
            for (int side = -1; side <= 1; side += 2) {
                List<float[]> rect = new ArrayList<>();
                float[][] corners = {{0.36F, 0.292F}, {-0.36F, 0.292F}, {-0.36F, -0.292F}, {0.36F, -0.292F}};
                for (int c = 0; c < 4; c++) {
                    float[] a = corners[c];
                    float[] d = corners[(c + 1) % 4];
                    for (int i = 0; i < 6; i++) {
                        rect.add(new float[]{a[0] + (d[0] - a[0]) * i / 6.0F, a[1] + (d[1] - a[1]) * i / 6.0F});
                    }
                }
                for (int i = 0; i < rect.size(); i++) {
                    float[] p = rect.get(i);
                    float[] q = rect.get((i + 1) % rect.size());
                    // Each rectangle point is mapped to the oval angle pointing the same way after
                    // dividing by the oval's half sizes, so rectangle and oval stay joined without
                    // twisting.
                    double tp = Math.atan2(p[1] / OVAL_A, p[0] / OVAL_Z);
                    double tq = Math.atan2(q[1] / OVAL_A, q[0] / OVAL_Z);
                    float r = 1.488F;
                    b.quad(oval(z, side, tp, 1.0F, r), cyl(z + p[0], side * (WINDOW_ANGLE - p[1]), r),
                            cyl(z + q[0], side * (WINDOW_ANGLE - q[1]), r), oval(z, side, tq, 1.0F, r), bezel);
                    b.quad(oval(z, side, tp, 1.0F, r), oval(z, side, tq, 1.0F, r), oval(z, side, tq, 0.93F, 1.595F),
                            oval(z, side, tp, 0.93F, 1.595F), ShapeBuilder.shade(bezel, 0.93F));
                }
                // Windows 2, 6 and 10 get a blind covering the part of the oval between the angles
                // whose sine is 0.35.
                if (w % 4 == 2) {
                    double start = Math.asin(0.35);
                    double end = Math.PI - start;
                    float[] mid = oval(z, side, Math.PI / 2, 0.68F, 1.57F);
                    for (int i = 0; i < 10; i++) {
                        double t1 = start + (end - start) * i / 10.0;
                        double t2 = start + (end - start) * (i + 1) / 10.0;
                        b.flat(mid, oval(z, side, t1, 0.93F, 1.57F), oval(z, side, t2, 0.93F, 1.57F),
                                oval(z, side, t2, 0.93F, 1.57F), -1515310);
                    }
                }
                if (inside) {
                    ovalFill(glass, z, side, 0.94F, 1.59F, 582998256);
                    glass.flat(oval(z, side, 2.4, 0.8F, 1.585F), oval(z, side, 2.0, 0.8F, 1.585F),
                            oval(z, side, 1.75, 0.55F, 1.585F), oval(z, side, 2.2, 0.45F, 1.585F), 687865855);
                }
            }
        }
        // carpet and runner
        b.box(-1.24F, 1.69F, -5.5F, 1.24F, 1.75F, 10.5F, carpet);
        b.box(-0.32F, 1.75F, -5.5F, 0.32F, 1.754F, 10.4F, ShapeBuilder.shade(carpet, 1.06F));
        ledge(b, -1, -1.8F, 8.9F, wood, gloss);
        ledge(b, 1, 1.9F, 8.7F, wood, gloss);
        ledge(b, 1, -5.4F, -1.7F, wood, gloss);
        // facing seat pairs with a table between them
        for (int side = -1; side <= 1; side += 2) {
            for (float table : new float[]{7.2F, 3.8F}) {
                seat(b, side * 0.66F, table + 1.0F, -1, seat, seatDark);
                seat(b, side * 0.66F, table - 1.0F, 1, seat, seatDark);
                table(b, side, table, wood, gloss);
            }
        }
        seat(b, -0.66F, 1.2F, -1, seat, seatDark);
        seat(b, -0.66F, -0.8F, 1, seat, seatDark);
        table(b, -1, 0.2F, wood, gloss);
        divan(b, 1.6F, -1.6F, seat, seatDark);
        divan(b, -1.9F, -5.3F, seat, seatDark);
        // lamps
        b.box(1.18F, 2.56F, -3.6F, 1.3F, 2.66F, -3.48F, -1053208);
        b.box(1.16F, 2.66F, -3.62F, 1.32F, 2.84F, -3.46F, -11630022);
        b.box(-1.3F, 2.55F, 5.6F, -1.18F, 2.65F, 5.72F, -1053208);
        b.box(-1.32F, 2.65F, 5.58F, -1.16F, 2.82F, 5.74F, -11630022);
        // galley
        b.box(0.55F, 1.75F, 8.95F, 1.24F, 2.7F, 10.45F, wood);
        b.box(0.52F, 2.7F, 8.92F, 1.4F, 2.75F, 10.48F, -1184794);
        b.box(0.72F, 3.25F, 8.95F, 1.1F, 3.65F, 10.45F, ShapeBuilder.shade(wood, 1.1F));
        b.box(0.9F, 2.75F, 9.9F, 1.2F, 3.1F, 10.2F, -14013649);
        // the inside of the closed door and its handle
        if (!doorOpen) {
            b.patch(new ShapeBuilder.Station(DOOR_FRONT, WALL, CENTER), new ShapeBuilder.Station(DOOR_BACK, WALL, CENTER),
                    DOOR_SILL, DOOR_TOP, -0.02F, -1910586);
            b.patch(new ShapeBuilder.Station(9.97F, WALL, CENTER), new ShapeBuilder.Station(9.83F, WALL, CENTER), -1.5,
                    -1.38, -0.03F, -3563190);
        }
        // rear wall with the TV on it
        float[][] wall = new float[32][];
        for (int i = 0; i < 32; i++) {
            double a = Math.PI * 2 * i / 32.0;
            wall[i] = new float[]{(float) Math.sin(a) * 1.53F, CENTER + (float) Math.cos(a) * 1.53F, -5.5F};
        }
        b.plate(wall, 0.0F, 0.0F, 1.0F, 0.08F, wood);
        for (float x : new float[]{-0.95F, 0.95F}) {
            b.box(x - 0.015F, 1.75F, -5.455F, x + 0.015F, 3.7F, -5.445F, -3563190);
        }
        b.box(-0.82F, 2.3F, -5.46F, 0.82F, 3.32F, -5.42F, -15987440);
        b.box(-0.77F, 2.35F, -5.42F, 0.77F, 3.27F, -5.415F, -16448249);
    }

    /** A sideboard along the wall. */
    private static void ledge(ShapeBuilder b, int side, float z1, float z2, int wood, int gloss) {
        b.box(side * 1.12F, 1.75F, z1, side * 1.24F, 2.5F, z2, wood);
        b.box(side * 1.08F, 2.5F, z1, side * 1.49F, 2.56F, z2, gloss);
    }

    /** A table off the wall, set with a plate, a cup and a glass. */
    private static void table(ShapeBuilder b, int side, float z, int wood, int gloss) {
        b.box(side * 0.22F, 2.45F, z - 0.42F, side * 1.12F, 2.51F, z + 0.42F, gloss);
        b.box(side * 0.2F, 2.41F, z - 0.44F, side * 1.12F, 2.45F, z + 0.44F, wood);
        b.box(side * 0.55F, 2.51F, z - 0.12F, side * 0.79F, 2.525F, z + 0.12F, -526606);
        b.box(side * 0.62F, 2.525F, z - 0.05F, side * 0.72F, 2.55F, z + 0.05F, -8409254);
        b.box(side * 0.35F, 2.51F, z + 0.18F, side * 0.39F, 2.7F, z + 0.22F, -1642766);
    }

    /** A divan along the wall between z1 and z2, on the side z1's sign picks. */
    private static void divan(ShapeBuilder b, float z1, float z2, int color, int darker) {
        int side = z1 > 0.0F ? 1 : -1;
        b.box(side * 0.62F, 1.75F, z2, side * 1.32F, 2.17F, z1, darker);
        b.box(side * 0.6F, 2.17F, z2 + 0.04F, side * 1.2F, 2.3F, z1 - 0.04F, color);
        b.box(side * 1.12F, 2.17F, z2, side * 1.36F, 2.95F, z1, color);
        for (float z = z2 + 0.6F; z < z1 - 0.3F; z += 0.65F) {
            b.box(side * 1.1F, 2.35F, z - 0.01F, side * 1.115F, 2.9F, z + 0.01F, darker);
        }
    }

    /** An armchair at (x, z) facing +z ({@code facing} 1) or -z ({@code facing} -1). */
    private static void seat(ShapeBuilder b, float x, float z, int facing, int color, int darker) {
        float f = facing;
        b.box(x - 0.36F, 1.75F, z - 0.36F, x + 0.36F, 2.15F, z + 0.36F, darker);
        b.box(x - 0.245F, 2.15F, z - 0.3F, x + 0.245F, 2.27F, z + 0.3F, color);
        // armrests
        for (int s = -1; s <= 1; s += 2) {
            float ax = x + s * 0.31F;
            b.box(ax - 0.06F, 2.0F, z - 0.345F, ax + 0.06F, 2.45F, z + 0.345F, color);
            b.box(ax - 0.065F, 2.45F, z - 0.35F, ax + 0.065F, 2.49F, z + 0.35F, ShapeBuilder.shade(color, 1.04F));
        }
        // backrest and headrest
        float b1 = z - f * 0.365F;
        float b2 = z - f * 0.16F;
        b.box(x - 0.335F, 2.15F, Math.min(b1, b2), x + 0.34F, 3.05F, Math.max(b1, b2), color);
        float h1 = z - f * 0.34F;
        float h2 = z - f * 0.12F;
        b.box(x - 0.26F, 3.05F, Math.min(h1, h2), x + 0.26F, 3.21F, Math.max(h1, h2), color);
        // stitching across the backrest
        float face = z - f * 0.159F;
        for (float y : new float[]{2.55F, 2.8F}) {
            b.box(x - 0.3F, y, face - 0.003F, x + 0.3F, y + 0.012F, face + 0.003F, darker);
        }
    }
}
