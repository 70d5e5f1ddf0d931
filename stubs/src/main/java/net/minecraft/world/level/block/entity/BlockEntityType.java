package net.minecraft.world.level.block.entity;

/**
 * Stand-in for the game's BlockEntityType, written from this project's calls alone: a kind of block entity,
 * registered in {@link net.minecraft.core.registries.BuiltInRegistries#BLOCK_ENTITY_TYPE} under its id.
 */
public final class BlockEntityType<T> {
    public static final BlockEntityType<?> CHEST = new BlockEntityType<>();
    public static final BlockEntityType<?> MOB_SPAWNER = new BlockEntityType<>();
    public static final BlockEntityType<?> SIGN = new BlockEntityType<>();

    private BlockEntityType() {
    }
}
