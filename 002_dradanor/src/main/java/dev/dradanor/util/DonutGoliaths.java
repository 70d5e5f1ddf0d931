package dev.dradanor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The goliath map: the world from -225000 to 225000 on both axes, cut into a 36 x 36 grid of 12500-block
 * cells. Each goliath is a 3 x 3-cell square and belongs to one region; a region's /rtp lands in it.
 * The server's own layout cannot be had here, so the regions lie in bands: two across the north, three
 * across the middle, two across the south.
 */
public final class DonutGoliaths {
    public static final String[] REGIONS = {"North America", "South America", "Europe", "Asia", "Africa", "Oceania", "Antarctica"};
    /** The /rtp argument of each region; Europe has none. */
    public static final String[] RTP = {"north-america", "south-america", null, "asia", "africa", "oceania", "antarctica"};
    public static final int[] COLORS = {0xE05A5A, 0xE0A030, 0x5A8AE0, 0xD0D040, 0x50C070, 0x40C0D0, 0xC070E0};
    /** Per region, each goliath's cells: {u0, v0, u1, v1}, the end exclusive. */
    public static final int[][][] CELLS;

    private static final int GRID = 36;
    private static final int SIDE = 3;
    private static final int[][] SQUARE = new int[GRID][GRID];

    static {
        List<List<int[]>> regions = new ArrayList<>();
        for (int i = 0; i < REGIONS.length; i++) regions.add(new ArrayList<>());
        for (int v = 0; v < GRID; v += SIDE) {
            for (int u = 0; u < GRID; u += SIDE) {
                int region = v < 12 ? (u < 18 ? 0 : 1) : v < 24 ? (u < 12 ? 2 : u < 24 ? 3 : 4) : (u < 18 ? 5 : 6);
                List<int[]> cells = regions.get(region);
                for (int dv = 0; dv < SIDE; dv++) {
                    for (int du = 0; du < SIDE; du++) SQUARE[v + dv][u + du] = region * 1000 + cells.size();
                }
                cells.add(new int[]{u, v, u + SIDE, v + SIDE});
            }
        }
        CELLS = new int[REGIONS.length][][];
        for (int i = 0; i < REGIONS.length; i++) CELLS[i] = regions.get(i).toArray(new int[0][]);
    }

    private DonutGoliaths() {
    }

    /** One goliath: its region and its number in the region. */
    public record Goliath(int region, int index) {
        public String label() {
            return REGIONS[region] + " #" + (index + 1);
        }
    }

    /** The goliath on grid cell (u, v) as region * 1000 + index, or -1 off the map. */
    public static int square(int u, int v) {
        return u < 0 || v < 0 || u >= GRID || v >= GRID ? -1 : SQUARE[v][u];
    }

    /** The goliath at overworld block x, z, or null off the map. */
    public static Goliath at(double x, double z) {
        int found = square((int) Math.floor((x + 225000) / 12500), (int) Math.floor((z + 225000) / 12500));
        return found < 0 ? null : new Goliath(found / 1000, found % 1000);
    }
}
