package dev.dradanor.module.themes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Finds things in the columns around the player a slice at a time, so a whole
 * sweep never lands on one tick. {@link #tick} checks a fixed handful of columns
 * and returns the last completed list; {@link #found} is what to render.
 */
public final class ColumnScan<T> {

    public interface Visitor<T> {
        /** Inspect one column; append anything worth decorating to {@code found}. */
        void visit(int x, int z, List<T> found);
    }

    private final int[] offsets;
    private final int perTick;
    private int index;
    private int cx, cz;
    private List<T> done = List.of();
    private List<T> next = new ArrayList<>();

    /**
     * Offsets cover the disk dx²+dz² ≤ radius², stored as flat x,z pairs. ticksPerSweep must be at
     * least 1, or the division below throws.
     */
    public ColumnScan(int radius, int ticksPerSweep) {
        List<int[]> list = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                if (dx * dx + dz * dz <= radius * radius) list.add(new int[]{dx, dz});
        offsets = new int[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            offsets[i * 2] = list.get(i)[0];
            offsets[i * 2 + 1] = list.get(i)[1];
        }
        // The +1 rounds up, so a sweep never takes more than ticksPerSweep ticks. For example,
        // 1,500 columns over 20 ticks gives 76 per tick.
        perTick = Math.max(1, list.size() / ticksPerSweep + 1);
    }

    /** Call once a tick. Returns the most recent complete list. */
    public List<T> tick(Visitor<T> visitor) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return done;
        // The centre is taken only when a sweep starts, so a moving player never mixes two grids
        // in one list.
        if (index == 0) {
            cx = mc.player.getBlockX();
            cz = mc.player.getBlockZ();
        }
        int n = offsets.length / 2;
        for (int k = 0; k < perTick && index < n; k++, index++)
            visitor.visit(cx + offsets[index * 2], cz + offsets[index * 2 + 1], next);
        if (index >= n) {
            done = next;
            // next gets a fresh list rather than being cleared, because done has already been
            // handed out.
            next = new ArrayList<>();
            index = 0;
        }
        return done;
    }

    public List<T> found() {
        return done;
    }

    public void clear() {
        done = List.of();
        next = new ArrayList<>();
        index = 0;
    }
}
