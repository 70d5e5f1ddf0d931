package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Stand-in for the game's BooleanProperty, written from this project's calls alone (see stubs/README.md).
 */
public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return List.of(true, false);
    }
}
