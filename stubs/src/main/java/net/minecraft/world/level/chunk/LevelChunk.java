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
        this.pos = new net.minecraft.world.level.ChunkPos(chunkX, chunkZ);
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

    /** The block entities of the blocks in this column that keep one, as the level makes them. */
    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> getBlockEntities() {
        for (net.minecraft.core.BlockPos at : level.blocksInChunk(pos.x, pos.z)) {
            net.minecraft.world.level.block.entity.BlockEntity entity = level.getBlockEntity(at);
            if (entity != null) blockEntities.put(at, entity);
        }
        return blockEntities;
    }

    // --- where the column is, and its blocks (the ESP modules) ---
    private final net.minecraft.world.level.ChunkPos pos;

    public net.minecraft.world.level.ChunkPos getPos() {
        return pos;
    }

    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos at) {
        return level.getBlockState(at);
    }

    // --- section rows and height maps (ChunkScannerModule, BetterSusChunkModule, AmethystBypassModule) ---
    public int getMinSectionY() {
        return level.getMinSectionY();
    }

    /** The lowest block row of the column. */
    public int getMinY() {
        return level.getMinY();
    }

    public int getSectionsCount() {
        return sections.length;
    }

    /** The index in {@link #getSections()} of the section holding block row y. */
    public int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(y >> 4);
    }

    /** Every height map is kept up to date from the level's blocks. */
    public boolean hasHeightmap(net.minecraft.world.level.levelgen.Heightmap.Types type) {
        return true;
    }

    public net.minecraft.world.level.levelgen.Heightmap getHeightmap(net.minecraft.world.level.levelgen.Heightmap.Types type) {
        return new net.minecraft.world.level.levelgen.Heightmap(level, pos, type);
    }

    // --- the section row of an index in getSections() (LightLeakScanner) ---
    public int getSectionYFromSectionIndex(int index) {
        return level.getMinSectionY() + index;
    }
}
