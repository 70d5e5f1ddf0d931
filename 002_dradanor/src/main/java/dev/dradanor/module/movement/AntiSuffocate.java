package dev.dradanor.module.movement;

import dev.dradanor.event.PacketEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * The anti-suffocation half of NoClip, shared with NoClip Aura: every move
 * packet of ours is held back while the position it reports would put our
 * head in a wall, and once a position is clear again the held packets are
 * released, thinned when there are many of them, so the server never keeps
 * us at an in-wall spot.
 */
public final class AntiSuffocate {
    private static final Minecraft mc = Minecraft.getInstance();

    // Our held-back move packets, in order.
    private static final List<Packet<?>> held = new ArrayList<>();
    // We re-send the held packets ourselves: skip them during this re-send.
    private static boolean sending;
    // The last position the server was given.
    private static Vec3 sent;

    private AntiSuffocate() {}

    /** Our move packets sitting back right now. */
    public static int holding() {
        return held.size();
    }

    /** True if nothing is held and the last position sent is clear of walls. */
    public static boolean serverClear() {
        return held.isEmpty() && (sent == null || clear(sent));
    }

    /**
     * The owning module's send hook. While {@code active}, hold position
     * packets while the body is in a wall (and anything after them, so order
     * holds), and release the lot once a position is clear. While inactive,
     * release any backlog and only track the last position sent.
     */
    public static void onSend(PacketEvent event, boolean active) {
        if (sending || event.isCancelled()
                || !(event.getPacket() instanceof ServerboundMovePlayerPacket move)
                || mc.player == null) {
            return;
        }
        if (!active) {
            if (!held.isEmpty()) flush();
            if (move.hasPosition()) sent = position(move);
            return;
        }
        if (move.hasPosition()) {
            Vec3 to = position(move);
            if (!clear(to)) {
                event.cancel();
                held.add(move);
                return;
            }
            if (!held.isEmpty()) {
                event.cancel();
                held.add(move);
                flush();
            }
            sent = to;
        } else if (!held.isEmpty()) {
            event.cancel();
            held.add(move);
        }
    }

    /** Send what's held (thinned) and empty the backlog. */
    public static void flush() {
        if (held.isEmpty()) return;
        if (mc.getConnection() == null) {
            held.clear();
            return;
        }
        sending = true;
        try {
            for (Packet<?> packet : thinned()) {
                mc.getConnection().send(packet);
                if (packet instanceof ServerboundMovePlayerPacket m && m.hasPosition()) sent = position(m);
            }
        } finally {
            sending = false;
            held.clear();
        }
    }

    /**
     * The packet list to release: up to 20 held packets go out verbatim,
     * anything bigger is thinned to one position packet per 3 blocks of
     * travel, plus the final position packet and the packets without a
     * position that follow it.
     */
    private static List<Packet<?>> thinned() {
        if (held.size() <= 20) return held;
        List<Packet<?>> out = new ArrayList<>();
        Vec3 last = sent;
        int lastPosition = -1;
        for (int i = 0; i < held.size(); i++) {
            if (held.get(i) instanceof ServerboundMovePlayerPacket m && m.hasPosition()) lastPosition = i;
        }
        for (int i = 0; i < held.size(); i++) {
            if (!(held.get(i) instanceof ServerboundMovePlayerPacket move)) continue;
            if (!move.hasPosition()) {
                // Only the ones after the final position are kept.
                if (i > lastPosition) out.add(move);
                continue;
            }
            Vec3 at = position(move);
            if (i == lastPosition || last == null || at.distanceTo(last) >= 3.0) {
                out.add(move);
                last = at;
            }
        }
        return out;
    }

    /** A fresh baseline: drop what's held and forget the last position sent. */
    public static void reset() {
        held.clear();
        sent = null;
    }

    /**
     * Whether a body whose feet are at {@code feet} keeps its eyes out of
     * suffocating blocks, in the best pose that fits there.
     */
    public static boolean clear(Vec3 feet) {
        if (mc.player == null || mc.level == null) return true;
        Pose desired = mc.player.isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;

        // The best pose that fits: own pose, then crouch, then crawl.
        Pose pose = null;
        if (fits(feet, Pose.SWIMMING)) {
            pose = fits(feet, desired) ? desired
                    : fits(feet, Pose.CROUCHING) ? Pose.CROUCHING : Pose.SWIMMING;
        }
        if (pose != null) return !inWall(feet, pose);
        // Not even a crawl fits: clear only if no pose has its eyes in a wall.
        return !inWall(feet, Pose.STANDING) && !inWall(feet, Pose.CROUCHING) && !inWall(feet, Pose.SWIMMING);
    }

    /** Whether this pose's bounding box, shrunk slightly, collides with nothing. */
    private static boolean fits(Vec3 feet, Pose pose) {
        return mc.level.noCollision(mc.player, mc.player.getDimensions(pose)
                .makeBoundingBox(feet).deflate(1.0e-7));
    }

    /** Whether this pose's eye box (80% width, 1e-6 tall, at eye height)
     *  overlaps the collision shape of a suffocating block. */
    private static boolean inWall(Vec3 feet, Pose pose) {
        EntityDimensions dimensions = mc.player.getDimensions(pose);
        float width = dimensions.width() * 0.8F;
        AABB eyes = AABB.ofSize(feet.add(0.0, dimensions.eyeHeight(), 0.0), width, 1.0e-6, width);
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(eyes.minX, eyes.minY, eyes.minZ),
                BlockPos.containing(eyes.maxX, eyes.maxY, eyes.maxZ))) {
            BlockState state = mc.level.getBlockState(pos);
            if (state.isAir() || !state.isSuffocating(mc.level, pos)) continue;
            if (Shapes.joinIsNotEmpty(state.getCollisionShape(mc.level, pos).move(pos.getX(), pos.getY(), pos.getZ()),
                    Shapes.create(eyes), BooleanOp.AND)) return true;
        }
        return false;
    }

    private static Vec3 position(ServerboundMovePlayerPacket move) {
        return new Vec3(move.getX(mc.player.getX()), move.getY(mc.player.getY()), move.getZ(mc.player.getZ()));
    }
}
