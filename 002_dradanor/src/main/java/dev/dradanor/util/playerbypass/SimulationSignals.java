package dev.dradanor.util.playerbypass;

import dev.dradanor.util.ChatUtil;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Signs of chunks that keep ticking outside the simulation distance (mobs moving, crops growing, blocks
 * changing), per chunk, kept for a while; chunks seen frozen; and pinned finds waiting to be reported.
 * A session lasts while the level stays the same.
 */
public final class SimulationSignals {
    /** What a chunk was seen doing. */
    public enum Kind {
        MOB("mob moved", 1.0F), CROP("crop grew", 2.0F), BLOCK("block changed", 1.5F);

        public final String title;
        final float weight;

        Kind(String title, float weight) {
            this.title = title;
            this.weight = weight;
        }
    }

    /** A find to report at once, with what was seen. */
    public record Pin(BlockPos pos, String detail) {
    }

    /** The signs one chunk showed, each fading out over the memory time. */
    public static final class ChunkSignal {
        private final Map<Kind, List<Long>> times = new EnumMap<>(Kind.class);
        private final ArrayDeque<String> recent = new ArrayDeque<>();

        public void add(Kind kind, long now, String detail) {
            times.computeIfAbsent(kind, k -> new ArrayList<>()).add(now);
            recent.addLast(detail);
            while (recent.size() > 4) recent.removeFirst();
        }

        /** Each sign's weight, fading linearly to nothing at the end of the memory time. */
        public float score(long now) {
            float score = 0;
            for (Map.Entry<Kind, List<Long>> entry : times.entrySet()) {
                for (long at : entry.getValue()) score += entry.getKey().weight * Math.max(0F, 1F - (now - at) / (float) memoryMillis);
            }
            return score;
        }

        public int count(Kind kind) {
            return times.getOrDefault(kind, List.of()).size();
        }

        public List<String> recent() {
            return List.copyOf(recent);
        }

        private boolean expire(long now) {
            times.values().forEach(list -> list.removeIf(at -> now - at > memoryMillis));
            times.values().removeIf(List::isEmpty);
            return times.isEmpty();
        }
    }

    private static final Long2ObjectOpenHashMap<ChunkSignal> CHUNKS = new Long2ObjectOpenHashMap<>();
    private static final LongOpenHashSet FROZEN = new LongOpenHashSet();
    private static final ArrayDeque<Pin> PINS = new ArrayDeque<>();
    private static boolean enabled;
    private static int simulationOverride;
    private static int viewOverride;
    private static boolean pins = true;
    private static long memoryMillis = 30_000;
    private static int session;
    private static ClientLevel level;

    private SimulationSignals() {
    }

    /**
     * Turns the tracking on or off; a distance of 0 follows the game's option; pinned finds are kept only
     * when pins is set; signs are remembered for memorySeconds.
     */
    public static void configure(boolean on, int simulation, int view, boolean keepPins, int memorySeconds) {
        enabled = on;
        simulationOverride = simulation;
        viewOverride = view;
        pins = keepPins;
        memoryMillis = memorySeconds * 1000L;
        if (!on) clear();
    }

    public static int session() {
        return session;
    }

    /** Forgets every sign, frozen chunk and pin. */
    public static void clear() {
        CHUNKS.clear();
        FROZEN.clear();
        PINS.clear();
    }

    /** A new level starts a new session; faded signs are dropped. */
    public static void tick() {
        ClientLevel now = Minecraft.getInstance().level;
        if (now != level) {
            level = now;
            session++;
            clear();
        }
        if (!enabled) return;
        long time = now();
        CHUNKS.values().removeIf(signal -> signal.expire(time));
        if (!pins) PINS.clear();
    }

    /** The clock signs are timed on, in milliseconds of level time. */
    public static long now() {
        return level == null ? 0 : level.getGameTime() * 50;
    }

    public static int simulation() {
        return simulationOverride > 0 ? simulationOverride : Minecraft.getInstance().options.simulationDistance().get();
    }

    public static int view() {
        return viewOverride > 0 ? viewOverride : Minecraft.getInstance().options.getEffectiveRenderDistance();
    }

    /** The first ring of chunks outside the simulation distance. */
    public static int ringStart() {
        return simulation() + 1;
    }

    /** Chunks apart, along the farther axis. */
    public static int distance(int ax, int az, int bx, int bz) {
        return Math.max(Math.abs(ax - bx), Math.abs(az - bz));
    }

    /**
     * A sign read from a received packet: a mob moved, a crop grew or a block changed. A mob sent again where it
     * stood marks its chunk frozen while the chunk shows no sign; a block the server's anti-xray reveals pins a find
     * (a batch of blocks is one section's update).
     */
    public static void onPacket(Packet<?> packet) {
        if (!enabled || level == null) return;
        if (packet instanceof ClientboundMoveEntityPacket move && V.moved(move) && move.getEntity(level) instanceof Mob mob) {
            sign(Kind.MOB, mob.blockPosition());
        } else if (packet instanceof ClientboundMoveEntityPacket move && move.hasPosition() && move.getEntity(level) instanceof Mob mob) {
            long key = V.chunkKey(mob.chunkPosition());
            if (outside(mob.blockPosition()) && !CHUNKS.containsKey(key)) FROZEN.add(key);
        } else if (packet instanceof ClientboundEntityPositionSyncPacket sync && level.getEntity(sync.id()) instanceof Mob) {
            sign(Kind.MOB, BlockPos.containing(V.syncPosition(sync)));
        } else if (packet instanceof ClientboundBlockUpdatePacket update) {
            reveal(update.getPos(), update.getBlockState(), false);
            sign(update.getBlockState().getBlock() instanceof CropBlock ? Kind.CROP : Kind.BLOCK, update.getPos());
        } else if (packet instanceof ClientboundSectionBlocksUpdatePacket section) {
            section.runUpdates((pos, state) -> reveal(pos, state, true));
        }
    }

    /** Pins a block change below Max Y and outside the simulation distance that is an anti-xray reveal. */
    private static void reveal(BlockPos pos, BlockState now, boolean batch) {
        BlockState previous = level.getBlockState(pos);
        if (!outside(pos) || !AntiXrayReveal.is(previous, now, batch)) return;
        PINS.add(new Pin(pos.immutable(), "Anti-xray revealed " + now.getBlock().getName().getString() + " (was "
                + previous.getBlock().getName().getString() + ") at " + ChatUtil.coords(pos)));
    }

    /** Counts a sign for its chunk when it is below Max Y and outside the simulation distance; the chunk is not frozen. */
    private static void sign(Kind kind, BlockPos pos) {
        if (!outside(pos)) return;
        long key = V.chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
        FROZEN.remove(key);
        CHUNKS.computeIfAbsent(key, k -> new ChunkSignal())
                .add(kind, now(), kind.title + " at " + ChatUtil.coords(pos));
    }

    /** Whether a position is below Max Y and outside the simulation distance. */
    private static boolean outside(BlockPos pos) {
        Player player = Minecraft.getInstance().player;
        return player != null && pos.getY() < ChunkLightSnapshot.maxY
                && distance(pos.getX() >> 4, pos.getZ() >> 4, player.getBlockX() >> 4, player.getBlockZ() >> 4) >= ringStart();
    }

    public static Long2ObjectMap<ChunkSignal> chunks() {
        return CHUNKS;
    }

    public static LongSet frozen() {
        return FROZEN;
    }

    public static Pin pollPin() {
        return PINS.poll();
    }

    public static void dropPins() {
        PINS.clear();
    }
}
