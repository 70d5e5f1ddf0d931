package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's LevelChunk: a column of sections viewing the level's blocks.
 * Written from this project's calls alone.
 */
public class LevelChunk {
    private final Level level;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.sections = new LevelChunkSection[level.getMaxSectionY() - level.getMinSectionY() + 1];
        for (int i = 0; i < sections.length; i++)
            sections[i] = new LevelChunkSection(level, chunkX, level.getMinSectionY() + i, chunkZ);
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - level.getMinSectionY();
    }

    // --- block entities by position (ServerLarpModule and the ESP modules) ---
    private final java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new java.util.HashMap<>();

    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
