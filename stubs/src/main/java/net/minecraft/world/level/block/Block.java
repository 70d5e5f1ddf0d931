package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's Block, written from this project's calls alone (see stubs/README.md).
 * Each block carries the few properties the callers ask about.
 */
public class Block {
    private final String id;
    private final float explosionResistance;
    private final boolean air;
    private final boolean replaceable;
    private final boolean solid;
    private final BlockState defaultState;

    /** A block with an id ("stone"), explosion resistance, and whether it is air, replaceable or a full solid cube. */
    public Block(String id, float explosionResistance, boolean air, boolean replaceable, boolean solid) {
        this.id = id;
        this.explosionResistance = explosionResistance;
        this.air = air;
        this.replaceable = replaceable;
        this.solid = solid;
        this.defaultState = new BlockState(this);
    }

    public String id() {
        return id;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public boolean isAirBlock() {
        return air;
    }

    public boolean isReplaceableBlock() {
        return replaceable;
    }

    public boolean isSolidBlock() {
        return solid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
