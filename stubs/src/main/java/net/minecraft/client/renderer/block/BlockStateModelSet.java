package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

/**
 * Stand-in for the game's BlockStateModelSet, written from this project's calls alone: the model of each
 * block state. Every state's model is a full cube of one part, each face one quad of the block's sprite
 * ({@code minecraft:block/<id>}); grass and leaves are tinted (tint index 0).
 */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new ConcurrentHashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, BlockStateModelSet::cube);
    }

    /** Corners of each face as seen from outside, counter-clockwise from the upper left. */
    private static final Map<Direction, float[]> FACES = new EnumMap<>(Map.of(
            Direction.UP, new float[]{0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            Direction.DOWN, new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1},
            Direction.NORTH, new float[]{1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0},
            Direction.SOUTH, new float[]{0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1},
            Direction.WEST, new float[]{0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1},
            Direction.EAST, new float[]{1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}));

    private static BlockStateModel cube(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        int tint = state.getBlock() instanceof LeavesBlock || state.is(Blocks.GRASS_BLOCK) ? 0 : -1;
        BakedQuad.MaterialInfo info = new BakedQuad.MaterialInfo(sprite, null, null, null, null, tint, null, 0);
        Map<Direction, List<BakedQuad>> quads = new EnumMap<>(Direction.class);
        FACES.forEach((side, c) -> quads.put(side, List.of(new BakedQuad(
                new Vector3f(c[0], c[1], c[2]), new Vector3f(c[3], c[4], c[5]), new Vector3f(c[6], c[7], c[8]),
                new Vector3f(c[9], c[10], c[11]), UVPair.pack(sprite.getU(0), sprite.getV(0)),
                UVPair.pack(sprite.getU(0), sprite.getV(1)), UVPair.pack(sprite.getU(1), sprite.getV(1)),
                UVPair.pack(sprite.getU(1), sprite.getV(0)), side, info))));
        Material.Baked particle = new Material.Baked(sprite);
        BlockStateModelPart part = new BlockStateModelPart() {
            @Override public List<BakedQuad> getQuads(Direction side) { return side == null ? List.of() : quads.get(side); }
            @Override public boolean useAmbientOcclusion() { return true; }
            @Override public Material.Baked particleMaterial() { return particle; }
            @Override public int materialFlags() { return 0; }
        };
        return new BlockStateModel() {
            @Override public void collectParts(RandomSource random, List<BlockStateModelPart> out) { out.add(part); }
            @Override public Material.Baked particleMaterial() { return particle; }
            @Override public int materialFlags() { return 0; }
        };
    }
}
