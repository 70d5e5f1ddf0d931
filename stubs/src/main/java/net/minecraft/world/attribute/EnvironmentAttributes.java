package net.minecraft.world.attribute;

/**
 * Stand-in for the game's EnvironmentAttributes, written from this project's calls alone: the
 * attributes the project reads or tints.
 */
public final class EnvironmentAttributes {
    private EnvironmentAttributes() {
    }

    public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>("visual/sky_color", 0xFF78A7FF);
    public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>("visual/fog_color", 0xFFC0D8FF);
    public static final EnvironmentAttribute<Integer> CLOUD_COLOR = new EnvironmentAttribute<>("visual/cloud_color", 0xCCFFFFFF);
    public static final EnvironmentAttribute<Integer> SUNRISE_SUNSET_COLOR = new EnvironmentAttribute<>("visual/sunrise_sunset_color", 0x00000000);
    public static final EnvironmentAttribute<Integer> WATER_COLOR = new EnvironmentAttribute<>("visual/water_color", 0xFF3F76E4);
    public static final EnvironmentAttribute<Integer> WATER_FOG_COLOR = new EnvironmentAttribute<>("visual/water_fog_color", 0xFF050533);

    // --- fog, sky light and water (NoRenderModule, AutoLandModule) ---
    public static final EnvironmentAttribute<Float> SKY_LIGHT_FACTOR = new EnvironmentAttribute<>("visual/sky_light_factor", 1F);
    public static final EnvironmentAttribute<Float> SKY_FOG_END_DISTANCE = new EnvironmentAttribute<>("visual/sky_fog_end_distance", 512F);
    public static final EnvironmentAttribute<Float> FOG_START_DISTANCE = new EnvironmentAttribute<>("visual/fog_start_distance", 0F);
    public static final EnvironmentAttribute<Float> FOG_END_DISTANCE = new EnvironmentAttribute<>("visual/fog_end_distance", 192F);
    /** Whether water poured here boils away (the nether). */
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES = new EnvironmentAttribute<>("gameplay/water_evaporates", false);
}
