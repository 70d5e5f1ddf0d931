package dev.dradanor.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2623;
import net.minecraft.class_2626;
import net.minecraft.class_2672;
import net.minecraft.class_2673;
import net.minecraft.class_2678;
import net.minecraft.class_2680;
import net.minecraft.class_2724;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_6603;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Tracks block entity positions the server has revealed, either directly through chunk and block entity
 * data or indirectly through block events and block sounds.
 * <p>
 * Sources:
 * <ul>
 * <li>{@link Source#CHUNK}. Block entities read from the chunk data packet through
 * {@link class_6603#method_38587}.</li>
 * <li>{@link Source#DATA}. Block entity update packets ({@link class_2622}).</li>
 * <li>{@link Source#EVENT}. Block event and world event packets.</li>
 * <li>{@link Source#SOUND}. Block sounds played at a block centre or on a block edge.</li>
 * </ul>
 * Only CHUNK and DATA count as real; the others are inferred and are dropped again once a block update
 * shows an ordinary block at that position.
 * <p>
 * The collections are concurrent so packets and readers may run on different threads.
 */
public final class BlockEntityLeakTracker {
    private static final double ON_EDGE = 0.07;

    /**
     * Where a position came from.
     */
    public enum Source {
        /**
         * Chunk packet.
         */
        CHUNK,
        /**
         * Block entity update packet.
         */
        DATA,
        /**
         * Block event or world event packet.
         */
        EVENT,
        /**
         * A block sound.
         */
        SOUND,
        LIGHT
    }

    /**
     * A remembered position. {@link #real()} is true when it came from chunk or block entity data rather
     * than from a guess.
     */
    public record Entry(class_2248 block, class_2487 tag, Source source) {
        public boolean real() {
            return source == Source.CHUNK || source == Source.DATA;
        }
    }

    private static final Map<class_2338, Entry> FOUND = new ConcurrentHashMap<>();
    private static final ConcurrentLinkedQueue<class_2338> ADDED = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger GENERATION = new AtomicInteger();
    private static final AtomicIntegerArray COUNTS = new AtomicIntegerArray(Source.values().length);
    private static volatile boolean recordAdditions;

    private BlockEntityLeakTracker() {
    }

    public static Map<class_2338, Entry> view() {
        return FOUND;
    }

    public static boolean contains(class_2338 pos) {
        return FOUND.containsKey(pos);
    }

    /**
     * Real evidence that a block entity is present, not a guess.
     */
    public static boolean containsReal(class_2338 pos) {
        Entry entry = FOUND.get(pos);

        return entry != null && entry.real();
    }

    /**
     * How many positions came from one source. Only CHUNK and DATA are real block entities; the rest
     * were inferred.
     */
    public static int count(Source source) {
        return COUNTS.get(source.ordinal());
    }

    public static void clear() {
        FOUND.clear();
        ADDED.clear();

        for (int i = 0; i < COUNTS.length(); i++) {
            COUNTS.set(i, 0);
        }

        GENERATION.incrementAndGet();
    }

    /**
     * Bumps whenever positions are cleared or removed.
     */
    public static int generation() {
        return GENERATION.get();
    }

    /**
     * Additions are queued only when someone asked for the queue, so an idle tracker never accumulates.
     */
    public static void recordAdditions(boolean on) {
        recordAdditions = on;

        if (!on) {
            ADDED.clear();
        }
    }

    public static class_2338 pollAdded() {
        return ADDED.poll();
    }

    /**
     * Reads whatever in the packet hints at a block entity, classified by what the hint is actually worth.
     */
    public static void ingest(class_2596<?> packet) {
        if (packet instanceof class_2672 chunkPacket) {
            class_6603 data = chunkPacket.method_38598();
            int cx = chunkPacket.method_11523();
            int cz = chunkPacket.method_11524();
            class_6603.class_6605 output = (pos, type, tag) -> {
                if (type != null) {
                    put(pos, type, tag, Source.CHUNK);
                }
            };

            try {
                data.method_38587(cx, cz).accept(output);
            } catch (Throwable ignored) {
            }
        } else if (packet instanceof class_2622 bePacket) {
            put(bePacket.method_11293(), bePacket.method_11291(), bePacket.method_11290(), Source.DATA);
        } else if (packet instanceof class_2623 blockEntityEvent) {
            if (blockEntityEvent.method_11295() instanceof class_2343) {
                hint(blockEntityEvent.method_11298(), blockEntityEvent.method_11295(), Source.EVENT);
            }
        } else if (packet instanceof class_2673 worldEvent) {
            class_2248 block = eventBlock(worldEvent.method_11532());

            if (block != null && !worldEvent.method_11533()) {
                hint(worldEvent.method_11531(), block, Source.EVENT);
            }
        } else if (packet instanceof class_2767 sound) {
            class_2248 block = soundBlock(sound.method_11894());

            if (block != null) {
                hintAt(sound.method_11890(), sound.method_11889(), sound.method_11893(), block);
            }
        } else if (packet instanceof class_2626 update) {
            dropRevealedHint(update.method_11309(), update.method_11308());
        } else if (packet instanceof class_2678 || packet instanceof class_2724) {
            clear();
        }
    }

    /**
     * Records an inferred position unless one is already known; only a guessed air entry is replaced,
     * and only by a concrete block.
     */
    public static void hint(class_2338 pos, class_2248 block, Source source) {
        class_2338 key = pos.method_10062();
        Entry old = FOUND.get(key);

        if (old == null || (!old.real() && old.block() == class_2246.field_10124 && block != class_2246.field_10124)) {
            FOUND.put(key, new Entry(block, null, source));
            COUNTS.incrementAndGet(source.ordinal());

            if (recordAdditions) {
                ADDED.add(key);
            }
        }
    }

    private static void put(class_2338 pos, class_2591<?> type, class_2487 tag, Source source) {
        class_2338 key = pos.method_10062();
        class_2487 data = (tag == null || tag.method_33133()) ? null : tag;
        Entry old = FOUND.get(key);

        if (old != null && old.real()) {
            if (data != null && !data.equals(old.tag())) {
                FOUND.replace(key, old, new Entry(old.block(), data, old.source()));
            }
        } else {
            FOUND.put(key, new Entry(blockFromType(type), data, source));
            COUNTS.incrementAndGet(source.ordinal());

            if (recordAdditions) {
                ADDED.add(key);
            }
        }
    }

    /**
     * Drops an inferred position once a block update shows an ordinary block there.
     */
    private static void dropRevealedHint(class_2338 pos, class_2680 state) {
        Entry old = FOUND.get(pos);

        if (old != null && !old.real() && !state.method_26215() && !state.method_27852(class_2246.field_10340) && !state.method_27852(class_2246.field_28888) && !(state.method_26204() instanceof class_2343) && FOUND.remove(pos, old)) {
            GENERATION.incrementAndGet();
        }
    }

    /**
     * Hints only sounds played at a block's vertical centre and at its horizontal centre or on its lower
     * x or z edge, where the edge also hints the neighbouring block.
     */
    private static void hintAt(double x, double y, double z, class_2248 block) {
        int bx = (int) Math.floor(x);
        int by = (int) Math.floor(y);
        int bz = (int) Math.floor(z);

        double fx = x - bx;
        double fy = y - by;
        double fz = z - bz;

        if (Math.abs(fy - 0.5) > ON_EDGE) {
            return;
        }

        boolean seamX = fx < ON_EDGE;
        boolean seamZ = fz < ON_EDGE;

        if (!seamX && Math.abs(fx - 0.5) > ON_EDGE) {
            return;
        }

        if (!seamZ && Math.abs(fz - 0.5) > ON_EDGE) {
            return;
        }

        if (seamX && seamZ) {
            return;
        }

        hint(new class_2338(bx, by, bz), block, Source.SOUND);

        if (seamX) {
            hint(new class_2338(bx - 1, by, bz), block, Source.SOUND);
        }

        if (seamZ) {
            hint(new class_2338(bx, by, bz - 1), block, Source.SOUND);
        }
    }

    private static class_2248 eventBlock(int type) {
        return switch (type) {
            case 1000, 1001, 1002, 2000 -> class_2246.field_10200;
            case 1035 -> class_2246.field_10333;
            case 2010, 1049, 1050 -> class_2246.field_46797;
            default -> null;
        };
    }

    private static class_2248 soundBlock(class_6880<class_3414> sound) {
        class_2960 id = sound.comp_349().comp_3319();

        if (!id.method_12836().equals("minecraft")) {
            return null;
        }

        String path = id.method_12832();

        if (!path.startsWith("block.")) {
            return null;
        }

        String name = path.substring("block.".length());
        int dot = name.indexOf('.');

        if (dot < 0) {
            return null;
        }

        String kind = name.substring(0, dot);

        return switch (kind) {
            case "chest" -> class_2246.field_10034;
            case "ender_chest" -> class_2246.field_10443;
            case "barrel" -> class_2246.field_16328;
            case "shulker_box" -> class_2246.field_10603;
            case "beacon" -> class_2246.field_10327;
            case "vault" -> class_2246.field_48851;
            case "trial_spawner" -> class_2246.field_47336;
            case "chiseled_bookshelf" -> class_2246.field_40276;
            case "copper_chest" -> class_7923.field_41175.method_63535(class_2960.method_60656("copper_chest"));
            default -> null;
        };
    }

    /**
     * A representative block for a block entity type, looked up by the type id where no mapping is given.
     */
    public static class_2248 blockFromType(class_2591<?> type) {
        class_2960 id = class_7923.field_41181.method_10221(type);

        if (id == null) {
            return class_2246.field_10124;
        }

        class_2248 mapped = switch (id.method_12832()) {
            case "mob_spawner" -> class_2246.field_10260;
            case "piston" -> class_2246.field_10008;
            case "sign" -> class_2246.field_10121;
            case "hanging_sign" -> class_2246.field_40262;
            case "skull" -> class_2246.field_10481;
            case "banner" -> class_7923.field_41175.method_63535(class_2960.method_60656("white_banner"));
            case "bed" -> class_7923.field_41175.method_63535(class_2960.method_60656("red_bed"));
            case "brushable_block" -> class_2246.field_42728;
            default -> null;
        };

        return mapped != null ? mapped : class_7923.field_41175.method_10223(id).map(class_6880::comp_349).orElse(class_2246.field_10124);
    }
}
