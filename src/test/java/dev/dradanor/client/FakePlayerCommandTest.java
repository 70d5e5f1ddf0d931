package dev.dradanor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.utility.NameProtectModule;

import host.Host;

import java.util.List;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The .fp chat command, each job of its help lines typed as the player would. */
class FakePlayerCommandTest extends OnTheHost {
    static FakePlayerModule module;

    @BeforeAll
    static void start() {
        module = DradaNor.getModules().get(FakePlayerModule.class);
    }

    @AfterEach
    void end() {
        Host.line(".fp crowd off");
        Host.line(".fp clear");
    }

    /** The chat lines the typed line brought. */
    private static String says(String line) {
        int before = mc.gui.hud.getChat().lines().size();
        Host.line(line);
        List<String> lines = mc.gui.hud.getChat().lines();
        return String.join("\n", lines.subList(Math.min(before, lines.size() - 1), lines.size()));
    }

    @Test
    void addGivesOneFakePerNameInItsAccountsSkinAndListRemoveAndClearFollow() throws InterruptedException {
        says(".fp add Alex Steve");
        assertEquals(List.of("Alex", "Steve"), module.activeNames());
        RemotePlayer alex = module.fakeEntities().get(0);
        assertEquals(mc.level, alex.level());
        assertEquals(DefaultPlayerSkin.get(alex.getGameProfile()), alex.getSkin());
        assertTrue(says(".fp list").contains("Fake players: Alex, Steve"));

        // The profile service can't be reached here: the chat says why the skins stay the default ones.
        String told = "";
        for (int i = 0; i < 100 && !(told.contains("Alex") && told.contains("Steve")); i++) {
            Thread.sleep(100);
            Host.tick();
            List<String> lines = mc.gui.hud.getChat().lines();
            String last = lines.get(lines.size() - 1);
            if (last.contains("the profile service for skins can't be reached")) told += last;
        }
        assertTrue(told.contains("Default skin for ") && told.contains("Alex") && told.contains("Steve"), told);

        assertTrue(says(".fp remove alex").contains("Removed Alex."));
        assertEquals(List.of("Steve"), module.activeNames());
        says(".fp clear");
        assertTrue(says(".fp list").contains("No fake players."));
    }

    @Test
    void randomNamesFakesFromNameProtectsFakeNames() {
        List<String> fakeNames = DradaNor.getModules().get(NameProtectModule.class).unusedFakeNames();
        says(".fp random 3");
        assertEquals(3, module.activeNames().size());
        assertTrue(fakeNames.containsAll(module.activeNames()), module.activeNames().toString());
    }

    @Test
    void randomWithoutANumberSaysHowAndSpawnsNone() {
        assertTrue(says(".fp random abc").contains("abc is no number of fake players. Usage: .fp random [how many|all]"));
        assertTrue(module.fakeEntities().isEmpty());
    }

    @Test
    void crowdOnMakesThemWanderOverTicks() {
        says(".fp add Alex Steve");
        List<Vec3> spawned = module.fakeEntities().stream().map(RemotePlayer::position).toList();
        assertTrue(says(".fp crowd on").contains("Crowd on"));
        for (int i = 0; i < 80; i++) Host.tick();
        assertNotEquals(spawned, module.fakeEntities().stream().map(RemotePlayer::position).toList());
    }

    @Test
    void formationListsUsesMovesAndStopsAShape() {
        assertTrue(says(".fp formation list").contains("Formations: Line, Column, Circle, Square, Wedge"));
        assertTrue(says(".fp formation circle").contains("Using Circle."));
        // The test dummy plus one fake on each spot of the circle, all the same way from you.
        assertEquals(1 + module.fakeCount(), module.fakeEntities().size());
        Vec3 you = mc.player.position();
        RemotePlayer member = module.fakeEntities().get(1);
        double radius = member.position().distanceTo(you);
        module.fakeEntities().subList(1, 1 + module.fakeCount()).forEach(fake -> assertEquals(radius, fake.position().distanceTo(you), 0.01));

        mc.player.setPos(you.x + 10, you.y, you.z);
        says(".fp formation here");
        assertEquals(radius, module.fakeEntities().get(1).position().distanceTo(mc.player.position()), 0.01);
        assertTrue(says(".fp formation off").contains("Formation stopped."));
        assertEquals(1, module.fakeEntities().size());
        mc.player.setPos(you.x, you.y, you.z);
    }

    @Test
    void textSpellsTheWordsAheadAddingAsManyFakesAsItTakes() {
        says(".fp add Alex");
        assertTrue(says(".fp text HI").contains("Spelled HI with 20 fake players."));
        // H has 11 blocks and I has 9; the fake you had stands in the first of them.
        assertEquals(20, module.fakeEntities().size());
        assertEquals("Alex", module.activeNames().get(0));
        Vec3 you = mc.player.position();
        Vec3 ahead = Vec3.directionFromRotation(0, mc.player.getYRot());
        module.fakeEntities().forEach(fake -> assertTrue(fake.position().subtract(you).dot(ahead) >= 3 - 1e-6));
    }
}
