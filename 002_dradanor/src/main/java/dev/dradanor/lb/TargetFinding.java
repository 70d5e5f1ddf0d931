package dev.dradanor.lb;

import dev.dradanor.util.Rotation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds where to click to place a block: among positions around a block, the first (in the order the
 * options give) that can take a block and has a solid neighbour whose face is in reach.
 */
public final class TargetFinding {
    /** The block itself and the eight around it in the same layer, the block first. */
    public static final List<BlockPos> FULL = List.of(
            new BlockPos(0, 0, 0),
            new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1),
            new BlockPos(1, 0, 1), new BlockPos(1, 0, -1), new BlockPos(-1, 0, 1), new BlockPos(-1, 0, -1));

    private TargetFinding() {
    }

    /** Where on a face the aim goes. */
    public enum AimMode {
        /** The middle of the face. */
        CENTER
    }

    /** Gives the point to aim at on a face of a block. */
    public interface AimFactory {
        Vec3 aimPoint(BlockPos block, Direction face);
    }

    /**
     * The aim point maker for a mode; with {@code near} given, the point is moved on the face as close
     * to it as the face allows.
     */
    public static AimFactory factory(AimMode mode, Vec3 near) {
        return (block, face) -> {
            Vec3 center = Vec3.atCenterOf(block).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
            if (near == null) return center;
            return new Vec3(
                    face.getStepX() != 0 ? center.x : clamp(near.x, block.getX(), block.getX() + 1),
                    face.getStepY() != 0 ? center.y : clamp(near.y, block.getY(), block.getY() + 1),
                    face.getStepZ() != 0 ? center.z : clamp(near.z, block.getZ(), block.getZ() + 1));
        };
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Positions nearest (block centre) to {@code pos} first. */
    public static Comparator<BlockPos> leastBlockDistanceToPos(Vec3 pos) {
        return Comparator.comparingDouble(block -> block.distToCenterSqr(pos));
    }

    /** Where the player clicks from: feet position and pose. */
    public record PlayerLocation(Vec3 pos, Pose pose) {
        public static PlayerLocation of(Vec3 pos, Pose pose) {
            return new PlayerLocation(pos, pose);
        }

        public Vec3 eyePos() {
            double eyeHeight = switch (pose) {
                case STANDING -> 1.62;
                case CROUCHING -> 1.27;
                default -> 0.4;
            };
            return pos.add(0, eyeHeight, 0);
        }
    }

    /**
     * What to look for.
     *
     * @param offsets    positions tried, relative to the centre block
     * @param order      which positions go first
     * @param aim        where on a face to aim
     * @param airPlace   whether a position without a solid neighbour is clicked at its own centre
     * @param stack      what is placed
     * @param from       where the click comes from
     * @param range      how far the aim point may be from the eyes
     */
    public record Options(List<? extends Vec3i> offsets, Comparator<BlockPos> order, AimFactory aim, boolean airPlace,
                          ItemStack stack, PlayerLocation from, double range) {
    }

    /**
     * A planned click: the block placed at {@code pos} by clicking {@code face} of {@code against} at
     * {@code aim}, from {@code from}.
     */
    public record PlacementTarget(BlockPos pos, BlockPos against, Direction face, Vec3 aim, PlayerLocation from) {
        /** The rotation that looks at the aim point. */
        public Rotation rotation() {
            return Rotation.between(from.eyePos(), aim);
        }

        /**
         * Whether looking along {@code rotation} from the planned eyes clicks the planned block: the
         * hit, or null when the ray hits something else (another face too, unless {@code anyFace}).
         */
        public BlockHitResult verifyClick(Rotation rotation, boolean anyFace) {
            Minecraft mc = Minecraft.getInstance();
            Vec3 eyes = from.eyePos();
            double reach = eyes.distanceTo(aim) + 1.0;
            Vec3 end = eyes.add(rotation.toVector().scale(reach));
            BlockHitResult hit = mc.level.clip(new ClipContext(eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (hit == null || hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(against)) return null;
            if (!anyFace && hit.getDirection() != face) return null;
            return hit;
        }
    }

    /** The best click that places a block around {@code center}, or null when none is in reach. */
    public static PlacementTarget findBest(BlockPos center, Options options) {
        Level level = Minecraft.getInstance().level;
        List<BlockPos> positions = new ArrayList<>();
        for (Vec3i offset : options.offsets()) positions.add(center.offset(offset.getX(), offset.getY(), offset.getZ()));
        positions.sort(options.order());

        Vec3 eyes = options.from().eyePos();
        double rangeSqr = options.range() * options.range();
        for (BlockPos pos : positions) {
            if (!level.getBlockState(pos).canBeReplaced()) continue;
            PlacementTarget best = null;
            for (Direction direction : Direction.values()) {
                BlockPos against = pos.relative(direction);
                if (level.getBlockState(against).getCollisionShape(level, against).isEmpty()) continue;
                Direction face = direction.getOpposite();
                Vec3 aim = options.aim().aimPoint(against, face);
                if (aim.distanceToSqr(eyes) > rangeSqr) continue;
                if (best == null || aim.distanceToSqr(eyes) < best.aim().distanceToSqr(eyes))
                    best = new PlacementTarget(pos, against, face, aim, options.from());
            }
            if (best == null && options.airPlace() && Vec3.atCenterOf(pos).distanceToSqr(eyes) <= rangeSqr)
                best = new PlacementTarget(pos, pos, Direction.UP, Vec3.atCenterOf(pos), options.from());
            if (best != null) return best;
        }
        return null;
    }
}
