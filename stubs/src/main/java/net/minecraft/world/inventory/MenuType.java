package net.minecraft.world.inventory;

/**
 * Stand-in for the game's MenuType, written from this project's calls alone (see stubs/README.md).
 * The kind of a container menu; the generic chests by their rows.
 */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>(6);

    private final int rows;

    private MenuType(int rows) {
        this.rows = rows;
    }

    /** Rows of nine slots in a generic chest menu of this type. */
    public int rows() {
        return rows;
    }

    // --- three-row chests (ServerLarpModule, FakeEconomy) ---
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(3);

    // --- dispensers and shulker boxes (ServerLarpModule) ---
    public static final MenuType<DispenserMenu> GENERIC_3x3 = new MenuType<>(3);
    public static final MenuType<ShulkerBoxMenu> SHULKER_BOX = new MenuType<>(3);
}
