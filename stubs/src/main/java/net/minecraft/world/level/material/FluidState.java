package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/**
 * Stand-in for the game's FluidState, written from this project's calls alone.
 */
public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public boolean is(Fluid fluid) {
        return this.fluid == fluid;
    }

    /** Every fluid here is a still, full source (the stand-in has no flowing levels). */
    public boolean isSource() {
        return !isEmpty();
    }

    // --- surface height (YachtModule) ---
    /** How high the fluid stands in its block: none when empty, the whole block under the same fluid, else a source's 8/9. */
    public float getHeight(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        if (isEmpty()) return 0f;
        return level.getBlockState(pos.above()).getFluidState().is(fluid) ? 1f : 8f / 9f;
    }

    /** How much fluid stands in the block, 0 to 8: every stand-in fluid is a full source. */
    public int getAmount() {
        return isEmpty() ? 0 : 8;
    }
}
