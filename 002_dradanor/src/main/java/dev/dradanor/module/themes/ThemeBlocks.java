/*
 * Decides, per block state, whether the current theme replaces or re-skins its model, and builds
 * and caches the edited models. A caller asks swap() for a state. choose() applies the rules for
 * the current look, and the answer is cached in SWAPS. The caller then hands model() a lookup
 * function, and model() wraps the looked-up model in Edited or Connected and caches the result in
 * MODELS. Edited rewrites each part's quads once and keeps them. Connected also rewrites UVs per
 * world position each time the model is emitted. set() clears both caches, a new source clears
 * MODELS, and the MAKING thread-local keeps swap() quiet while a model is being built. Overlay
 * geometry copies texture and material from template quads taken from other blocks' models: snow,
 * azalea leaves and concrete.
 */
package dev.dradanor.module.themes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Vector3f;

/**
 * Swaps or re-skins block models to match the selected world theme.
 */
public final class ThemeBlocks {

    /**
     * Holds only static state and is never instantiated.
     */
    private ThemeBlocks() {}

    /**
     * The selectable themes; choose() picks its rules by the current value.
     */
    public enum Look {
        /** world untouched */
        NONE,
        SAKURA,
        WINTER,
        /** only the leaves get snow; the terrain stays as it is */
        WINTER_TREES,
        /** leaves get neon edges */
        SYNTHWAVE,
        /** solid blocks show the astral sky */
        ASTRAL
    }

    /**
     * How model() edits the model of the swap target. AS_IS uses it unchanged, UNTINTED strips
     * tint indexes, SNOW_CAPPED adds snow overlays, SNOW_TOPPED replaces the top face with snow,
     * CHRISTMAS_TREE replaces all geometry, NEON_EDGED adds glowing strips, and ASTRAL moves quads
     * onto a sky sprite.
     */
    public enum Kind {
        AS_IS,
        UNTINTED,
        SNOW_CAPPED,
        SNOW_TOPPED,
        CHRISTMAS_TREE,
        NEON_EDGED,
        ASTRAL
    }

    /**
     * The state whose model is looked up in place of the original, and the edit applied to that
     * model.
     */
    public record Swap(BlockState state, Kind kind) {}

    /**
     * Volatile so a change made by set() is visible to threads that call swap() or choose()
     * afterwards.
     */
    public static volatile Look look = Look.NONE;

    /**
     * Both caches depend on the look, so both are cleared on a change. Setting the same value
     * returns early and keeps them.
     */
    public static void set(Look value) {
        if (look == value) return;
        look = value;
        SWAPS.clear();
        MODELS.clear();
    }

    /** Drop the model cache after a resource reload. */
    public static void modelsReloaded() {
        MODELS.clear();
    }

    /**
     * The swap for a state, decided once per state and cached. {@link #NONE} marks a
     * state that is left alone. Returns null for those, and while a swapped model is
     * being built.
     */
    private static final Swap NONE = new Swap(null, Kind.AS_IS);
    /**
     * A ConcurrentHashMap, so computeIfAbsent from swap() can run alongside the clear() calls in
     * set().
     */
    private static final java.util.Map<BlockState, Swap> SWAPS = new ConcurrentHashMap<>();

    /**
     * With no theme the cache is never touched. The cached NONE marker and any call made while
     * this thread is building a model both give null, so lookups made inside model() see the
     * original models.
     */
    public static Swap swap(BlockState state) {
        if (look == Look.NONE) return null;
        Swap swap = SWAPS.computeIfAbsent(state, ThemeBlocks::choose);
        return swap == NONE || MAKING.get() ? null : swap;
    }

    /**
     * Runs once per state, through computeIfAbsent, until set() clears the cache. The NONE case
     * only keeps the switch exhaustive, because swap() returns before reaching it.
     */
    private static Swap choose(BlockState state) {
        Block block = state.getBlock();
        return switch (look) {
            case NONE -> NONE;
            case SAKURA -> sakura(state, block);
            case WINTER, WINTER_TREES -> winter(state, block);
            // Leaves keep their own state and only gain edge overlays.
            case SYNTHWAVE -> block instanceof LeavesBlock ? new Swap(state, Kind.NEON_EDGED) : NONE;
            // Only states that render as full solid blocks are re-skinned.
            case ASTRAL -> state.isSolidRender() ? new Swap(state, Kind.ASTRAL) : NONE;
        };
    }

    /**
     * Longer names come before their suffixes. For example, "dark_oak_planks" also contains "oak"
     * as a whole word at index 5, which would give "dark_cherry_planks". Trying "dark_oak" first
     * gives "cherry_planks" instead.
     */
    private static final String[] WOODS = {"dark_oak", "pale_oak", "mangrove", "spruce", "jungle", "acacia", "birch", "oak"};

    /**
     * Leaves become untinted cherry leaves; blocks named after a wood type become
     * their cherry counterpart, keeping the original's properties where they fit.
     */
    private static Swap sakura(BlockState state, Block block) {
        if (block instanceof LeavesBlock) {
            // Cherry leaves stay as they are. Every other leaves block becomes the default cherry
            // leaves state, with its tint removed.
            return block == Blocks.CHERRY_LEAVES ? NONE : new Swap(Blocks.CHERRY_LEAVES.defaultBlockState(), Kind.UNTINTED);
        }
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // Any path containing "cherry" or "sign" is left alone before the wood search starts.
        if (path.contains("cherry") || path.contains("sign")) return NONE;
        for (String wood : WOODS) {
            // The first wood that occurs as a whole word decides the result. A missing cherry
            // counterpart ends the search rather than trying the next wood.
            int at = path.indexOf(wood);
            // the wood name has to be a whole word of the path
            if (at < 0 || at > 0 && path.charAt(at - 1) != '_' || at + wood.length() < path.length() && path.charAt(at + wood.length()) != '_') continue;
            Identifier grown = Identifier.withDefaultNamespace(path.substring(0, at) + "cherry" + path.substring(at + wood.length()));
            // If no block is registered under the derived id, the state is not swapped.
            if (!BuiltInRegistries.BLOCK.containsKey(grown)) return NONE;
            Block cherry = BuiltInRegistries.BLOCK.getValue(grown);
            // Properties are carried over, so for example oak_stairs facing east becomes
            // cherry_stairs facing east.
            return cherry == Blocks.AIR ? NONE : new Swap(sameShape(state, cherry.defaultBlockState()), Kind.AS_IS);
        }
        return NONE;
    }

    /**
     * Default state of a block in the default namespace. It is used here to fetch the concrete
     * models that supply the neon textures.
     */
    private static BlockState named(String name) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(name)).defaultBlockState();
    }

    /** Copies every property value of {@code from} that {@code to} also has and accepts. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState sameShape(BlockState from, BlockState to) {
        // Properties are matched by name, because the two blocks hold different Property objects.
        // Raw types are used because each property has its own value type.
        for (Property property : from.getProperties()) {
            Property match = to.getBlock().getStateDefinition().getProperty(property.getName());
            if (match == null) continue;
            Comparable value = from.getValue(property);
            // A value the target does not accept is skipped, and the target's default for that
            // property remains.
            if (match.getPossibleValues().contains(value)) to = (BlockState) to.setValue(match, value);
        }
        return to;
    }

    /**
     * Leaves are capped under both WINTER and WINTER_TREES. The remaining rules apply only under
     * full WINTER.
     */
    private static Swap winter(BlockState state, Block block) {
        if (block instanceof LeavesBlock) return new Swap(state, Kind.SNOW_CAPPED);
        if (look != Look.WINTER) return NONE;
        // Any state with a SNOWY property is drawn as a snowy grass block, whose top face model()
        // then replaces with snow.
        if (state.hasProperty(BlockStateProperties.SNOWY))
            return new Swap(Blocks.GRASS_BLOCK.defaultBlockState().setValue(BlockStateProperties.SNOWY, true), Kind.SNOW_TOPPED);
        // Sand, red sand and suspicious sand are drawn as plain snow blocks.
        if (block == Blocks.SAND || block == Blocks.RED_SAND || block == Blocks.SUSPICIOUS_SAND)
            return new Swap(Blocks.SNOW_BLOCK.defaultBlockState(), Kind.AS_IS);
        // Cactus keeps its state, but model() replaces its geometry with the tree.
        if (block == Blocks.CACTUS) return new Swap(state, Kind.CHRISTMAS_TREE);
        return NONE;
    }

    /** The swapped models, kept per original state. */
    private static final java.util.Map<BlockState, Object> MODELS = new ConcurrentHashMap<>();
    /**
     * The source last passed to model(), compared by reference to detect a rebake.
     */
    private static volatile Object source;

    /**
     * Set while a swapped model is being built, so the lookups made meanwhile get
     * the unswapped models.
     */
    private static final ThreadLocal<Boolean> MAKING = ThreadLocal.withInitial(() -> false);

    /**
     * The model for {@code state} under {@code swap}, built from the models that
     * {@code model} returns and cached until the source or the look changes.
     */
    @SuppressWarnings("unchecked")
    public static <T> T model(Object source, BlockState state, Swap swap, Function<BlockState, T> model) {
        // a new source means freshly baked models
        if (source != ThemeBlocks.source) {
            ThemeBlocks.source = source;
            MODELS.clear();
        }

        // A cache hit returns immediately. On a miss, the model is built without a lock, so two
        // threads missing at once can both build it, and the later put replaces the earlier.
        Object cached = MODELS.get(state);
        if (cached != null) return (T) cached;
        // Set before any lookup. For SNOW_CAPPED, CHRISTMAS_TREE, NEON_EDGED and ASTRAL the target
        // is the original state itself, so a swapped answer during the lookup would lead back into
        // this method.
        MAKING.set(true);
        try {
            T real = model.apply(swap.state());
            // A missing model returns null uncached. The finally block still resets MAKING.
            if (real == null) return null;
            Object made = switch (swap.kind()) {
                // Used by the sakura wood swaps and by winter sand: the other block's model,
                // unchanged.
                case AS_IS -> real;
                case UNTINTED -> new Edited(real, (side, quads) -> {
                    List<Object> out = new ArrayList<>(quads.size());
                    for (Object quad : quads) out.add(untinted(quad));
                    return out;
                });
                case SNOW_CAPPED -> {
                    // The snow block's first quad per side supplies the cap textures. The caps go
                    // into the culled face lists, so they are hidden together with the face they
                    // sit on.
                    Map<Direction, Object> snow = templates(model.apply(Blocks.SNOW_BLOCK.defaultBlockState()));
                    yield new Edited(real, (side, quads) -> snowCap(side, quads, snow));
                }
                case SNOW_TOPPED -> {
                    Map<Direction, Object> snow = templates(model.apply(Blocks.SNOW_BLOCK.defaultBlockState()));
                    // Only the culled UP list is replaced, by the snow top quad. The sides and
                    // bottom keep the snowy grass quads, copied.
                    yield new Edited(real, (side, quads) -> side == Direction.UP && snow.containsKey(Direction.UP)
                            ? List.of(snow.get(Direction.UP))
                            : new ArrayList<>(quads));
                }
                case CHRISTMAS_TREE -> {
                    Map<Direction, Object> snow = templates(model.apply(Blocks.SNOW_BLOCK.defaultBlockState()));
                    Map<Direction, Object> needles = templates(model.apply(Blocks.AZALEA_LEAVES.defaultBlockState()));
                    // The tree is built once, and the same list is returned for every part. Every
                    // culled face list is emptied and the tree sits in the unculled list, so it is
                    // drawn whatever its neighbours are.
                    List<Object> tree = christmasTree(needles, snow);
                    yield new Edited(real, (side, quads) -> side == null ? tree : new ArrayList<>());
                }
                case NEON_EDGED -> {
                    // The concrete models only supply the sprite and material. The strips are
                    // marked as glowing separately.
                    Map<Direction, Object> magenta = templates(model.apply(named("magenta_concrete")));
                    Map<Direction, Object> cyan = templates(model.apply(named("cyan_concrete")));
                    yield new Edited(real, (side, quads) -> neonEdges(side, quads, magenta, cyan));
                }
                case ASTRAL -> {
                    // If the sprite is missing, the plain model is used. Otherwise the quads are
                    // moved onto the sprite when the model is built, and Connected sets the final
                    // UVs for each position when the model is emitted.
                    int variant = astralVariant(state);
                    TextureAtlasSprite sky = astralSprite(variant);
                    yield sky == null ? real : new Connected(new Edited(real, (side, quads) -> {
                        List<Object> out = new ArrayList<>(quads.size());
                        for (Object quad : quads) out.add(astral(quad, sky));
                        return out;
                    }), sky, variant);
                }
            };
            cached = made;
        } finally {
            MAKING.set(false);
        }
        // Stored after MAKING is cleared, keyed by the original state and not by the target.
        MODELS.put(state, cached);
        return (T) cached;
    }

    /**
     * Indexed by astralVariant, which returns 0 to 2.
     */
    private static final String[] ASTRAL_TEXTURES = {"astral_void", "astral_nebula", "astral_cosmic"};

    /** how far astral quads are pushed out of the block face */
    private static final float LIFT = 0.003F;

    /** minimum light emission of astral quads */
    private static final int ASTRAL_GLOW = 5;

    /** blocks per repeat of the connected astral texture - see {@link #connect} */
    private static final int ASTRAL_SPAN = 6;

    /** {deep void, nebula, cosmic} - the tint per variant */
    private static volatile int[] astralColors = {0xFF8C5AFF, 0xFFDC64FF, 0xFF4696FF};

    /** Sets the astral tints; returns whether anything changed. */
    public static boolean astralColors(int deep, int nebula, int cosmic) {
        // The array is read once, so the comparison uses a single snapshot. Equal values return
        // false and allocate nothing.
        int[] now = astralColors;
        if (now[0] == deep && now[1] == nebula && now[2] == cosmic) return false;
        astralColors = new int[]{deep, nebula, cosmic};
        return true;
    }

    /** 0 for greyish blocks, 2 for map colours from cyan on, 1 for the rest. */
    private static int astralVariant(BlockState state) {
        // The block's default map colour, packed as RGB.
        int color = state.getBlock().defaultMapColor().col;
        float[] hsb = Color.RGBtoHSB(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, null);
        // Saturation below 0.22 gives 0. Otherwise a hue of at least 170 degrees gives 2, and
        // anything lower gives 1. For example, blue (240°) gives 2, red (0°) gives 1 and grey
        // gives 0. Magenta hues near 300° also give 2.
        return hsb[1] < 0.22F ? 0 : hsb[0] * 360F >= 170F ? 2 : 1;
    }

    private static TextureAtlasSprite astralSprite(int variant) {
        try {
            // A missing atlas, a missing sprite or any RuntimeException all give null, which makes
            // model() fall back to the plain model.
            TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
            TextureAtlasSprite sprite = atlas.getSprite(Identifier.fromNamespaceAndPath("dradanor", "block/" + ASTRAL_TEXTURES[variant]));
            return sprite == atlas.missingSprite() ? null : sprite;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Moves a packed UV from one sprite onto the first eighth of another. */
    private static long remap(long uv, TextureAtlasSprite from, TextureAtlasSprite to) {
        // Each coordinate is normalised to 0..1 within the source sprite and clamped, then scaled
        // to an eighth. For example, a U halfway across the source lands at 0.0625 of the target's
        // range.
        float u = (UVPair.unpackU(uv) - from.getU0()) / (from.getU1() - from.getU0());
        float v = (UVPair.unpackV(uv) - from.getV0()) / (from.getV1() - from.getV0());
        return UVPair.pack(to.getU(Math.max(0F, Math.min(1F, u)) / 8F), to.getV(Math.max(0F, Math.min(1F, v)) / 8F));
    }

    /** how far each snow strip hangs down a side, in pixels */
    private static final float[] HANG = {3F, 2F, 4F, 2.5F, 3.5F, 1.5F, 3F, 2F};

    /**
     * The original quads are kept and overlays are appended. The unculled list and the bottom are
     * returned unchanged.
     */
    private static List<Object> snowCap(Direction side, List<?> quads, Map<Direction, Object> snow) {
        List<Object> out = new ArrayList<>(quads);
        if (side == null || side == Direction.DOWN) return out;
        Object template = snow.get(side);
        if (template == null) return out;
        if (side == Direction.UP) {
            // The top gets one full-size snow quad.
            out.add(face(template, side, 0, 1, 0, 1, false));
            return out;
        }
        // three strips per side, offset per side so neighbours differ
        int shift = side.ordinal() * 3;
        for (int c = 0; c < 3; c++) {
            float hang = HANG[(c + shift) % HANG.length] / 16F;
            out.add(face(template, side, c / 3F, (c + 1) / 3F, 0, hang, false));
        }
        return out;
    }

    /**
     * One pixel, as a fraction of the block.
     */
    private static final float NEON = 1F / 16F;

    /**
     * A part of one block face, spanning {@code s0..s1} across and {@code t0..t1}
     * down, textured and styled like the template quad.
     */
    private static Object face(Object template, Direction side, float s0, float s1, float t0, float t1, boolean glow) {
        // For each side, origin is the face's top-left corner and across and down are unit steps,
        // so s and t run from 0 to 1 over the face. The default branch serves DOWN, which the
        // callers here never pass.
        Vector3f origin, across, down;
        switch (side) {
            case UP -> { origin = new Vector3f(0, 1, 0); across = new Vector3f(1, 0, 0); down = new Vector3f(0, 0, 1); }
            case NORTH -> { origin = new Vector3f(1, 1, 0); across = new Vector3f(-1, 0, 0); down = new Vector3f(0, -1, 0); }
            case SOUTH -> { origin = new Vector3f(0, 1, 1); across = new Vector3f(1, 0, 0); down = new Vector3f(0, -1, 0); }
            case WEST -> { origin = new Vector3f(0, 1, 0); across = new Vector3f(0, 0, 1); down = new Vector3f(0, -1, 0); }
            case EAST -> { origin = new Vector3f(1, 1, 1); across = new Vector3f(0, 0, -1); down = new Vector3f(0, -1, 0); }
            default -> { origin = new Vector3f(0, 0, 1); across = new Vector3f(1, 0, 0); down = new Vector3f(0, 0, -1); }
        }
        // Pushes the overlay LIFT outward along the face normal, so it sits just in front of the
        // face and not in it.
        Vector3f lift = new Vector3f(side.getStepX(), side.getStepY(), side.getStepZ()).mul(LIFT);
        float[][] st = {{s0, t0}, {s0, t1}, {s1, t1}, {s1, t0}};
        Vector3f[] corners = new Vector3f[4];
        long[] uvs = new long[4];
        TextureAtlasSprite sprite = sprite(template);
        for (int i = 0; i < 4; i++) {
            corners[i] = new Vector3f(origin).add(new Vector3f(across).mul(st[i][0])).add(new Vector3f(down).mul(st[i][1])).add(lift);
            // The same s and t select the matching part of the template sprite, so a strip shows
            // the texture of the region it covers.
            uvs[i] = UVPair.pack(sprite.getU(st[i][0]), sprite.getV(st[i][1]));
        }
        return quad(template, side, corners, uvs, glow);
    }

    /** Glowing magenta rim on the top face, a glowing cyan strip along the top of each side. */
    private static List<Object> neonEdges(Direction side, List<?> quads, Map<Direction, Object> magenta, Map<Direction, Object> cyan) {
        // The original quads are kept. The bottom and the unculled list get no strips.
        List<Object> out = new ArrayList<>(quads);
        if (side == null || side == Direction.DOWN) return out;
        if (side == Direction.UP) {
            Object t = magenta.get(Direction.UP);
            if (t == null) return out;
            // North and south rims run the full width. The west and east rims fill only the space
            // between them, so the corners are not covered twice.
            out.add(face(t, side, 0, 1, 0, NEON, true));
            out.add(face(t, side, 0, 1, 1 - NEON, 1, true));
            out.add(face(t, side, 0, NEON, NEON, 1 - NEON, true));
            out.add(face(t, side, 1 - NEON, 1, NEON, 1 - NEON, true));
        } else {
            Object t = cyan.get(side);
            // On each side, a cyan strip runs along the top pixel.
            if (t != null) out.add(face(t, side, 0, 1, 0, NEON, true));
        }
        return out;
    }

    /**
     * One sloped side of a pyramid: {@code foot} and {@code tip} are the half-widths
     * at heights {@code y0} and {@code y1}, pushed outward by {@code lift}.
     */
    private static Object slope(Object template, Direction side, float foot, float tip, float y0, float y1, float lift) {
        // n points outward and r runs along the face. Corners are top-left, bottom-left,
        // bottom-right and top-right around the centre (0.5, 0.5). For example, NORTH with foot
        // 0.78 spans x from -0.28 to 1.28 at z = -0.28, reaching past the block.
        float nx = side.getStepX(), nz = side.getStepZ();
        // direction along the face
        float rx = side == Direction.SOUTH ? 1 : side == Direction.NORTH ? -1 : 0;
        float rz = side == Direction.WEST ? 1 : side == Direction.EAST ? -1 : 0;
        float f = foot + lift, t = tip + lift;
        Vector3f[] corners = {
                new Vector3f(0.5F + nx * t - rx * t, y1, 0.5F + nz * t - rz * t),
                new Vector3f(0.5F + nx * f - rx * f, y0, 0.5F + nz * f - rz * f),
                new Vector3f(0.5F + nx * f + rx * f, y0, 0.5F + nz * f + rz * f),
                new Vector3f(0.5F + nx * t + rx * t, y1, 0.5F + nz * t + rz * t)};
        // narrow the texture at the top as the slope narrows
        float inset = (1 - tip / foot) / 2;
        // With tip 0.22 and foot 0.78, the inset is (1 - 0.282) / 2 ≈ 0.359, so the top edge
        // samples U from 0.359 to 0.641. The lift does not enter the inset.
        return quadAt(template, side, corners, new float[][]{{inset, 0}, {0, 1}, {1, 1}, {1 - inset, 0}}, false);
    }

    /** {@link #face} for arbitrary corners */
    private static Object quadAt(Object template, Direction side, Vector3f[] corners, float[][] st, boolean glow) {
        TextureAtlasSprite sprite = sprite(template);
        long[] uvs = new long[4];
        for (int i = 0; i < 4; i++) uvs[i] = UVPair.pack(sprite.getU(st[i][0]), sprite.getV(st[i][1]));
        return quad(template, side, corners, uvs, glow);
    }

    /** A tree shape built from needle and snow quads, with a base underneath. */
    private static List<Object> christmasTree(Map<Direction, Object> needles, Map<Direction, Object> snow) {
        List<Object> out = new ArrayList<>();
        Object green = needles.get(Direction.UP), white = snow.get(Direction.UP);
        // Without a needle top quad the list stays empty, and the cactus then draws nothing.
        if (green == null) return out;
        // The height of 1.3 reaches above the block.
        float bottom = 0.78F, top = 0.22F, height = 1.3F, snowLine = 0.2F;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            Object g = needles.getOrDefault(side, green), w = snow.getOrDefault(side, white);
            out.add(slope(g, side, bottom, top, 0, height, 0));
            // The snow skirt lies on the green slope, 0.01 further out. Its upper half-width is
            // interpolated at y 0.2: 0.78 - 0.56 × 0.2 / 1.3 ≈ 0.694.
            if (w != null)
                out.add(slope(w, side, bottom, bottom + (top - bottom) * snowLine / height, 0, snowLine, 0.01F));
        }
        // Closes the bottom of the tree with a downward-facing quad over the same base square.
        Vector3f[] under = {new Vector3f(0.5F - bottom, 0, 0.5F + bottom), new Vector3f(0.5F - bottom, 0, 0.5F - bottom),
                new Vector3f(0.5F + bottom, 0, 0.5F - bottom), new Vector3f(0.5F + bottom, 0, 0.5F + bottom)};
        out.add(quadAt(needles.getOrDefault(Direction.DOWN, green), Direction.DOWN, under, new float[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}}, false));
        return out;
    }

    /** The first quad of a model on each side, used as a texture and material template. */
    private static Map<Direction, Object> templates(Object model) {
        // Only culled faces are searched. The first part that has quads on a side supplies that
        // side's template. A null model gives an empty map, and each caller here returns early or
        // falls back when a side is missing.
        Map<Direction, Object> found = new EnumMap<>(Direction.class);
        if (model == null) return found;
        for (Object part : parts(model))
            for (Direction side : SIDES) {
                List<?> quads = quads(part, side);
                if (!quads.isEmpty()) found.putIfAbsent(side, quads.get(0));
            }
        return found;
    }

    /** A model whose parts have their quads run through an {@link Edit}, once per part. */
    private record Edited(BlockStateModel model, Edit edit, Map<Object, Part> parts) implements BlockStateModel {
        /**
         * Casts an untyped model and starts with an empty part cache.
         */
        Edited(Object model, Edit edit) {
            this((BlockStateModel) model, edit, new ConcurrentHashMap<>());
        }

        /**
         * Each original part is wrapped once and the wrapper is reused. The edit therefore runs
         * once per distinct part, not once per call.
         */
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
            List<BlockStateModelPart> original = new ArrayList<>();
            model.collectParts(random, original);
            for (BlockStateModelPart part : original)
                out.add(parts.computeIfAbsent(part, p -> new Part((BlockStateModelPart) p, edit)));
        }

        @Override
        public Material.Baked particleMaterial() {
            return model.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return model.materialFlags();
        }
    }

    /** The astral model, with its texture mapped by world position so neighbouring blocks connect. */
    private record Connected(Edited inner, TextureAtlasSprite sprite, int variant) implements BlockStateModel {
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
            inner.collectParts(random, out);
        }

        @Override
        public Material.Baked particleMaterial() {
            return inner.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return inner.materialFlags();
        }

        @Override
        public void emitQuads(QuadEmitter emitter, BlockAndTintGetter view, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cull) {
            int x = pos.getX(), y = pos.getY(), z = pos.getZ();
            // The tint is read at emit time, so a change of astral colours shows on the next emit
            // without a rebuild.
            int color = astralColors[variant];
            // The transform applies to every quad that inner emits. popTransform in the finally
            // block keeps the emitter's transform stack balanced if emitting throws.
            emitter.pushTransform(quad -> connect(quad, x, y, z, sprite, color));
            try {
                inner.emitQuads(emitter, view, pos, state, random, cull);
            } finally {
                emitter.popTransform();
            }
        }
    }

    /**
     * Sets the quad's UVs from its world position, tiling every {@link #ASTRAL_SPAN}
     * blocks, and tints and unshades it.
     */
    private static boolean connect(MutableQuadView quad, int x, int y, int z, TextureAtlasSprite sprite, int color) {
        // The block's place in the 6-block repeat. For example, at x=7, y=64, z=2, bu =
        // floorMod(5, 6) = 5 and bv = floorMod(-62, 6) = 4.
        int bu = Math.floorMod(x - z, ASTRAL_SPAN);
        int bv = Math.floorMod(z - y, ASTRAL_SPAN);
        float minU = Float.MAX_VALUE, minV = Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            minU = Math.min(minU, bu + quad.x(i) - quad.z(i));
            minV = Math.min(minV, bv + quad.z(i) - quad.y(i));
        }
        // Shifts the quad so that its smallest coordinate falls in 0..6. A face adds at most 2 to
        // that, so dividing by 8 keeps U and V at most 1. With bu 5, a north face's U runs from
        // 5/8 to 6/8.
        float su = (float) Math.floor(minU / ASTRAL_SPAN) * ASTRAL_SPAN;
        float sv = (float) Math.floor(minV / ASTRAL_SPAN) * ASTRAL_SPAN;
        for (int i = 0; i < 4; i++) {
            float u = (bu + quad.x(i) - quad.z(i) - su) / 8F;
            float v = (bv + quad.z(i) - quad.y(i) - sv) / 8F;
            quad.uv(i, sprite.getU(Math.max(0F, Math.min(1F, u))), sprite.getV(Math.max(0F, Math.min(1F, v))));
            quad.color(i, color);
        }
        unshaded(quad);
        // Returning true keeps the quad. The Fabric transform contract drops quads for which it
        // returns false.
        return true;
    }

    /**
     * Maps one side's original quads to their replacement list. The side is null for the unculled
     * list.
     */
    private interface Edit {
        List<Object> apply(Direction side, List<?> quads);
    }

    /** A part whose quads are edited once and then kept. */
    private static final class Part implements BlockStateModelPart {
        private final BlockStateModelPart part;
        /**
         * Indexed by direction ordinal, with the extra last slot for the unculled (null) list. For
         * example, UP uses slot 1 and null uses slot 6.
         */
        private final List<BakedQuad>[] quads;

        @SuppressWarnings({"unchecked", "rawtypes"})
        Part(BlockStateModelPart part, Edit edit) {
            this.part = part;
            this.quads = new List[SIDES.length + 1];
            // All seven lists are edited eagerly, here in the constructor.
            for (int i = 0; i <= SIDES.length; i++) {
                Direction side = i < SIDES.length ? SIDES[i] : null;
                this.quads[i] = (List<BakedQuad>) (List) edit.apply(side, part.getQuads(side));
            }
        }

        @Override
        public List<BakedQuad> getQuads(Direction side) {
            return quads[side == null ? SIDES.length : side.ordinal()];
        }

        @Override
        public boolean useAmbientOcclusion() {
            return part.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return part.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return part.materialFlags();
        }
    }

    /**
     * Every direction in ordinal order, which Part's indexing relies on.
     */
    private static final Direction[] SIDES = Direction.values();

    private static List<?> parts(Object model) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        ((BlockStateModel) model).collectParts(RandomSource.create(42), parts);
        return parts;
    }

    private static List<?> quads(Object part, Direction side) {
        return ((BlockStateModelPart) part).getQuads(side);
    }

    private static TextureAtlasSprite sprite(Object quad) {
        return ((BakedQuad) quad).materialInfo().sprite();
    }

    /** The template's quad at new coordinates and, for the neon edges, luminous. */
    private static Object quad(Object template, Direction side, Vector3f[] corners, long[] uv, boolean glow) {
        BakedQuad t = (BakedQuad) template;
        BakedQuad.MaterialInfo m = t.materialInfo();
        // Copies the template's material. A glowing quad keeps its tint but gets light emission
        // 15.
        return new BakedQuad(corners[0], corners[1], corners[2], corners[3], uv[0], uv[1], uv[2], uv[3], side, glow ? info(m, m.tintIndex(), 15) : m);
    }

    /** The quad on the astral sprite, untinted and at least {@link #ASTRAL_GLOW} bright. */
    private static Object astral(Object object, TextureAtlasSprite to) {
        BakedQuad q = (BakedQuad) object;
        BakedQuad.MaterialInfo m = q.materialInfo();
        TextureAtlasSprite from = m.sprite();
        // Positions and direction are kept. UVs move onto the astral sprite, the tint is removed
        // and emission is raised to at least ASTRAL_GLOW.
        return new BakedQuad(q.position0(), q.position1(), q.position2(), q.position3(), remap(q.packedUV0(), from, to), remap(q.packedUV1(), from, to),
                remap(q.packedUV2(), from, to), remap(q.packedUV3(), from, to), q.direction(), astralInfo(m, to, Math.max(m.lightEmission(), ASTRAL_GLOW)));
    }

    private static Object untinted(Object object) {
        BakedQuad quad = (BakedQuad) object;
        BakedQuad.MaterialInfo m = quad.materialInfo();
        // A quad without a tint index is returned as it is.
        if (m.tintIndex() < 0) return quad;
        return new BakedQuad(quad.position0(), quad.position1(), quad.position2(), quad.position3(), quad.packedUV0(), quad.packedUV1(),
                quad.packedUV2(), quad.packedUV3(), quad.direction(), info(m, -1, m.lightEmission()));
    }

    private static BakedQuad.MaterialInfo info(BakedQuad.MaterialInfo m, int tint, int emission) {
        // A copy of the material with only the tint index and light emission replaced.
        return new BakedQuad.MaterialInfo(m.sprite(), m.layer(), m.itemRenderType(), m.itemGlintRenderType(), m.itemGlintSpecialRenderType(), tint, m.shadeDirectionOverride(), emission);
    }

    private static BakedQuad.MaterialInfo astralInfo(BakedQuad.MaterialInfo m, TextureAtlasSprite sprite, int emission) {
        // Like info(), but it also replaces the sprite and always clears the tint.
        return new BakedQuad.MaterialInfo(sprite, m.layer(), m.itemRenderType(), m.itemGlintRenderType(), m.itemGlintSpecialRenderType(), -1, m.shadeDirectionOverride(), emission);
    }

    private static void unshaded(MutableQuadView quad) {
        // Every face is shaded as if it faced up, so the sides are not darkened by directional
        // shading.
        quad.shadeDirectionOverride(Direction.UP);
    }
}
