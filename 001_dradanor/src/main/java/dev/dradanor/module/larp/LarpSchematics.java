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
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_7871;
import net.minecraft.class_7924;

/**
 * Reads {@code .litematic} builds straight out of their folder (no Litematica needed) and can say
 * where Litematica currently has them placed.
 * The file is NBT — a {@code Regions} tag of compounds, each one box of blocks — so this lifts the
 * blocks out directly, rotating and mirroring them the way Litematica would place them.
 */
public final class LarpSchematics {

    private LarpSchematics() {}

    /** The standard {@code .minecraft/schematics} folder if it exists, otherwise the game directory's {@code schematics}. */
    public static Path folder() {
        // Falls back to the game directory's folder when the standard one is missing, even if that
        // folder doesn't exist either.
        Path minecraft = minecraftSchematics();
        return minecraft != null && Files.isDirectory(minecraft)
                ? minecraft : FabricLoader.getInstance().getGameDir().resolve("schematics");
    }

    /**
     * Null only on Windows without APPDATA. Without user.home the other branches give a relative
     * path.
     */
    private static Path minecraftSchematics() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home", "");
        if (os.contains("win")) {
            String appData = System.getenv("APPDATA");
            return appData == null ? null : Path.of(appData, ".minecraft", "schematics");
        } else if (os.contains("mac")) {
            return Path.of(home, "Library", "Application Support", "minecraft", "schematics");
        }
        return Path.of(home, ".minecraft", "schematics");
    }

    /** Every {@code .litematic} available, searching both the standard and the game directory's folders. */
    public static List<Path> files() {
        List<Path> out = new ArrayList<>();
        // Paths are normalised into a LinkedHashSet so the same folder is walked once when the
        // game directory is the standard one, and the standard folder's files always come first.
        Set<Path> folders = new LinkedHashSet<>();
        Path minecraft = minecraftSchematics();
        if (minecraft != null) folders.add(minecraft.toAbsolutePath().normalize());
        folders.add(FabricLoader.getInstance().getGameDir().resolve("schematics").toAbsolutePath().normalize());

        for (Path folder : folders) {
            if (!Files.isDirectory(folder)) continue;
            // Depth 6 limits how far into subfolders the search goes. An I/O error stops only this
            // folder's search; files already found are kept.
            try (Stream<Path> walk = Files.walk(folder, 6)) {
                walk.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".litematic"))
                    .forEach(out::add);
            } catch (IOException | UncheckedIOException ignored) {}
        }
        return out;
    }

    /** A schematic file by name, case-insensitive, with or without the {@code .litematic} extension. */
    public static Path find(String typed) {
        // The extension is removed wherever it appears, not only at the end.
        String want = typed.toLowerCase(Locale.ROOT).replace(".litematic", "");
        Path contains = null;
        // An exact name returns at once; otherwise the first file whose name contains the text, in
        // files() order. An empty name matches the first file; null when nothing matches.
        for (Path p : files()) {
            String name = p.getFileName().toString().toLowerCase(Locale.ROOT).replace(".litematic", "");
            if (name.equals(want)) return p;
            if (contains == null && name.contains(want)) contains = p;
        }
        return contains;
    }

    /** One schematic Litematica has placed: the file, where, and how it's turned and mirrored. */
    public record Placement(String name, Path file, class_2338 origin,
                            class_2470 rotation, class_2415 mirror) {}

    /**
     * The enabled placements Litematica is currently working with. Read through reflection so
     * nothing here depends on Litematica at compile time. Empty when Litematica isn't loaded.
     */
    public static List<Placement> litematicaPlacements() {
        List<Placement> out = new ArrayList<>();
        if (!FabricLoader.getInstance().isModLoaded("litematica")) return out;
        try {
            Class<?> data = Class.forName("fi.dy.masa.litematica.data.DataManager");
            Object manager = data.getMethod("getSchematicPlacementManager").invoke(null);
            @SuppressWarnings("unchecked")
            List<Object> placements = (List<Object>) manager.getClass().getMethod("getAllSchematicsPlacements").invoke(manager);
            // Each placement has its own catch, so an unreadable one is skipped without losing the
            // rest.
            for (Object p : placements) {
                try {
                    Object enabled = call(p, "isEnabled");
                    // Anything other than Boolean false counts as enabled.
                    if (enabled instanceof Boolean on && !on) continue;
                    Object file = call(p, "getSchematicFile");
                    Path path = file instanceof Path asPath ? asPath : file instanceof File asFile ? asFile.toPath() : null;
                    if (path == null || !Files.isRegularFile(path)) continue;
                    // An origin of the wrong type throws ClassCastException, caught below, which
                    // skips only this placement.
                    class_2338 origin = (class_2338) call(p, "getOrigin");
                    // A missing or unexpected rotation or mirror falls back to a fixed default
                    // instead of skipping the placement.
                    class_2470 rotation = call(p, "getRotation") instanceof class_2470 r ? r : class_2470.field_11467;
                    class_2415 mirror = call(p, "getMirror") instanceof class_2415 m ? m : class_2415.field_11302;
                    Object name = call(p, "getName");
                    out.add(new Placement(name == null ? path.getFileName().toString() : name.toString(), path, origin, rotation, mirror));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    DradaNor.LOGGER.debug("Couldn't read a Litematica placement", e);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // LinkageError is caught here too. Placements gathered before a failure are still
            // returned.
            DradaNor.LOGGER.debug("Couldn't read Litematica's placements", e);
        }
        return out;
    }

    /**
     * Finds public no-argument methods only, including inherited ones.
     */
    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    /** The blocks in the world, for turning a file's palette back into real block states. */
    public static class_7871<class_2248> blockLookup() {
        return class_310.method_1551().field_1687.method_30349().method_30530(class_7924.field_41254);
    }

    /**
     * Reads a schematic, posed so that it builds facing {@code rotation} and {@code mirror} from the
     * {@code origin} it'll be placed at.
     */
    public static Schematic read(Path file, class_2338 origin, class_2470 rotation, class_2415 mirror,
                                 class_7871<class_2248> blocks) throws IOException {
        class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
        class_2487 regions = root.method_68568("Regions");
        List<Region> out = new ArrayList<>();

        // Regions with a zero size on any axis, or with an empty palette, add nothing.
        for (String key : regions.method_10541()) {
            class_2487 region = regions.method_68568(key);
            class_2487 position = region.method_68568("Position");
            class_2487 size = region.method_68568("Size");
            int sx = size.method_68083("x", 0), sy = size.method_68083("y", 0), sz = size.method_68083("z", 0);
            int ax = Math.abs(sx), ay = Math.abs(sy), az = Math.abs(sz);
            if (ax == 0 || ay == 0 || az == 0) continue;

            // A negative size means the box runs the other way from where it's anchored.
            int minX = position.method_68083("x", 0) + (sx < 0 ? sx + 1 : 0);
            // Example: Position x 10 with Size x -3 gives minX 8, so the box spans 8 to 10. A
            // positive size starts at the position itself.
            int minY = position.method_68083("y", 0) + (sy < 0 ? sy + 1 : 0);
            int minZ = position.method_68083("z", 0) + (sz < 0 ? sz + 1 : 0);

            class_2499 paletteTag = region.method_68569("BlockStatePalette");
            if (paletteTag.isEmpty()) continue;
            class_2680[] palette = new class_2680[paletteTag.size()];
            for (int i = 0; i < palette.length; i++) {
                class_2680 state = class_2512.method_10681(blocks, paletteTag.method_68582(i));
                // Palette states are mirrored and then rotated once here, so blocks come out
                // already posed. Air entries become null and are never visited.
                palette[i] = state.method_26215() ? null : state.method_26185(mirror).method_26186(rotation);
            }

            // Without BlockStates the array is empty and every lookup in the region yields null.
            long[] packed = region.method_10565("BlockStates").orElse(new long[0]);
            // Bits per entry are enough for the largest index, with a minimum of 2. A 5-entry
            // palette has max index 4 and needs 3 bits; 1 to 4 entries use 2.
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
            out.add(new Region(minX, minY, minZ, ax, ay, az, bits, packed, palette));
        }
        return new Schematic(out, origin, rotation, mirror);
    }

    private record Region(int minX, int minY, int minZ, int ax, int ay, int az,
                          int bits, long[] packed, class_2680[] palette) {

        class_2680 at(int x, int y, int z) {
            // Entries are packed with x varying fastest, then z, then y. The long cast keeps large
            // regions from overflowing int before the multiply by bits.
            long start = ((long) y * az * ax + (long) z * ax + x) * bits;
            int startLong = (int) (start >>> 6);
            int endLong   = (int) (((start + bits - 1) >>> 6));
            int offset = (int) (start & 63);
            // A BlockStates array too short for this entry yields null rather than throwing.
            if (endLong >= packed.length) return null;
            long mask = (1L << bits) - 1;
            // An entry may straddle two longs. Example with 5 bits at index 12: start is 60, so
            // the low 4 bits come from the top of packed[0] and the last bit from the bottom of
            // packed[1].
            long value = startLong == endLong
                ? (packed[startLong] >>> offset) & mask
                : ((packed[startLong] >>> offset) | (packed[endLong] << (64 - offset))) & mask;
            // Index 0 and indices past the palette both count as nothing to place.
            return value > 0 && value < palette.length ? palette[(int) value] : null;
        }
    }

    /** A schematic, already turned and mirrored for where it'll go. */
    public static final class Schematic {
        private final List<Region> regions;
        private final class_2470 rotation;
        private final class_2415 mirror;
        private class_2338 origin;

        // Bounding box in world coordinates, for chunking and centring.
        public int minX, minY, minZ, maxX, maxY, maxZ;

        /**
         * The bounding box is worked out during construction, so it is valid straight away.
         */
        Schematic(List<Region> regions, class_2338 origin, class_2470 rotation, class_2415 mirror) {
            this.regions = regions;
            this.rotation = rotation;
            this.mirror = mirror;
            moveTo(origin);
        }

        public boolean isEmpty() {
            return regions.isEmpty();
        }

        public class_2338 origin() {
            return origin;
        }

        public class_2470 rotation() {
            return rotation;
        }

        public class_2415 mirror() {
            return mirror;
        }

        /** Anchors the build's local {@code (0,0,0)} at {@code origin} and works out where it lands. */
        public void moveTo(class_2338 origin) {
            this.origin = origin;
            // These are sentinels. With no regions they stay inverted, so chunks() is empty and
            // forEachInChunk visits nothing.
            minX = minY = minZ = Integer.MAX_VALUE;
            maxX = maxY = maxZ = Integer.MIN_VALUE;
            for (Region r : regions) {
                // Rotation and mirror only move whole blocks, so the leftmost (and rightmost) block
                // always sits at a corner of a region's box. Which corner depends on the transform, so take them all.
                for (int cx = 0; cx < 2; cx++) for (int cz = 0; cz < 2; cz++) {
                    class_2338 p = transform(new class_2338(r.minX + cx * (r.ax - 1), 0, r.minZ + cz * (r.az - 1)),
                        rotation, mirror);
                    minX = Math.min(minX, origin.method_10263() + p.method_10263());
                    maxX = Math.max(maxX, origin.method_10263() + p.method_10263());
                    minZ = Math.min(minZ, origin.method_10260() + p.method_10260());
                    maxZ = Math.max(maxZ, origin.method_10260() + p.method_10260());
                }
                // transform never changes y, so the vertical extent comes straight from the
                // region.
                minY = Math.min(minY, origin.method_10264() + r.minY);
                maxY = Math.max(maxY, origin.method_10264() + r.minY + r.ay - 1);
            }
        }

        /** Centres the footprint on {@code feet}'s block, keeping the build on whatever's underfoot. */
        public void centreOn(class_2338 feet) {
            // floorDiv keeps the centre right for negative coordinates: minX -5 and maxX 2 give
            // -2, where plain division gives -1. The Y shift puts the lowest layer level with the
            // feet.
            moveTo(origin.method_10069(
                feet.method_10263() - Math.floorDiv(minX + maxX, 2),
                feet.method_10264() - minY,
                feet.method_10260() - Math.floorDiv(minZ + maxZ, 2)
            ));
        }

        /** Every chunk the build touches, as {@code {cx, cz}} pairs. */
        public List<int[]> chunks() {
            List<int[]> out = new ArrayList<>();
            // >> 4 floors toward negative infinity, so x -1 falls in chunk -1, not 0.
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
                for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
                    out.add(new int[]{cx, cz});
            return out;
        }

        /**
         * Hands every non-air block in chunk {@code (cx, cz)} to {@code visit}, in world coordinates.
         * The position passed is reused between calls.
         */
        public void forEachInChunk(int cx, int cz, BlockVisitor visit) {
            class_2338.class_2339 at = new class_2338.class_2339();
            // Only the overlap of the chunk and the bounding box is scanned.
            int fromX = Math.max(minX, cx << 4), toX = Math.min(maxX, (cx << 4) + 15);
            int fromZ = Math.max(minZ, cz << 4), toZ = Math.min(maxZ, (cz << 4) + 15);
            for (int wx = fromX; wx <= toX; wx++) {
                for (int wz = fromZ; wz <= toZ; wz++) {
                    // Invert the transform to find which local column lands on this world column.
                    int rx = wx - origin.method_10263(), rz = wz - origin.method_10260();
                    int lx, lz;
                    // Undoes transform's rotation. Where transform maps (x, z) to (-z, x), this
                    // maps (rx, rz) back to (rz, -rx). Rotation is undone before mirror because
                    // transform applies them in the opposite order.
                    switch (rotation) {
                        case field_11463 -> { lx = rz;  lz = -rx; }
                        case field_11464 -> { lx = -rx; lz = -rz; }
                        case field_11465 -> { lx = -rz; lz = rx;  }
                        default -> { lx = rx; lz = rz; }
                    }
                    // A mirror is its own inverse, so flipping the same axis undoes it.
                    if (mirror == class_2415.field_11300)      lz = -lz;
                    else if (mirror == class_2415.field_11301) lx = -lx;
                    for (Region r : regions) {
                        int x = lx - r.minX, z = lz - r.minZ;
                        if (x < 0 || x >= r.ax || z < 0 || z >= r.az) continue;
                        for (int y = 0; y < r.ay; y++) {
                            class_2680 state = r.at(x, y, z);
                            if (state == null) continue;
                            // at is mutable and reused, so a visitor that keeps a position has to
                            // copy it.
                            at.method_10103(wx, origin.method_10264() + r.minY + y, wz);
                            visit.accept(at, state);
                        }
                    }
                }
            }
        }
    }

    @FunctionalInterface
    public interface BlockVisitor {
        /**
         * pos is the single mutable position that forEachInChunk reuses for every call.
         */
        void accept(class_2338.class_2339 pos, class_2680 state);
    }

    // Mirror happens first, then rotation.
    private static class_2338 transform(class_2338 p, class_2470 rotation, class_2415 mirror) {
        int x = p.method_10263(), y = p.method_10264(), z = p.method_10260();
        // The order matters because mirror and rotation don't commute, and the inverse in
        // forEachInChunk relies on exactly this order.
        switch (mirror) {
            case field_11300 -> z = -z;
            case field_11301 -> x = -x;
            default -> {}
        }
        return switch (rotation) {
            case field_11463 -> new class_2338(-z, y, x);
            case field_11464 -> new class_2338(-x, y, -z);
            case field_11465 -> new class_2338(z, y, -x);
            default -> new class_2338(x, y, z);
        };
    }
}
