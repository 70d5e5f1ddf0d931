package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's PalettedContainer: here a view of one section's 4096 block states.
 * Written from this project's calls alone.
 */
public class PalettedContainer<T> {
    private final LevelChunkSection section;

    PalettedContainer(LevelChunkSection section) {
        this.section = section;
    }

    /** Whether any state of the section matches (the game may answer true more often; this one is exact). */
    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> predicate) {
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (predicate.test((T) section.getBlockState(x, y, z))) return true;
        return false;
    }
}
