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
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<ChestMenu>(3)
        .makes((id, inventory) -> ChestMenu.createGeneric9x3(id, inventory, new net.minecraft.world.SimpleContainer(27)));

    // --- dispensers and shulker boxes (ServerLarpModule) ---
    public static final MenuType<DispenserMenu> GENERIC_3x3 = new MenuType<DispenserMenu>(3)
        .makes((id, inventory) -> new DispenserMenu(id, inventory, new net.minecraft.world.SimpleContainer(9)));
    public static final MenuType<ShulkerBoxMenu> SHULKER_BOX = new MenuType<>(3);

    // --- the menu a type makes when the server opens one (ClientPacketListener.handleOpenScreen), empty until its content comes ---
    public static final MenuType<FurnaceMenu> FURNACE = new MenuType<FurnaceMenu>(0).makes(FurnaceMenu::new);

    private java.util.function.BiFunction<Integer, net.minecraft.world.entity.player.Inventory, T> maker;

    private MenuType<T> makes(java.util.function.BiFunction<Integer, net.minecraft.world.entity.player.Inventory, T> maker) {
        this.maker = maker;
        return this;
    }

    public T create(int containerId, net.minecraft.world.entity.player.Inventory inventory) {
        return maker.apply(containerId, inventory);
    }
}
