package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static dev.dradanor.utility.UtilityKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.theme.BrandingModule;
import dev.dradanor.module.utility.AntiBotModule;
import dev.dradanor.module.utility.AutoAreaMinerModule;
import dev.dradanor.util.ChatUtil;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Some render, theme and utility modules as a player uses them in the host's flat level. */
class AntiBotBrandingAndAreaTest extends UtilityKit {
    @AfterEach
    void reset() {
        mc.gui.setScreen(null);
        mc.player.getInventory().clear();
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setXRot(0);
        mc.player.setYRot(0);
        mc.hitResult = null;
    }

    static String lastChat() {
        List<String> lines = mc.gui.getChat().lines();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    @Test
    void antiBotCallsPlayersOutsideTheTabListBotsOnlyWhileOn() {
        RemotePlayer bot = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Bot"));
        GameProfile realProfile = new GameProfile(UUID.randomUUID(), "Real");
        RemotePlayer real = new RemotePlayer(mc.level, realProfile);
        mc.getConnection().addPlayerInfo(new PlayerInfo(realProfile));
        AntiBotModule anti = module(AntiBotModule.class);
        anti.setEnabled(true);
        try {
            assertTrue(AntiBotModule.isBot(bot));
            assertFalse(AntiBotModule.isBot(real));
        } finally {
            anti.setEnabled(false);
        }
        assertFalse(AntiBotModule.isBot(bot));
    }

    @Test
    void brandingRenamesTheChatPrefixOnlyWhileOn() {
        BrandingModule branding = module(BrandingModule.class);
        set(branding, "Name", "Kitty");
        branding.setEnabled(true);
        try {
            ChatUtil.chat("hello");
            assertTrue(lastChat().contains("[Kitty] hello"), lastChat());
        } finally {
            branding.setEnabled(false);
        }
        ChatUtil.chat("hello");
        assertTrue(lastChat().contains("[DradaNor] hello"), lastChat());
    }

    @Test
    void areaCommandMarksTheCornersYouLookAt() {
        AutoAreaMinerModule miner = module(AutoAreaMinerModule.class);
        BlockPos a = new BlockPos(3, -1, 4), b = new BlockPos(6, -1, 8);
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(a), Direction.UP, a, false);
        Host.line(".area pos1");
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(b), Direction.UP, b, false);
        Host.line(".area pos2");
        assertEquals("3, -1, 4 to 6, -1, 8", miner.getInfo());
        Host.line(".area clear");
        assertNull(miner.getInfo());
    }
}
