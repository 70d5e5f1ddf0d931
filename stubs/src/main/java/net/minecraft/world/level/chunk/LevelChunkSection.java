package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's LevelChunkSection: a 16x16x16 view of the level's blocks.
 * Written from this project's calls alone.
 */
public class LevelChunkSection {
    private final Level level;
    private final int baseX;
    private final int baseY;
    private final int baseZ;
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(this);

    public LevelChunkSection(Level level, int chunkX, int sectionY, int chunkZ) {
        this.level = level;
        this.baseX = chunkX << 4;
        this.baseY = sectionY << 4;
        this.baseZ = chunkZ << 4;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(baseX + x, baseY + y, baseZ + z));
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public boolean hasOnlyAir() {
        return !states.maybeHas(state -> !state.isAir());
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return states.maybeHas(predicate);
    }
}
