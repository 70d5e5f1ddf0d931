package dev.dradanor.module.larp;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.ModuleManager;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.client.FakeWanderer;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_12079;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

/** Flex cars drawn in 3D: a luxury SUV or a hypercar parked next to you, which you can sit in. */
public class CarsModule extends dev.dradanor.module.Module {

    /** How long a car takes to pull up to its spot. */
    private static final long DRIVE_IN = 5_000_000_000L;

    public enum Model { SUV, JESKO }

    /**
     * pos is the resting spot and from is the drive-in start. born and arrive are System.nanoTime
     * values, meaningful only on this machine, which is why shareState sends ages instead.
     */
    private record Car(Model model, class_243 pos, float yaw,
                       long born, class_243 from, long arrive) {

        /**
         * No drive-in: from is pos and arrive is born, so at() returns pos and parked() holds from
         * born on.
         */
        Car(Model model, class_243 pos, float yaw, long born) {
            this(model, pos, yaw, born, pos, born);
        }

        /** Where it is now, eased out so it slows as it pulls up. */
        class_243 at(long now) {
            // Cars made with the short constructor have arrive equal to born, so they sit at pos
            // from the start.
            if (now >= arrive) return pos;
            // p runs from 0 at arrive - DRIVE_IN to 1 at arrive. It is a 0..1 fraction only when
            // arrive is exactly DRIVE_IN after the start, as command sets it.
            float p = 1f - (arrive - now) / (float) DRIVE_IN;
            // This is a cubic ease-out: p = 0.5 gives 0.875, so seven eighths of the way is
            // covered in the first half of the time.
            float eased = 1f - (1f - p) * (1f - p) * (1f - p);
            return from.method_1019(pos.method_1020(from).method_1021(eased));
        }

        /**
         * Cars still driving in are left out of collisions, aiming, getting in and letting the
         * valet out until this holds.
         */
        boolean parked(long now) { return now >= arrive; }
    }

    private final EnumSetting<Model> model = add(new EnumSetting<>("Model",
        "Which car .car spawn parks", Model.SUV));
    private final ColorSetting paint = add(new ColorSetting("Paint",
        "Body colour", 0xFF0D0E11));
    private final ColorSetting trim = add(new ColorSetting("Trim",
        "Chrome trim, grille and rims", 0xFFD6DAE0));
    private final ColorSetting jeskoPaint = add(new ColorSetting("Jesko Paint",
        "The hypercar's body colour", 0xFFE6E8EC));
    private final ColorSetting jeskoAccent = add(new ColorSetting("Jesko Accent",
        "Its accent colour: splitter, canards, diffuser fins and brake calipers", 0xFF7CF23C));
    private final BoolSetting hydraulics = add(new BoolSetting("Hydraulics",
        "The Maybach's body bounces and rocks on its suspension", true));
    private final NumberSetting bounce = (NumberSetting) add(new NumberSetting("Bounce",
        "How high it bounces, in blocks", 0.35, 0.05, 1.2, 0.05)).visibleWhen(hydraulics::get);
    private final BoolSetting underglow = add(new BoolSetting("Underglow",
        "Coloured light under the car", true));
    private final ColorSetting glowColor = (ColorSetting) add(new ColorSetting("Glow Color",
        "Underglow colour", 0xFFB45CFF)).visibleWhen(underglow::get);
    private final BoolSetting spinningRims = add(new BoolSetting("Spinning Rims",
        "The spinners keep turning for a few seconds after it pulls up, then wind down", true));
    private final BoolSetting headlights = add(new BoolSetting("Headlights",
        "Lights on, glowing", true));
    private final BoolSetting valet = add(new BoolSetting("Valet",
        "A valet drives each car up to you, gets out and hands it over", true));

    /** A client-side valet who gets out of a delivered car, walks to you, then walks off. */
    private static final class Valet {
        final class_745 entity;
        final FakeWanderer walker = new FakeWanderer();
        final Car car;
        /**
         * stage is 0, 1 or 2. ticks counts within the current stage and restarts at each change.
         */
        int stage, ticks;
        /** Where the valet walks off to once they hand you the keys. */
        class_243 leaveTo;

        Valet(class_745 entity, Car car) {
            this.entity = entity;
            this.car = car;
        }
    }

    /**
     * These cars are also in `cars`. Their valet hasn't got out yet.
     */
    private final List<Car> awaitingValet = new ArrayList<>();
    private final List<Valet> valets = new ArrayList<>();
    private int nextValetId = -32_000;
    private final List<Car> cars = new ArrayList<>();

    public CarsModule() {
        super("Cars", "Park flex cars next to you: a luxury SUV or a hypercar. Use .car",
            Category.LARP);
    }

    @Override
    public String getInfo() {
        // null shows no info while nothing is parked.
        return cars.isEmpty() ? null : String.valueOf(cars.size());
    }

    public void command(String[] args) {
        // args[0] is the command word itself. With no action, the default is spawn.
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "spawn";
        switch (action) {
            case "spawn", "park", "add" -> {
                if (mc.field_1724 == null) return;

                // `.car spawn jesko` picks the model; plain spawn uses the setting.
                Model which = model.get();

                if (args.length > 2) {
                    String name = args[2].toLowerCase(Locale.ROOT);
                    // Aliases map onto enum names before valueOf. An unknown name prints the list
                    // and spawns nothing.
                    if (name.equals("supercar") || name.equals("hypercar")) name = "jesko";
                    if (name.equals("maybach")) name = "suv";

                    try {
                        which = Model.valueOf(name.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException ignored) {
                        ChatUtil.info("Models: suv, jesko");
                        return;
                    }
                }

                // A few blocks in front of you, parked sideways.
                float yaw = mc.field_1724.method_36454();
                double rad = Math.toRadians(yaw);
                // The spot is 4.5 blocks along your look direction, on the forward convention
                // (-sin, cos).
                class_243 at = mc.field_1724.method_73189()
                    .method_1031(-Math.sin(rad) * 4.5, 0, Math.cos(rad) * 4.5);

                long now = System.nanoTime();
                Car car;
                if (valet.get()) {
                    // With a valet, it drives in from 28 blocks behind its spot.
                    double carRad = Math.toRadians(yaw + 90f);

                    class_243 from = at.method_1031(
                        Math.sin(carRad) * 28.0, 0, -Math.cos(carRad) * 28.0);
                    // The car's yaw is yours plus 90, so it stands across your view. from is 28
                    // blocks behind the spot along the car's own forward, so it drives in nose
                    // first. arrive is exactly DRIVE_IN after born.
                    car = new Car(which, at, yaw + 90f, now, from, now + DRIVE_IN);
                    // The same Car object sits in both lists. onTick takes it off awaitingValet
                    // once it is parked.
                    awaitingValet.add(car);
                } else {
                    car = new Car(which, at, yaw + 90f, now);
                }
                cars.add(car);
                // Spawning turns the module on so the car is ticked and drawn.
                if (!isEnabled()) setEnabled(true);
            }
            // This drops the newest car even if you're in it. tickRide then finds it gone and gets
            // you out.
            case "remove", "undo" -> { if (!cars.isEmpty()) cars.removeLast(); }
            // Clearing also removes valets and queued cars, whose cars are gone.
            case "clear" -> {
                cars.clear();
                removeValets();
            }
            default -> ChatUtil.info("Usage: .car <spawn [suv|jesko]|remove|clear>");
        }
    }

    @Override
    public void onTick() {
        // Riding is ticked before getting in, so a car entered this tick starts moving on the next
        // one.
        tickRide();
        tickGettingIn();

        // Cars that have arrived let their valet out.
        long now = System.nanoTime();

        Iterator<Car> it = awaitingValet.iterator();
        while (it.hasNext()) {
            Car car = it.next();
            // The valet waits until the drive-in ends. The car leaves the queue here, so each car
            // lets out one valet.
            if (!car.parked(now)) continue;
            it.remove();

            // The valet gets out beside the car.
            double rad = Math.toRadians(car.yaw);
            // The door spot is 1.4 toward the car's left, minus its right vector. That lies inside
            // the 1.67 clearance, so the valet's first step goes out through outsideCar.
            class_243 door = car.pos.method_1031(Math.cos(rad) * 1.4, 0, Math.sin(rad) * 1.4);
            class_745 entity = new class_745(mc.field_1687, new GameProfile(
                UUID.randomUUID(), "Valet"));

            // Valet ids count down from -32000. isValet relies on them being negative, and the
            // chauffeur uses -33000.
            entity.method_5838(nextValetId--);
            entity.method_5808(door.field_1352, door.field_1351, door.field_1350, car.yaw, 0f);
            // The entity exists only in this client's world. It is removed by id in stage 2 or by
            // removeValets.
            mc.field_1687.method_53875(entity);
            valets.add(new Valet(entity, car));
        }

        // Each valet walks over, hands you the keys, and walks off.
        Iterator<Valet> vit = valets.iterator();
        while (vit.hasNext()) {
            Valet v = vit.next();
            v.ticks++;
            class_243 you = mc.field_1724.method_73189();
            // Stage 0 walks to you, stage 1 stands facing you for 50 ticks, and stage 2 walks 22
            // blocks away before removal.
            if (v.stage == 0) {
                class_243 toYou = you.method_1020(v.entity.method_73189());

                // Stop just short of you, and never inside the car.
                class_243 spot = outsideCar(v.car, toYou.method_1027() > 4.0
                    ? you.method_1020(toYou.method_1029().method_1021(1.4))
                    : v.entity.method_73189());
                walkAround(v, spot,
                    (float) Math.toDegrees(Math.atan2(-toYou.field_1352, toYou.field_1350)));
                // The 200-tick limit, 10 s at 20 ticks a second, moves on even if the spot can't
                // be reached.
                if (v.entity.method_73189().method_1022(spot) < 0.5 || v.ticks > 200) {
                    v.stage = 1;
                    v.ticks = 0;
                    Mc.addChat(class_2561.method_43470(
                        "<Valet> Your car is ready."));
                }
            } else if (v.stage == 1) {
                class_243 toYou = you.method_1020(v.entity.method_73189());
                // Passing the valet's own position as the target keeps them in place while they
                // turn toward you.
                v.walker.tickFormation(v.entity, mc.field_1687, v.entity.method_73189(),
                    (float) Math.toDegrees(Math.atan2(-toYou.field_1352, toYou.field_1350)));
                if (v.ticks > 50) {
                    v.stage = 2;
                    v.ticks = 0;

                    // Away from you, 22 blocks out.
                    class_243 away = v.entity.method_73189().method_1020(you);
                    // A valet standing right on you has no direction away, so they leave along +x.
                    away = away.method_1027() < 0.01 ? new class_243(1, 0, 0) : away.method_1029();
                    v.leaveTo = v.entity.method_73189().method_1019(away.method_1021(22));
                }
            } else {
                walkAround(v, v.leaveTo, 0f);
                // The valet is removed on arrival or after 300 ticks, whichever comes first.
                if (v.entity.method_73189().method_1022(v.leaveTo) < 1.0 || v.ticks > 300) {
                    mc.field_1687.method_2945(v.entity.method_5628(), class_1297.class_5529.field_26999);
                    // Removal goes through the iterator. removeValets would also empty
                    // awaitingValet.
                    vit.remove();
                }
            }
        }
    }

    /** Steps the valet towards a target, going around the car's corners rather than through it. */
    private void walkAround(Valet v, class_243 target, float facing) {
        // nextStep hands back the target object itself only when the way is clear, so `facing` is
        // used only then. Otherwise the valet faces the step, using the same atan2(-dx, dz)
        // convention as the car's forward.
        class_243 step = nextStep(v.car, v.entity.method_73189(), target);

        // Face the given way once heading straight for the target, otherwise the way they walk.
        float yaw = step == target ? facing : (float) Math.toDegrees(Math.atan2(
            -(step.field_1352 - v.entity.method_23317()), step.field_1350 - v.entity.method_23321()));
        v.walker.tickFormation(v.entity, mc.field_1687, step, yaw);
    }

    /** How far out a car needs walking: past its body plus a little. {across, along}. */
    private static float[] clearance(Car car) {
        // These are carShapes' half length and half width. Valets have no collision with cars, so
        // this padding alone keeps them out of a body.
        float half = car.model() == Model.SUV ? 2.75f : 2.45f;
        float width = car.model() == Model.SUV ? 1.02f : 1.0f;

        // The SUV gives {1.67, 3.40} and the Jesko {1.65, 3.10}.
        return new float[]{width + 0.65f, half + 0.65f};
    }

    /** Where a point is, across and along the car, in blocks from its centre. */
    private static double[] toCar(Car car, class_243 p) {
        double rad = Math.toRadians(car.yaw());

        double dx = p.field_1352 - car.pos().field_1352, dz = p.field_1350 - car.pos().field_1350;

        // across is the dot product with the car's right (-cos, -sin), and along with its forward
        // (-sin, cos).
        return new double[]{
            dx * (-Math.cos(rad)) + dz * (-Math.sin(rad)),   // across
            dx * (-Math.sin(rad)) + dz * Math.cos(rad)       // along
        };
    }

    /**
     * This inverts toCar for x and z. y is used as given, not offset from the car. At yaw 0,
     * across 1 and along 2 lands at (x - 1, y, z + 2).
     */
    private static class_243 fromCar(Car car, double x, double z, double y) {
        double rad = Math.toRadians(car.yaw());

        return new class_243(
            car.pos().field_1352 - Math.cos(rad) * x - Math.sin(rad) * z, y,
            car.pos().field_1350 - Math.sin(rad) * x + Math.cos(rad) * z);
    }

    /** The point, pushed out past the car's clearance if it lies inside it. */
    private static class_243 outsideCar(Car car, class_243 p) {
        float[] room = clearance(car);
        double[] l = toCar(car, p);

        // Being past the clearance on either axis is enough to count as clear.
        if (Math.abs(l[0]) >= room[0] || Math.abs(l[1]) >= room[1]) return p; // already clear

        // Out through the nearest side.
        if (room[0] - Math.abs(l[0]) < room[1] - Math.abs(l[1])) {
            // On the SUV, across 1.5 and along 0 leave gaps of 0.17 and 3.40, so the point moves
            // out to across 1.67 with along unchanged. copySign keeps it on the side it was on.
            l[0] = Math.copySign(room[0], l[0]);
        } else {
            l[1] = Math.copySign(room[1], l[1]);
        }
        // The point keeps its own height, so pushing out never changes y.
        return fromCar(car, l[0], l[1], p.field_1351);
    }

    /** Does the walk from a to b pass through the box of half-size rx by rz? (Car-local points.) */
    private static boolean crosses(double[] a, double[] b, double rx, double rz) {
        // Liang-Barsky against the box.
        double t0 = 0, t1 = 1;

        // a and b are (across, along) pairs from toCar. The box is centred on the car at ±rx, ±rz.
        double dx = b[0] - a[0], dz = b[1] - a[1];
        // These are the four clip conditions for the left, right, back and front sides. The point
        // a + t(b - a) is on the inner side of plane i when t * p[i] <= q[i].
        double[] p = {-dx, dx, -dz, dz};
        double[] q = {a[0] + rx, rx - a[0], a[1] + rz, rz - a[1]};

        for (int i = 0; i < 4; i++) {
            // A segment parallel to a plane lies wholly outside the box when q is negative, so it
            // can't cross.
            if (p[i] == 0) {
                if (q[i] < 0) return false;
                continue;
            }

            double r = q[i] / p[i];
            // Negative p means the segment enters through that plane, which raises t0. Positive p
            // means it leaves, which lowers t1.
            if (p[i] < 0) t0 = Math.max(t0, r);
            else t1 = Math.min(t1, r);
            if (t0 > t1) return false;
        }
        // Touching the box counts as crossing, and so does a walk lying wholly inside it.
        return true;
    }

    /**
     * The next point to walk to on the way from one point to another: straight there if the car
     * isn't in the way, otherwise the corner of the car that makes the shortest walk.
     */
    private static class_243 nextStep(Car car, class_243 from, class_243 to) {
        float[] room = clearance(car);

        double[] a = toCar(car, from), b = toCar(car, to);
        // The test box is 0.15 smaller than the clearance the corners sit on, so walking from one
        // corner along a side doesn't count as crossing. For the SUV the corners are at (±1.67,
        // ±3.40) and the test box is ±1.52 by ±3.25.
        double rx = room[0] - 0.15, rz = room[1] - 0.15;

        // A start inside the test box gives a first step straight out through the nearest side. A
        // valet spawns 1.4 across, which is inside the SUV's 1.52.
        if (Math.abs(a[0]) < rx && Math.abs(a[1]) < rz) return outsideCar(car, from); // out

        // This returns the same `to` object, which walkAround compares by reference to tell the
        // straight-on case.
        if (!crosses(a, b, rx, rz)) return to; // straight on

        // Otherwise the reachable corner that leaves the least walking.
        double best = Double.MAX_VALUE;

        double[] pick = null;
        for (int sx = -1; sx <= 1; sx += 2)
            for (int sz = -1; sz <= 1; sz += 2) {
                // Corners sit on the full clearance, outside the smaller test box.
                double[] c = {sx * room[0], sz * room[1]};
                double near = Math.hypot(c[0] - a[0], c[1] - a[1]);
                // A corner within 0.35 counts as reached, so the valet doesn't circle on it. A
                // corner that can't be reached in a straight line is skipped.
                if (near < 0.35 || crosses(a, c, rx, rz)) continue; // already there, or blocked
                double length = near + Math.hypot(b[0] - c[0], b[1] - c[1]);
                if (length < best) {
                    best = length;
                    pick = c;
                }
            }
        // With no usable corner, the step is the target itself.
        return pick == null ? to : fromCar(car, pick[0], pick[1], from.field_1351);
    }

    /**
     * Parks a car without the drive-up, for another module (the hangar) to place one somewhere
     * specific. Returns the car as a handle for {@link #remove(Object)}.
     */
    public Object parkAt(Model which, class_243 at, float yaw) {
        Car car = new Car(which, at, yaw, System.nanoTime());
        cars.add(car);

        if (!isEnabled()) setEnabled(true);
        // The handle is the Car itself. remove() matches it by record value.
        return car;
    }

    /** The parked cars as {model, x, y, z, yaw, inHangar}. */
    public List<double[]> saveCars(HangarModule hangar) {
        List<double[]> out = new ArrayList<>();

        for (Car car : cars) {
            // pos is the resting spot, so a car still driving in is saved where it will stop.
            out.add(new double[]{car.model().ordinal(), car.pos().field_1352, car.pos().field_1351,
                car.pos().field_1350, car.yaw(), hangar.parked(car) ? 1 : 0});
        }
        return out;
    }

    public void restoreCars(List<double[]> saved, HangarModule hangar) {
        // This is skipped while riding. Clearing the list would make tickRide find the ridden car
        // gone.
        if (riding != null) return;
        cars.clear();

        // Restored cars are already settled, not still rolling up.
        long parkedLongAgo = System.nanoTime() - 60_000_000_000L;

        // Each entry is {model, x, y, z, yaw[, inHangar]}, as saveCars writes them.
        for (double[] c : saved) {
            if (c == null || c.length < 5) continue;
            Model[] models = Model.values();
            // floorMod wraps model numbers (-1 becomes the last model), where modelOf clamps. All
            // restored cars share one born value 60 s back, so they are parked and their rims have
            // finished coasting.
            Car car = new Car(models[Math.floorMod((int) c[0], models.length)],
                new class_243(c[1], c[2], c[3]), (float) c[4], parkedLongAgo);
            cars.add(car);

            // c[5] says whether it belongs to the hangar.
            if (c.length > 5 && c[5] == 1) hangar.adopt(car);
        }
        // An empty list leaves the module's on/off state as it was.
        if (!cars.isEmpty() && !isEnabled()) setEnabled(true);
    }

    /** Drops a car handed out by {@link #parkAt}. */
    public void remove(Object car) {
        // remove matches by record value. After a ride, the list holds a new record with the moved
        // position, so an earlier handle won't match it.
        cars.remove(car);
    }

    // === Sitting in one ===

    /** The skin worn by the valets and the chauffeur. */
    public static final class_8685 SUIT = new class_8685(
        new class_12079.class_10726(class_2960.method_60655("dradanor", "valet_skin"),
            class_2960.method_60655("dradanor", "textures/larp/valet_skin.png")),
        null, null, class_7920.field_41123, true);

    private Car riding;
    private boolean chauffeured;
    private class_243 rideAt, rideAtOld;
    private float rideYaw, rideYawOld;
    private double rideSpeed;

    /** How far the car has rolled while ridden, which turns its wheels. */
    private double rideDistance;
    // The Maybach drives itself around a loop.
    private class_243 loopCenter;
    private double loopAngle;
    private double loopRadius;
    // Ticks the car has been blocked without moving.
    private int stuckTicks;

    // The Maybach's driver, a client-side player entity.
    private class_745 chauffeur;
    private static final int CHAUFFEUR_ID = -33_000;
    private float steer, yawRate;
    private float throttle;

    /** The engine loop while you ride. */
    private EngineSound engineSound;

    /** The valets and the chauffeur wear the suit. */
    public class_8685 skinFor(class_742 player, class_8685 textures) {
        // Entities are matched by identity.
        for (Valet v : valets) {
            if (v.entity == player) return SUIT;
        }
        if (chauffeur != null && player == chauffeur) return SUIT;
        return textures;
    }

    public boolean riding() {
        return riding != null;
    }

    private final class EngineSound extends class_1101 {
        private boolean ending;

        /**
         * The eased values start at 0.01 and 0.5, so the engine fades in from near silence.
         */
        EngineSound() {
            super(LarpSounds.CAR_ENGINE, class_3419.field_15248, class_5819.method_43047());
            field_5446 = true;
            field_5451 = 0;
            field_18936 = true;
            field_5440 = class_1113.class_1114.field_5478;
            field_5442 = 0.01f;
            field_5441 = 0.5f;
        }

        @Override
        public boolean method_4785() {
            return true;
        }

        @Override
        public void method_16896() {
            // While ending, volume drops 0.06 a tick, so from the Jesko's idle of about 0.3 it
            // stops itself within about 5 ticks.
            if (ending || riding == null) {
                // Fade out, then stop.
                field_5442 -= 0.06f;
                if (field_5442 <= 0.01f) method_24876();
                return;
            }

            // speed is a 0..1 fraction of top speed: 1.6 for the Jesko, and 0.672 (1.6 times
            // CHAUFFEUR_CRUISE) for the Maybach, so the Maybach's cruise reads as 0.625.
            float speed = (float) Math.min(1, Math.abs(rideSpeed)
                / (chauffeured ? 0.672 : JESKO_TOP));
            float wantPitch;
            float wantVolume;

            if (chauffeured) {
                // The Maybach just hums a little higher with speed.
                wantPitch = 0.5f + 0.35f * speed;
                wantVolume = 0.16f + 0.1f * speed;
            } else {
                // The Jesko revs through seven gears: the pitch climbs within each, then drops
                // as the next one starts.
                float gears = speed * 7;
                // Capping at 6.999 keeps full speed in the top gear with inGear 1, rather than
                // wrapping to a fresh gear at 0.
                float inGear = gears - (float) Math.floor(Math.min(6.999f, gears));
                // At rideSpeed 0.8: speed is 0.5, gears 3.5, gear 3 and inGear 0.5, so pitch is
                // 0.62 + 0.06 + 0.375 = 1.055. At full speed it is 0.62 + 0.12 + 0.75 = 1.49.
                // Below 0.02 it idles at 0.55.
                wantPitch = speed < 0.02f ? 0.55f
                    : 0.62f + 0.12f * Math.min(6, (float) Math.floor(gears)) / 6f + 0.75f * inGear;
                wantVolume = 0.3f + 0.25f * speed + 0.3f * throttle;
            }

            // Pitch closes 35% of its gap a tick and volume 25%, so gear drops glide rather than
            // jump. Pitch is capped at 2.
            field_5441 += (Math.min(2f, wantPitch) - field_5441) * 0.35f;
            field_5442 += (wantVolume - field_5442) * 0.25f;
        }

        void end() {
            ending = true;
        }
    }

    /** Where you sit in the Jesko: (right, rise, forward) in car space. */
    private static final float[] JESKO_SEAT = {-0.36f, -0.62f, 0.05f};

    /** Your seat in the Maybach, in the back. */
    private static final float[] MAYBACH_REAR = {0.45f, 0.0f, -1.35f};

    /** The chauffeur's seat in the Maybach. */
    private static final float[] MAYBACH_DRIVER = {-0.45f, 0.0f, 0.3f};

    private static final double JESKO_TOP = 1.6;

    /** The chauffeur's cruising speed, in blocks per tick. */
    private static final double CHAUFFEUR_CRUISE = 0.42;

    /** Eye height while seated. */
    private static final double SEATED_EYE = 1.62;

    /** Seats as (right, rise, forward), the first being the one you take yourself. */
    private static final float[][] SUV_SEATS =
        {MAYBACH_REAR, {-0.45f, 0.0f, -1.35f}, {0.45f, 0.0f, 0.3f}};
    private static final float[][] JESKO_SEATS = {JESKO_SEAT, {0.36f, -0.62f, 0.05f}};

    /** The model of a car given as {model, x, y, z, yaw}. */
    private static Model modelOf(double[] car) {
        // This clamps rather than wraps: negative numbers read as SUV and large ones as the last
        // model.
        return Model.values()[class_3532.method_15340((int) car[0], 0, Model.values().length - 1)];
    }

    public static int seatCount(double[] car) {
        return modelOf(car) == Model.SUV ? SUV_SEATS.length : JESKO_SEATS.length;
    }

    /** Where a seat is in the world, for a car given as {model, x, y, z, yaw}. */
    public static class_243 seatIn(double[] car, int seat) {
        float[][] seats = modelOf(car) == Model.SUV ? SUV_SEATS : JESKO_SEATS;
        // The seat index is clamped, so an out-of-range seat gives the first or last one.
        float[] s = seats[class_3532.method_15340(seat, 0, seats.length - 1)];
        double rad = Math.toRadians(car[4]);
        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        // For MAYBACH_REAR at yaw 0, right is (-1, 0) and forward is (0, 1), so the seat is at x -
        // 0.45, z - 1.35.
        return new class_243(car[1] + rx * s[0] + fx * s[2], car[2] + s[1], car[3] + rz * s[0] + fz * s[2]);
    }

    /** The spot outside the car on the side of a seat. */
    public static class_243 doorOf(double[] car, int seat) {
        float[][] seats = modelOf(car) == Model.SUV ? SUV_SEATS : JESKO_SEATS;
        float x = seats[class_3532.method_15340(seat, 0, seats.length - 1)][0];
        double rad = Math.toRadians(car[4]);
        // The door side follows the sign of the seat's x, at 1.6 from the centre on the SUV and
        // 1.5 on the Jesko.
        double side = (x < 0 ? -1 : 1) * (modelOf(car) == Model.SUV ? 1.6 : 1.5);
        return new class_243(car[1] - Math.cos(rad) * side, car[2], car[3] - Math.sin(rad) * side);
    }

    /** The chauffeur's position and yaw {x, y, z, yaw}, or null for a car without one. */
    public static double[] chauffeurIn(double[] car) {
        if (modelOf(car) != Model.SUV) return null;
        double rad = Math.toRadians(car[4]);
        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        float[] s = MAYBACH_DRIVER;
        return new double[]{car[1] + rx * s[0] + fx * s[2], car[2] + s[1], car[3] + rz * s[0] + fz * s[2], car[4]};
    }

    /** Whether a seat is the one that drives: the Jesko's first. */
    public static boolean driverSeat(double[] car, int seat) {
        // Only the Jesko's first seat drives. The Maybach's driver is the chauffeur, not a seat.
        return seat == 0 && modelOf(car) == Model.JESKO;
    }

    public int ridingIndex() {
        return riding == null ? -1 : cars.indexOf(riding);
    }

    /** A car as {model, x, y, z, yaw} where it is this frame, or null. */
    public double[] carNow(int index) {
        // Returns null when the module is off or the index is out of range. The position is this
        // frame's, blended if you're riding the car.
        if (!isEnabled() || index < 0 || index >= cars.size()) return null;
        Car car = frameCar(cars.get(index), System.nanoTime());
        return new double[]{car.model().ordinal(), car.pos().field_1352, car.pos().field_1351,
            car.pos().field_1350, car.yaw()};
    }

    /** Whether you're looking at another player's car, given as {model, x, y, z, yaw}, from close by. */
    public boolean aimingAtShared(double[] s) {
        if (mc.field_1724 == null || s.length < 5) return false;
        Car car = new Car(modelOf(s), new class_243(s[1], s[2], s[3]), (float) s[4], 0L);
        return car.pos().method_1025(mc.field_1724.method_73189()) < 64.0 && aimingAt(car);
    }

    /** Seated legs, and with hands on the wheel when driving. */
    public static void poseInCar(class_591 model, boolean driving) {
        model.field_3392.field_3654 = -1.45f;
        model.field_3397.field_3654 = -1.45f;
        model.field_3392.field_3675 = 0.1f;
        model.field_3397.field_3675 = -0.1f;
        if (driving) {
            model.field_3401.field_3654 = -1.0f;
            model.field_27433.field_3654 = -1.0f;
            model.field_3401.field_3674 = 0.0f;
            model.field_27433.field_3674 = 0.0f;
        }
    }

    // === Colours ===
    private static final int SUV_GLASS = 0xC20C0F13, JESKO_GLASS = 0xAA0C0F13, GLASS = 0xFF13171D;
    private static final int TIRE = 0xFF141416, BLACK = 0xFF0A0A0B;
    private static final int HEADLIGHT = 0xFFF4F6FF, TAILLIGHT = 0xFFC2121F;
    private static final int CREAM = 0xFFEDE3CE, CREAM_DARK = 0xFFD9CCB0, WOOD = 0xFF5A3A22;
    private static final int PIANO = 0xFF141416, CHROME = 0xFFD6DAE0, CARPET = 0xFF2B2420;

    /** Draws a bouncing SUV without parking one. */
    public void drawShowCar(Render3DEvent event, class_243 pos, float yaw, float seconds) {
        Car car = new Car(Model.SUV, pos, yaw, 0L);
        Builder b = new Builder(FxRender.solidQuads(event), event.matrices().method_23760(),
            car, event.camera().field_63078);
        Builder glass = new Builder(null, event.matrices().method_23760(),
            car, event.camera().field_63078);
        // The show car always uses showLift's 0.4 rather than the Bounce setting, and draws no
        // glows or lights.
        b.lift = glass.lift = showLift(seconds);
        b.pitch = glass.pitch = 0.05f * (float) Math.sin(seconds * 1.3f);
        suv(b, glass, 0);
        glass.flush(FxRender.quads(event, false, false));
    }

    /** How high the show car is lifted at a given time. */
    public static float showLift(float seconds) {
        // The lift peaks at 0.4 about every 1.21 s.
        return 0.4f * Math.abs((float) Math.sin(seconds * 2.6f));
    }

    /** How tall the car is at a given position along it. */
    private static float heightAt(Model model, float z) {
        // The SUV is 1.92 tall between -2.35 and 1.2 along its length and 1.18 over the hood and
        // tail. The Jesko is 1.12 over the cabin, 0.72 from 0.9 forward, and 0.95 behind -1.1.
        if (model == Model.SUV) return z > -2.35f && z < 1.2f ? 1.92f : 1.18f;
        if (z > -1.1f && z < 0.9f) return 1.12f;
        return z >= 0.9f ? 0.72f : 0.95f; // it tapers to the nose and tail
    }

    /** The bodies as collision shapes. */
    public List<class_265> collisions(class_1297 entity, class_238 area) {
        List<class_265> shapes = new ArrayList<>();

        // The list is empty when the module is off, for valets, and for entities the props aren't
        // solid for.
        if (!isEnabled() || cars.isEmpty() || isValet(entity) || !LarpProps.solidFor(entity)) return shapes;

        if (riding == null) {
            return carShapes(cars, area);
        }

        // Not against the one you're in, or you couldn't move at all.
        List<Car> others = new ArrayList<>(cars);
        others.remove(riding);

        return carShapes(others, area);
    }

    /** Valets have negative ids and walk through the cars. */
    public boolean isValet(class_1297 entity) {
        // The negative-id check skips the list scan for every ordinary entity.
        if (entity == null || entity.method_5628() >= 0) return false;

        for (Valet v : valets) if (v.entity == entity) return true;
        return false;
    }

    /** Collision shapes for another player's shared cars. */
    public List<class_265> sharedCollisions(class_238 area, List<double[]> shared) {
        long now = System.nanoTime();

        List<Car> list = new ArrayList<>();

        for (var s : shared) {
            // Skip cars that are still driving in.
            if (s.length < 7 || s[6] < 0) continue;
            Model which = Model.values()[class_3532.method_15340((int) s[0], 0, Model.values().length - 1)];
            // Shared entries need 7 fields. born is re-anchored to this clock from its age, and
            // arrive equals born, so every listed car counts as parked.
            list.add(new Car(which,
                new class_243(s[1], s[2], s[3]), (float) s[4],
                now - (long) (s[5] * 1e9)));
        }
        return carShapes(list, area);
    }

    /** The valets as {x, y, z, yaw, headYaw, bodyYaw, limbSpeed, limbPos}. */
    public List<double[]> shareValets() {
        List<double[]> list = new ArrayList<>();

        if (!isEnabled()) return list;

        for (Valet v : valets) {
            class_745 e = v.entity;
            list.add(new double[]{
                e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(),
                e.method_5791(), e.field_6283, e.field_42108.method_48566(), e.field_42108.method_48569()});
        }
        return list;
    }

    /** The car's body as a row of boxes along its length, so a turned car isn't one big box. */
    private List<class_265> carShapes(List<Car> cars, class_238 area) {
        List<class_265> shapes = new ArrayList<>();

        long now = System.nanoTime();
        for (Car car : cars) {
            // Cars driving in have no collision.
            if (!car.parked(now)) continue;

            float half = car.model() == Model.SUV ? 2.75f : 2.45f;
            float width = car.model() == Model.SUV ? 1.02f : 1.0f;

            double rad = Math.toRadians(car.yaw());
            double fx = -Math.sin(rad), fz = Math.cos(rad);
            double rx = -Math.cos(rad), rz = -Math.sin(rad);
            // The body is cut into eight slices. Each gets the axis-aligned box around its rotated
            // corners, so a car standing diagonally overhangs far less than one box would. Slices
            // are 0.69 long on the SUV and 0.61 on the Jesko.
            int slices = 8;
            for (int i = 0; i < slices; i++) {
                float z1 = -half + 2 * half * i / slices, z2 = -half + 2 * half * (i + 1) / slices;

                double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
                double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

                for (float z : new float[]{z1, z2})
                    for (float x : new float[]{-width, width}) {
                        double wx = car.pos().field_1352 + rx * x + fx * z;
                        double wz = car.pos().field_1350 + rz * x + fz * z;
                        minX = Math.min(minX, wx);
                        maxX = Math.max(maxX, wx);
                        minZ = Math.min(minZ, wz);
                        maxZ = Math.max(maxZ, wz);
                    }

                // Each slice is as tall as heightAt at its middle. On the SUV the first slice and
                // the last two get 1.18, and the rest get the 1.92 roof.
                class_238 box = new class_238(minX, car.pos().field_1351, minZ, maxX,
                    car.pos().field_1351 + heightAt(car.model(), (z1 + z2) / 2f), maxZ);
                // Only slices touching the queried area are returned.
                if (box.method_994(area)) shapes.add(class_259.method_1078(box));
            }
        }
        return shapes;
    }

    /** The nearest car within range, or null. */
    public class_243 nearestCar(class_243 near, double range) {
        if (!isEnabled()) return null;
        Car best = null;
        double bestDistance = range * range;

        for (Car car : cars) {
            // A Jesko wins over an SUV up to 20 blocks nearer.
            double d = car.pos().method_1025(near) - (car.model() == Model.JESKO ? 20 * 20 : 0);

            // Range is tested on the true squared distance. The Jesko bonus, 400 off the squared
            // distance, only ranks cars already in range. An SUV 5 off scores 25, while a Jesko 15
            // off scores 225 - 400 = -175 and wins.
            if (car.pos().method_1025(near) > range * range) continue;
            if (best == null || d < bestDistance) {
                best = car;
                bestDistance = d;
            }
        }
        return best == null ? null : best.pos();
    }

    @Override
    protected void onDisable() {
        // Getting out first, while the ridden car is still listed, puts you beside it. The lists
        // are cleared afterwards.
        if (riding != null) getOut(null);
        removeValets();
        cars.clear();
    }

    private void removeValets() {
        for (Valet v : valets) {
            if (mc.field_1687 != null) mc.field_1687.method_2945(v.entity.method_5628(), class_1297.class_5529.field_26999);
        }
        valets.clear();
        // Queued cars are dropped too, so no valet appears after a clear.
        awaitingValet.clear();
    }

    private static boolean larping() {
        return DradaNor.getModules()
            .get(ServerLarpModule.class).isLarping();
    }

    private Car nearestParked(Model which, double range) {
        if (mc.field_1724 == null) return null;

        long now = System.nanoTime();
        Car best = null;

        double bestDistance = range * range;
        for (Car car : cars) {
            // Cars still driving in don't count.
            if (car.model() != which || !car.parked(now)) continue;
            double d = car.pos().method_1025(mc.field_1724.method_73189());

            if (d < bestDistance) {
                best = car;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Whether your crosshair, within 5 blocks, hits the car's body shapes. */
    private boolean aimingAt(Car car) {
        class_243 eye = mc.field_1724.method_33571();

        class_243 reach = eye.method_1019(mc.field_1724.method_5828(1f).method_1021(5.0));
        // Only shapes near the eye-to-reach line are built. The 1-block padding takes in slices
        // the line crosses near an edge.
        class_238 area = new class_238(eye, reach).method_1014(1.0);

        for (class_265 shape : carShapes(List.of(car), area)) {
            // A hit counts if the eye starts inside a slice or the segment crosses one.
            if (shape.method_1107().method_1006(eye)
                || shape.method_1107().method_992(eye, reach).isPresent()) return true;
        }
        return false;
    }

    private void getIn(Car car) {
        // Without Server Larp nothing changes and riding stays null. getInNearest reads that as
        // failure.
        if (!larping()) {
            ChatUtil.info(
                "Turn on Server Larp to get in, so the server never sees you drive off");
            return;
        }
        // Every ride field is reset so nothing carries over from an earlier ride.
        riding = car;
        // The SUV is chauffeured; the Jesko you drive yourself.
        chauffeured = car.model() == Model.SUV;
        rideAt = rideAtOld = car.pos();
        rideYaw = rideYawOld = car.yaw();
        rideSpeed = 0;
        rideDistance = 0;
        stuckTicks = 0;
        throttle = 0;
        yawRate = 0;
        steer = 0;
        mc.field_1724.method_5875(true);

        boolean jesko = car.model() == Model.JESKO;
        LarpSounds.play(LarpSounds.CAR_START, jesko ? 1f : 0.8f, jesko ? 0.8f : 0.4f);

        // Only one engine sound at a time.
        if (engineSound != null) engineSound.end();
        engineSound = new EngineSound();
        mc.method_1483().method_4873(engineSound);
        if (chauffeured) {
            // A 26-block loop centred off the car's right side, starting where it stands.
            loopRadius = 26.0;
            double rad = Math.toRadians(car.yaw());
            class_243 right = new class_243(-Math.cos(rad), 0, -Math.sin(rad));
            // The centre is 26 blocks to the car's right. Seen from the centre, the car sits at
            // the angle of its yaw in radians. Raising the angle moves along (-sin, cos), the
            // car's forward, so the loop starts straight ahead and curves right.
            loopCenter = car.pos().method_1019(right.method_1021(loopRadius));
            class_243 from = car.pos().method_1020(loopCenter);
            loopAngle = Math.atan2(from.field_1350, from.field_1352);
            Mc.addChat(class_2561.method_43470(
                "<Chauffeur> Good evening. Sit back and enjoy the ride. Sneak whenever you'd like to step out."));
        } else {
            Mc.actionBar("W/S drive and brake, A/D steer, sneak to get out");
        }
    }

    private void getOut(String message) {
        Car car = riding;
        // riding is cleared before anything else, so the engine sound's tick already sees no ride
        // and fades out.
        riding = null;
        chauffeured = false;
        removeChauffeur();
        if (engineSound != null) {
            engineSound.end();
            engineSound = null;
        }
        // With no player or no car, only the ride state, chauffeur and sound are cleaned up.
        if (mc.field_1724 == null || car == null) return;
        mc.field_1724.method_5875(false);
        mc.field_1724.method_18799(class_243.field_1353);
        mc.field_1724.method_38785();

        // Out beside your seat's side of the car.
        float side = car.model() == Model.SUV ? 1.6f : -1.5f;
        // The SUV puts you out 1.6 to the right, beside the rear seat at +0.45. The Jesko puts you
        // out 1.5 to the left, beside its driver seat at -0.36.
        double rad = Math.toRadians(car.yaw());

        class_243 right = new class_243(-Math.cos(rad), 0, -Math.sin(rad));
        class_243 out = car.pos().method_1019(right.method_1021(side));

        mc.field_1724.method_5808(out.field_1352, out.field_1351, out.field_1350, mc.field_1724.method_36454(),
            mc.field_1724.method_36455());
        mc.field_1724.method_22862();
        if (message != null) Mc.actionBar(message);
    }

    /**
     * The ground height under a point, or NaN: the highest block top from 2 above to 4 below that
     * the car can climb onto, or a prop floor.
     */
    private double groundAt(double x, double fromY, double z) {
        double best = Double.NaN;
        class_2338.class_2339 pos = new class_2338.class_2339();

        // This scans from 2 above down to 4 below. The first block whose top is within 1.05 of
        // fromY wins. A block that starts below climbing height and rises above it is a wall and
        // returns its top at once; one wholly above is passed over.
        for (int dy = 2; dy >= -4; dy--) {
            pos.method_10103(class_3532.method_15357(x),
                class_3532.method_15357(fromY) + dy,
                class_3532.method_15357(z));
            class_2680 state = mc.field_1687.method_8320(pos);
            class_265 shape = state.method_26220(mc.field_1687, pos);
            if (shape.method_1110()) continue;

            double top = pos.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
            // 1.05 is the climbing height, so a full block step up is allowed.
            if (top <= fromY + 1.05) {
                best = top;
                break;
            }
            if (pos.method_10264() + shape.method_1107().field_1322 < fromY + 1.05) return top;
        }

        // The other larp props' floors count as ground too; one rising above climbing height returns
        // its top straight away.
        class_238 column = new class_238(
            x - 0.05, fromY - 4.0, z - 0.05, x + 0.05, fromY + 2.0, z + 0.05);

        for (class_265 shape : propFloors(column)) {
            for (class_238 box : shape.method_1090()) {
                if (x < box.field_1323 || x > box.field_1320
                    || z < box.field_1321 || z > box.field_1324) continue;

                // A prop floor counts when its top is within climbing height, no more than 4
                // below, and higher than the block ground found above.
                if (box.field_1325 <= fromY + 1.05) {
                    if (box.field_1325 >= fromY - 4.0 && (Double.isNaN(best) || box.field_1325 > best)) {
                        best = box.field_1325;
                    }
                } else if (box.field_1322 < fromY + 1.05) {
                    // A prop box that starts below climbing height and rises above it is a wall.
                    // Its top is returned at once, and moveCar treats anything more than 1.05
                    // above as blocked.
                    return box.field_1325;
                }
            }
        }
        // NaN means nothing is in range, and moveCar then lets the car drop.
        return best;
    }

    private List<class_265> propFloors(class_238 area) {
        class_746 player = mc.field_1724;

        ArrayList<class_265> shapes = new ArrayList<>();

        ModuleManager modules = DradaNor.getModules();
        // The other larp props' collision shapes count as floor for the ridden car. This module's
        // own cars aren't among them.
        shapes.addAll(modules.get(HangarModule.class).collisions(player, area));
        shapes.addAll(modules.get(MansionModule.class).collisions(player, area));

        shapes.addAll(modules.get(YachtModule.class).collisions(player, area));
        shapes.addAll(modules.get(JetModule.class).collisions(player, area));
        shapes.addAll(modules.get(HelicopterModule.class).collisions(player, area));
        shapes.addAll(modules.get(ClientSyncModule.class).propCollisions(player, area));
        return shapes;
    }

    /**
     * Moves the ridden car one tick along its yaw, following the ground: it climbs up to about a
     * block, eases onto slopes, drops at most half a block a tick and is stopped by higher walls.
     */
    private void moveCar() {
        double rad = Math.toRadians(rideYaw);
        // One tick's move is rideSpeed blocks along the forward vector (-sin, cos). Negative speed
        // moves backwards.
        class_243 next = rideAt.method_1031(-Math.sin(rad) * rideSpeed, 0, Math.cos(rad) * rideSpeed);
        double ground = groundAt(next.field_1352, rideAt.field_1351, next.field_1350);

        if (Double.isNaN(ground)) {
            // With nothing underneath, the car falls 0.4 a tick and keeps the new x and z.
            next = new class_243(next.field_1352, rideAt.field_1351 - 0.4, next.field_1350);
        } else if (ground > rideAt.field_1351 + 1.05) {
            // When blocked, speed is zeroed, the position is kept, and stuckTicks counts up for
            // the chauffeur's recovery.
            rideSpeed = 0;
            stuckTicks++;
            return;
        } else {
            // A fall of more than 0.5 is capped at 0.5 a tick. Smaller changes, up or down, close
            // 35% of the gap each tick. A 1-block step up rises 0.35, then 0.23, then 0.15, easing
            // up over several ticks.
            next = new class_243(next.field_1352,
                ground < rideAt.field_1351 - 0.5 ? Math.max(ground, rideAt.field_1351 - 0.5)
                    : rideAt.field_1351 + (ground - rideAt.field_1351) * 0.35,
                next.field_1350);
        }
        // Distance adds up as a positive amount in either direction.
        rideDistance += Math.abs(rideSpeed);
        // Creeping under 0.02 a tick doesn't clear the stuck count.
        if (Math.abs(rideSpeed) > 0.02) stuckTicks = 0;
        rideAt = next;
    }

    /** Driving the Jesko yourself: W/S throttle, brake and reverse, A/D steer. */
    private void driveJesko() {
        class_241 input = mc.field_1724.field_3913.method_3128();

        if (input.field_1342 > 0) {
            // Acceleration fades with speed, from 0.03 a tick at rest to 0.012 at the 1.6 top
            // speed.
            rideSpeed += 0.03 * (1 - Math.max(0, rideSpeed) / JESKO_TOP * 0.6);
            rideSpeed = Math.min(JESKO_TOP, rideSpeed);
        } else if (input.field_1342 < 0) {
            // Going forward, braking takes 0.07 a tick down to a stop. From a stop, at or under
            // 0.02, it reverses at 0.02 a tick to at most 0.3.
            rideSpeed = rideSpeed > 0.02 ? Math.max(0, rideSpeed - 0.07) : Math.max(-0.3, rideSpeed - 0.02);
        } else {
            // Coasting loses 1.5% a tick, so from 1.6 the car is down to about 0.35 after 100
            // ticks.
            rideSpeed *= 0.985;
        }
        // This snap ends coasting at a true zero.
        if (Math.abs(rideSpeed) < 0.003) rideSpeed = 0;

        // throttle runs 0..1, easing 25% a tick toward 1 while a forward or back key is held. It
        // only feeds the engine volume.
        throttle += ((input.field_1342 != 0 ? 1 : 0) - throttle) * 0.25f;

        // The steering eases in and out instead of snapping with the keys.
        steer += (input.field_1343 - steer) * 0.22f;

        if (Math.abs(steer) < 0.01f && input.field_1343 == 0) steer = 0;
        // Grip is full from 0.25 blocks a tick, so the car barely turns when crawling.
        float grip = (float) Math.min(1, Math.abs(rideSpeed) * 4);
        // The turn rate drops from 3.6 degrees a tick at rest to 2.0 at top speed.
        float rate = (float) (3.6 - 1.6 * Math.min(1, Math.abs(rideSpeed) / JESKO_TOP));

        // signum flips steering in reverse, and at speed 0 the car doesn't turn.
        rideYaw -= steer * rate * grip * Math.signum(rideSpeed);
        moveCar();
    }

    /** The chauffeur drives the loop, steering smoothly and slowing for turns. */
    private void chauffeurDrive() {
        // Chase a point a little way round the loop.
        double ahead = loopAngle + 0.35;

        // Aiming 0.35 rad ahead on the loop, about 20 degrees, is about 9 blocks of arc at radius
        // 26.
        class_243 target = loopCenter.method_1031(Math.cos(ahead) * loopRadius, 0,
            Math.sin(ahead) * loopRadius);
        class_243 to = target.method_1020(rideAt);

        float want = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));

        float turn = class_3532.method_15393(want - rideYaw);

        // Heavy on purpose: a chauffeur doesn't snap.
        yawRate += class_3532.method_15363(
            (class_3532.method_15363(turn * 0.5f, -3f, 3f) - yawRate), -0.3f, 0.3f);

        // yawRate aims for half the remaining turn, capped at 3 degrees a tick, and moves toward
        // it by at most 0.3 a tick. Reaching full turning rate therefore takes at least 10 ticks.
        rideYaw += yawRate;
        // Throttle settles at 0.4 and only feeds the engine volume.
        throttle += (0.4f - throttle) * 0.1f;

        // Slows for the turn.
        double speedFor = CHAUFFEUR_CRUISE * (1.0 - Math.min(0.6, Math.abs(turn) / 90f));

        // The target speed drops with the turn, by at most 60%. 45 degrees to go gives 0.21, and
        // 54 or more gives 0.168. Speed rises at most 0.015 a tick and falls at most 0.03.
        rideSpeed += class_3532.method_15350(speedFor - rideSpeed, -0.03, 0.015);

        moveCar();

        // Advance the angle only when the car has moved forwards around the loop.
        class_243 from = rideAt.method_1020(loopCenter);
        double angle = Math.atan2(from.field_1350, from.field_1352);
        // Only a forward change moves the angle, so being stopped or pushed back never drags the
        // target behind the car.
        if (class_3532.method_15393((float) Math.toDegrees(angle - loopAngle)) > 0) {
            loopAngle = angle;
        }

        // Blocked for a while: aim further round the loop.
        if (stuckTicks > 20) {
            // After 20 blocked ticks the target jumps about 34 degrees further round, so the car
            // steers past what stopped it.
            loopAngle += 0.6;
            stuckTicks = 0;
        }
    }

    private void tickRide() {
        if (riding == null || mc.field_1724 == null) return;
        // Old is copied from new before any move, so placeFrame and view blend over just this
        // tick.
        rideAtOld = rideAt;
        rideYawOld = rideYaw;

        // Server Larp off, or the car gone: you're out.
        if (!larping() || !cars.contains(riding)) {
            getOut("Server Larp went off, so you're out of the car");
            return;
        }
        if (mc.field_1690.field_1832.method_1434()) {
            // While sneaking, the car isn't moved, only slowed by 20% a tick. From the chauffeur's
            // 0.42 it passes the 0.06 cutoff and stops in about 9 ticks.
            rideSpeed = Math.abs(rideSpeed) < 0.06 ? 0 : rideSpeed * 0.8;
            // Old equals new again, so the frames don't slide while braking.
            rideAtOld = rideAt;
            rideYawOld = rideYaw;

            // Sneaking brakes, and you get out once it has stopped.
            if (rideSpeed == 0) {
                // This is read before getOut, which clears chauffeured.
                boolean wasChauffeured = chauffeured;
                getOut(wasChauffeured ? null : "You're out of the Jesko");
                if (wasChauffeured) Mc.addChat(class_2561.method_43470(
                    "<Chauffeur> We've arrived. Have a wonderful evening."));
                return;
            }
        } else if (chauffeured) {
            chauffeurDrive();
        } else {
            driveJesko();
        }

        // Replace the car with its moved self; `from` is offset by the distance rolled so the
        // wheels turn with it.
        int index = cars.indexOf(riding);
        Car moved = new Car(riding.model(), rideAt, rideYaw, riding.born(),
            rideAt.method_1031(rideDistance, 0, 0), riding.born());
        // Car is a record, so indexOf, contains and remove compare by value. riding is pointed at
        // the very object stored here, which keeps the identity checks in frameCar and
        // parkedSummary true. A handle taken before the ride no longer equals the moved car.
        cars.set(index, moved);
        riding = moved;

        // Your view turns with the car.
        mc.field_1724.method_36456(mc.field_1724.method_36454() + (rideYaw - rideYawOld));
        // Only the position is set here. Your yaw was already turned by the car's change on the
        // line above.
        seat(mc.field_1724, chauffeured ? MAYBACH_REAR : JESKO_SEAT, rideAt, rideYaw);
        mc.field_1724.method_18799(class_243.field_1353);
        mc.field_1724.method_24830(true);

        mc.field_1724.method_38785();
        // The chauffeur is placed after the car has moved, every tick.
        placeChauffeur(rideAt, rideYaw);
    }

    private static void seat(class_1297 who, float[] seat, class_243 at, float yaw) {
        double rad = Math.toRadians(yaw);

        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        double fx = -Math.sin(rad), fz = Math.cos(rad);

        who.method_5814(at.field_1352 + rx * seat[0] + fx * seat[2], at.field_1351 + seat[1],
            at.field_1350 + rz * seat[0] + fz * seat[2]);
    }

    /** Seats you at the car's interpolated position each frame, so you don't lag behind it. */
    public void placeFrame() {
        if (riding == null || mc.field_1724 == null || rideAtOld == null) return;
        // partial is the fraction of the tick elapsed, the same blend that view and frameCar use,
        // so you, the camera and the drawn car line up.
        float partial = mc.method_61966().method_60637(true);
        class_243 at = rideAtOld.method_35590(rideAt, partial);
        float yaw = class_3532.method_17821(partial, rideYawOld, rideYaw);
        seat(mc.field_1724, chauffeured ? MAYBACH_REAR : JESKO_SEAT, at, yaw);
        mc.field_1724.field_6014 = mc.field_1724.field_6038 = mc.field_1724.method_23317();
        mc.field_1724.field_6036 = mc.field_1724.field_5971 = mc.field_1724.method_23318();
        mc.field_1724.field_5969 = mc.field_1724.field_5989 = mc.field_1724.method_23321();
        mc.field_1724.field_6220 = yaw;
        mc.field_1724.field_6283 = yaw;
        placeChauffeur(at, yaw);
    }

    /**
     * The camera while riding: from your seat in first person, otherwise orbiting the car at the
     * angle you're looking.
     */
    public CinematicCameraModule.View view(float tickProgress) {
        if (riding == null || mc.field_1724 == null || rideAtOld == null) return null;

        class_243 at = rideAtOld.method_35590(rideAt, tickProgress);

        float carYaw = class_3532.method_17821(tickProgress, rideYawOld, rideYaw);

        // Your head turns relative to the car.
        float yaw = carYaw + class_3532.method_15393(mc.field_1724.method_36454() - rideYaw);
        float pitch = mc.field_1724.method_5695(tickProgress);

        float[] seatPos = chauffeured ? MAYBACH_REAR : JESKO_SEAT;

        double rad = Math.toRadians(carYaw);
        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        double fx = -Math.sin(rad), fz = Math.cos(rad);

        class_243 seatAt = new class_243(
            at.field_1352 + rx * seatPos[0] + fx * seatPos[2], at.field_1351 + seatPos[1],
            at.field_1350 + rz * seatPos[0] + fz * seatPos[2]);

        // In first person, the camera sits at the seat raised by SEATED_EYE.
        if (mc.field_1690.method_31044().method_31034()) {
            return new CinematicCameraModule.View(seatAt.method_1031(0, SEATED_EYE, 0), yaw, pitch);
        }

        boolean front = mc.field_1690.method_31044() == class_5498.field_26666;
        // The front view looks back at the car, with yaw turned 180 and pitch mirrored.
        float lookYaw = front ? yaw + 180 : yaw;
        float lookPitch = front ? -pitch : pitch;

        double yr = Math.toRadians(lookYaw), pr = Math.toRadians(lookPitch);
        class_243 dir = new class_243(
            -Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));

        class_243 target = at.method_1031(0, 1.2, 0);
        // The orbit is 7 blocks for the Maybach and 5.5 for the Jesko, around a point 1.2 above
        // the car's base.
        class_243 cam = target.method_1020(dir.method_1021(chauffeured ? 7.0 : 5.5));

        // Never below the car.
        if (cam.field_1351 < at.field_1351 + 0.4) cam = new class_243(cam.field_1352, at.field_1351 + 0.4, cam.field_1350);

        // The look direction is recomputed from the final position, because raising the camera
        // changes the angle to the target.
        class_243 look = target.method_1020(cam);

        // Yaw uses atan2(-x, z) and pitch uses -atan2(y, horizontal), the inverse of the direction
        // built above.
        return new CinematicCameraModule.View(cam,
            (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350)),
            (float) Math.toDegrees(-Math.atan2(look.field_1351,
                Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350))));
    }

    /** A car where it is this frame: interpolated if you're riding it, otherwise along its drive-in. */
    private Car frameCar(Car car, long now) {
        // Only the ridden car is blended between ticks, and only once a ride has set rideAtOld.
        if (car == riding && rideAtOld != null) {
            float partial = mc.method_61966().method_60637(true);
            return new Car(car.model(), rideAtOld.method_35590(rideAt, partial),
                class_3532.method_17821(partial, rideYawOld, rideYaw),
                car.born(), car.from(), car.arrive());
        }
        // Other cars get a fresh record at their drive-in position. from, born and arrive are kept
        // so draw can still work out spin and age.
        return new Car(car.model(), car.at(now), car.yaw(), car.born(), car.from(), car.arrive());
    }

    // === The chauffeur ===

    private void placeChauffeur(class_243 at, float yaw) {
        if (!chauffeured || mc.field_1687 == null) return;
        // The chauffeur is rebuilt when missing, removed, or left in a previous world, so a world
        // change doesn't strand the driver.
        if (chauffeur == null || chauffeur.method_31481() || chauffeur.method_73183() != mc.field_1687) {
            chauffeur = new class_745(mc.field_1687, new GameProfile(
                UUID.randomUUID(), "Chauffeur"));

            // The id is fixed, and poseRiders matches on it.
            chauffeur.method_5838(CHAUFFEUR_ID);
            mc.field_1687.method_53875(chauffeur);
        }
        seat(chauffeur, MAYBACH_DRIVER, at, yaw);
        chauffeur.method_22862();
        chauffeur.method_36456(yaw);
        chauffeur.field_5982 = yaw;
        chauffeur.field_6283 = chauffeur.field_6220 = yaw;
        chauffeur.field_6259 = chauffeur.field_6241 = yaw;
    }

    private void removeChauffeur() {
        // The chauffeur is only removed from the world it was added to.
        if (chauffeur != null && mc.field_1687 != null
            && chauffeur.method_73183() == mc.field_1687) {
            mc.field_1687.method_2945(chauffeur.method_5628(), class_1297.class_5529.field_26999);
        }
        chauffeur = null;
    }

    /** Seated poses for you and the chauffeur while riding. */
    public void poseRiders(class_591 model, class_10055 state) {
        if (riding == null || mc.field_1724 == null) return;

        boolean you = state.field_53528 == mc.field_1724.method_5628();
        boolean driver = chauffeur != null && state.field_53528 == CHAUFFEUR_ID;

        if (!you && !driver) return;

        model.field_3392.field_3654 = -1.45f;
        model.field_3397.field_3654 = -1.45f;
        model.field_3392.field_3675 = 0.1f;
        model.field_3397.field_3675 = -0.1f;

        // Hands on the wheel for whoever drives: the chauffeur, or you in the Jesko.
        if (driver || !chauffeured) {
            model.field_3401.field_3654 = -1.0f;
            model.field_27433.field_3654 = -1.0f;
            model.field_3401.field_3674 = 0.0f;
            model.field_27433.field_3674 = 0.0f;
        }
    }

    private void tickGettingIn() {
        // This is skipped while a screen is open, so a click there doesn't get you in.
        if (riding != null || mc.field_1724 == null || !larping() || Mc.screen() != null) return;

        long now = System.nanoTime();
        Car target = null;

        // The loop keeps the last car in list order that you're close to and aiming at, not the
        // nearest one.
        for (Car car : cars) {
            if (!car.parked(now) || car.pos().method_1025(mc.field_1724.method_73189()) >= 64
                || !aimingAt(car)) continue;

            target = car;
        }
        if (target == null) return;

        // Consume all queued use-clicks, so one press doesn't also act on something else.
        boolean clicked = false;
        // Queued clicks are drained only when you're aiming at a car.
        while (mc.field_1690.field_1904.method_1436()) {
            clicked = true;
        }
        if (clicked) getIn(target);
    }

    /** Spawns a car of the given model, as `.car spawn` would. */
    public void summon(Model which) {
        // command reads the Model setting when no name is given, so the setting is swapped in for
        // the call and put back afterwards.
        Model was = model.get();
        model.set(which);
        command(new String[]{"car", "spawn"});
        model.set(was);
    }

    /** One line per parked car: its name and how far away it is. */
    public List<String> parkedSummary() {
        List<String> out = new ArrayList<>();
        if (mc.field_1724 == null) return out;

        for (Car car : cars) {
            int distance = (int) Math.round(car.pos().method_1022(mc.field_1724.method_73189()));
            out.add((car.model() == Model.SUV ? "Maybach" : "Jesko")
                + (car == riding ? "  \u00b7  you're in it" : "  \u00b7  " + distance + " blocks away"));
        }
        return out;
    }

    /** Removes the most recent car you aren't riding. */
    public void sendAway() {
        // This works newest first and skips the car you're in, so sending a car away never ends a
        // ride.
        for (int i = cars.size() - 1; i >= 0; i--) {
            if (cars.get(i) == riding) continue;
            cars.remove(i);
            return;
        }
    }

    /** Gets into the nearest parked car of a model; returns a message, or null on success. */
    public String getInNearest(Model which) {
        if (riding != null) return "You're already in a car";
        // The range is 12 blocks, and only parked cars of that model count.
        Car car = nearestParked(which, 12);

        if (car == null) return "Have the valet bring it round first";
        getIn(car);

        // getIn leaves riding null only when Server Larp is off.
        return riding != null ? null : "Turn on Server Larp first";
    }

    /**
     * Builds a car's quads in car space and writes them camera-relative, either straight into a
     * consumer or, with none, held for later (the glass).
     */
    private final class Builder {
        final class_4588 c;
        final class_4587.class_4665 pose;
        final float cos, sin, ox, oy, oz;
        float lift; // the Maybach sitting up on its hydraulics
        float pitch; // and rocking nose to tail
        float tilt; // the slope it stands on, applied to everything

        boolean body = true;
        float stretch = 1f;
        float light;

        final List<float[]> held = new ArrayList<>();

        Builder(class_4588 c, class_4587.class_4665 pose, Car car, class_243 cam) {
            this.c = c;
            this.pose = pose;

            // Lit by the world light about 1.2 blocks above the car's base.
            light = LarpLight.at(car.pos().field_1352, car.pos().field_1351 + 1.2, car.pos().field_1350);

            double rad = Math.toRadians(car.yaw());
            cos = (float) Math.cos(rad);
            sin = (float) Math.sin(rad);

            // Offsets are camera-relative, so the floats stay small even far from the world
            // origin.
            ox = (float) (car.pos().field_1352 - cam.field_1352);
            oy = (float) (car.pos().field_1351 - cam.field_1351);
            oz = (float) (car.pos().field_1350 - cam.field_1350);
        }

        void vertex(float x, float y, float z, int color) {
            // The body transform scales height by stretch, raises it by lift, and adds pitch per
            // block of length. Pitch 0.04 lifts the nose at z 2.8 by 0.11 and drops the tail by as
            // much. Wheels set body false to skip this.
            if (body) y = y * stretch + lift + z * pitch;
            // tilt is an angle in radians in the height-length plane. It is applied after the body
            // transform, to wheels too.
            if (tilt != 0) {
                float c0 = (float) Math.cos(tilt), s0 = (float) Math.sin(tilt);
                float ty = y * c0 + z * s0;
                z = z * c0 - y * s0;
                y = ty;
            }
            // From car space to world, x runs along (-cos, -sin) and z along (-sin, cos), the same
            // axes as seat, seatIn and fromCar.
            float wx = ox - x * cos - z * sin, wz = oz - x * sin + z * cos;

            // Every vertex is shaded by the one light sample taken for the car.
            color = LarpLight.shade(color, light);
            // The colour int rides in the fourth float by its raw bits and comes back out in
            // flush.
            if (c == null) held.add(new float[]{wx, oy + y, wz, Float.intBitsToFloat(color)});
            else FxRender.vertex(c, pose, wx, oy + y, wz, color);
        }

        void flush(class_4588 into) {
            // flush empties held, so the same quads aren't written twice.
            for (float[] v : held) FxRender.vertex(into, pose, v[0], v[1], v[2], Float.floatToRawIntBits(v[3]));
            held.clear();
        }

        /** x=right, y=height, z=forward in car space (+z is the nose). */
        void quad(float[] a, float[] b, float[] third, float[] d, int color) {
            vertex(a[0], a[1], a[2], color);
            vertex(b[0], b[1], b[2], color);
            vertex(third[0], third[1], third[2], color);
            vertex(d[0], d[1], d[2], color);
        }

        void box(float x1, float y1, float z1, float x2, float y2, float z2, int color) {
            // Tops are drawn at full colour, sides at 0.8, the front and back ends at 0.68 and the
            // bottom at 0.45.
            int top = color, side = shade(color, 0.8f), end = shade(color, 0.68f),
                bottom = shade(color, 0.45f);
            quad(new float[]{x1, y2, z1}, new float[]{x1, y2, z2}, new float[]{x2, y2, z2},
                new float[]{x2, y2, z1}, top);
            quad(new float[]{x1, y1, z1}, new float[]{x2, y1, z1}, new float[]{x2, y1, z2},
                new float[]{x1, y1, z2}, bottom);
            quad(new float[]{x1, y1, z1}, new float[]{x1, y1, z2}, new float[]{x1, y2, z2},
                new float[]{x1, y2, z1}, side);
            quad(new float[]{x2, y1, z2}, new float[]{x2, y1, z1}, new float[]{x2, y2, z1},
                new float[]{x2, y2, z2}, side);
            quad(new float[]{x1, y1, z2}, new float[]{x2, y1, z2}, new float[]{x2, y2, z2},
                new float[]{x1, y2, z2}, end);
            quad(new float[]{x2, y1, z1}, new float[]{x1, y1, z1}, new float[]{x1, y2, z1},
                new float[]{x2, y2, z1}, end);
        }

        /** A closed outline of (z, y) points, extruded along x from x1 to x2. */
        void prism(float[][] outline, float x1, float x2, int color) {
            // outline holds (z, y) pairs, not (x, y).
            int n = outline.length;

            // End caps, fanned from the first point.
            for (int i = 1; i < n - 1; i++) {
                // Caps are fans from the first point. Each triangle is a quad with its last vertex
                // repeated, so an outline must be fillable as a fan from point 0.
                float[] a = outline[0], p = outline[i], q = outline[i + 1];

                int side = shade(color, 0.8f);
                quad(new float[]{x1, a[1], a[0]}, new float[]{x1, p[1], p[0]},
                    new float[]{x1, q[1], q[0]}, new float[]{x1, q[1], q[0]}, side);
                quad(new float[]{x2, a[1], a[0]}, new float[]{x2, p[1], p[0]},
                    new float[]{x2, q[1], q[0]}, new float[]{x2, q[1], q[0]}, side);
            }
            // The edges include the one closing back to the start.
            for (int i = 0; i < n; i++) {
                float[] p = outline[i], q = outline[(i + 1) % n];
                float dz = q[0] - p[0], dy = q[1] - p[1];
                float length = (float) Math.sqrt(dz * dz + dy * dy);

                // Shaded by how much the face points up.
                float up = length == 0 ? 0 : -dz / length;
                // up is 1 for an edge running toward -z, 0 for a vertical edge and -1 for an
                // underside. That gives light 1.0 on top, 0.68 vertical and 0.45 underneath.
                // Outlines must therefore run up the nose, back along the top and down the tail
                // for their tops to come out lit.
                float light = up > 0 ? 0.68f + 0.32f * up : 0.68f + 0.23f * up;
                quad(new float[]{x1, p[1], p[0]}, new float[]{x2, p[1], p[0]},
                    new float[]{x2, q[1], q[0]}, new float[]{x1, q[1], q[0]}, shade(color, light));
            }
        }

        /** A half-ring around a wheel, in the x plane. */
        void arch(float x, float y, float z, float inner, float outer, int color) {
            // Arches keep stretch at 1 but still move with lift and pitch.
            float was = stretch;
            stretch = 1f;
            int segments = 14;
            for (int i = 0; i < segments; i++) {
                // Angles run 0 to π, so only the upper half is drawn, over the wheel.
                double a1 = Math.PI * i / segments, a2 = Math.PI * (i + 1) / segments;
                quad(new float[]{x, y + (float) Math.sin(a1) * inner, z + (float) Math.cos(a1) * inner},
                    new float[]{x, y + (float) Math.sin(a1) * outer, z + (float) Math.cos(a1) * outer},
                    new float[]{x, y + (float) Math.sin(a2) * outer, z + (float) Math.cos(a2) * outer},
                    new float[]{x, y + (float) Math.sin(a2) * inner, z + (float) Math.cos(a2) * inner}, color);
            }
            stretch = was;
        }

        /** A flat strip of the given width from (z1, y1) to (z2, y2), for the trim lines. */
        void strip(float x, float z1, float y1, float z2, float y2, float width, int color) {
            float dz = z2 - z1, dy = y2 - y1;
            float length = (float) Math.sqrt(dz * dz + dy * dy);
            // (nz, ny) is the edge's normal in the length-height plane, scaled to half the width
            // each way.
            float nz = -dy / length * width / 2f, ny = dz / length * width / 2f;
            int c = shade(color, 0.85f);
            quad(new float[]{x, y1 - ny, z1 - nz}, new float[]{x, y2 - ny, z2 - nz},
                new float[]{x, y2 + ny, z2 + nz}, new float[]{x, y1 + ny, z1 + nz}, c);
        }

        /** An 18-spoke wheel without brake calipers. */
        void wheel(float x, float y, float z, float radius, float width, float spin, int rim) {
            // The defaults are 18 spokes, a spoke half-width of 0.03 of the radius, and no
            // calipers.
            wheel(x, y, z, radius, width, spin, rim, 18, 0.03f, 0);
        }

        /** A wheel with {@code spokes} spokes turned by {@code spin}, and calipers unless {@code caliper} is 0. */
        void wheel(float x, float y, float z, float radius, float width, float spin, int rim,
                   int spokes, float spokeWidth, int caliper) {
            // Wheels stay put while the body bounces, but they still take the tilt.
            boolean wasBody = body;
            body = false; // wheels don't bounce with the body

            int segments = 16;
            // outer is the face away from the centre line. x must be nonzero for its sign to pick
            // a side.
            float outer = x + Math.signum(x) * width / 2f, inner = x - Math.signum(x) * width / 2f;
            for (int i = 0; i < segments; i++) {
                double a1 = Math.PI * 2 * i / segments, a2 = Math.PI * 2 * (i + 1) / segments;

                // Tread, shaded by angle.
                float y1 = y + (float) Math.sin(a1) * radius, z1 = z + (float) Math.cos(a1) * radius;
                float y2 = y + (float) Math.sin(a2) * radius, z2 = z + (float) Math.cos(a2) * radius;

                quad(new float[]{inner, y1, z1}, new float[]{outer, y1, z1},
                    new float[]{outer, y2, z2}, new float[]{inner, y2, z2},
                    shade(TIRE, 0.7f + 0.3f * (float) Math.sin((a1 + a2) / 2)));

                // Outer sidewall, and the dark rim well inside it.
                float r1 = radius * 0.7f;
                float iy1 = y + (float) Math.sin(a1) * r1, iz1 = z + (float) Math.cos(a1) * r1;
                float iy2 = y + (float) Math.sin(a2) * r1, iz2 = z + (float) Math.cos(a2) * r1;

                // Layers step outward to stay apart: sidewall and rim well at 0.002, caliper at
                // 0.004, spokes at 0.006 and rim lip at 0.008.
                float face = outer + Math.signum(x) * 0.002f;
                quad(new float[]{face, iy1, iz1}, new float[]{face, y1, z1},
                    new float[]{face, y2, z2}, new float[]{face, iy2, iz2}, TIRE);
                quad(new float[]{face, y, z}, new float[]{face, iy1, iz1},
                    new float[]{face, iy2, iz2}, new float[]{face, y, z}, shade(rim, 0.55f));
            }

            // Brake caliper behind the spokes.
            if (caliper != 0) {
                // The caliper is not turned by spin. It spans 0.35 to 1.13 rad.
                float cf = outer + Math.signum(x) * 0.004f;
                for (int i = 0; i < 6; i++) {
                    double a1 = 0.35 + i * 0.13, a2 = a1 + 0.13;

                    float in = radius * 0.34f, out = radius * 0.6f;
                    quad(new float[]{cf, y + (float) Math.sin(a1) * in, z + (float) Math.cos(a1) * in},
                        new float[]{cf, y + (float) Math.sin(a1) * out, z + (float) Math.cos(a1) * out},
                        new float[]{cf, y + (float) Math.sin(a2) * out, z + (float) Math.cos(a2) * out},
                        new float[]{cf, y + (float) Math.sin(a2) * in, z + (float) Math.cos(a2) * in},
                        caliper);
                }
            }

            float face = outer + Math.signum(x) * 0.006f;
            float r = radius * 0.68f, half = radius * spokeWidth;

            // The rim lip.
            for (int i = 0; i < segments; i++) {
                double a1 = Math.PI * 2 * i / segments, a2 = Math.PI * 2 * (i + 1) / segments;
                float lip = radius * 0.72f, in = radius * 0.64f;
                float lf = face + Math.signum(x) * 0.002f;
                quad(new float[]{lf, y + (float) Math.sin(a1) * in, z + (float) Math.cos(a1) * in},
                    new float[]{lf, y + (float) Math.sin(a1) * lip, z + (float) Math.cos(a1) * lip},
                    new float[]{lf, y + (float) Math.sin(a2) * lip, z + (float) Math.cos(a2) * lip},
                    new float[]{lf, y + (float) Math.sin(a2) * in, z + (float) Math.cos(a2) * in}, rim);
            }

            for (int i = 0; i < spokes; i++) {
                // Only the spokes turn with spin. Tread, sidewall and lip are round and look the
                // same at any angle.
                double a = spin + Math.PI * 2 * i / spokes;

                float dy = (float) Math.sin(a), dz = (float) Math.cos(a);
                // (py, pz) is perpendicular to the spoke, at half its width.
                float py = -dz * half, pz = dy * half;
                quad(new float[]{face, y + py, z + pz}, new float[]{face, y + dy * r + py, z + dz * r + pz},
                    new float[]{face, y + dy * r - py, z + dz * r - pz}, new float[]{face, y - py, z - pz}, rim);
            }
            // The hub cap.
            box(face - 0.01f, y - radius * 0.12f, z - radius * 0.12f, face + 0.01f, y + radius * 0.12f, z + radius * 0.12f,
                shade(rim, 0.9f));

            // The flag is restored rather than set to true, so a wheel drawn from a non-body part
            // leaves body off.
            body = wasBody;
        }
    }

    /** The SUV's cabin, seen through the glass. */
    private void maybachInterior(Builder b) {
        // Carpet.
        b.box(-0.9f, 0.43f, -2.3f, 0.9f, 0.47f, 1.2f, CARPET);

        for (int side = -1; side <= 1; side += 2) {
            float x = side * 0.45f;

            // The rear seats: cushion with its stitching, backrest, headrest and pillow, leg rest.
            b.box(x - 0.31f, 0.47f, -1.8f, x + 0.31f, 0.72f, -0.95f, CREAM);
            for (int q = 0; q < 4; q++) b.box(x - 0.3f, 0.721f, -1.72f + q * 0.2f, x + 0.3f, 0.726f, -1.7f + q * 0.2f, CREAM_DARK);
            b.box(x - 0.31f, 0.72f, -1.97f, x + 0.31f, 1.45f, -1.78f, CREAM);
            for (int q = 0; q < 3; q++) b.box(x - 0.3f, 0.82f + q * 0.2f, -1.781f, x + 0.3f, 0.84f + q * 0.2f, -1.775f, CREAM_DARK);
            b.box(x - 0.2f, 1.45f, -1.95f, x + 0.2f, 1.66f, -1.8f, CREAM);
            b.box(x - 0.16f, 1.46f, -1.8f, x + 0.16f, 1.6f, -1.74f, 0xFFF7F3EA);
            b.box(x - 0.26f, 0.5f, -0.95f, x + 0.26f, 0.64f, -0.5f, CREAM);
            // Outer armrest, and the fold-out table.
            b.box(side * 0.86f - 0.05f, 0.72f, -1.85f, side * 0.86f + 0.05f, 0.86f, -0.95f, CREAM);
            b.box(x - 0.22f, 0.98f, -0.52f, x + 0.22f, 1.0f, -0.2f, WOOD);
            b.box(x - 0.21f, 1.0f, -0.51f, x + 0.21f, 1.003f, -0.21f, 0xFF7A5232);

            // The front seat, with a screen in its back.
            b.box(x - 0.3f, 0.47f, 0.1f, x + 0.3f, 0.72f, 0.75f, CREAM);
            b.box(x - 0.3f, 0.72f, -0.12f, x + 0.3f, 1.5f, 0.1f, CREAM);
            b.box(x - 0.18f, 1.5f, -0.1f, x + 0.18f, 1.68f, 0.06f, CREAM);
            b.box(x - 0.21f, 1.07f, -0.135f, x + 0.21f, 1.37f, -0.121f, PIANO);
            b.box(x - 0.19f, 1.09f, -0.14f, x + 0.19f, 1.35f, -0.136f, 0xFF2D5FB8);

            // The door: wood trim, armrest and panel.
            float dx = side * 0.9f;
            b.box(dx - 0.02f, 1.0f, -2.2f, dx + 0.02f, 1.06f, 1.15f, WOOD);
            b.box(side * 0.86f - 0.05f, 0.9f, -1.9f, side * 0.86f + 0.05f, 0.96f, -0.6f, CREAM_DARK);
            b.box(dx - 0.015f, 0.47f, -2.2f, dx + 0.015f, 1.0f, 1.15f, CREAM_DARK);
        }

        // The console between the rear seats, with a bottle on it.
        b.box(-0.13f, 0.47f, -1.95f, 0.13f, 0.86f, -0.9f, PIANO);
        b.box(-0.13f, 0.86f, -1.95f, 0.13f, 0.875f, -0.9f, WOOD);
        b.box(-0.1f, 0.875f, -1.28f, 0.1f, 0.89f, -1.02f, CHROME);
        b.box(-0.035f, 0.89f, -1.19f, 0.035f, 1.18f, -1.11f, 0xFF123A22);
        b.box(-0.025f, 1.18f, -1.18f, 0.025f, 1.25f, -1.12f, 0xFFC9A14A);
        // Two flutes.
        for (int side = -1; side <= 1; side += 2) {
            float fx = side * 0.07f;
            float fz = -1.5f;
            b.box(fx - 0.012f, 0.875f, fz - 0.012f, fx + 0.012f, 0.88f, fz + 0.012f, CHROME);
            b.box(fx - 0.004f, 0.88f, fz - 0.004f, fx + 0.004f, 0.96f, fz + 0.004f, 0xFFE8F0F5);
            b.box(fx - 0.018f, 0.96f, fz - 0.018f, fx + 0.018f, 1.06f, fz + 0.018f, 0xFFE8D79A);
        }

        // The front console and the gear selector.
        b.box(-0.18f, 0.47f, 0f, 0.18f, 0.8f, 1f, PIANO);
        b.box(-0.17f, 0.8f, 0f, 0.17f, 0.815f, 1f, WOOD);
        b.box(-0.03f, 0.815f, 0.55f, 0.03f, 0.9f, 0.61f, 0xFFE8F0F5);
        // The dash, its wood strip and the screen.
        b.box(-0.93f, 0.95f, 1.0f, 0.93f, 1.2f, 1.28f, 0xFF1A1714);
        b.box(-0.92f, 1.0f, 0.985f, 0.92f, 1.06f, 1.0f, WOOD);

        b.box(-0.85f, 1.075f, 0.975f, 0.25f, 1.2f, 0.985f, PIANO);
        b.box(-0.83f, 1.085f, 0.968f, 0.23f, 1.19f, 0.975f, 0xFF1F3A5A);
        // The steering wheel.
        float wx = -0.45f, wy = 1.06f, wz = 0.82f, r = 0.17f;
        for (int k = 0; k < 12; k++) {
            double a = Math.PI * 2 * k / 12;
            float px = wx + (float) Math.cos(a) * r;
            float py = wy + (float) Math.sin(a) * r;
            b.box(px - 0.025f, py - 0.025f, wz - 0.02f, px + 0.025f, py + 0.025f, wz + 0.02f, 0xFF1A1714);
        }
        b.box(wx - 0.06f, wy - 0.06f, wz - 0.01f, wx + 0.06f, wy + 0.06f, wz + 0.03f, CHROME);
        b.box(wx - 0.03f, wy - 0.03f, wz + 0.03f, wx + 0.03f, wy + 0.03f, 1.0f, PIANO);
        // The headliner.
        b.box(-0.9f, 1.8f, -2.2f, 0.9f, 1.84f, 0.6f, 0xFF0B0C14);
    }

    /** The Maybach's lights inside: the starlit headliner, door lighting, seat-back and dash screens. */
    private void maybachGlows(Render3DEvent event, class_4588 glow, Builder b) {
        long ms = System.currentTimeMillis();
        // Fixed seed, so the stars stay in place.
        Random stars = new Random(7);
        // A Random with a fixed seed is made anew each frame, so each star takes the same three
        // draws in the same order. Changing the draws or the count moves every star.
        for (int i = 0; i < 70; i++) {
            float x = -0.85f + stars.nextFloat() * 1.7f, z = -2.1f + stars.nextFloat() * 2.6f;
            float twinkle = 0.55f + 0.45f * (float) Math.sin(ms / 400.0 + i * 1.7);
            // One star in five is bluish. Twinkle runs from 0.1 to 1 with a phase per star.
            int color = FxRender.fade(stars.nextInt(5) == 0 ? 0xFFBFD8FF : 0xFFFFFFFF, twinkle);
            glowAt(event, glow, b, x, 1.795f, z, 0.022f, LarpLight.glow(color));
        }
        for (int side = -1; side <= 1; side += 2) {
            for (float z = -2.1f; z < 1.1f; z += 0.22f)
                glowAt(event, glow, b, side * 0.87f, 0.99f, z, 0.07f, LarpLight.glow(0x70B45CFF));
            glowAt(event, glow, b, side * 0.45f, 1.22f, -0.15f, 0.16f, LarpLight.glow(0x603D7BE0));
        }
        glowAt(event, glow, b, -0.3f, 1.14f, 0.96f, 0.3f, LarpLight.glow(0x403D7BE0));
    }

    /** A glow billboard at a point in car space, moving with the body. */
    private static void glowAt(Render3DEvent event, class_4588 glow, Builder b,
                               float x, float y, float z, float size, int color) {
        // This repeats the body's lift and pitch so the glows ride with the bouncing cabin.
        // Stretch and tilt are not applied.
        y = y + b.lift + z * b.pitch;
        float wx = b.ox - x * b.cos - z * b.sin, wz = b.oz - x * b.sin + z * b.cos;
        FxRender.billboard(event, glow, wx, b.oy + y, wz, size, 0, color);
    }

    // === The Jesko's open cockpit ===

    private static final float COCKPIT_FRONT = 1.05f;
    private static final float COCKPIT_BACK = -0.95f;
    private static final float COCKPIT_SIDE = 0.72f;

    /** Extrudes an outline, leaving the cockpit opening between the sides empty. */
    private static void aroundCockpit(Builder b, float[][] outline, float x1, float x2, int color) {
        // The outline is cut into three pieces along the length. The middle piece is drawn only
        // outside ±0.72 across, which leaves the cockpit open. x1 must lie below -0.72 and x2
        // above 0.72.
        float[][] front = clipZ(outline, COCKPIT_FRONT, Float.MAX_VALUE);
        float[][] back = clipZ(outline, -Float.MAX_VALUE, COCKPIT_BACK);
        float[][] middle = clipZ(outline, COCKPIT_BACK, COCKPIT_FRONT);
        if (front.length >= 3) b.prism(front, x1, x2, color);
        if (back.length >= 3) b.prism(back, x1, x2, color);
        // A piece with fewer than 3 points after clipping is empty and is skipped.
        if (middle.length >= 3) {
            b.prism(middle, x1, -COCKPIT_SIDE, color);
            b.prism(middle, COCKPIT_SIDE, x2, color);
        }
    }

    /** Clips an outline of (z, y) points to from <= z <= to. */
    private static float[][] clipZ(float[][] outline, float from, float to) {
        List<float[]> points = new ArrayList<>(List.of(outline));

        // Pass 0 keeps z >= from and pass 1 keeps z <= to, clipping against one plane at a time.
        // Clipping the body to the front keeps the points ahead of 1.05 and adds two new points at
        // z 1.05.
        for (int pass = 0; pass < 2; pass++) {
            List<float[]> kept = new ArrayList<>();

            for (int i = 0; i < points.size(); i++) {
                float[] p = points.get(i), q = points.get((i + 1) % points.size());

                boolean pIn = pass == 0 ? p[0] >= from : p[0] <= to;
                boolean qIn = pass == 0 ? q[0] >= from : q[0] <= to;

                float edge = pass == 0 ? from : to;
                if (pIn) kept.add(p);
                if (pIn != qIn) {
                    // t is where along p to q the edge crosses. The new point takes the height
                    // interpolated at t.
                    float t = (edge - p[0]) / (q[0] - p[0]);
                    kept.add(new float[]{edge, p[1] + (q[1] - p[1]) * t});
                }
            }
            points = kept;

            // Once nothing is left, the second pass is skipped.
            if (points.isEmpty()) break;
        }

        return points.toArray(new float[0][]);
    }

    /**
     * The canopy glass: both side faces of the outline, and the first {@code over} edges across
     * the top.
     */
    private static void glassShell(Builder glass, float[][] outline, int over, float x1, float x2, int color) {
        for (float x : new float[]{x1, x2})
            for (int i = 1; i < outline.length - 1; i++) {
                float[] a = outline[0], p = outline[i], q = outline[i + 1];
                glass.quad(new float[]{x, a[1], a[0]}, new float[]{x, p[1], p[0]},
                    new float[]{x, q[1], q[0]}, new float[]{x, q[1], q[0]}, color);
            }
        // The Jesko's canopy passes 7 of its 9 edges, leaving out the two lower edges that close
        // back to the start.
        for (int i = 0; i < over && i + 1 < outline.length; i++) {
            float[] p = outline[i], q = outline[i + 1];
            glass.quad(new float[]{x1, p[1], p[0]}, new float[]{x2, p[1], p[0]},
                new float[]{x2, q[1], q[0]}, new float[]{x1, q[1], q[0]}, color);
        }
    }

    /** The Jesko's cabin: two bucket seats, tunnel, dash and wheel. */
    private void jeskoInterior(Builder b, int accent) {
        int alcantara = 0xFF1C1D21, carbon = 0xFF141518;

        for (int side = -1; side <= 1; side += 2) {
            float x = side * 0.36f;

            b.box(x - 0.24f, 0.36f, -0.5f, x + 0.24f, 1.02f, -0.34f, alcantara);
            b.box(x - 0.03f, 0.5f, -0.341f, x + 0.03f, 1.0f, -0.335f, accent);
            b.box(x - 0.24f, 0.3f, -0.34f, x + 0.24f, 0.42f, 0.25f, alcantara);
        }

        // The transmission tunnel and the dash.
        b.box(-0.06f, 0.3f, -0.4f, 0.06f, 0.62f, 0.5f, carbon);
        b.box(-0.7f, 0.83f, 0.45f, 0.7f, 0.9f, 0.78f, carbon);

        // The instrument screen.
        b.box(-0.55f, 0.88f, 0.44f, -0.15f, 0.96f, 0.455f, PIANO);
        b.box(-0.53f, 0.89f, 0.435f, -0.17f, 0.95f, 0.44f, 0xFF2D5FB8);

        // The wheel, with an accent marker at the top.
        float wx = -0.36f, wy = 0.86f, wz = 0.33f, r = 0.13f;
        for (int k = 0; k < 10; k++) {
            double a = Math.PI * 2 * k / 10;
            float px = wx + (float) Math.cos(a) * r;
            float py = wy + (float) Math.sin(a) * r;
            b.box(px - 0.02f, py - 0.02f, wz - 0.015f, px + 0.02f, py + 0.02f, wz + 0.015f, alcantara);
        }
        b.box(wx - 0.015f, wy + r - 0.02f, wz - 0.02f, wx + 0.015f, wy + r + 0.025f, wz + 0.02f, accent);
        b.box(wx - 0.04f, wy - 0.04f, wz, wx + 0.04f, wy + 0.04f, 0.45f, carbon);
    }

    // === Colour ===

    private static int shade(int color, float by) {
        int r = (int) ((color >>> 16 & 0xFF) * by), g = (int) ((color >>> 8 & 0xFF) * by),
            b = (int) ((color & 0xFF) * by);
        // Each colour channel is multiplied and alpha is kept. Factors above 1 brighten and clamp
        // at 255, as shade(p, 1.05) does.
        return (color & 0xFF000000) | Math.min(255, r) << 16 | Math.min(255, g) << 8 | Math.min(255, b);
    }

    /** What to paint and how to move it, so another player's car can be drawn with their settings. */
    private record Look(int paint, int trim, int jeskoPaint, int jeskoAccent, int glowColor,
                        boolean hydraulics, float bounce, boolean underglow,
                        boolean spinningRims, boolean headlights) {}

    // Set while drawing another player's cars; otherwise null and the settings are used.
    private Look look;

    /** Per-car tilt while drawing another player's cars. */
    private float[] tilts;

    private Look look() {
        if (look != null) return look;
        return new Look(paint.get(), trim.get(), jeskoPaint.get(), jeskoAccent.get(),
            glowColor.get(), hydraulics.get(), bounce.getFloat(), underglow.get(),
            spinningRims.get(), headlights.get());
    }

    // === Sharing the parked cars with other players ===

    /** The cars as {model, x, y, z, yaw, secondsSinceBorn, secondsSinceArrived}, or null. */
    public List<double[]> shareState() {
        if (!isEnabled() || cars.isEmpty()) return null;

        long now = System.nanoTime();
        List<double[]> list = new ArrayList<>();

        for (Car car : cars) {
            // Times are sent as ages, since nanoTime isn't comparable between machines.
            class_243 at = car.at(now);

            // The position is where the car is now, not its resting spot. secondsSinceArrived is
            // negative while it still drives in.
            list.add(new double[]{car.model().ordinal(), at.field_1352, at.field_1351, at.field_1350, car.yaw(),
                (now - car.born()) / 1e9, (now - car.arrive()) / 1e9});
        }
        return list;
    }

    /** ...and how they look:
        {paint, trim, jeskoPaint, jeskoAccent, glow, bounce*1000, flags} */
    public int[] shareLook() {
        Look l = look();

        int flags = (l.hydraulics ? 1 : 0) | (l.underglow ? 2 : 0)
            | (l.spinningRims ? 4 : 0) | (l.headlights ? 8 : 0);
        // bounce*1000 is rounded to a whole number, so 0.35 sends 350. Flag bits are 1 hydraulics,
        // 2 underglow, 4 spinning rims and 8 headlights.
        return new int[]{l.paint, l.trim, l.jeskoPaint, l.jeskoAccent, l.glowColor,
            Math.round(l.bounce * 1000f), flags};
    }

    /** Draws another player's shared cars with their look. */
    public void drawShared(Render3DEvent event, List<double[]> shared, int[] look) {
        if (shared.isEmpty()) return;

        long now = System.nanoTime();

        List<Car> shown = new ArrayList<>();

        for (double[] s : shared) {
            // Entries under 7 fields are dropped here and again in the tilt pass, so tilts[k]
            // stays aligned with shown.
            if (s.length < 7) continue;

            // Clamp the model number to one we have.
            Model which = Model.values()[class_3532.method_15340((int) s[0], 0, Model.values().length - 1)];

            // Re-anchor the ages to this machine's clock.
            long born = now - (long) (s[5] * 1e9), arrive = now - (long) (s[6] * 1e9);

            class_243 at = new class_243(s[1], s[2], s[3]);
            // from equals at, so a shared car never rolls its wheels. Only the coast spins them,
            // using its received arrival age.
            shown.add(new Car(which, at, (float) s[4], born, at, arrive));
        }

        Look was = this.look;
        float[] tiltsWere = tilts;
        tilts = new float[shown.size()];
        int k = 0;

        // The optional eighth field is the tilt in radians, 0 when absent.
        for (int i = 0; i < shared.size(); i++) if (shared.get(i).length >= 7) {
            tilts[k++] = shared.get(i).length > 7 ? (float) shared.get(i)[7] : 0f;
        }
        // A look with fewer than 7 values leaves this.look as it was, so your own settings are
        // used.
        if (look.length >= 7) this.look = new Look(look[0], look[1], look[2], look[3], look[4],
            (look[6] & 1) != 0, look[5] / 1000f, (look[6] & 2) != 0, (look[6] & 4) != 0,
            (look[6] & 8) != 0);

        // The finally block restores both, so an exception while drawing doesn't leave another
        // player's look or tilts applied to your own cars.
        try {
            draw(event, shown, now);
        } finally {
            this.look = was;
            tilts = tiltsWere;
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (cars.isEmpty()) return;
        long now = System.nanoTime();

        List<Car> shown = new ArrayList<>();
        for (Car car : cars) shown.add(frameCar(car, now));

        draw(event, shown, now);
    }

    /**
     * Whether a drawn car is the one you're riding. Matched by model and creation time, since the
     * drawn copy is a new record every frame.
     */
    private static boolean sameSpot(Car drawn, Car riding) {
        return riding != null && drawn.model() == riding.model() && drawn.born() == riding.born();
    }

    private void draw(Render3DEvent event, List<Car> shown, long now) {
        class_243 cam = event.camera().field_63078;

        Look look = look();

        class_4588 solid = FxRender.solidQuads(event);

        List<Builder> glasses = new ArrayList<>();
        List<Builder> builders = new ArrayList<>();

        for (int ci = 0; ci < shown.size(); ci++) {
            Car car = shown.get(ci);

            float t = (now - car.born()) / 1e9f;
            Builder b = new Builder(solid, event.matrices().method_23760(), car, cam);
            Builder glass = new Builder(null, event.matrices().method_23760(), car, cam);
            // tilts is set only while drawShared runs, so your own cars stand level.
            if (tilts != null && ci < tilts.length) b.tilt = glass.tilt = tilts[ci];

            // Hydraulics bounce the SUV, but not while you're riding it.
            if (look.hydraulics && car.model() == Model.SUV && !sameSpot(car, riding)) {
                // Lift runs from 0 to bounce and peaks every 1.21 s, since |sin(2.6t)| repeats
                // every π/2.6. The pitch rocks ±0.04 with a period of about 4.8 s.
                b.lift = glass.lift = look.bounce * Math.abs((float) Math.sin(t * 2.6f));
                b.pitch = glass.pitch = 0.04f * (float) Math.sin(t * 1.3f);
            }

            // glasses and builders are indexed like shown, and maybachGlows below relies on that.
            glasses.add(glass);
            builders.add(b);

            // The wheels roll with the distance driven, and the spinners coast on after it stops.
            float rolled = (float) car.from().method_1022(car.pos()) / 0.38f;
            float stopped = Math.max(0, (now - car.arrive()) / 1e9f);
            // The coast approaches 11.67 rad, under two turns, after arrival. 1 - e^(-0.6s) is
            // 0.45 after 1 s and 0.95 after 5 s. Restored cars arrived 60 s back, so theirs is
            // already at the limit and their rims stand still.
            float coast = look.spinningRims ? 11.666666f * (1f - (float) Math.exp(-0.6f * stopped)) : 0f;
            // Spin is in radians. rolled is the distance covered over a 0.38-block radius, so one
            // block of travel turns the wheels about 2.63 rad. For a valet car, the gap between
            // from and pos grows from 0 to 28 blocks as frameCar moves pos along the drive-in. For
            // a ridden car it is rideDistance. A car parked without a valet has from equal to pos,
            // so it never rolls.
            float spin = coast - rolled; // minus: forward motion turns wheels negatively

            switch (car.model()) {
                case SUV -> suv(b, glass, spin);
                case JESKO -> jesko(b, glass, spin);
            }
        }

        // Glass after all the solid parts.
        if (!glasses.isEmpty()) {
            // Glass is flushed after every car's solid parts, so the solid parts are already drawn
            // when the see-through glass goes on.
            class_4588 translucent = FxRender.quads(event, false, false);
            for (Builder glass : glasses) glass.flush(translucent);
        }

        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);

        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).model() == Model.SUV) maybachGlows(event, glow, builders.get(i));
        }
        // Underglow and headlights.
        for (Car car : shown) {
            float t = (now - car.born()) / 1e9f;

            // The light and glow positions use half lengths of 2.65 and 2.38, slightly inside the
            // collision values of 2.75 and 2.45.
            float half = car.model() == Model.SUV ? 2.65f : 2.38f;
            double rad = Math.toRadians(car.yaw());

            float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
            float rx = (float) -Math.cos(rad), rz = (float) -Math.sin(rad);

            float cx = (float) (car.pos().field_1352 - cam.field_1352);
            float cy = (float) (car.pos().field_1351 - cam.field_1351);
            float cz = (float) (car.pos().field_1350 - cam.field_1350);

            if (look.underglow) {
                int color = LarpLight.glow(
                    FxRender.fade(look.glowColor, 0.7f + 0.15f * (float) Math.sin(t * 3f)));
                // The underglow is one textured quad reaching 2.2 to either side and 1.2 past each
                // end, 0.03 above the base.
                float w = 2.2f, l = half + 1.2f, y = cy + 0.03f;

                FxRender.textured(glow, event.matrices().method_23760(), cx - rx * w - fx * l, y, cz - rz * w - fz * l, 0, 0, color);
                FxRender.textured(glow, event.matrices().method_23760(), cx + rx * w - fx * l, y, cz + rz * w - fz * l, 1, 0, color);
                FxRender.textured(glow, event.matrices().method_23760(), cx + rx * w + fx * l, y, cz + rz * w + fz * l, 1, 1, color);
                FxRender.textured(glow, event.matrices().method_23760(), cx - rx * w + fx * l, y, cz - rz * w + fz * l, 0, 1, color);
            }
            if (look.headlights) {
                // The headlights bounce with the SUV's body.
                float lift = look.hydraulics && car.model() == Model.SUV
                    ? look.bounce * Math.abs((float) Math.sin(t * 2.6f)) : 0;

                // The headlight glows follow the hydraulic lift but not the pitch or tilt.
                float lightY = cy + (car.model() == Model.JESKO ? 0.46f : 0.92f) + lift;

                // A wide halo and a bright core at each headlight.
                for (int side = -1; side <= 1; side += 2) {
                    float spread = car.model() == Model.JESKO ? 0.78f : 0.72f;
                    // The glows sit 0.05 past the nose.
                    float lx = cx + fx * (half + 0.05f) + rx * side * spread;
                    float lz = cz + fz * (half + 0.05f) + rz * side * spread;

                    FxRender.billboard(event, glow, lx, lightY, lz, 0.45f, 0, LarpLight.glow(0x90FFF6E0));
                    FxRender.billboard(event, glow, lx, lightY, lz, 0.18f, 0, LarpLight.glow(0xF0FFFFFF));
                }
            }
        }
    }

    // === The models ===

    private void suv(Builder b, Builder glass, float spin) {
        Look look = look();
        int p = look.paint, chrome = look.trim;
        int seam = shade(p, 0.45f);

        // The hood and the tail as side profiles, with the door panels between them.
        b.prism(new float[][]{{2.78f, 0.42f}, {2.8f, 0.78f}, {2.7f, 1.12f}, {1.3f, 1.2f}, {1.3f, 0.42f}}, -1f, 1f, p);
        b.prism(new float[][]{{-2.0f, 1.2f}, {-2.58f, 1.2f}, {-2.74f, 1.08f}, {-2.76f, 0.42f}, {-2.0f, 0.42f}}, -1f, 1f, p);
        for (int side = -1; side <= 1; side += 2)
            b.box(side > 0 ? 0.93f : -1.0f, 0.42f, -1.99f, side > 0 ? 1.0f : -0.93f, 1.2f, 1.29f, p);

        // The underbody.
        b.box(-0.96f, 0.3f, -2.6f, 0.96f, 0.42f, 2.62f, BLACK);

        // The glasshouse: side windows, windscreen and rear window.
        float gx = 0.93f;

        for (int side = -1; side <= 1; side += 2) {
            float x = side * gx;
            glass.quad(new float[]{x, 1.2f, 1.3f}, new float[]{x, 1.86f, 0.5f},
                new float[]{x, 1.88f, -2.28f}, new float[]{x, 1.2f, -2.58f}, SUV_GLASS);
        }

        glass.quad(new float[]{-gx, 1.2f, 1.3f}, new float[]{gx, 1.2f, 1.3f},
            new float[]{gx, 1.86f, 0.5f}, new float[]{-gx, 1.86f, 0.5f}, SUV_GLASS);

        glass.quad(new float[]{-gx, 1.88f, -2.28f}, new float[]{gx, 1.88f, -2.28f},
            new float[]{gx, 1.2f, -2.58f}, new float[]{-gx, 1.2f, -2.58f}, SUV_GLASS);

        maybachInterior(b);

        // The roof.
        b.box(-0.96f, 1.86f, -2.32f, 0.96f, 1.94f, 0.55f, p);

        for (int side = -1; side <= 1; side += 2) {
            float sx = side * 0.938f; // pillars just outside the glass
            float cx = side * 0.945f; // chrome window surround a little further out
            // The A, B, C and D pillars.
            b.strip(sx, 1.3f, 1.2f, 0.5f, 1.86f, 0.09f, p);
            b.box(sx - 0.012f, 1.2f, -0.62f, sx + 0.012f, 1.87f, -0.5f, p);
            b.box(sx - 0.012f, 1.2f, -1.8f, sx + 0.012f, 1.87f, -1.66f, p);
            b.strip(sx, -2.28f, 1.88f, -2.58f, 1.2f, 0.12f, p);

            // The chrome around the windows.
            b.strip(cx, 1.28f, 1.21f, -2.55f, 1.21f, 0.025f, chrome);
            b.strip(cx, 0.52f, 1.84f, -2.26f, 1.86f, 0.025f, chrome);
            b.strip(cx, 1.28f, 1.21f, 0.52f, 1.84f, 0.025f, chrome);

            // Door seams.
            float ox = side * 1.004f;
            for (float z : new float[]{1.18f, -0.56f, -1.73f})
                b.box(ox - 0.004f, 0.5f, z - 0.012f, ox + 0.004f, 1.19f, z + 0.012f, seam);

            // Door handles.
            b.box(ox - 0.01f, 1.0f, 0.12f, ox + 0.01f, 1.04f, 0.36f, chrome);
            b.box(ox - 0.01f, 1.0f, -1.12f, ox + 0.01f, 1.04f, -0.88f, chrome);

            // The running board.
            b.box(side * 1.0f - 0.03f, 0.33f, -1.5f, side * 1.0f + 0.03f, 0.39f, 1.42f, chrome);

            // A chrome line along the side, and the mirror.
            b.box(ox - 0.006f, 0.6f, -2.45f, ox + 0.006f, 0.63f, 2.5f, chrome);
            b.box(side * 1.0f, 1.24f, 1.08f, side * 1.2f, 1.36f, 1.2f, p);

            // Roof rail.
            b.box(side * 0.86f - 0.03f, 1.94f, -2.15f, side * 0.86f + 0.03f, 1.97f, 0.4f, chrome);
        }

        // The grille: a chrome frame, a dark back and vertical bars.
        b.box(-0.4f, 0.52f, 2.72f, 0.4f, 1.12f, 2.77f, chrome);
        b.box(-0.34f, 0.57f, 2.76f, 0.34f, 1.07f, 2.775f, shade(chrome, 0.35f));
        for (int i = -6; i <= 6; i++)
            b.box(i * 0.052f - 0.008f, 0.57f, 2.77f, i * 0.052f + 0.008f, 1.07f, 2.785f, chrome);

        // Headlights with a chrome lip below, and the taillights.
        for (int side = -1; side <= 1; side += 2) {
            b.box(side * 0.68f - 0.24f, 0.93f, 2.69f, side * 0.68f + 0.24f, 1.02f, 2.75f, HEADLIGHT);
            b.box(side * 0.68f - 0.22f, 0.9f, 2.72f, side * 0.68f + 0.22f, 0.915f, 2.76f, chrome);
            b.box(side * 0.82f - 0.13f, 0.78f, -2.79f, side * 0.82f + 0.13f, 1.1f, -2.73f, TAILLIGHT);
        }

        // The bumpers.
        b.box(-0.98f, 0.42f, 2.76f, 0.98f, 0.52f, 2.84f, p);
        b.box(-0.9f, 0.48f, 2.83f, 0.9f, 0.5f, 2.85f, chrome);
        b.box(-0.98f, 0.42f, -2.82f, 0.98f, 0.56f, -2.74f, p);

        for (int side = -1; side <= 1; side += 2) {
            // The wheel radius equals the centre height, 0.45, so the tyre meets the car's base.
            b.wheel(side * 0.9f, 0.45f, 1.78f, 0.45f, 0.32f, spin, chrome);
            b.wheel(side * 0.9f, 0.45f, -1.78f, 0.45f, 0.32f, spin, chrome);
        }
    }

    private void jesko(Builder b, Builder glass, float spin) {
        Look look = look();
        int p = look.jeskoPaint, accent = look.jeskoAccent, carbon = 0xFF141518,
            seam = shade(p, 0.55f), rims = 0xFF1C1D21, shadow = shade(p, 0.78f);
        float frontWheel = 1.4f, rearWheel = -1.5f;

        // The floor.
        b.box(-0.98f, 0.15f, -2.3f, 0.98f, 0.3f, 2.3f, carbon);

        // The body's side profile, low at the nose and rising to the tail.
        float[][] body = {
            {2.34f, 0.18f}, {2.42f, 0.3f}, {2.34f, 0.42f}, {2.05f, 0.54f}, {1.6f, 0.66f},
            {1.05f, 0.8f}, {0.5f, 0.84f}, {-0.6f, 0.86f}, {-1.3f, 0.9f},
            {-2.05f, 0.88f}, {-2.3f, 0.78f}, {-2.36f, 0.5f}, {-2.3f, 0.18f}
        };

        // The body, a wider lower skirt, and a chamfered shoulder, all open over the cockpit.
        aroundCockpit(b, body, -0.92f, 0.92f, p);
        aroundCockpit(b, new float[][]{
            {2.38f, 0.2f}, {2.44f, 0.32f}, {2.3f, 0.45f}, {2.05f, 0.5f},
            {-2.3f, 0.5f}, {-2.38f, 0.4f}, {-2.32f, 0.2f}}, -1f, 1f, p);
        // Heights above 0.5 are scaled to 70% of their rise, and nothing drops below 0.5. 0.86
        // becomes 0.752, and 0.18 becomes 0.5.
        float[][] chamfer = new float[body.length][];
        for (int i = 0; i < body.length; i++)
            chamfer[i] = new float[]{body[i][0], Math.max(0.5f, Math.min(body[i][1], 0.5f + (body[i][1] - 0.5f) * 0.7f))};
        aroundCockpit(b, chamfer, -0.975f, 0.975f, p);

        // The front and rear wings over the wheels, and the wheel arches.
        for (int side = -1; side <= 1; side += 2) {
            b.prism(new float[][]{
                {2.2f, 0.48f}, {2.0f, 0.62f}, {1.7f, 0.72f}, {1.35f, 0.78f},
                {1.05f, 0.79f}, {0.8f, 0.7f}, {0.62f, 0.52f}, {0.62f, 0.48f}}, side > 0 ? 0.6f : -1.012f, side > 0 ? 1.012f : -0.6f, p);
            b.prism(new float[][]{
                {1.95f, 0.66f}, {1.7f, 0.745f}, {1.35f, 0.8f}, {1.08f, 0.81f},
                {0.9f, 0.76f}, {0.9f, 0.72f}, {1.95f, 0.6f}}, side > 0 ? 0.66f : -0.93f, side > 0 ? 0.93f : -0.66f, p);
            b.prism(new float[][]{
                {-0.5f, 0.8f}, {-0.95f, 0.92f}, {-1.45f, 0.97f}, {-1.95f, 0.95f},
                {-2.25f, 0.84f}, {-2.34f, 0.62f}, {-2.3f, 0.5f}, {-1.3f, 0.5f}},
                side > 0 ? 0.55f : -1.04f, side > 0 ? 1.04f : -0.55f, p);
            b.prism(new float[][]{{-0.95f, 0.95f}, {-1.45f, 0.995f}, {-1.95f, 0.975f}, {-1.95f, 0.9f}, {-0.95f, 0.88f}}, side > 0 ? 0.6f : -0.99f, side > 0 ? 0.99f : -0.6f, p);

            b.arch(side * 1.022f, 0.36f, frontWheel, 0.4f, 0.45f, carbon);
            b.arch(side * 1.052f, 0.38f, rearWheel, 0.42f, 0.47f, carbon);
        }

        // Creases along the hood.
        for (int side = -1; side <= 1; side += 2)
            b.prism(new float[][]{{2.0f, 0.56f}, {1.1f, 0.785f}, {1.1f, 0.805f}, {2.0f, 0.58f}}, side * 0.33f - 0.035f, side * 0.33f + 0.035f, shade(p, 1.05f));

        // The hood vent and its louvers.
        b.prism(new float[][]{{1.85f, 0.6f}, {1.35f, 0.725f}, {1.35f, 0.745f}, {1.85f, 0.62f}}, -0.25f, 0.25f, carbon);
        for (int i = 0; i < 4; i++) {
            float z = 1.42f + i * 0.11f;
            float y = 0.725f - (z - 1.35f) * 0.25f;
            b.box(-0.23f, y + 0.02f, z, 0.23f, y + 0.03f, z + 0.03f, shade(p, 0.9f));
        }

        // The front intake and its slats.
        b.box(-0.42f, 0.2f, 2.38f, 0.42f, 0.36f, 2.43f, BLACK);
        for (int i = 0; i < 3; i++)
            b.box(-0.4f, 0.22f + i * 0.045f, 2.43f, 0.4f, 0.235f + i * 0.045f, 2.44f, carbon);

        for (int side = -1; side <= 1; side += 2) {
            // Side intakes with an accent lip.
            b.box(side * 0.73f - 0.22f, 0.21f, 2.32f, side * 0.73f + 0.22f, 0.37f, 2.4f, BLACK);
            b.box(side * 0.73f - 0.2f, 0.21f, 2.4f, side * 0.73f + 0.2f, 0.22f, 2.41f, accent);

            // Headlights: the light strip, the housing and three lamps.
            b.box(side * 0.72f - 0.21f, 0.445f, 2.2f, side * 0.72f + 0.21f, 0.475f, 2.31f, HEADLIGHT);
            b.box(side * 0.72f - 0.17f, 0.395f, 2.25f, side * 0.72f + 0.17f, 0.44f, 2.33f, 0xFF3A3D44);
            for (int k = 0; k < 3; k++)
                b.box(side * 0.72f - 0.13f + k * 0.11f - 0.025f, 0.405f, 2.32f, side * 0.72f - 0.13f + k * 0.11f + 0.025f, 0.43f, 2.335f, HEADLIGHT);

            // Canards.
            b.box(side * 0.95f - 0.09f, 0.26f, 2.16f, side * 0.95f + 0.09f, 0.28f, 2.4f, carbon);
            b.box(side * 0.95f - 0.09f, 0.28f, 2.36f, side * 0.95f + 0.09f, 0.29f, 2.4f, accent);
        }

        // The front splitter.
        b.box(-1.02f, 0.13f, 2.12f, 1.02f, 0.17f, 2.54f, carbon);
        b.box(-1.0f, 0.17f, 2.51f, 1.0f, 0.18f, 2.54f, accent);

        // The canopy glass.
        glassShell(glass, new float[][]{
            {1.05f, 0.8f}, {0.75f, 0.95f}, {0.45f, 1.06f}, {0.0f, 1.12f},
            {-0.5f, 1.11f}, {-0.95f, 1.03f}, {-1.3f, 0.92f}, {-1.3f, 0.86f},
            {0.5f, 0.84f}}, 7, -0.72f, 0.72f, JESKO_GLASS);

        jeskoInterior(b, accent);
        // The roof band over the canopy, and the engine cover behind it.
        b.prism(new float[][]{
            {0.45f, 1.06f}, {0.0f, 1.125f}, {-0.5f, 1.115f}, {-0.8f, 1.07f}, {-0.8f, 1.04f}, {-0.5f, 1.085f}, {0.0f, 1.095f}, {0.45f, 1.035f}}, -0.56f, 0.56f, p);
        b.prism(new float[][]{
            {-1.0f, 1.0f}, {-1.6f, 0.95f}, {-2.1f, 0.9f}, {-2.1f, 0.84f}, {-1.0f, 0.86f}}, -0.45f, 0.45f, p);

        // Engine cover slats and the spine.
        for (int i = 0; i < 4; i++) b.box(-0.32f, 0.955f - i * 0.012f, -1.25f - i * 0.18f, 0.32f, 0.965f - i * 0.012f, -1.17f - i * 0.18f, carbon);

        b.box(-0.02f, 0.9f, -2.05f, 0.02f, 1.0f, -1.2f, carbon);
        for (int side = -1; side <= 1; side += 2) {
            // Door seams.
            float ox = side * 1.004f;
            b.box(ox - 0.004f, 0.3f, 0.88f, ox + 0.004f, 0.62f, 0.92f, seam);
            b.box(ox - 0.004f, 0.32f, -0.5f, ox + 0.004f, 0.72f, -0.46f, seam);
            // The sculpted line along the door, shaded as a recess.
            b.strip(side * 1.008f, 0.6f, 0.3f, -0.5f, 0.44f, 0.1f, shadow);
            b.strip(side * 1.015f, 0.6f, 0.25f, -0.5f, 0.39f, 0.025f, seam);

            // The side intake behind the door, with its slats.
            b.box(side * 1.02f - 0.03f, 0.24f, -1.25f, side * 1.02f + 0.03f, 0.72f, -0.55f, carbon);
            b.box(side * 1.04f - 0.02f, 0.28f, -1.2f, side * 1.04f + 0.02f, 0.68f, -0.6f, BLACK);
            for (int k = 0; k < 4; k++)
                b.box(side * 1.05f - 0.012f, 0.33f + k * 0.09f, -1.18f, side * 1.05f + 0.012f, 0.345f + k * 0.09f, -0.62f, 0xFF26272B);

            // Accent line along the sill.
            b.box(side * 1.0f - 0.02f, 0.13f, -1.15f, side * 1.0f + 0.02f, 0.16f, 1.0f, accent);

            // The mirror and its arm.
            b.box(side * 0.72f, 0.82f, 0.62f, side * 0.92f, 0.84f, 0.65f, carbon);
            b.box(side * 0.92f - 0.04f, 0.8f, 0.54f, side * 0.92f + 0.06f, 0.9f, 0.68f, carbon);

            // The rear wing's posts and endplates.
            float mx = side * 0.38f;
            b.prism(new float[][]{{-1.68f, 0.92f}, {-1.76f, 0.92f}, {-2.05f, 1.2f}, {-1.97f, 1.2f}}, mx - 0.025f, mx + 0.025f, carbon);

            b.prism(new float[][]{{-1.9f, 1.05f}, {-2.4f, 1.05f}, {-2.46f, 1.23f}, {-2.02f, 1.2f}}, side * 0.93f - 0.015f, side * 0.93f + 0.015f, carbon);
            for (int k = 0; k < 3; k++) // vents over the rear wheels
                b.box(side * 0.78f - 0.14f, 0.935f, -2.02f + k * 0.07f, side * 0.78f + 0.14f, 0.945f, -1.99f + k * 0.07f, carbon);
        }
        // The rear wing.
        b.prism(new float[][]{{-1.88f, 1.15f}, {-2.1f, 1.2f}, {-2.42f, 1.2f}, {-2.41f, 1.16f}, {-2.08f, 1.13f}}, -0.93f, 0.93f, carbon);

        // The rear mesh, open in the lower middle.
        b.box(-0.88f, 0.26f, -2.38f, 0.88f, 0.66f, -2.35f, BLACK);
        for (int row = 0; row < 4; row++)
            for (int col = -6; col <= 6; col++) {
                if (Math.abs(col) <= 2 && row >= 2) continue;
                float mx = col * 0.12f + (row % 2) * 0.06f;
                float my = 0.3f + row * 0.08f;
                b.box(mx - 0.03f, my - 0.025f, -2.385f, mx + 0.03f, my + 0.025f, -2.38f, 0xFF26272B);
            }

        // The exhaust, and the number plate.
        b.box(-0.2f, 0.52f, -2.4f, 0.2f, 0.64f, -2.36f, 0xFFC8CCD2);
        b.box(-0.24f, 0.54f, -2.4f, 0.24f, 0.62f, -2.36f, 0xFFC8CCD2);
        b.box(-0.17f, 0.545f, -2.41f, 0.17f, 0.615f, -2.4f, BLACK);
        b.box(-0.22f, 0.37f, -2.395f, 0.22f, 0.46f, -2.385f, 0xFFE8E8E8);
        b.box(-0.2f, 0.385f, -2.4f, 0.2f, 0.445f, -2.395f, 0xFF30323A);

        // The taillights.
        for (int side = -1; side <= 1; side += 2) {
            b.box(side * 0.7f - 0.28f, 0.7f, -2.37f, side * 0.7f + 0.28f, 0.73f, -2.33f, TAILLIGHT);
            b.box(side * 0.96f - 0.025f, 0.56f, -2.36f, side * 0.96f + 0.025f, 0.73f, -2.32f, TAILLIGHT);
            b.box(side * 0.82f - 0.14f, 0.56f, -2.36f, side * 0.82f + 0.14f, 0.585f, -2.33f, TAILLIGHT);
        }

        // The diffuser and its fins.
        b.box(-0.95f, 0.14f, -2.55f, 0.95f, 0.18f, -2.2f, carbon);
        for (int i = -4; i <= 4; i++) {
            float fx = i * 0.2f;
            b.prism(new float[][]{{-2.2f, 0.18f}, {-2.55f, 0.18f}, {-2.55f, 0.23f}, {-2.2f, 0.4f}}, fx - 0.014f, fx + 0.014f, carbon);
            b.box(fx - 0.015f, 0.18f, -2.56f, fx + 0.015f, 0.23f, -2.54f, accent);
        }

        for (int side = -1; side <= 1; side += 2) {
            // Front and rear wheels have radii of 0.36 and 0.38, again equal to their centre
            // heights. draw's 0.38 roll radius matches the rear.
            b.wheel(side * 0.93f, 0.36f, frontWheel, 0.36f, 0.3f, spin, rims, 10, 0.045f, accent);
            b.wheel(side * 0.96f, 0.38f, rearWheel, 0.38f, 0.38f, spin, rims, 10, 0.045f, accent);
        }
    }
}
