package net.minecraft.world.level.block.state.properties;

/**
 * Stand-in for the game's BlockStateProperties, written from this project's calls alone: the shared block
 * state properties.
 */
public final class BlockStateProperties {
    /** How a log-like block lies (deepslate, logs). */
    public static final EnumProperty<net.minecraft.core.Direction.Axis> AXIS = EnumProperty.create("axis", net.minecraft.core.Direction.Axis.class);
    /** The growth of kelp and similar plants. */
    public static final IntegerProperty AGE_25 = IntegerProperty.create("age", 0, 25);

    private BlockStateProperties() {
    }

    // --- growth, facing and leaf properties (BetterSusChunkModule and the ESP modules) ---
    public static final IntegerProperty AGE_2 = IntegerProperty.create("age", 0, 2);
    public static final IntegerProperty AGE_3 = IntegerProperty.create("age", 0, 3);
    public static final IntegerProperty AGE_4 = IntegerProperty.create("age", 0, 4);
    public static final IntegerProperty AGE_7 = IntegerProperty.create("age", 0, 7);
    public static final IntegerProperty AGE_15 = IntegerProperty.create("age", 0, 15);
    /** Bamboo's: 1 once it has stopped growing. */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 1);
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
    /** How far leaves are from a log, 7 being too far to stay. */
    public static final IntegerProperty DISTANCE_1_7 = IntegerProperty.create("distance", 1, 7);
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final EnumProperty<net.minecraft.core.Direction> FACING = EnumProperty.create("facing", net.minecraft.core.Direction.class);

    /** Whether a grass-like block wears snow on its top (WinterThemeModule's look). */
    public static final BooleanProperty SNOWY = BooleanProperty.create("snowy");

    /** Whether a block also holds water (JesusModule). */
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
}
