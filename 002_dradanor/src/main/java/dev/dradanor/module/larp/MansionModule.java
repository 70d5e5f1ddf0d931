package dev.dradanor.module.larp;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The mansion's place: where it stands ({@code .house}), which way it faces, saved with the world and
 * shared with peers. Its own space turns with its facing; the raid and the props work in that space.
 */
public class MansionModule extends Module {
    private final ColorSetting walls = add(new ColorSetting("Walls", "The colour of its walls", 0xFFF1EDE4));
    private final ColorSetting roof = add(new ColorSetting("Roof", "The colour of its roof", 0xFF3A3F47));

    private Vec3 origin;
    private float facing;

    /**
     * Its model is in no file: a placeholder of plain walls and a roof on the house's footprint (x -14 to 14,
     * z -13 to the front at 4, the ground floor at 1.2, as the raid walks it), a door in the front. Each row
     * is a min corner then a max corner in its own space; the last is the roof.
     */
    private static final float[][] BOXES = {
        {-14, 0, -13, 14, 1.2f, 4},
        {-14, 1.2f, -13, -13.7f, 9.4f, 4}, {13.7f, 1.2f, -13, 14, 9.4f, 4}, {-14, 1.2f, -13, 14, 9.4f, -12.7f},
        {-14, 1.2f, 3.7f, -1, 9.4f, 4}, {1, 1.2f, 3.7f, 14, 9.4f, 4}, {-1, 3.6f, 3.7f, 1, 9.4f, 4},
        {-14, 9.4f, -13, 14, 9.7f, 4},
    };

    public MansionModule() {
        super("Mansion", "Your mansion, placed where you stand. Use .house", Category.LARP);
    }

    @Override
    public String getInfo() {
        return origin != null ? "Built" : null;
    }

    public void command(String[] args) {
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "spawn";
        switch (action) {
            case "spawn", "build", "place" -> {
                if (mc.player == null) return;
                // quarter turns only, its front towards you
                facing = Math.round(mc.player.getYRot() / 90f) * 90f + 180;
                origin = mc.player.position();
                if (!isEnabled()) setEnabled(true);
                ChatUtil.info("Mansion built here");
            }
            case "remove", "clear" -> {
                origin = null;
                ChatUtil.info("Mansion removed");
            }
            default -> ChatUtil.info("Usage: .house <spawn|remove>");
        }
    }

    /** Where it stands, or null when it isn't built. */
    public Vec3 origin() {
        return origin;
    }

    /** Which way it faces, in degrees of yaw. */
    public float facing() {
        return facing;
    }

    /** A point of its own space out in the world. */
    public Vec3 world(float x, float y, float z) {
        Vector3f v = new Vector3f(x, y, z).rotate(new Quaternionf().rotateY((float) Math.toRadians(-facing)));
        return origin.add(v.x, v.y, v.z);
    }

    public double[] savePlace() {
        return origin == null ? null : new double[]{origin.x, origin.y, origin.z, facing};
    }

    public void restorePlace(double[] place) {
        if (place == null || place.length < 4) {
            origin = null;
            return;
        }
        origin = new Vec3(place[0], place[1], place[2]);
        facing = (float) place[3];
        if (!isEnabled()) setEnabled(true);
    }

    /** Where it stands, for sharing with peers; null while off or not built. */
    public double[] shareState() {
        return isEnabled() && origin != null ? new double[]{origin.x, origin.y, origin.z, facing} : null;
    }

    public int[] shareLook() {
        return new int[]{walls.get(), roof.get()};
    }

    /** Its shapes that {@code entity} bumps into in {@code area}: its walls, floor and roof. */
    public List<VoxelShape> collisions(Entity entity, AABB area) {
        if (!isEnabled() || origin == null || !LarpProps.solidFor(entity)) return new ArrayList<>();
        return shapes(area, origin, facing);
    }

    /** The shapes of a peer's mansion at {@code place}. */
    public List<VoxelShape> sharedCollisions(Entity entity, AABB area, double[] place) {
        return shapes(area, new Vec3(place[0], place[1], place[2]), (float) place[3]);
    }

    private static List<VoxelShape> shapes(AABB area, Vec3 at, float yaw) {
        List<VoxelShape> shapes = new ArrayList<>();
        Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-yaw));
        for (float[] b : BOXES) {
            // Only the corners are turned: right for the quarter turns that .house sets.
            Vector3f p = new Vector3f(b[0], b[1], b[2]).rotate(turn), q = new Vector3f(b[3], b[4], b[5]).rotate(turn);
            AABB box = new AABB(at.x + p.x, at.y + p.y, at.z + p.z, at.x + q.x, at.y + q.y, at.z + q.z);
            if (box.intersects(area)) shapes.add(Shapes.create(box));
        }
        return shapes;
    }

    /** The light its lamps give at {@code pos}, 0 to 15: no lamps are known here. */
    public int lampLight(Vec3 pos) {
        return 0;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (origin != null) draw(event, origin, facing, walls.get(), roof.get());
    }

    /** A peer's mansion, in its colours (a look of fewer than two takes this one's). */
    public void drawShared(Render3DEvent event, double[] place, int[] look) {
        boolean own = look == null || look.length < 2;
        draw(event, new Vec3(place[0], place[1], place[2]), (float) place[3], own ? walls.get() : look[0], own ? roof.get() : look[1]);
    }

    private static void draw(Render3DEvent event, Vec3 at, float yaw, int wall, int top) {
        Vec3 cam = event.camera().pos;
        if (cam.distanceToSqr(at) > 220 * 220) return;
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().last(),
                new Quaternionf().rotateY((float) Math.toRadians(-yaw)), (float) (at.x - cam.x), (float) (at.y - cam.y), (float) (at.z - cam.z));
        for (int i = 0; i < BOXES.length; i++) {
            float[] box = BOXES[i];
            b.box(box[0], box[1], box[2], box[3], box[4], box[5], i == BOXES.length - 1 ? top : i == 0 ? ShapeBuilder.shade(wall, 0.8f) : wall);
        }
    }

    /** The ledger (a small hardware wallet) lying at {@code x, y, z} of the builder's space. */
    public static void drawLedger(ShapeBuilder b, float x, float y, float z) {
        b.box(x - 0.036f, y, z - 0.009f, x + 0.036f, y + 0.009f, z + 0.009f, 0xFF1B1B1F);
        b.flat(new float[]{x - 0.02f, y + 0.0095f, z - 0.006f}, new float[]{x - 0.02f, y + 0.0095f, z + 0.006f},
                new float[]{x + 0.02f, y + 0.0095f, z + 0.006f}, new float[]{x + 0.02f, y + 0.0095f, z - 0.006f}, 0xFF5C5F66);
    }
}
