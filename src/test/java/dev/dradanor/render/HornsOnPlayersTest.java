package dev.dradanor.render;

import static dev.dradanor.render.DrawKit.drawnIn;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.render.CosmeticsModule;

import host.Host;

import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cosmetics: the horns are drawn in the level on a player given them with .cos give, and on you. */
class HornsOnPlayersTest {
    @TempDir
    static Path gameDir;

    @Test
    void hornsAreDrawnOnAGivenPlayerAndOnYou() {
        Minecraft mc = DrawKit.start(gameDir);
        DrawKit.player("Bob", 2.5, 0.5);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Host.line(".cos give Bob fiery");
        Host.line(":tick");
        assertTrue(drawnIn(0xFFFF5A1E), "Bob's fiery horns");
        assertFalse(drawnIn(0xFF9FE8FF));
        Host.line(".cos horns frozen");
        Host.line(":tick");
        assertTrue(drawnIn(0xFF9FE8FF), "your frozen horns");

        Host.line(".cos horns off");
        Host.line(".cos take Bob");
        RenderKit.module(CosmeticsModule.class).setEnabled(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        DrawKit.removeEntities();
    }
}
