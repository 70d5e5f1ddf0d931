package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

/**
 * Stand-in for the game's ClientPacketListener, written from this project's calls alone (see stubs/README.md).
 * Sends through its connection ({@code send}, {@code getConnection} are in {@link ClientCommonPacketListenerImpl}).
 */
public class ClientPacketListener extends ClientCommonPacketListenerImpl implements ClientGamePacketListener {
    public ClientPacketListener(Connection connection) {
        super(connection);
        connection.setListener(this);
    }

    // --- packets in (host: Connection.channelRead0 hands them here) ---
    private static net.minecraft.client.multiplayer.ClientLevel level() {
        return net.minecraft.client.Minecraft.getInstance().level;
    }

    @Override
    public void handleBlockUpdate(net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket packet) {
        if (level() != null) level().setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }

    @Override
    public void handleChunkBlocksUpdate(net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket packet) {
        if (level() != null) packet.runUpdates((pos, state) -> level().setBlock(pos.immutable(), state, 19));
    }

    @Override
    public void handleSetEntityMotion(net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket packet) {
        net.minecraft.world.entity.Entity entity = level() == null ? null : level().getEntity(packet.getId());
        if (entity != null) entity.setDeltaMovement(packet.getMovement());
    }

    /** The entity moves by the change the server sends and stands on the ground as it says; a move down while off it counts to its fall. */
    @Override
    public void handleMoveEntity(net.minecraft.network.protocol.game.ClientboundMoveEntityPacket packet) {
        net.minecraft.world.entity.Entity entity = level() == null ? null : packet.getEntity(level());
        if (entity == null || !packet.hasPosition()) return;
        net.minecraft.network.protocol.game.VecDelta delta = packet.getPositionDelta();
        entity.setPos(entity.getX() + delta.x(), entity.getY() + delta.y(), entity.getZ() + delta.z());
        entity.setOnGround(packet.isOnGround());
        entity.fallDistance = packet.isOnGround() ? 0 : entity.fallDistance - Math.min(0, delta.y());
    }

    /** The chunk column the server sends is loaded (its blocks are the level's own here). */
    @Override
    public void handleLevelChunkWithLight(net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket packet) {
        if (level() != null) level().loadChunk(packet.x(), packet.z());
    }

    /** The simulation distance the server ticks chunks at is the one the client's option shows. */
    @Override
    public void handleSetSimulationDistance(net.minecraft.network.protocol.game.ClientboundSetSimulationDistancePacket packet) {
        net.minecraft.client.Minecraft.getInstance().options.simulationDistance().set(packet.simulationDistance());
    }

    /** The explosion's push is added to the player's velocity. */
    @Override
    public void handleExplosion(net.minecraft.network.protocol.game.ClientboundExplodePacket packet) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        packet.playerKnockback().ifPresent(push -> {
            if (player != null) player.setDeltaMovement(player.getDeltaMovement().add(push));
        });
    }

    /** The server puts the player at its position and rotation. */
    @Override
    public void handleMovePlayer(net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket packet) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        if (player == null) return;
        player.setPos(packet.position().x, packet.position().y, packet.position().z);
        player.setYRot(packet.yRot());
        player.setXRot(packet.xRot());
    }

    /** Each packet of the bundle is handled in turn. */
    @Override
    public void handleBundlePacket(net.minecraft.network.protocol.game.ClientboundBundlePacket packet) {
        for (net.minecraft.network.protocol.Packet<?> inner : packet.subPackets()) {
            @SuppressWarnings("unchecked")
            var handled = (net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>) inner;
            handled.handle(this);
        }
    }

    // --- chat out (host) ---
    /** Sends a chat line as the player typed it. */
    public void sendChat(String message) {
        send(new ServerboundChatPacket(message));
    }

    /** Sends a command, given without its slash. */
    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }

    // --- the tab list: players on the server (LedgerModule, LedgerScreen) ---
    private final java.util.Map<java.util.UUID, PlayerInfo> playerInfos = new java.util.LinkedHashMap<>();

    public void addPlayerInfo(PlayerInfo info) {
        playerInfos.put(info.getProfile().id(), info);
    }

    public java.util.Collection<PlayerInfo> getOnlinePlayers() {
        return java.util.Collections.unmodifiableCollection(playerInfos.values());
    }

    /** The player of that name on the tab list (names ignore case), or null. */
    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfos.values()) {
            if (info.getProfile().name().equalsIgnoreCase(name)) return info;
        }
        return null;
    }

    public PlayerInfo getPlayerInfo(java.util.UUID id) {
        return playerInfos.get(id);
    }

    /** The server's clock: the level takes its game time and time of day. */
    @Override
    public void handleSetTime(net.minecraft.network.protocol.game.ClientboundSetTimePacket packet) {
        if (level() != null) level().setTimeFromServer(packet.gameTime(), packet.dayTime(), packet.tickDayTime());
    }

    // --- the players listed in the tab list (PlayerTabOverlay, Hud) ---
    public java.util.Collection<PlayerInfo> getListedPlayerListEntries() {
        return getOnlinePlayers();
    }

    /** The vehicle the player drives is put where the server says. */
    @Override
    public void handleMoveVehicle(net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket packet) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        net.minecraft.world.entity.Entity vehicle = player == null ? null : player.getVehicle();
        if (vehicle == null) return;
        vehicle.setPos(packet.position().x, packet.position().y, packet.position().z);
        vehicle.setYRot(packet.yRot());
        vehicle.setXRot(packet.xRot());
    }

    // --- the server entry this connection was made to (DiscordPresenceModule); null when unknown ---
    public ServerData getServerData() {
        return net.minecraft.client.Minecraft.getInstance().getCurrentServer();
    }

    /** Players that left: off the tab list. */
    @Override
    public void handlePlayerInfoRemove(net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket packet) {
        packet.profileIds().forEach(playerInfos::remove);
    }

    /** Players that joined go on the tab list; a game mode change is kept on the entry. */
    @Override
    public void handlePlayerInfoUpdate(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket packet) {
        for (var entry : packet.entries()) {
            if (packet.actions().contains(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)) addPlayerInfo(new PlayerInfo(entry.profile()));
            PlayerInfo info = getPlayerInfo(entry.profileId());
            if (info != null && packet.actions().contains(net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE)) info.setGameMode(entry.gameMode());
        }
    }

    @Override
    public void handleRemoveEntities(net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket packet) {
        if (level() != null) packet.getEntityIds().forEach(id -> level().removeEntity(id, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED));
    }

    /** The entity took damage: its hurt flash starts. */
    @Override
    public void handleDamageEvent(net.minecraft.network.protocol.game.ClientboundDamageEventPacket packet) {
        if (level() != null && level().getEntity(packet.entityId()) instanceof net.minecraft.world.entity.LivingEntity living)
            living.handleDamageEvent(new net.minecraft.world.damagesource.DamageSource(level().getEntity(packet.sourceCauseId())));
    }

    /** The player's health and food as the server has them. */
    @Override
    public void handleSetHealth(net.minecraft.network.protocol.game.ClientboundSetHealthPacket packet) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        if (player == null) return;
        player.setHealth(packet.health());
        player.getFoodData().setFoodLevel(packet.food());
    }

    /** The player's game mode changed: the client plays in it (and the abilities that come with it). */
    @Override
    public void handleGameEvent(net.minecraft.network.protocol.game.ClientboundGameEventPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.gameMode != null) mc.gameMode.setLocalMode(net.minecraft.world.level.GameType.values()[(int) packet.param()]);
    }

    /** A server line: shown over the hotbar when it is an overlay, else added to the chat. */
    @Override
    public void handleSystemChat(net.minecraft.network.protocol.game.ClientboundSystemChatPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (packet.overlay()) mc.gui.setOverlayMessage(packet.content(), false);
        else mc.gui.getChat().addMessage(packet.content());
        // Fabric API's hook: listeners hear every game message shown.
        net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(packet.content(), packet.overlay());
    }

    // --- containers the server opens (a used chest, furnace or dispenser) ---
    /** The server opened a container: its menu, empty until the content comes, becomes the player's and its screen opens. */
    @Override
    public void handleOpenScreen(net.minecraft.network.protocol.game.ClientboundOpenScreenPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.world.inventory.AbstractContainerMenu menu = packet.type().create(packet.containerId(), mc.player.getInventory());
        mc.player.containerMenu = menu;
        mc.setScreen(menu instanceof net.minecraft.world.inventory.ChestMenu chest
            ? new net.minecraft.client.gui.screens.inventory.ContainerScreen(chest, mc.player.getInventory(), packet.title())
            : menu instanceof net.minecraft.world.inventory.DispenserMenu dispenser
            ? new net.minecraft.client.gui.screens.inventory.DispenserScreen(dispenser, mc.player.getInventory(), packet.title())
            : new net.minecraft.client.gui.screens.inventory.FurnaceScreen((net.minecraft.world.inventory.FurnaceMenu) menu, mc.player.getInventory(), packet.title()));
    }

    /** What the open menu's slots hold, from the first, and the cursor's stack, as the server has them. */
    @Override
    public void handleContainerContent(net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket packet) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = net.minecraft.client.Minecraft.getInstance().player.containerMenu;
        if (menu.containerId != packet.containerId()) return;
        for (int i = 0; i < packet.items().size(); i++) menu.getSlot(i).set(packet.items().get(i));
        menu.setCarried(packet.carriedItem());
    }

    /** What one slot of the open menu holds now. */
    @Override
    public void handleContainerSetSlot(net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket packet) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = net.minecraft.client.Minecraft.getInstance().player.containerMenu;
        if (menu.containerId == packet.containerId()) menu.getSlot(packet.slot()).set(packet.itemStack());
    }

    /** The player died: the death screen says how. */
    @Override
    public void handlePlayerCombatKill(net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player != null && packet.playerId() == mc.player.getId()) mc.setScreen(new net.minecraft.client.gui.screens.DeathScreen(packet.message(), false));
    }

    /** The player respawned: alive at full health, the death screen gone. */
    @Override
    public void handleRespawn(net.minecraft.network.protocol.game.ClientboundRespawnPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player != null) mc.player.setHealth(mc.player.getMaxHealth());
        if (mc.gui.screen() instanceof net.minecraft.client.gui.screens.DeathScreen) mc.setScreen(null);
    }

    /** The server ends the connection, with its reason. */
    @Override
    public void handleDisconnect(net.minecraft.network.protocol.common.ClientboundDisconnectPacket packet) {
        connection.disconnect(packet.reason());
    }

    /** An entity event: 35 on the player (its totem popped) shows the totem over the screen. */
    @Override
    public void handleEntityEvent(net.minecraft.network.protocol.game.ClientboundEntityEventPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (packet.getEventId() == 35 && level() != null && packet.getEntity(level()) == mc.player)
            mc.gameRenderer.displayItemActivation(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.TOTEM_OF_UNDYING));
    }

    /** New values of an entity's data: the entity takes each. */
    @Override
    public void handleSetEntityData(net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket packet) {
        net.minecraft.world.entity.Entity entity = level() == null ? null : level().getEntity(packet.id());
        if (entity != null) packet.packedItems().forEach(entity::onSyncedDataUpdated);
    }

    // --- the scoreboard the server sends: objectives, the one shown in a slot, the scores under each ---
    @Override
    public void handleAddObjective(net.minecraft.network.protocol.game.ClientboundSetObjectivePacket packet) {
        if (level() != null && level().getScoreboard().getObjective(packet.objectiveName()) == null)
            level().getScoreboard().addObjective(packet.objectiveName(), packet.displayName());
    }

    @Override
    public void handleSetDisplayObjective(net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket packet) {
        if (level() != null) level().getScoreboard().setDisplayObjective(packet.slot(), level().getScoreboard().getObjective(packet.objectiveName()));
    }

    @Override
    public void handleSetScore(net.minecraft.network.protocol.game.ClientboundSetScorePacket packet) {
        net.minecraft.world.scores.Objective objective = level() == null ? null : level().getScoreboard().getObjective(packet.objectiveName());
        if (objective != null) level().getScoreboard().setPlayerScore(packet.owner(), objective, packet.score(), packet.display().orElse(null));
    }
}
