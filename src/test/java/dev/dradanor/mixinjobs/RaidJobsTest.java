package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.MansionModule;
import host.Host;
import java.lang.reflect.Field;
import java.nio.file.Path;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The raid hides the HUD, the crosshair (InGameHudMixin) and your hands (GameRendererMixin) while it films;
 *  a fake player takes your team's prefix in its shown name (PlayerEntityMixin). */
class RaidJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.start(gameDir);
    }

    /** One frame: whether it drew the crosshair, the hotbar and the hands. */
    private static String frame() {
        int hands = mc.gameRenderer.handFrames;
        Host.frame();
        String hud = String.join("\n", Host.lastHud().calls());
        return "crosshair=" + hud.contains("hud/crosshair") + " hotbar=" + hud.contains("hud/hotbar ")
                + " hands=" + (mc.gameRenderer.handFrames > hands);
    }

    @Test
    void theRaidHidesHudCrosshairAndHandsWhileFilming() throws ReflectiveOperationException {
        FbiRaidModule fbi = module(FbiRaidModule.class);
        MixinKit.home(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        String drawn = "crosshair=true hotbar=true hands=true";
        try {
            Host.line(".house");
            Host.tick();
            assertEquals(drawn, frame());
            Host.line(".fbi raid");
            Field due = FbiRaidModule.class.getDeclaredField("raidDueAt");
            due.setAccessible(true);
            due.setLong(fbi, System.currentTimeMillis() - 1);
            Host.tick();
            Field own = FbiRaidModule.class.getDeclaredField("own");
            own.setAccessible(true);
            Object scene = own.get(fbi);
            assertNotNull(scene, "the raid started");
            Field start = scene.getClass().getDeclaredField("startMs");
            start.setAccessible(true);
            start.setLong(scene, System.currentTimeMillis() - 1500);  // the convoy shot
            assertEquals("crosshair=false hotbar=false hands=false", frame());
            Host.line(".fbi stop");
            assertEquals(drawn, frame());
        } finally {
            Host.line(".fbi stop");
            fbi.setEnabled(false);
            Host.line(".house remove");
            module(MansionModule.class).setEnabled(false);
            MixinKit.home(mc);
        }
    }

    @Test
    void aFakePlayerWearsYourTeamPrefix() {
        FakePlayerModule fakes = module(FakePlayerModule.class);
        String me = mc.player.getGameProfile().name();
        PlayerTeam team = new PlayerTeam("w2");
        try {
            fakes.setEnabled(true);
            Entity fake = fakes.fakeEntities().get(0);
            String name = fake.getName().getString();
            assertEquals(name, fake.getDisplayName().getString(), "no team: the plain name");
            team.setPlayerPrefix(Component.literal("[Red] "));
            mc.level.getScoreboard().addPlayerToTeam(me, team);
            assertEquals("[Red] " + me, mc.player.getDisplayName().getString());
            assertEquals("[Red] " + name, fake.getDisplayName().getString());
            fakes.setEnabled(false);
            assertEquals(name, fake.getDisplayName().getString(), "off: the plain name");
        } finally {
            fakes.setEnabled(false);
            mc.level.getScoreboard().removePlayerFromTeam(me, team);
        }
    }
}
