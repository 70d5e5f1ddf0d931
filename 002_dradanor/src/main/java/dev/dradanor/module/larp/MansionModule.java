package dev.dradanor.module.larp;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.ChatUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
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

    /** Its shapes that {@code entity} bumps into in {@code area}: none are known here. */
    public List<VoxelShape> collisions(Entity entity, AABB area) {
        return new ArrayList<>();
    }

    /** The shapes of a peer's mansion at {@code place}: none are known here. */
    public List<VoxelShape> sharedCollisions(Entity entity, AABB area, double[] place) {
        return new ArrayList<>();
    }

    /** The light its lamps give at {@code pos}, 0 to 15: no lamps are known here. */
    public int lampLight(Vec3 pos) {
        return 0;
    }

    /** A peer's mansion: nothing of its model is known here, so nothing is drawn. */
    public void drawShared(Render3DEvent event, double[] place, int[] look) {
    }

    /** The ledger (a small hardware wallet) lying at {@code x, y, z} of the builder's space. */
    public static void drawLedger(ShapeBuilder b, float x, float y, float z) {
        b.box(x - 0.036f, y, z - 0.009f, x + 0.036f, y + 0.009f, z + 0.009f, 0xFF1B1B1F);
        b.flat(new float[]{x - 0.02f, y + 0.0095f, z - 0.006f}, new float[]{x - 0.02f, y + 0.0095f, z + 0.006f},
                new float[]{x + 0.02f, y + 0.0095f, z + 0.006f}, new float[]{x + 0.02f, y + 0.0095f, z - 0.006f}, 0xFF5C5F66);
    }
}
