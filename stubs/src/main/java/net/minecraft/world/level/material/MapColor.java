package net.minecraft.world.level.material;

/**
 * Stand-in for the game's MapColor, written from this project's calls alone (see stubs/README.md):
 * the colour a block shows on a map (RGB; 0 for none).
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor GRASS = new MapColor(0x7FB238);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
