package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's SpawnerBlockEntity, written from this project's calls alone: a spawner's block
 * entity, holding the kind of mob it spawns.
 */
public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Sets the mob this spawner spawns (the random picks nothing in the stand-in). */
    public void setEntityType(EntityType<?> type, RandomSource random) {
        this.entityType = type;
    }

    // --- the spawner's logic, which shows its mob (SpawnerEspModule) ---
    private final net.minecraft.world.level.BaseSpawner logic = new net.minecraft.world.level.BaseSpawner() {
        @Override
        protected EntityType<?> spawnType() {
            return entityType;
        }
    };

    public net.minecraft.world.level.BaseSpawner getLogic() {
        return logic;
    }
}
