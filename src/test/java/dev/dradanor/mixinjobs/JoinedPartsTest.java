package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.chat;
import static dev.dradanor.mixinjobs.MixinKit.gameHud;
import static dev.dradanor.mixinjobs.MixinKit.hud;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.LarpOnlyModule;
import dev.dradanor.module.hud.IslandModule;
import dev.dradanor.module.hud.ModuleNotificationsModule;
import dev.dradanor.module.hud.NowPlaying;
import dev.dradanor.module.movement.ScaffoldModule;
import dev.dradanor.module.movement.SprintModule;
import dev.dradanor.module.render.ItemPhysicsModule;
import dev.dradanor.module.themes.SeasonsModule;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.util.GLFW;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Parts that had no caller, now joined: toggle pop-ups, Larp Only, Item Physics, Larp As and Name Protect, Island, Seasons, Scaffold's timer. */
class JoinedPartsTest extends OnTheHost {
    @Test
    void aToggleShowsAPopUp() {
        SprintModule sprint = module(SprintModule.class);
        module(ModuleNotificationsModule.class).setEnabled(true);
        try {
            sprint.setEnabled(true);
            String hud = hud();
            assertTrue(hud.matches("(?s).*text 'Sprint' [^\n]*\ntext 'on' .*"), hud);
        } finally {
            sprint.setEnabled(false);
        }
    }

    @Test
    void larpOnlyKeepsSprintOffWhenItsKeyIsPressed() {
        SprintModule sprint = module(SprintModule.class);
        LarpOnlyModule larpOnly = module(LarpOnlyModule.class);
        sprint.setKey(GLFW.GLFW_KEY_K);
        larpOnly.setEnabled(true);
        try {
            Host.line(":key K");
            assertFalse(sprint.isEnabled());
        } finally {
            larpOnly.setEnabled(false);
            sprint.setEnabled(false);
            sprint.setKey(-1);
        }
    }

    @Test
    void aDroppedItemLiesFlatWithItemPhysics() {
        ItemEntity item = new ItemEntity(mc.level, 1.5, 0, 0.5, new ItemStack(Items.DIAMOND));
        mc.level.addEntity(item);
        Vector3f thin = new Vector3f();
        try {
            tick(1);
            mc.getEntityRenderDispatcher().itemRenderer.lastPose.transformDirection(thin.set(0, 0, 1));
            assertEquals(0, thin.y, 1e-4, "standing up, bobbing");
            module(ItemPhysicsModule.class).setEnabled(true);
            tick(1);
            mc.getEntityRenderDispatcher().itemRenderer.lastPose.transformDirection(thin.set(0, 0, 1));
            assertEquals(1, Math.abs(thin.y), 1e-4, "its thin side up");
        } finally {
            module(ItemPhysicsModule.class).setEnabled(false);
            item.discard();
        }
    }

    @Test
    void larpAsShowsTheirNameForYoursInChat() {
        try {
            Host.line(".larpas Dream");
            Host.line(".fakepay " + mc.getUser().getName() + " 1");
            assertTrue(chat().endsWith("Dream paid you $1."), chat());
        } finally {
            Host.line(".larpas off");
        }
    }

    @Test
    void nameProtectHidesYourNameInChatAndTheTabList() {
        NameProtectModule protect = module(NameProtectModule.class);
        Object name = set(protect, "Name", "NpHidden");
        protect.setEnabled(true);
        try {
            mc.gui.getChat().addMessage(Component.literal("Welcome back " + mc.getUser().getName() + "!"));
            assertTrue(chat().endsWith("Welcome back NpHidden!"), chat());
            mc.gui.hud.showPlayerList = true;
            String tab = gameHud();
            assertTrue(tab.contains("text 'NpHidden'") && !tab.contains("text '" + mc.getUser().getName() + "'"), tab);
        } finally {
            protect.setEnabled(false);
            set(protect, "Name", name);
            mc.gui.hud.showPlayerList = false;
        }
    }

    @Test
    void theIslandShowsThePlayingTrack() {
        IslandModule island = module(IslandModule.class);
        NowPlaying.set("Island Song", "Someone", 120, null);
        try {
            island.setEnabled(true);
            assertTrue(hud().contains("text 'Island Song'"));
        } finally {
            island.setEnabled(false);
            NowPlaying.clear();
        }
    }

    @Test
    void seasonsKeepsItsSeasonWhileItsThemePinsTheClock() {
        long gameTime = mc.level.getGameTime(), dayTime = mc.level.getDefaultClockTime();
        mc.level.setTimeFromServer(gameTime, 15 * 24000L, true); // day 15: autumn, at 7 days a season
        SeasonsModule seasons = module(SeasonsModule.class);
        try {
            seasons.setEnabled(true);
            tick(1);
            assertEquals("Autumn", seasons.getInfo());
            tick(3);
            assertEquals("Autumn", seasons.getInfo());
        } finally {
            seasons.setEnabled(false);
            mc.level.setTimeFromServer(mc.level.getGameTime(), dayTime, true);
        }
    }

    @Test
    void scaffoldsTimerChangesTheTicksAWaitRuns() {
        ScaffoldModule scaffold = module(ScaffoldModule.class);
        Object old = set(scaffold, "Timer", 2.0);
        scaffold.setEnabled(true);
        try {
            long before = mc.level.getGameTime();
            Host.line(":wait 250");
            assertEquals(10, mc.level.getGameTime() - before, "twice the 5 ticks of 250 ms");
        } finally {
            scaffold.setEnabled(false);
            set(scaffold, "Timer", old);
        }
    }
}
