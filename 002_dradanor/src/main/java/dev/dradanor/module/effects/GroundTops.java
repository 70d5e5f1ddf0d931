package dev.dradanor.module.effects;

import dev.dradanor.module.larp.LarpLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One scan of the ground around the player: where it is, the heights of its
 * neighbours, and the light on it, so every effect reads the same data.
 *
 * <p>It rebuilds in slices, a limited number of rows a frame, because each
 * column asks the world for its block, fluid and collision shape.</p>
 */
public final class GroundTops {
    /**
     * One sampled block column: its surface height {@code y}, the heights of
     * its four neighbours, the light there, and whether leaves hang above it.
     */
    public record Top(int x, int z, float y, float[] neighbours, float light, boolean underLeaves) {
    }

    /**
     * Which surface the scan traces. GROUND is the top of the highest
     * collidable block, THROUGH_LEAVES the same ignoring leaves, WATER the
     * surface of water with air above it.
     */
    public enum Mode { GROUND, THROUGH_LEAVES, WATER }

    private final Mode mode;
    private final boolean throughLeaves;

    private final List<Top> tops = new ArrayList<>();
    /**
     * Centre and radius of the published tops. Integer.MIN_VALUE marks that nothing has been
     * published yet.
     */
    private int cx = Integer.MIN_VALUE, cz, radius;
    private long scannedAt;
    /** Bumped whenever the published tops' content actually changes.
     * Content-compared so a rescan onto identical ground doesn't bump it. */
    private int version;
    private long contentHash;

    // in-flight rebuild, resumable across frames
    private float[][] scanning;
    private List<Top> building;
    private int scanX, scanZ, scanR, row;
    private long scanHash;

    public GroundTops() {
        this(false);
    }

    public GroundTops(boolean throughLeaves) {
        this(throughLeaves ? Mode.THROUGH_LEAVES : Mode.GROUND);
    }

    public GroundTops(Mode mode) {
        this.mode = mode;
        this.throughLeaves = mode == Mode.THROUGH_LEAVES;
    }

    /**
     * The tops within {@code wantRadius} of the player, rebuilt after a few
     * blocks of travel, a change of radius, or a timeout. The old tops stay
     * published while the new scan fills in.
     */
    public List<Top> around(int wantRadius) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            tops.clear();
            // This is the live list: it is cleared and refilled in place, so a caller holding it
            // sees it change.
            return tops;
        }
        int px = mc.player.getBlockX(), pz = mc.player.getBlockZ();
        long now = System.currentTimeMillis();
        // Slack grows with the radius: r=32 allows 4 blocks of drift. The timeout is at least 1.5
        // s, and r=40 gives 2000 ms.
        int slack = Math.max(2, wantRadius / 8);
        boolean moved = Math.abs(px - cx) > slack || Math.abs(pz - cz) > slack || wantRadius != radius;
        if (scanning == null && (moved || now - scannedAt > Math.max(1500L, wantRadius * 50L))) {
            begin(px, pz, wantRadius, now);
            // nothing usable yet: fill it at once rather than over several frames
            if (tops.isEmpty() || wantRadius != radius) {
                step(Integer.MAX_VALUE);
            }
        }
        if (scanning != null) {
            // A rebuild takes 4r+5 rows: r=10 gives 45 rows, two frames at 24 rows each.
            step(24); // up to 24 rows a frame
        }
        return tops;
    }

    /** Drop everything and force a rescan. */
    public void clear() {
        tops.clear();
        scanning = null;
        cx = Integer.MIN_VALUE;
        // Bumped without comparing content, since the tops were just emptied.
        version++;
    }

    /** A counter bumped whenever the published tops change. */
    public int version() {
        return version;
    }

    private void begin(int px, int pz, int r, long now) {
        scanX = px;
        scanZ = pz;
        scanR = r;
        scannedAt = now;
        // One extra column on every side of the disc, so each disc cell has four sampled
        // neighbours: r=10 gives 23×23.
        scanning = new float[r * 2 + 3][r * 2 + 3];
        building = new ArrayList<>();
        // the first rows sample the heights, the following rows turn them
        // into tops, so the world queries spread across frames
        row = 0;
        scanHash = 17L;
    }

    /** Advance the resumable rebuild by up to {@code rows} rows; publish
     * when the last lands. */
    private void step(int rows) {
        Minecraft mc = Minecraft.getInstance();
        int r = scanR, size = r * 2 + 3;
        int px = scanX, pz = scanZ;
        float[][] heights = scanning;

        for (int done = 0; done < rows && scanning != null; done++, row++) {
            if (row < size) {
                // Sampling rows cover dx from -r-1 to r+1.
                int dx = row - r - 1;
                for (int dz = -r - 1; dz <= r + 1; dz++) {
                    heights[row][dz + r + 1] = mode == Mode.WATER
                            ? water(px + dx, pz + dz) : top(px + dx, pz + dz, throughLeaves);
                }
                continue;
            }

            // all heights are sampled: build the tops of the disc, one row at a time
            int dx = row - size - r;
            if (dx > r) {
                // published at the centre the scan was for, not where the
                // player stands now
                cx = px; cz = pz; radius = r;
                tops.clear();
                tops.addAll(building);
                scanning = null;
                building = null;
                finish(scanHash);
                return;
            }
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) {
                    continue;
                }
                int i = dx + r + 1, j = dz + r + 1;
                float y = heights[i][j];
                if (Float.isNaN(y)) {
                    continue; // no surface here
                }
                // Order: z-1, z+1, x-1, x+1. Any of them can be NaN where that column has no
                // surface.
                float[] around = {
                        heights[i][j - 1], heights[i][j + 1],
                        heights[i - 1][j], heights[i + 1][j]
                };
                float light = LarpLight.at(
                        px + dx + 0.5, y + 0.5, pz + dz + 0.5);
                // MOTION_BLOCKING counts leaves and the scan did not, so a higher value means
                // leaves above this top.
                boolean underLeaves = throughLeaves
                        && mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, px + dx, pz + dz) > y + 0.5f;
                building.add(new Top(px + dx, pz + dz, y, around, light, underLeaves));
                // Light enters the hash rounded to 1/32, so smaller light changes do not count as
                // new content.
                scanHash = scanHash * 31 + (px + dx) * 73856093L ^ (pz + dz) * 19349663L
                        ^ Float.floatToIntBits(y) * 83492791L
                        ^ Math.round(light * 32) ^ Arrays.hashCode(around) * 2654435761L
                        ^ (underLeaves ? 1 : 0);
            }
        }
    }

    /** Bump the version only if the content changed. */
    private void finish(long hash) {
        // A rescan that builds the same tops leaves the version alone.
        if (hash != contentHash) {
            contentHash = hash;
            version++;
        }
    }

    /**
     * The water surface of the column at (x,z): the height of the water in
     * the column's top cell when that cell is water with air above it, or NaN
     * otherwise.
     */
    private static float water(int x, int z) {
        Minecraft mc = Minecraft.getInstance();
        // MOTION_BLOCKING also counts blocks holding fluid, so height-1 is the topmost water or
        // solid block.
        int height = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos pos = new BlockPos(x, height - 1, z);
        FluidState fluid = mc.level.getFluidState(pos);
        if (!fluid.is(FluidTags.WATER) || !mc.level.getBlockState(pos.above()).isAir()) {
            return Float.NaN;
        }
        // The fluid height is a fraction of the block, so a full cell's surface sits near
        // pos.getY() + 1.
        return pos.getY() + fluid.getHeight(mc.level, pos);
    }

    /**
     * The ground of the column at (x,z): the top of the collision shape of
     * the column's highest block, or NaN for air, fluids and blocks without
     * collision.
     */
    private static float top(int x, int z, boolean throughLeaves) {
        Minecraft mc = Minecraft.getInstance();
        int height = mc.level.getHeight(throughLeaves
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos pos = new BlockPos(x, height - 1, z);
        BlockState state = mc.level.getBlockState(pos);
        // Any block holding fluid, waterlogged ones included, gives NaN.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return Float.NaN;
        }
        VoxelShape shape = state.getCollisionShape(mc.level, pos);
        if (shape.isEmpty()) {
            return Float.NaN;
        }
        // For example, a bottom slab at y=64 gives 64.5.
        return pos.getY() + (float) shape.max(Direction.Axis.Y);
    }
}
