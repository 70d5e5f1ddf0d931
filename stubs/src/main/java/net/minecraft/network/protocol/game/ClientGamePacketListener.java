package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientGamePacketListener, written from this project's calls alone (see stubs/README.md).
 * What handles the packets the server sends during play.
 */
public interface ClientGamePacketListener extends net.minecraft.network.PacketListener {
    // --- handlers the packets call (ClientPacketListener does the work) ---
    default void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
    }

    default void handleChunkBlocksUpdate(ClientboundSectionBlocksUpdatePacket packet) {
    }

    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
    }

    default void handleMoveEntity(ClientboundMoveEntityPacket packet) {
    }

    default void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
    }

    default void handleSetSimulationDistance(ClientboundSetSimulationDistancePacket packet) {
    }

    default void handleExplosion(ClientboundExplodePacket packet) {
    }

    default void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
    }

    default void handleBundlePacket(ClientboundBundlePacket packet) {
    }

    default void handleSetTime(ClientboundSetTimePacket packet) {
    }

    default void handleMoveVehicle(ClientboundMoveVehiclePacket packet) {
    }

    default void handlePlayerInfoRemove(ClientboundPlayerInfoRemovePacket packet) {
    }

    default void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket packet) {
    }

    default void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
    }

    default void handleDamageEvent(ClientboundDamageEventPacket packet) {
    }

    default void handleSetHealth(ClientboundSetHealthPacket packet) {
    }

    /** A server line for the chat or the action bar. */
    default void handleSystemChat(ClientboundSystemChatPacket packet) {
    }

    // --- containers the server opens for the player ---
    default void handleOpenScreen(ClientboundOpenScreenPacket packet) {
    }

    default void handleContainerContent(ClientboundContainerSetContentPacket packet) {
    }

    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
    }

    /** A change in the game: the player's game mode. */
    default void handleGameEvent(ClientboundGameEventPacket packet) {
    }

    default void handlePlayerCombatKill(ClientboundPlayerCombatKillPacket packet) {
    }

    default void handleRespawn(ClientboundRespawnPacket packet) {
    }

    default void handleDisconnect(net.minecraft.network.protocol.common.ClientboundDisconnectPacket packet) {
    }

    default void handleEntityEvent(ClientboundEntityEventPacket packet) {
    }

    default void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
    }

    default void handleAddObjective(ClientboundSetObjectivePacket packet) {
    }

    default void handleSetDisplayObjective(ClientboundSetDisplayObjectivePacket packet) {
    }

    default void handleSetScore(ClientboundSetScorePacket packet) {
    }
}
