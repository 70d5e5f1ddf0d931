package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BlockParticleOption (bits of a block flying off), written from this project's calls alone.
 */
public class BlockParticleOption extends ParticleType<BlockParticleOption> {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        super(type.getName());
        this.type = type;
        this.state = state;
    }

    public ParticleType<BlockParticleOption> getType() {
        return type;
    }

    public BlockState getState() {
        return state;
    }
}
