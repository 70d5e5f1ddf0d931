package net.minecraft.world.level.block.state;

/**
 * Stand-in for the game's BlockBehaviour, written from this project's calls alone.
 */
public abstract class BlockBehaviour {
    /** What every block state answers. */
    public abstract static class BlockStateBase {
        public abstract boolean isAir();

        public abstract net.minecraft.world.level.block.Block getBlock();

        // --- collision for whoever asks and the model's random seed (AbstractBlockStateMixin) ---
        /** The shape {@code context} (an entity, or none) collides with: the whole cube for a solid block. */
        public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.BlockGetter level,
                net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return getBlock().hasCollision() ? net.minecraft.world.phys.shapes.Shapes.block() : net.minecraft.world.phys.shapes.Shapes.empty();
        }

        /** The seed that picks the block model's random variant and turn at {@code pos}. */
        public long getSeed(net.minecraft.core.BlockPos pos) {
            long seed = (long) (pos.getX() * 3129871) ^ pos.getZ() * 116129781L ^ pos.getY();
            seed = seed * seed * 42317861L + seed * 11L;
            return seed >> 16;
        }
    }
}
