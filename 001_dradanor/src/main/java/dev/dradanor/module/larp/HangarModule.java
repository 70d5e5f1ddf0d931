package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A private hangar with the jet and cars parked inside and a helicopter beside it. Use .hangar
 */
public class HangarModule extends Module {

    private final ColorSetting walls = add(new ColorSetting("Walls", "The hangar's cladding", 0xFFE4E6EA));
    private final ColorSetting trim = add(new ColorSetting("Trim", "The band round its walls", 0xFFC9A14A));

    private static final float HALF_WIDTH = 22;
    private static final float HALF_DEPTH = 21;
    private static final float WALL = 10;        // wall height below the arch
    private static final float ARCH = 6;         // rise of the roof arch above the walls
    private static final float DOOR = 12.5f;     // height of the front opening

    private class_243 at;
    private float yaw;
    /**
     * Membership uses contains(), so a car counts as parked only while it is in this list.
     */
    private final List<Object> parkedCars = new ArrayList<>();  // cars parked by the hangar, removed with it

    public HangarModule() {
        super("Hangar", "A private hangar with your jet and cars parked inside. Use .hangar", Category.LARP);
    }

    @Override
    public String getInfo() {
        return at != null ? "Built" : null;
    }

    public void command(String[] args) {
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "spawn";
        switch (action) {
            case "spawn", "build", "park" -> {
                if (mc.field_1724 == null) return;
                // only quarter turns, so the hangar lines up with the world axes
                float facing = Math.round(mc.field_1724.method_36454() / 90f) * 90f;
                double rad = Math.toRadians(facing);
                // Places it 30 blocks ahead along the player's facing; at yaw 0 the offset is (0,
                // 0, +30).
                at = mc.field_1724.method_73189().method_1031(-Math.sin(rad) * 30, 0, Math.cos(rad) * 30);
                // Adding 180 turns the local +z side, where the door is, back toward the player.
                // At facing 0 the door side points to world -z.
                yaw = facing + 180;
                if (!isEnabled()) setEnabled(true);
                fill();
            }
            case "remove", "clear" -> clearAll();
            default -> ChatUtil.info("Usage: .hangar <spawn|remove>");
        }
    }

    public double[] savePlace() {
        return at == null ? null : new double[]{at.field_1352, at.field_1351, at.field_1350, yaw};
    }

    public void restorePlace(double[] place) {
        if (place == null || place.length < 4) {
            at = null;                       // a gone hangar takes whatever was parked with it
            parkedCars.clear();
            return;
        }
        at = new class_243(place[0], place[1], place[2]);
        yaw = (float) place[3];
        // Cars from before the restore are not carried over, so parked() is false for every car
        // until adopt() adds it.
        parkedCars.clear();
        if (!isEnabled()) setEnabled(true);  // needs to be listening for it to matter
    }

    /** whether the car is one parked by this hangar */
    public boolean parked(Object car) {
        return parkedCars.contains(car);
    }

    public void adopt(Object car) {
        parkedCars.add(car);
    }

    /** remove the hangar and everything parked at it */
    private void clearAll() {
        at = null;
        DradaNor.getModules().get(JetModule.class).clear();
        DradaNor.getModules().get(HelicopterModule.class).clear();
        CarsModule cars = DradaNor.getModules().get(CarsModule.class);
        for (Object car : parkedCars) cars.remove(car);
        parkedCars.clear();
    }

    @Override
    protected void onDisable() {
        // Disabling also clears the jet, the helicopter and the parked cars.
        if (at != null) clearAll();
    }

    /** a point inside it, in its own turned space, back out to the world */
    private class_243 world(float x, float y, float z) {
        Vector3f v = new Vector3f(x, y, z).rotate(turn());
        return at.method_1031(v.x, v.y, v.z);
    }

    /** the hangar's rotation by its yaw */
    private Quaternionf turn() {
        return new Quaternionf().rotateY((float) Math.toRadians(-yaw));
    }

    private void fill() {
        // the jet in the middle of the floor
        DradaNor.getModules().get(JetModule.class).parkAt(world(0, 0, -1), yaw);

        // a car in each parking box
        CarsModule cars = DradaNor.getModules().get(CarsModule.class);
        for (Object car : parkedCars) cars.remove(car);  // clear out the old cars before parking new ones
        parkedCars.clear();
        parkedCars.add(cars.parkAt(CarsModule.Model.SUV, world(16.5f, 0, -14), yaw));
        parkedCars.add(cars.parkAt(CarsModule.Model.JESKO, world(-16.5f, 0, -14), yaw));

        // the helicopter outside, by the door
        DradaNor.getModules().get(HelicopterModule.class).parkAt(world(-34, 0, 31), yaw);
    }

    public List<class_265> collisions(class_1297 entity, class_238 area) {
        // Gives no shapes while disabled, unbuilt or when props are not solid for this entity.
        if (!isEnabled() || at == null || !LarpProps.solidFor(entity)) return new ArrayList<>();
        return shapes(entity, area);
    }

    /** collision for a hangar shared by someone else, at the given place */
    public List<class_265> sharedCollisions(class_1297 entity, class_238 area, double[] place) {
        // Borrows at and yaw so shapes() works at the other place, and restores them in finally
        // even if it throws. The place array must hold at least four values, and this skips the
        // enabled and solidFor checks.
        class_243 wasAt = at;
        float wasYaw = yaw;
        at = new class_243(place[0], place[1], place[2]);
        yaw = (float) place[3];
        try {
            return shapes(entity, area);
        } finally {
            at = wasAt;
            yaw = wasYaw;
        }
    }

    private List<class_265> shapes(class_1297 entity, class_238 area) {
        List<class_265> shapes = new ArrayList<>();
        // Compared against 60*60, so nothing collides beyond 60 blocks.
        if (at.method_1025(entity.method_73189()) > 60 * 60) return shapes;  // nothing to hit further away

        float w = HALF_WIDTH, d = HALF_DEPTH;

        // Each row is a min corner then a max corner in hangar space. The side walls collide up to
        // DOOR while they are drawn only to WALL. The front box starts at 11.9, which is WALL +
        // 1.9, the bottom of the door band.
        float[][] boxes = {
            // the floor slab
            {-w, 0, -d, w, 0.05f, d + 6},
            // side walls
            {-w - 0.3f, 0, -d, -w + 0.2f, DOOR, d}, {w - 0.2f, 0, -d, w + 0.3f, DOOR, d},
            // the back wall, solid
            {-w, 0, -d - 0.3f, w, WALL + ARCH, -d + 0.2f},
            // the front wall above the door
            {-w, 11.9f, d - 0.15f, w, WALL + ARCH, d + 0.15f},
            // the wings either side of the door
            {-w - 11, 0, d + 0.3f, -w, 12.2f, d + 0.8f},
            {w, 0, d + 0.3f, w + 11, 12.2f, d + 0.8f},
        };

        // boxes are in its own turned space, so they are turned back out to the world to be checked
        Quaternionf turn = turn();
        for (float[] b : boxes) {
            Vector3f p = new Vector3f(b[0], b[1], b[2]).rotate(turn);
            Vector3f q = new Vector3f(b[3], b[4], b[5]).rotate(turn);
            // Only the two corners are turned. The result matches the drawn box only when yaw is a
            // multiple of 90, as .hangar always sets.
            class_238 box = new class_238(at.field_1352 + p.x, at.field_1351 + p.y, at.field_1350 + p.z, at.field_1352 + q.x, at.field_1351 + q.y, at.field_1350 + q.z);
            if (box.method_994(area)) shapes.add(class_259.method_1078(box));
        }
        return shapes;
    }

    /** the roof height over x, a parabola from WALL at the sides to WALL + ARCH in the middle */
    private static float roof(float x) {
        // At x = 0 the roof is 16, at x = ±22 it is 10, and at x = 11 it is 14.5.
        float u = x / HALF_WIDTH;
        return WALL + ARCH * (1 - u * u);
    }

    /** where it stands and which way, for sharing with others */
    public double[] shareState() {
        return isEnabled() && at != null ? new double[]{at.field_1352, at.field_1351, at.field_1350, yaw} : null;
    }

    public int[] shareLook() {
        return new int[]{walls.get(), trim.get()};
    }

    public void drawShared(Render3DEvent event, double[] place, int[] look) {
        class_243 wasAt = at;
        float wasYaw = yaw;
        int[] wasLook = this.look;
        at = new class_243(place[0], place[1], place[2]);
        yaw = (float) place[3];
        // A look with fewer than two colours falls back to this module's own settings.
        this.look = look.length >= 2 ? look : null;
        try {
            onRender3D(event);
        } finally {
            at = wasAt;
            yaw = wasYaw;
            this.look = wasLook;
        }
    }

    private int[] look;  // colours of a shared hangar being drawn, null for our own

    @Override
    public void onRender3D(Render3DEvent event) {
        if (at == null) return;

        class_243 cam = event.camera().field_63078;
        // Not drawn beyond 220 blocks from the camera.
        if (cam.method_1025(at) > 220.0 * 220.0) return;

        // Camera-relative offsets keep the float vertices small far from the origin.
        float ox = (float) (at.field_1352 - cam.field_1352), oy = (float) (at.field_1351 - cam.field_1351), oz = (float) (at.field_1350 - cam.field_1350);
        Quaternionf turn = turn();
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().method_23760(), turn, ox, oy, oz);

        drawHangar(b);

        // glow of the lamps slung under the arch
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (float x : new float[]{-12, 0, 12}) {
            // Makes three rows of five lamps, at z -16, -8, 0, 8 and 16. The glow sits 0.6 under
            // the roof and the lamp faces 0.05 under it.
            for (float z = -16; z <= 16; z += 8) {
                Vector3f p = new Vector3f(x, roof(x) - 0.6f, z).rotate(turn);
                FxRender.billboard(event, glow, ox + p.x, oy + p.y, oz + p.z, 1.6f, 0, LarpLight.glow(0x90FFF4DC));
            }
        }
    }

    private void drawHangar(ShapeBuilder b) {
        // walls and roof take the cladding colour, their ribs a shade darker, the trim is the band
        int wall = look != null ? look[0] : walls.get();
        int rib = ShapeBuilder.shade(wall, 0.88f);
        int band = look != null ? look[1] : trim.get();

        int inside = 0xFFF1F2F4;   // underside of the roof
        int floor = 0xFFB9BCC2;

        float w = HALF_WIDTH, d = HALF_DEPTH;

        // floor slab
        b.box(-w, 0, -d, w, 0.05f, d + 6, floor);
        b.box(-0.2f, 0.05f, -d + 2, 0.2f, 0.06f, d + 6, 0xFFE8C21C);  // taxi centre line

        // a parking box each side
        for (int side = -1; side <= 1; side += 2) {
            float cx = side * 16.5f;
            b.box(cx - 2.2f, 0.05f, -18, cx + 2.2f, 0.06f, -17.8f, 0xFFF2F2F2);
            b.box(cx - 2.2f, 0.05f, -10.2f, cx + 2.2f, 0.06f, -10, 0xFFF2F2F2);
            b.box(cx - 2.2f, 0.05f, -18, cx - 2, 0.06f, -10, 0xFFF2F2F2);
            b.box(cx + 2, 0.05f, -18, cx + 2.2f, 0.06f, -10, 0xFFF2F2F2);
        }

        // side walls, with ribs and a band
        for (int side = -1; side <= 1; side += 2) {
            // side flips the sign, so min/max keeps the box corners ordered on both sides.
            float x1 = side * w - 0.15f, x2 = side * w + 0.15f;
            b.box(Math.min(x1, x2), 0, -d, Math.max(x1, x2), WALL, d, wall);
            for (float z = -d + 1; z < d; z += 2) {  // the ribs
                b.box(side * w - side * 0.2f - 0.05f, 0, z - 0.12f, side * w - side * 0.2f + 0.05f, WALL, z + 0.12f, rib);
            }
            b.box(side * w - side * 0.22f - 0.03f, 3.0f, -d, side * w - side * 0.22f + 0.03f, 3.6f, d, band);
        }

        // the back wall, no door
        b.box(-w, 0, -d - 0.15f, w, WALL, -d + 0.15f, wall);
        for (float x = -w + 1; x < w; x += 2) b.box(x - 0.12f, 0, -d + 0.15f, x + 0.12f, WALL, -d + 0.25f, rib);
        b.box(-w, 3.0f, -d + 0.2f, w, 3.6f, -d + 0.28f, band);

        int steps = 16;
        // the back gable under the arch
        for (int i = 0; i < steps; i++) {
            // 16 steps make each arch segment 2.75 wide.
            float x1 = -w + 2 * w * i / steps, x2 = -w + 2 * w * (i + 1) / steps;
            b.quad(new float[]{x1, WALL, -d}, new float[]{x2, WALL, -d},
                new float[]{x2, roof(x2), -d}, new float[]{x1, roof(x1), -d}, wall);
        }
        // the roof, outside and inside
        for (int i = 0; i < steps; i++) {
            float x1 = -w + 2 * w * i / steps, x2 = -w + 2 * w * (i + 1) / steps;
            // The outer skin is 0.2 above the inner one so the two faces never coincide. The inner
            // quad lists its vertices in the opposite order.
            b.quad(new float[]{x1, roof(x1) + 0.2f, -d}, new float[]{x1, roof(x1) + 0.2f, d},
                new float[]{x2, roof(x2) + 0.2f, d}, new float[]{x2, roof(x2) + 0.2f, -d}, wall);
            b.quad(new float[]{x1, roof(x1), -d}, new float[]{x2, roof(x2), -d},
                new float[]{x2, roof(x2), d}, new float[]{x1, roof(x1), d}, inside);
        }

        // lamps under the arch
        for (float x : new float[]{-12, 0, 12}) {
            for (float z = -16; z <= 16; z += 8) {
                float y = roof(x) - 0.05f;
                b.flat(new float[]{x - 1.2f, y, z - 0.6f}, new float[]{x + 1.2f, y, z - 0.6f},
                    new float[]{x + 1.2f, y, z + 0.6f}, new float[]{x - 1.2f, y, z + 0.6f}, 0xFFFFF8E6);
            }
        }

        // the front wall above the door opening, up to the arch
        for (int i = 0; i < steps; i++) {
            float x1 = -w + 2 * w * i / steps, x2 = -w + 2 * w * (i + 1) / steps;
            // At the edges the roof (10) is below DOOR (12.5). The clamp gives zero height
            // wherever |x| is over about 16.8 instead of an inverted quad.
            b.quad(new float[]{x1, DOOR, d}, new float[]{x2, DOOR, d},
                new float[]{x2, Math.max(DOOR, roof(x2)), d}, new float[]{x1, Math.max(DOOR, roof(x1)), d}, wall);
        }

        // door posts and the band over the door
        b.box(-w, WALL, d - 0.1f, -w + 0.3f, DOOR, d + 0.1f, wall);
        b.box(w - 0.3f, WALL, d - 0.1f, w, DOOR, d + 0.1f, wall);
        // This band spans 11.9 to 12.5, the same height the front collision box starts at.
        b.box(-w, WALL + 1.9f, d - 0.15f, w, DOOR, d + 0.15f, band);

        // wings either side of the door, with a flat top lower than the arch
        for (int side = -1; side <= 1; side += 2) {
            float x1 = side * w, x2 = side * (w + 11);
            b.box(Math.min(x1, x2), 0, d + 0.3f, Math.max(x1, x2), WALL + 1.9f, d + 0.7f, ShapeBuilder.shade(wall, 0.94f));
            // their ribs
            for (float x = Math.min(x1, x2) + 1; x < Math.max(x1, x2); x += 2.2f) {
                b.box(x - 0.1f, 0, d + 0.7f, x + 0.1f, WALL + 1.9f, d + 0.78f, rib);
            }
            b.box(Math.min(x1, x2), WALL + 1.9f, d + 0.25f, Math.max(x1, x2), WALL + 2.2f, d + 0.8f, 0xFF4A4C52);
        }
    }
}
