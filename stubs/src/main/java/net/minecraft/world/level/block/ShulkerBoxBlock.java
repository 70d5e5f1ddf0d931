package net.minecraft.world.level.block;

/**
 * Stand-in for the game's ShulkerBoxBlock, written from this project's calls alone (see stubs/README.md).
 */
public class ShulkerBoxBlock extends Block implements EntityBlock {
    public ShulkerBoxBlock(String id) {
        super(id, 2f, false, false, true, false);
    }

    // --- the way it opens (ServerLarpModule) ---
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction> FACING =
        net.minecraft.world.level.block.state.properties.EnumProperty.create("facing", net.minecraft.core.Direction.class);

    {
        registerDefaultState(new net.minecraft.world.level.block.state.BlockState(this, java.util.Map.of(FACING, net.minecraft.core.Direction.UP)));
    }

    // --- its block entity (the storage ESP modules) ---
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity(pos, state);
    }
}
