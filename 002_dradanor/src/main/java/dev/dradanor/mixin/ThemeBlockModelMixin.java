/*
 * Lets ThemeBlocks substitute the model that BlockStateModelSet.get returns for a block state.
 */
package dev.dradanor.mixin;

import dev.dradanor.module.themes.ThemeBlocks;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockStateModelSet.class)
public abstract class ThemeBlockModelMixin {

    @Shadow
    public abstract BlockStateModel get(BlockState state);

    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private void dradanor$themeBlocks(BlockState state, CallbackInfoReturnable<BlockStateModel> cir) {
        ThemeBlocks.Swap swap = ThemeBlocks.swap(state);
        // A null swap leaves get to run unchanged. Otherwise the call is cancelled and returns the
        // model ThemeBlocks builds from this set, the state, the swap and the shadowed get. Calls
        // through that get re-enter this hook, so states looked up that way can themselves be
        // swapped.
        if (swap != null) cir.setReturnValue(ThemeBlocks.model(this, state, swap, this::get));
    }
}
