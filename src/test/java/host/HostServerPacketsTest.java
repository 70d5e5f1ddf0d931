package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.ShieldBreakerModule;
import dev.dradanor.module.larp.FakeSpawnerModule;
import dev.dradanor.module.render.TotemAnimationModule;
import dev.dradanor.module.utility.AutoFishModule;
import dev.dradanor.module.utility.AutoRespawnModule;
import dev.dradanor.module.utility.AutoSignModule;
import dev.dradanor.module.utility.NoRotateModule;
import dev.dradanor.module.utility.PearlChaserModule;

import java.util.List;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server's death, connection and the packets the mod reacts to, from host lines typed as a user would. */
class HostServerPacketsTest extends dev.dradanor.OnTheHost {
    /** Modules off, spawned entities gone, no screen, the player healthy, empty-handed and at the origin facing +x. */
    @BeforeEach
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(AutoRespawnModule.class, AutoSignModule.class, AutoFishModule.class, ShieldBreakerModule.class,
            NoRotateModule.class, PearlChaserModule.class, TotemAnimationModule.class, FakeSpawnerModule.class)) DradaNor.getModules().get(type).setEnabled(false);
        List<Entity> spawned = new java.util.ArrayList<>();
        mc.level.entitiesForRendering().forEach(spawned::add);
        spawned.stream().filter(e -> e != mc.player).forEach(Entity::discard);
        Host.line(":tick");
        mc.gui.setScreen(null);
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.setHealth(20);
        mc.player.snapTo(0.5, 0, 0.5, -90, 0);
    }

    private static <M extends Module> M on(Class<M> type) {
        M module = DradaNor.getModules().get(type);
        module.setEnabled(true);
        return module;
    }

    /** The packets the lines sent. */
    private static List<Packet<?>> sending(String... lines) {
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        for (String line : lines) Host.line(line);
        return List.copyOf(sent.subList(before, sent.size()));
    }

    @Test
    void aLethalHitShowsTheDeathScreenAndAutoRespawnRespawns() {
        Host.line(":hurt 30");
        assertInstanceOf(DeathScreen.class, mc.gui.screen());
        on(AutoRespawnModule.class);
        assertTrue(sending(":tick 2").contains(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN)));
        assertEquals(20, mc.player.getHealth(), "the server's reply respawned the player");
        assertNull(mc.gui.screen());
    }

    @Test
    void aKickShowsItsReasonAndReconnectJoinsAgain() {
        Host.line(":connect play.example");
        Host.line(":receive disconnect Kicked for spamming");
        DisconnectedScreen screen = assertInstanceOf(DisconnectedScreen.class, mc.gui.screen());
        assertEquals("Kicked for spamming", mc.getConnection().getConnection().getDisconnectedReason().getString());
        var reconnect = screen.grid().children().stream().filter(b -> b.getMessage().getString().equals("Reconnect")).findFirst().orElseThrow();
        Host.line(":click " + (reconnect.getX() + 1) + " " + (reconnect.getY() + 1));
        assertEquals("play.example", assertInstanceOf(ConnectScreen.class, mc.gui.screen()).address.getHost());
        assertTrue(mc.getConnection().getConnection().isOpen());
    }

    @Test
    void autoSignWritesTheSignTheServerOpens() {
        on(AutoSignModule.class);
        assertTrue(sending(":receive open_sign_editor 2 0 0").stream().anyMatch(p -> p instanceof ServerboundSignUpdatePacket s && s.pos().equals(new BlockPos(2, 0, 0))));
    }

    @Test
    void autoFishCastsAndReelsInWhenAFishBites() {
        Host.line(":give fishing_rod");
        on(AutoFishModule.class);
        Host.line(":tick 2");
        assertTrue(mc.player.fishHook != null && !mc.player.fishHook.isRemoved(), "the cast hook is in the level");
        Host.line(":tick 10");
        assertTrue(mc.player.fishHook != null, "no bite, no reeling in");
        Host.line(":receive entity_data fishing_bobber biting true");
        assertTrue(sending(":tick 10").stream().anyMatch(p -> p instanceof ServerboundUseItemPacket));
        assertNull(mc.player.fishHook, "reeled in");
    }

    @Test
    void shieldBreakerTakesTheAxeToARaisedShieldOnly() {
        Host.line(":give diamond_sword");
        Host.line(":give diamond_axe");
        Host.line(":spawn player Bob 0.5 0 -2");
        Host.line(":equip offhand shield Bob");
        Host.line(":receive entity_data Bob using off_hand");
        Host.line(":look 180 0");
        on(ShieldBreakerModule.class);
        Host.line(":tick 5");
        Host.line(":click 1 1");
        assertTrue(sending(":tick").stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 1), "the axe's slot for the hit");
        Host.line(":receive entity_data Bob using none");
        Host.line(":tick 20");
        Host.line(":click 1 1");
        assertTrue(sending(":tick").stream().noneMatch(p -> p instanceof ServerboundSetCarriedItemPacket));
    }

    @Test
    void sbEditsTheSidebarTheServerSent() {
        Host.line(":receive set_objective board Test Board");
        Host.line(":receive set_display_objective sidebar board");
        Host.line(":receive set_score coins board 1234 Money: $5");
        Host.line(".sb value Money $50M");
        Host.line(":tick");
        assertTrue(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text 'Money: $50M'")), Host.lastHud().calls().toString());
        Host.line(".sb clear");
        Host.line(":receive set_display_objective sidebar");
        assertNull(mc.level.getScoreboard().getDisplayObjective(net.minecraft.world.scores.DisplaySlot.SIDEBAR));
    }

    @Test
    void aTeleportTurnsTheViewUnlessNoRotate() {
        Host.line(":tp 0.5 0 0.5 90 30");
        assertEquals(90, mc.player.getYRot());
        on(NoRotateModule.class);
        Host.line(":tp 1.5 0 0.5 -45 10");
        assertEquals(90, mc.player.getYRot(), 1e-4);
        assertEquals(1.5, mc.player.getX());
    }

    @Test
    void pearlChaserThrowsAfterAPlayersPearl() {
        Host.line(":give ender_pearl 4");
        Host.line(":spawn player Bob 3 0 0.5");
        on(PearlChaserModule.class);
        Host.line(":spawn ender_pearl Bob 3 1.5 0.5 0.1 0.2 0");
        assertTrue(sending(":tick").stream().anyMatch(p -> p instanceof ServerboundUseItemPacket));
        assertThrows(IllegalArgumentException.class, () -> Host.line(":spawn ender_pearl Nobody 3 1.5 0.5 0.1 0.2 0"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theTotemThatSavesYouShowsItsActivationUnlessHidden() {
        mc.gameRenderer.displayItemActivation(ItemStack.EMPTY);
        Host.line(":give totem_of_undying");
        Host.line(":hurt 30");
        assertTrue(mc.gameRenderer.itemActivation().is(Items.TOTEM_OF_UNDYING));
        mc.gameRenderer.displayItemActivation(ItemStack.EMPTY);
        var animation = on(TotemAnimationModule.class);
        animation.getSettings().stream().filter(s -> s.getName().equals("Hide")).forEach(s -> ((dev.dradanor.setting.Setting<Boolean>) s).set(true));
        Host.line(":give totem_of_undying");
        Host.line(":hurt 30");
        assertTrue(mc.gameRenderer.itemActivation().isEmpty(), "hidden");
        animation.getSettings().stream().filter(s -> s.getName().equals("Hide")).forEach(s -> ((dev.dradanor.setting.Setting<Boolean>) s).set(false));
    }

    @Test
    void spawnerAddZombiePlacesAZombieSpawner() {
        Host.line(":look 0 90");
        Host.line(".spawner add zombie");
        Host.line(":tick");
        assertTrue(mc.level.getBlockState(new BlockPos(0, -1, 0)).is(Blocks.SPAWNER));
        assertEquals(EntityType.ZOMBIE, ((SpawnerBlockEntity) mc.level.getBlockEntity(new BlockPos(0, -1, 0))).getLogic().getRenderedEntity(mc.level, BlockPos.ZERO).getType());
        Host.line(".spawner clear");
    }
}
