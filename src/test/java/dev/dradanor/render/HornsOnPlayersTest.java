package dev.dradanor.render;

import static dev.dradanor.render.DrawKit.drawnIn;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.SharedKit;
import dev.dradanor.module.render.CosmeticsModule;

import host.Host;

import net.minecraft.client.CameraType;

import org.junit.jupiter.api.Test;

/** Cosmetics: the horns are drawn in the level on a player given them with .cos give, and on you. */
class HornsOnPlayersTest extends DrawKit {
    @Test
    void hornsAreDrawnOnAGivenPlayerAndOnYou() {
        SharedKit.player("Bob", 2.5, 0.5);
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
