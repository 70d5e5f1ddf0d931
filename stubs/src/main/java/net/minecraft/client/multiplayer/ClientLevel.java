package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientLevel, written from this project's calls alone (see stubs/README.md).
 */
public class ClientLevel extends Level {

    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    // Numbers the client's block predictions and keeps the server's states under them.
    private final BlockStatePredictionHandler blockStatePredictionHandler = new BlockStatePredictionHandler();

    BlockStatePredictionHandler getBlockStatePredictionHandler() {
        return blockStatePredictionHandler;
    }

    /** A block state from the server: held back while a prediction of the client is open there, else set. */
    public void setServerVerifiedBlockState(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        if (!blockStatePredictionHandler.updateKnownServerState(pos, state)) setBlock(pos, state, flags);
    }

    /** The server's clock (ClientWorldMixin changes what it says). */
    @Override
    public void setTimeFromServer(long gameTime, long dayTime, boolean tickDayTime) {
        super.setTimeFromServer(gameTime, dayTime, tickDayTime);
    }

    /** The server acknowledged the predictions up to a sequence number. */
    public void handleBlockChangedAck(int sequence) {
        blockStatePredictionHandler.endPredictionsUpTo(sequence);
    }

    // --- entities (host) ---
    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    /** Ticks each entity once (those added or removed while ticking wait for the next tick). */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
    }

    // --- registries (LarpSchematics) ---
    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();

    public net.minecraft.core.RegistryAccess registryAccess() {
        return registryAccess;
    }

    public net.minecraft.world.entity.player.Player getPlayerByUUID(java.util.UUID uuid) {
        for (Entity e : entities) {
            if (e instanceof net.minecraft.world.entity.player.Player p && p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) entity.discard();
    }

    /** Plays a sound at a place through the client's sound manager. */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                               net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
            sound.location(), source, volume, pitch, net.minecraft.util.RandomSource.create(), false, 0,
            net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    // --- the scoreboard the server sends (LedgerModule) ---
    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();

    public net.minecraft.world.scores.Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** The players in this level, in the order they were added. */
    public List<net.minecraft.client.player.AbstractClientPlayer> players() {
        List<net.minecraft.client.player.AbstractClientPlayer> out = new java.util.ArrayList<>();
        for (Entity e : entities) if (e instanceof net.minecraft.client.player.AbstractClientPlayer p) out.add(p);
        return out;
    }

    // --- block events and features (ServerLarpModule) ---
    /** A block event (a chest lid opening: type 1, data = viewers), kept in the order they came. */
    public record BlockEvent(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.Block block, int type, int data) {
    }

    public final java.util.List<BlockEvent> blockEvents = new java.util.ArrayList<>();

    public void blockEvent(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.Block block, int type, int data) {
        blockEvents.add(new BlockEvent(pos, block, type, data));
    }

    public net.minecraft.world.flag.FeatureFlagSet getEnabledFeatures() {
        return net.minecraft.world.flag.FeatureFlagSet.VANILLA;
    }

    // --- biome tints (the themes recolour grass and leaves) ---
    private int tintCachesCleared;

    /** Forgets the tints worked out so far, so blocks are coloured anew; counts how often. */
    public void clearTintCaches() {
        tintCachesCleared++;
    }

    public int tintCachesCleared() {
        return tintCachesCleared;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}
