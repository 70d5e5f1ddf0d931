/*
 * Locates .litematic files, reads the placements Litematica holds, and turns a schematic into
 * block states laid out in world space. read() parses the compressed NBT into Region records, each
 * holding a palette of already mirrored and rotated states plus bit-packed palette indices, and
 * wraps them in a Schematic. That Schematic's constructor calls moveTo, which computes world
 * bounds from the origin, rotation and mirror. Callers then take chunks() and call forEachInChunk
 * for each column, which inverts transform to find local coordinates and decodes them with
 * Region.at. Since moveTo and centreOn change the origin and bounds, chunk lists fetched before a
 * move no longer match the build.
 */
package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Finds and reads {@code .litematic} files and places them with a position, rotation
 * and mirror, like Litematica's placements.
 */
public final class LarpSchematics {

    /**
     * Holds only static helpers, so it has no instances.
     */
    private LarpSchematics() {
    }

    /** A placement the user made in Litematica. */
    public record Placement(String name, Path file, BlockPos origin, Rotation rotation, Mirror mirror) {
    }

    /** The .minecraft schematics folder if it exists, otherwise the game directory's. */
    public static Path folder() {
        // The launcher path is preferred only when it is an existing directory; otherwise the game
        // directory's schematics folder is returned whether or not it exists.
        Path minecraft = minecraftSchematics();
        return minecraft != null && Files.isDirectory(minecraft)
                ? minecraft
                : FabricLoader.getInstance().getGameDir().resolve("schematics");
    }

    private static Path minecraftSchematics() {
        // Both properties default to empty, so a missing os.name falls through to the last branch
        // and a missing user.home gives a path relative to the working directory.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home", "");
        if (os.contains("win")) {
            String appData = System.getenv("APPDATA");
            // Returns null on Windows when APPDATA is unset, which is why every caller checks for
            // null.
            return appData == null ? null : Path.of(appData, ".minecraft", "schematics");
        }
        if (os.contains("mac")) {
            return Path.of(home, "Library", "Application Support", "minecraft", "schematics");
        }
        return Path.of(home, ".minecraft", "schematics");
    }

    /** Every {@code .litematic} up to six levels deep under the schematic folders. */
    public static List<Path> files() {
        List<Path> out = new ArrayList<>();
        // Paths are made absolute and normalized before going into the set, so when the game
        // directory is itself the launcher folder, that folder is walked only once; insertion
        // order keeps launcher files first.
        Set<Path> folders = new LinkedHashSet<>();
        Path minecraft = minecraftSchematics();
        if (minecraft != null) {
            folders.add(minecraft.toAbsolutePath().normalize());
        }
        folders.add(FabricLoader.getInstance().getGameDir().resolve("schematics").toAbsolutePath().normalize());
        for (Path folder : folders) {
            if (!Files.isDirectory(folder)) continue;
            // A depth of 6 counts the folder itself as depth 0, so files up to six folders down
            // are found.
            try (Stream<Path> walk = Files.walk(folder, 6)) {
                // The suffix test ignores case, so "House.LITEMATIC" matches; files added before a
                // walk fails stay in the list, since the catch below drops only the rest of that
                // folder.
                walk.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".litematic"))
                        .forEach(out::add);
            } catch (IOException | UncheckedIOException ignored) {
            }
        }
        return out;
    }

    /** The schematic named exactly what's typed, else the first whose name contains it, or null. */
    public static Path find(String typed) {
        // replace removes ".litematic" anywhere in the string, not only at the end, and it is
        // applied the same way to both sides so they compare like for like.
        String want = typed.toLowerCase(Locale.ROOT).replace(".litematic", "");
        Path contains = null;
        for (Path p : files()) {
            String name = p.getFileName().toString().toLowerCase(Locale.ROOT).replace(".litematic", "");
            // An exact match returns at once, even if an earlier file only contained the text. For
            // example, typing "house" with files big_house then house returns house, while typing
            // "hou" returns big_house.
            if (name.equals(want)) return p;
            if (contains == null && name.contains(want)) contains = p;
        }
        return contains;
    }

    /**
     * The placements the user made in Litematica, if it's installed. Read by reflection so
     * the mod still compiles and runs when it isn't.
     */
    @SuppressWarnings("unchecked")
    public static List<Placement> litematicaPlacements() {
        List<Placement> out = new ArrayList<>();
        // Without the mod loaded, an empty list is returned and no Litematica class is touched.
        if (!FabricLoader.getInstance().isModLoaded("litematica")) return out;
        try {
            // These calls resolve by name at run time, so a missing or changed Litematica class or
            // method raises an exception or linkage error, which the outer catch logs at debug
            // level, returning whatever was collected.
            Class<?> data = Class.forName("fi.dy.masa.litematica.data.DataManager");
            Object manager = data.getMethod("getSchematicPlacementManager").invoke(null);
            List<Object> placements =
                    (List<Object>) manager.getClass().getMethod("getAllSchematicsPlacements").invoke(manager);

            for (Object p : placements) {
                try {
                    Object enabled = call(p, "isEnabled");
                    // Only an explicit false skips a placement; a result that is not a Boolean
                    // keeps it.
                    if (enabled instanceof Boolean on && !on) continue;

                    Object file = call(p, "getSchematicFile");
                    Path path = file instanceof Path asPath ? asPath
                            : file instanceof File asFile ? asFile.toPath() : null;
                    // Placements whose file is neither a Path nor a File, or no longer exists as a
                    // regular file, are dropped.
                    if (path == null || !Files.isRegularFile(path)) continue;

                    // A non-BlockPos result throws ClassCastException, which the inner catch turns
                    // into a skipped placement; a null origin is kept as null.
                    BlockPos origin = (BlockPos) call(p, "getOrigin");
                    Rotation rotation = call(p, "getRotation") instanceof Rotation r ? r : Rotation.NONE;
                    Mirror mirror = call(p, "getMirror") instanceof Mirror m ? m : Mirror.NONE;
                    Object name = call(p, "getName");

                    // When Litematica gives no name, the schematic's file name stands in as the
                    // label.
                    out.add(new Placement(name == null ? path.getFileName().toString() : name.toString(),
                            path, origin, rotation, mirror));
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    DradaNor.LOGGER.debug("Couldn't read a Litematica placement", ex);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            DradaNor.LOGGER.debug("Couldn't read Litematica's placements", ex);
        }
        return out;
    }

    /**
     * Looks up a public no-argument method on the object's runtime class, so inherited public
     * methods are found too.
     */
    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    /** The block registry, for resolving a schematic's palette against the running game. */
    public static HolderGetter<Block> blockLookup() {
        // Reads the registry of the client's current level, so it can only be used while a level
        // is loaded.
        return Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.BLOCK);
    }

    /**
     * Read a schematic, with its palette states already mirrored and rotated for the
     * given placement.
     */
    public static Schematic read(Path file, BlockPos origin, Rotation rotation, Mirror mirror,
                                 HolderGetter<Block> blocks) throws IOException {
        // An unlimited heap accounter means a schematic's size puts no cap on reading it.
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        CompoundTag regions = root.getCompoundOrEmpty("Regions");
        List<Region> out = new ArrayList<>();

        // Regions are decoded in the compound's key order and each becomes one Region; regions
        // with zero size or an empty palette are skipped, so a file with none gives an empty
        // Schematic.
        for (String key : regions.keySet()) {
            CompoundTag region = regions.getCompoundOrEmpty(key);
            CompoundTag position = region.getCompoundOrEmpty("Position");
            CompoundTag size = region.getCompoundOrEmpty("Size");

            int sx = size.getIntOr("x", 0);
            int sy = size.getIntOr("y", 0);
            int sz = size.getIntOr("z", 0);
            int ax = Math.abs(sx);
            int ay = Math.abs(sy);
            int az = Math.abs(sz);
            if (ax == 0 || ay == 0 || az == 0) continue;

            // A negative size means the region grows the other way; fold that into the corner.
            int minX = position.getIntOr("x", 0) + Math.min(0, sx + 1);
            int minY = position.getIntOr("y", 0) + Math.min(0, sy + 1);
            int minZ = position.getIntOr("z", 0) + Math.min(0, sz + 1);

            ListTag paletteTag = region.getListOrEmpty("BlockStatePalette");
            if (paletteTag.isEmpty()) continue;

            BlockState[] palette = new BlockState[paletteTag.size()];
            for (int i = 0; i < palette.length; i++) {
                BlockState state = readState(blocks, paletteTag.getCompoundOrEmpty(i));
                // Air becomes null; everything else is mirrored, then rotated.
                palette[i] = state.isAir() ? null : state.mirror(mirror).rotate(rotation);
            }

            // A missing BlockStates array becomes empty, and Region.at then returns null for every
            // cell because any index is past its end.
            long[] packed = region.getLongArray("BlockStates").orElse(new long[0]);
            // At least two bits per entry.
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
            out.add(new Region(minX, minY, minZ, ax, ay, az, bits, packed, palette));
        }

        return new Schematic(out, origin, rotation, mirror);
    }

    private static BlockState readState(HolderGetter<Block> blocks, CompoundTag tag) {
        // "Name" is tried first, then "id"; a name that can't be parsed, or that names no block in
        // the registry, becomes air and so ends up as a null palette entry.
        String name = tag.getStringOr("Name", tag.getStringOr("id", ""));
        Identifier id = Identifier.tryParse(name);
        if (id == null) return Blocks.AIR.defaultBlockState();

        Optional<Holder.Reference<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();

        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();

        // Capitalised "Properties" wins when present; keys the block doesn't have are ignored, so
        // the block keeps its defaults for them.
        CompoundTag properties = tag.contains("Properties")
                ? tag.getCompoundOrEmpty("Properties")
                : tag.getCompoundOrEmpty("properties");
        for (String key : properties.keySet()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) {
                state = with(state, property, properties.getStringOr(key, ""));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        // A value the property can't parse leaves the state unchanged instead of failing the whole
        // read.
        return property.getValue(value)
                .map(v -> state.setValue(property, v))
                .orElse(state);
    }

    /** One block as the player will see it: a world position and the cooked state there. */
    @FunctionalInterface
    public interface BlockVisitor {
        /**
         * The same mutable position object is passed for every block, so a visitor that keeps it
         * must copy it first.
         */
        void accept(BlockPos.MutableBlockPos pos, BlockState state);
    }

    /** One region of the schematic, with its block states still packed. */
    private record Region(int minX, int minY, int minZ, int ax, int ay, int az,
                          int bits, long[] packed, BlockState[] palette) {

        /**
         * Entries are stored x fastest, then z, then y, and each takes bits bits in a continuous
         * little-endian bit stream.
         */
        BlockState at(int x, int y, int z) {
            // For example, ax 4, az 3, bits 2 and cell (1, 0, 2) gives index 2 * 4 + 1 = 9, so bit
            // start 18, which lies in long 0 at offset 18.
            long start = ((long) y * az * ax + (long) z * ax + x) * bits;
            int startLong = (int) (start >>> 6);
            int endLong = (int) ((start + bits - 1) >>> 6);
            int offset = (int) (start & 63);

            // A cell whose bits run past the array counts as empty rather than throwing.
            if (endLong >= packed.length) return null;
            long mask = (1L << bits) - 1;

            // When an entry straddles two longs the high part comes from the next long. With 5
            // bits at start 60, four bits come from long 0 and one from long 1; offset is never 0
            // in this branch, so the shift by 64 - offset stays below 64.
            long value = startLong == endLong
                    ? (packed[startLong] >>> offset) & mask
                    : ((packed[startLong] >>> offset) | (packed[endLong] << (64 - offset))) & mask;

            // 0 is air; a value past the palette means the data is damaged.
            if (value <= 0 || value >= palette.length) return null;
            return palette[(int) value];
        }
    }

    /**
     * A schematic with its rotation, mirror and position applied, ready to be
     * walked chunk by chunk.
     */
    public static final class Schematic {

        /**
         * The list built by read, held as given; empty when no region survived reading.
         */
        private final List<Region> regions;
        /**
         * Fixed at construction, and must match what the palettes were built with, since the
         * palettes are already rotated.
         */
        private final Rotation rotation;
        private final Mirror mirror;
        /**
         * The only mutable part besides the bounds; moveTo sets it together with them.
         */
        private BlockPos origin;

        /** World-space bounds of the placed build. */
        public int minX;
        /**
         * These six values are inclusive and are rewritten by every moveTo. With no regions they
         * stay at the MAX and MIN sentinels, which makes chunks() empty and forEachInChunk visit
         * nothing.
         */
        public int minY;
        public int minZ;
        public int maxX;
        public int maxY;
        public int maxZ;

        Schematic(List<Region> regions, BlockPos origin, Rotation rotation, Mirror mirror) {
            this.regions = regions;
            this.rotation = rotation;
            this.mirror = mirror;
            moveTo(origin);
        }

        public boolean isEmpty() {
            return regions.isEmpty();
        }

        public BlockPos origin() {
            return origin;
        }

        public Rotation rotation() {
            return rotation;
        }

        public Mirror mirror() {
            return mirror;
        }

        /**
         * Corners are transformed around the local origin before the world origin is added, so
         * moving only translates the bounds. Y never changes with rotation or mirror, so it is
         * taken straight from each region.
         */
        public void moveTo(BlockPos origin) {
            this.origin = origin;
            minX = minY = minZ = Integer.MAX_VALUE;
            maxX = maxY = maxZ = Integer.MIN_VALUE;

            for (Region r : regions) {
                // Four corners is enough; the transform is a permutation of the region box.
                for (int cx = 0; cx < 2; cx++) {
                    for (int cz = 0; cz < 2; cz++) {
                        // With minX 0 and ax 3, the x corners are 0 and 2, the first and last
                        // block, not one past the end.
                        BlockPos p = transform(new BlockPos(r.minX + cx * (r.ax - 1), 0, r.minZ + cz * (r.az - 1)),
                                rotation, mirror);
                        minX = Math.min(minX, origin.getX() + p.getX());
                        maxX = Math.max(maxX, origin.getX() + p.getX());
                        minZ = Math.min(minZ, origin.getZ() + p.getZ());
                        maxZ = Math.max(maxZ, origin.getZ() + p.getZ());
                    }
                }
                minY = Math.min(minY, origin.getY() + r.minY);
                maxY = Math.max(maxY, origin.getY() + r.minY + r.ay - 1);
            }
        }

        /** Move so the build's middle sits on this point, with its lowest block on it. */
        public void centreOn(BlockPos feet) {
            // For example, minX 0 and maxX 9 give floorDiv(9, 2) = 4, so feet x 100 shifts the
            // origin by 96 and the build spans 96 to 105; floorDiv keeps this correct for negative
            // coordinates.
            moveTo(origin.offset(feet.getX() - Math.floorDiv(minX + maxX, 2),
                    feet.getY() - minY,
                    feet.getZ() - Math.floorDiv(minZ + maxZ, 2)));
        }

        /** Every chunk column the build touches. */
        public List<int[]> chunks() {
            List<int[]> out = new ArrayList<>();
            // Shifting right by 4 floors toward negative infinity, so x -1 falls in chunk -1
            // rather than 0.
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) out.add(new int[]{cx, cz});
            }
            return out;
        }

        /** Walk the blocks in one chunk column, handing back world positions. */
        public void forEachInChunk(int cx, int cz, BlockVisitor visit) {
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            // The chunk's 16 by 16 columns are clipped to the build's bounds, so columns outside
            // the build are never scanned.
            int fromX = Math.max(minX, cx << 4);
            int toX = Math.min(maxX, (cx << 4) + 15);
            int fromZ = Math.max(minZ, cz << 4);
            int toZ = Math.min(maxZ, (cz << 4) + 15);

            for (int wx = fromX; wx <= toX; wx++) {
                for (int wz = fromZ; wz <= toZ; wz++) {
                    // Reverse our transform to find (wx, wz) in the un-placed schematic.
                    int rx = wx - origin.getX();
                    int rz = wz - origin.getZ();
                    int lx;
                    int lz;
                    switch (rotation) {
                        case CLOCKWISE_90 -> {
                            // Inverts transform's (x, z) to (-z, x): world (rx, rz) came from
                            // local x = rz, z = -rx; counter-clockwise is the mirror image of
                            // this.
                            lx = rz;
                            lz = -rx;
                        }
                        case CLOCKWISE_180 -> {
                            lx = -rx;
                            lz = -rz;
                        }
                        case COUNTERCLOCKWISE_90 -> {
                            lx = -rz;
                            lz = rx;
                        }
                        default -> {
                            lx = rx;
                            lz = rz;
                        }
                    }
                    // Then undo the mirror, which is its own inverse.
                    if (mirror == Mirror.LEFT_RIGHT) lz = -lz;
                    else if (mirror == Mirror.FRONT_BACK) lx = -lx;

                    // Each region covering the local column reports its own blocks, so where
                    // regions overlap the visitor can receive the same position more than once.
                    for (Region r : regions) {
                        int x = lx - r.minX;
                        int z = lz - r.minZ;
                        if (x < 0 || x >= r.ax || z < 0 || z >= r.az) continue;
                        for (int y = 0; y < r.ay; y++) {
                            BlockState state = r.at(x, y, z);
                            if (state == null) continue;
                            // Height is region offset plus layer plus origin height, with no
                            // transform, matching how moveTo computed minY and maxY.
                            at.set(wx, origin.getY() + r.minY + y, wz);
                            visit.accept(at, state);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors first, then rotates, around the local origin. For example, clockwise 90 maps (2, 0,
     * 1) to (-1, 0, 2), and forEachInChunk undoes this in reverse order.
     */
    private static BlockPos transform(BlockPos p, Rotation rotation, Mirror mirror) {
        int x = p.getX();
        int y = p.getY();
        int z = p.getZ();
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> {
            }
        }
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> new BlockPos(x, y, z);
        };
    }
}
