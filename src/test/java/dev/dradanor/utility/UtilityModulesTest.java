package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.sending;
import static dev.dradanor.utility.UtilityKit.set;
import static dev.dradanor.utility.UtilityKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.AutoRespawnModule;
import dev.dradanor.module.utility.AutoSignModule;
import dev.dradanor.module.utility.AutoToolModule;
import dev.dradanor.module.utility.CoordSnapperModule;
import dev.dradanor.module.utility.NukerModule;
import dev.dradanor.module.utility.PlayerBypassModule;
import dev.dradanor.module.utility.SpeedMineModule;
import dev.dradanor.module.utility.ZoomModule;
import dev.dradanor.util.DonutGoliaths;
import dev.dradanor.util.GLFW;

import host.Host;

import java.util.List;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The utility modules as a player uses them in the host's flat level. */
class UtilityModulesTest extends UtilityKit {
    @AfterEach
    void allOff() {
        for (Module module : DradaNor.getModules().getModules()) {
            if (module.getClass().getPackageName().endsWith(".utility") && module.isEnabled()) module.setEnabled(false);
        }
        mc.gui.setScreen(null);
        mc.player.getInventory().clear();
    }

    @Test
    void nukerMinesTheBlocksAroundAndLeavesTheFloor() {
        BlockPos dirt = new BlockPos(2, 0, 0);
        mc.level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        Module nuker = DradaNor.getModules().get(NukerModule.class);
        nuker.setEnabled(true);
        List<Packet<?>> packets = sending(() -> ticks(40));
        assertTrue(mc.level.getBlockState(dirt).isAir());
        assertTrue(packets.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getPos().equals(dirt)
                && a.getAction() == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK));
        assertFalse(mc.level.getBlockState(dirt.below()).isAir(), "Flatten leaves the floor");

        nuker.setEnabled(false);
        mc.level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        ticks(40);
        assertFalse(mc.level.getBlockState(dirt).isAir());
        mc.level.setBlock(dirt, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void autoRespawnRespawnsFromTheDeathScreenOnlyWhileOn() {
        mc.gui.setScreen(new DeathScreen(Component.literal("fell"), false));
        assertTrue(sending(() -> ticks(2)).stream().noneMatch(p -> p instanceof ServerboundClientCommandPacket));

        DradaNor.getModules().get(AutoRespawnModule.class).setEnabled(true);
        List<Packet<?>> packets = sending(() -> ticks(1));
        assertTrue(packets.contains(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN)));
        assertNull(mc.gui.screen());
    }

    @Test
    void autoSignWritesItsLinesOnTheSignTheServerOpens() {
        Module sign = DradaNor.getModules().get(AutoSignModule.class);
        sign.setEnabled(true);
        set(sign, "Line 3", "hello");
        BlockPos pos = new BlockPos(3, 0, 3);
        List<Packet<?>> packets = sending(() -> {
            Host.receive(new ClientboundOpenSignEditorPacket(pos, true));
            ticks(1);
        });
        assertTrue(packets.contains(new ServerboundSignUpdatePacket(pos, true, "dradanor", ":3", "hello", "")), packets.toString());
    }

    @Test
    void coordSnapperCopiesOnItsKeyAndAFailedWebhookIsSaid() {
        Module snapper = DradaNor.getModules().get(CoordSnapperModule.class);
        snapper.setEnabled(true);
        set(snapper, "Key", GLFW.GLFW_KEY_B);
        set(snapper, "Target", CoordSnapperModule.Target.OWN_POSITION);
        set(snapper, "Webhook", true);
        set(snapper, "Webhook URL", "https://discord.example/api/webhooks/1/x");
        int chat = mc.gui.hud.getChat().lines().size();
        Host.line(":key B");
        assertEquals("0 0 0 (overworld)", mc.keyboardHandler.getClipboard());
        List<String> said = mc.gui.hud.getChat().lines().subList(chat, mc.gui.hud.getChat().lines().size());
        assertTrue(said.stream().anyMatch(l -> l.contains("webhook failed")), said.toString());

        set(snapper, "Webhook URL", "not a link");
        Host.line(":key B");
        assertTrue(mc.gui.hud.getChat().lines().getLast().contains("isn't set or isn't a link"));
    }

    @Test
    void speedMineAndAutoToolSpeedUpMining() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos pos = new BlockPos(0, -2, 0);
        float bare = stone.getDestroyProgress(mc.player, mc.level, pos);
        Module speedMine = DradaNor.getModules().get(SpeedMineModule.class);
        speedMine.setEnabled(true);
        set(speedMine, "Multiplier", 2.0);
        assertEquals(bare * 2, stone.getDestroyProgress(mc.player, mc.level, pos), 1e-6);

        mc.player.getInventory().setItem(5, new ItemStack(Items.DIAMOND_PICKAXE));
        mc.player.getInventory().setItem(6, new ItemStack(Items.IRON_PICKAXE));
        assertEquals(5, DradaNor.getModules().get(AutoToolModule.class).bestSlot(stone));
        assertEquals(-1, DradaNor.getModules().get(AutoToolModule.class).bestSlot(Blocks.DIRT.defaultBlockState()),
                "no pickaxe beats a hand on dirt");
    }

    @Test
    void zoomNarrowsTheViewOnlyWhileOn() {
        ZoomModule zoom = DradaNor.getModules().get(ZoomModule.class);
        assertEquals(70f, zoom.modifyFov(70f));
        zoom.setEnabled(true);
        assertEquals(17.5f, zoom.modifyFov(70f));
    }

    @Test
    void goliathMapCoversTheWorldInSquares() {
        DonutGoliaths.Goliath origin = DonutGoliaths.at(0, 0);
        assertEquals(DonutGoliaths.square(18, 18), origin.region() * 1000 + origin.index());
        assertEquals(origin, DonutGoliaths.at(12499, 12499), "one goliath spans three cells");
        assertNull(DonutGoliaths.at(225000, 0), "off the map");
        int[] cells = DonutGoliaths.CELLS[origin.region()][origin.index()];
        assertEquals(3, cells[2] - cells[0]);
        assertInstanceOf(String.class, DonutGoliaths.RTP[0]);
        assertNull(DonutGoliaths.RTP[2], "Europe has no /rtp");
    }

    @Test
    void playerBypassAutoRtpGoesAgainAfterTheScanAndDelayAndStopsWhenOff() {
        Module bypass = DradaNor.getModules().get(PlayerBypassModule.class);
        set(bypass, "Auto RTP", true);
        set(bypass, "Scan Time (s)", 2.0);
        set(bypass, "RTP Delay (s)", 3.0);
        bypass.setEnabled(true);
        ServerboundChatCommandPacket rtp = new ServerboundChatCommandPacket("rtp");
        assertTrue(sending(() -> ticks(1)).contains(rtp));
        Host.receive(new ClientboundPlayerPositionPacket(new Vec3(0.5, 0, 0.5), 0, 0));
        // 2 s of scanning, 3 s of delay, then the next /rtp.
        assertEquals(1, sending(() -> ticks(105)).stream().filter(rtp::equals).count());

        bypass.setEnabled(false);
        assertFalse(sending(() -> ticks(300)).contains(rtp));
    }
}
