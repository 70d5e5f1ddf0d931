package dev.dradanor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.manager.ConfigManager;
import dev.dradanor.manager.FriendManager;
import dev.dradanor.manager.WaypointManager;
import dev.dradanor.module.Module;
import dev.dradanor.module.movement.WaspModule;
import dev.dradanor.module.utility.TpsSyncModule;
import dev.dradanor.util.GLFW;

import host.Host;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The start as a player meets it: chat commands, friends, waypoints, the config and key binds. */
class StartTest extends OnTheHost {
    /** Types the line into the chat and hands back the chat lines it added. */
    private static List<String> type(String line) {
        List<String> chat = mc.gui.hud.getChat().lines();
        int before = chat.size();
        Host.line(line);
        chat = mc.gui.hud.getChat().lines();
        return chat.subList(before, chat.size());
    }

    private static boolean anyContains(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void helpPrintsTheCommands() {
        List<String> reply = type(".help");
        assertTrue(anyContains(reply, ".friend <add|remove|list|clear> [name]"), reply.toString());
        assertTrue(anyContains(reply, ".waypoint <add|remove|list|clear> [name]"), reply.toString());
    }

    @Test
    void friendStaysAfterARestart() {
        type(".friend add Notch_42");
        assertTrue(anyContains(type(".friend list"), "Notch_42"));
        FriendManager restarted = new FriendManager();
        restarted.load();
        assertTrue(restarted.isFriend("notch_42"));
    }

    @Test
    void waypointStaysAfterARestart() {
        type(".waypoint add Base Camp");
        assertTrue(anyContains(type(".waypoint list"), "Base Camp: 0, 0, 0"));
        WaypointManager restarted = new WaypointManager();
        restarted.load();
        assertTrue(restarted.onThisWorld().stream().anyMatch(w -> w.name().equals("Base Camp")));
    }

    @Test
    void configIsSavedOnQuitAndLoadedAtTheNextStart() {
        Module wasp = DradaNor.getModules().get(WaspModule.class);
        wasp.setEnabled(true);
        Host.line(":quit");
        wasp.setEnabled(false);
        new ConfigManager().load();
        assertTrue(wasp.isEnabled());
        wasp.setEnabled(false);
    }

    @Test
    void boundKeyTogglesItsModule() {
        mc.gui.setScreen(null);
        Module tpsSync = DradaNor.getModules().get(TpsSyncModule.class);
        tpsSync.setKey(GLFW.GLFW_KEY_K);
        assertFalse(tpsSync.isEnabled());
        Host.line(":key K");
        assertTrue(tpsSync.isEnabled());
        Host.line(":key K");
        assertFalse(tpsSync.isEnabled());
    }
}
