package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BlockStateModel (with the Fabric API's emitQuads), written from this project's
 * calls alone: the model of a block state, made of parts.
 */
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> out);

    Material.Baked particleMaterial();

    int materialFlags();

    /** Emits every quad of every part, skipping the sides that cull says are hidden. */
    default void emitQuads(QuadEmitter emitter, BlockAndTintGetter view, BlockPos pos, BlockState state,
                           RandomSource random, Predicate<Direction> cull) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        collectParts(random, parts);
        for (BlockStateModelPart part : parts) {
            for (Direction side : Direction.values()) {
                if (cull.test(side)) continue;
                for (BakedQuad quad : part.getQuads(side)) emitter.fromBakedQuad(quad).emit();
            }
            for (BakedQuad quad : part.getQuads(null)) emitter.fromBakedQuad(quad).emit();
        }
    }
}
