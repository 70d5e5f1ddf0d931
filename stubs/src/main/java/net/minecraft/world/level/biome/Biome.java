package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for the game's Biome, written from this project's calls alone: a biome's temperature and
 * whether it has weather. Higher up it is colder (a little each block above the sea).
 */
public class Biome {
    /** The host's flat level: temperate grassland with rain. */
    public static final Biome PLAINS = new Biome(0.8f, true);
    public static final Biome SNOWY_PLAINS = new Biome(0f, true);
    public static final Biome DESERT = new Biome(2f, false);

    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public enum Precipitation { NONE, RAIN, SNOW }

    /** The temperature at a place: the biome's, less 0.00125 a block above 80. */
    public float getTemperature(BlockPos pos, int seaLevel) {
        int above = pos.getY() - (seaLevel + 17);
        return above > 0 ? temperature - above * 0.00125f : temperature;
    }

    /** Whether it is too warm there for snow or ice. */
    public boolean warmEnoughToRain(BlockPos pos, int seaLevel) {
        return getTemperature(pos, seaLevel) >= 0.15f;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return warmEnoughToRain(pos, seaLevel) ? Precipitation.RAIN : Precipitation.SNOW;
    }

    // --- colours (BiomeColors, the theme's biome hooks): greener when temperate, browner when hot, bluer when cold ---
    private int byTemperature(int cold, int temperate, int hot) {
        return temperature < 0.3f ? cold : temperature > 1.5f ? hot : temperate;
    }

    public int getGrassColor(double x, double z) {
        return byTemperature(0x80B497, 0x91BD59, 0xBFB755);
    }

    public int getFoliageColor() {
        return byTemperature(0x60A17B, 0x77AB2F, 0xAEA42A);
    }

    public int getDryFoliageColor() {
        return byTemperature(0x7B8B5A, 0x8C8E4A, 0xA2874B);
    }

    public int getWaterColor() {
        return byTemperature(0x3D57D6, 0x3F76E4, 0x32A598);
    }
}
