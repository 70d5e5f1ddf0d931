/*
 * Each tick, entities that pass wanted() and are inside the range get their position added to a
 * per-UUID history. Speed is worked out from up to ten ticks of that history, and entities fast
 * enough go into `moving`. History and announcements for entities no longer in range are dropped
 * the same tick. On even ticks, loaded chunks around the player are searched for moving-piston
 * block entities to fill `pushing`. onRender3D reads both lists to draw boxes and trails.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1540;
import net.minecraft.class_1541;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2669;
import net.minecraft.class_7923;

/**
 * Highlights anything that is moving in the world: players, vehicles, items in
 * transit, falling blocks and pistons mid-push. Movement is judged by position
 * history rather than the entity's own velocity field.
 */
public class MotionScannerModule extends dev.dradanor.module.Module {

    // One second of positions at 20tps.
    private static final int TRAIL = 20;

    /**
     * Used squared for the entity distance test, and divided by 16 for the piston chunk radius.
     */
    private final NumberSetting range = add(new NumberSetting("Range", "Blocks around you to scan", 64, 8, 256, 8));
    /**
     * Compared with the speed estimate worked out in onTick, in blocks per second.
     */
    private final NumberSetting minSpeed = add(new NumberSetting("Min Speed", "Blocks per second to count as moving", 1.0, 0.1, 10.0, 0.1));

    private final BoolSetting players = add(new BoolSetting("Players", "Moving players", true));
    private final BoolSetting mobs = add(new BoolSetting("Mobs", "Moving mobs", false));
    private final BoolSetting vehicles = add(new BoolSetting("Vehicles", "Minecarts and boats", true));
    private final BoolSetting items = add(new BoolSetting("Items", "Items in transit, falling blocks and lit TNT", true));
    private final BoolSetting pistons = add(new BoolSetting("Pistons", "Pistons mid-push", true));
    private final BoolSetting trails = add(new BoolSetting("Trails", "Show where things have been", true));

    private final BoolSetting notify = add(new BoolSetting("Notify", "Tell you about players moving nearby", true));

    /**
     * Positions per UUID, oldest first, at most TRAIL entries. Only UUIDs seen on the current tick
     * are kept.
     */
    private final Map<UUID, ArrayDeque<class_243>> history = new HashMap<>();
    private final List<class_1297> moving = new ArrayList<>();
    /**
     * Rebuilt only on piston-scan ticks, so between scans it keeps the previous results.
     */
    private final List<class_2338> pushing = new ArrayList<>();
    /**
     * Players already reported. It is pruned to the current scan, so a player who leaves range and
     * comes back is reported again.
     */
    private final Set<UUID> announced = new HashSet<>();

    public MotionScannerModule() {
        super("Motion Scanner", "Highlights anything moving: players, carts, items, pistons", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(moving.size() + pushing.size());
    }

    @Override
    protected void onDisable() {
        history.clear();
        moving.clear();
        pushing.clear();
        announced.clear();
    }

    /**
     * Checks the entity type's registry path. For example, "chest_boat" ends with "boat" and
     * counts.
     */
    private static boolean vehicle(class_1297 entity) {
        String id = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
        return id.contains("minecart") || id.endsWith("boat") || id.endsWith("raft");
    }

    /**
     * The checks run in the same order as in wanted(), so each entity gets the colour of the
     * category it was admitted under.
     */
    private int colorOf(class_1297 entity) {
        if (entity instanceof class_1657) return 0xFFFF4466;
        if (vehicle(entity)) return 0xFF55AAFF;
        if (entity instanceof class_1542 || entity instanceof class_1540 || entity instanceof class_1541) return 0xFFFFCC33;
        return 0xFF66EE88;
    }

    /**
     * Mobs are only admitted if they are class_1308 instances. Anything outside the listed
     * categories is rejected.
     */
    private boolean wanted(class_1297 entity) {
        if (entity == mc.field_1724) return false;
        if (entity instanceof class_1657) return players.get();
        if (vehicle(entity)) return vehicles.get();
        if (entity instanceof class_1542 || entity instanceof class_1540 || entity instanceof class_1541) return items.get();

        return mobs.get() && entity instanceof class_1308;
    }

    @Override
    public void onTick() {
        moving.clear();

        // Squared, so it can be compared with squared distances without a square root. A range of
        // 64 gives 4096.
        double rangeSq = range.get() * range.get();
        Set<UUID> seen = new HashSet<>();

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!wanted(entity) || entity.method_5858(mc.field_1724) > rangeSq) continue;

            seen.add(entity.method_5667());

            // A new UUID starts with an empty trail. The current position is added before the
            // speed is computed.
            ArrayDeque<class_243> trail = history.computeIfAbsent(entity.method_5667(), id -> new ArrayDeque<>());
            trail.addLast(entity.method_73189());
            while (trail.size() > TRAIL) trail.removeFirst();

            // Compare against where it was up to ten ticks ago rather than a
            // single tick's movement.
            class_243 then = trail.size() > 10 ? trail.toArray(new class_243[0])[trail.size() - 11] : trail.peekFirst();
            // With a full trail of 20, the reference point is index 9, ten ticks back, over 10/20
            // = 0.5 s. Moving 2 blocks then reads as 4 b/s. With 3 entries the reference is the
            // first entry and the time is 2/20 = 0.1 s. The 1e-6 keeps a single-entry trail from
            // dividing by zero.
            double speed = then.method_1022(entity.method_73189()) / (Math.min(10, trail.size() - 1) / 20.0 + 1e-6);

            // One sample isn't enough to show movement.
            if (trail.size() < 2 || speed < minSpeed.get()) continue;

            moving.add(entity);

            // add() returns false for a UUID already present, so each player is reported once
            // while it stays in the scan.
            if (notify.get() && entity instanceof class_1657 player && announced.add(entity.method_5667())) {
                ChatUtil.info("Motion: " + player.method_7334().name() + " moving at " + ChatUtil.coords(entity.method_24515()) + String.format(Locale.ROOT, " (%.0f m away)", Math.sqrt(entity.method_5858(mc.field_1724))));
            }
        }

        // Entities that left range, or were filtered out, lose their history and start a fresh
        // trail if they come back.
        history.keySet().retainAll(seen);
        announced.retainAll(seen);

        // Moving pistons are block entities: scanned every other tick, and
        // cleared when disabled.
        if (pistons.get() && mc.field_1724.field_6012 % 2 == 0) {
            // When the Pistons setting is off, the else branch clears the list on every tick.
            pushing.clear();
            // The chunk radius is ceil(range / 16), capped at 8. A range of 64 gives 4, which is
            // 9×9 chunks. A range of 256 is capped to 8, which is 17×17 chunks.
            int chunks = Math.min(8, (int) Math.ceil(range.get() / 16.0));
            class_1923 center = mc.field_1724.method_31476();
            for (int x = -chunks; x <= chunks; x++) {
                for (int z = -chunks; z <= chunks; z++) {
                    int cx = Mc.chunkX(center) + x;
                    int cz = Mc.chunkZ(center) + z;
                    // Chunks that aren't loaded are skipped rather than read.
                    if (!mc.field_1687.method_2935().method_12123(cx, cz)) continue;
                    for (class_2586 be : mc.field_1687.method_8497(cx, cz).method_12214().values()) if (be instanceof class_2669) pushing.add(be.method_11016());
                }
            }
        } else if (!pistons.get()) pushing.clear();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        for (class_1297 entity : moving) {
            int color = colorOf(entity);
            class_238 box = entity.method_5829();
            // The fill keeps the outline's RGB with its alpha replaced by 0x20.
            RenderUtil.drawBox(event, box, 0x20000000 | (color & 0x00FFFFFF), color, 1.5f, true);

            // Trail points are drawn oldest to newest, joined by segments raised 0.1 blocks.
            ArrayDeque<class_243> trail = history.get(entity.method_5667());
            if (trails.get() && trail != null) {
                class_243 last = null;
                for (class_243 point : trail) {
                    if (last != null) RenderUtil.drawLine(event, last.method_1031(0, 0.1, 0), point.method_1031(0, 0.1, 0), color, 1.5f, true);
                    last = point;
                }
            }
        }

        // Each moving piston is drawn as a full one-block box.
        for (class_2338 pos : pushing) RenderUtil.drawBox(event, new class_238(pos), 0x30AA66FF, 0xFFAA66FF, 1.5f, true);
    }
}
