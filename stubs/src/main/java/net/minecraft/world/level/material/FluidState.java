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
}
