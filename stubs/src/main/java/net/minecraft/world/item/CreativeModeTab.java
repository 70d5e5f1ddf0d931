package net.minecraft.world.item;

/**
 * Stand-in for the game's CreativeModeTab, written from this project's calls alone (see stubs/README.md).
 */
public class CreativeModeTab {
    private final Type type;

    public CreativeModeTab(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        CATEGORY,
        INVENTORY,
        HOTBAR,
        SEARCH
    }
}
