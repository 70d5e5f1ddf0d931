package net.minecraft.world.level;

/**
 * Stand-in for the game's BaseSpawner, written from this project's calls alone (see stubs/README.md).
 * A spawner works only while a player is within its required range.
 */
public abstract class BaseSpawner {
    private int requiredPlayerRange = 16;

    // --- the mob shown spinning inside (SpawnerEspModule) ---
    private net.minecraft.world.entity.Entity displayEntity;

    /** The type of mob this spawner spawns, or null for none. */
    protected net.minecraft.world.entity.EntityType<?> spawnType() {
        return null;
    }

    /** The mob shown in the spawner, made once its type is known; null while it spawns nothing. */
    public net.minecraft.world.entity.Entity getRenderedEntity(Level level, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.entity.EntityType<?> type = spawnType();
        if (type == null) return null;
        if (displayEntity == null || displayEntity.getType() != type) {
            displayEntity = type.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        }
        return displayEntity;
    }
}
