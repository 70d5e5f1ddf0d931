package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.posed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.larp.PaparazziModule;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.PlayerModelModule;
import dev.dradanor.module.render.WalkStyleModule;
import host.Host;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.player.PlayerModel;
import org.junit.jupiter.api.Test;

/** The modules that pose a player (PlayerModelMixin): each runs when the game poses the model. */
class PoseJobsTest extends OnTheHost {
    private static PlayerModel posedYou() {
        return posed(mc.player.getId());
    }

    @Test
    void cosmeticsHideTheHeadAndTheRightLegForHeadlessAndKorblox() {
        CosmeticsModule cosmetics = module(CosmeticsModule.class);
        set(cosmetics, "Headless", true);
        set(cosmetics, "Korblox", true);
        cosmetics.setEnabled(true);
        try {
            PlayerModel you = posedYou();
            assertFalse(you.head.visible);
            assertFalse(you.rightLeg.visible);
            cosmetics.setEnabled(false);
            you = posedYou();
            assertTrue(you.head.visible && you.rightLeg.visible);
        } finally {
            cosmetics.setEnabled(false);
            set(cosmetics, "Headless", false);
            set(cosmetics, "Korblox", false);
        }
    }

    @Test
    void walkStyleZombieRaisesYourArms() {
        WalkStyleModule walk = module(WalkStyleModule.class);
        set(walk, "Style", WalkStyleModule.Style.ZOMBIE);
        walk.setEnabled(true);
        try {
            assertEquals(-1.45f, posedYou().leftArm.xRot, 1e-4);
            walk.setEnabled(false);
            assertEquals(0f, posedYou().leftArm.xRot);
        } finally {
            walk.setEnabled(false);
            set(walk, "Style", WalkStyleModule.Style.SWAGGER);
        }
    }

    @Test
    void playerModelGivesYouTheChibiHead() {
        PlayerModelModule shape = module(PlayerModelModule.class);
        set(shape, "Shape", PlayerModelModule.Shape.CHIBI);
        shape.setEnabled(true);
        try {
            assertEquals(1.55f, posedYou().head.xScale, 1e-4);
            shape.setEnabled(false);
            assertEquals(1f, posedYou().head.xScale);
        } finally {
            shape.setEnabled(false);
        }
    }

    @Test
    void photographersHoldTheirCamerasUp() {
        PaparazziModule paparazzi = module(PaparazziModule.class);
        paparazzi.setEnabled(true);
        try {
            Host.tick();
            assertEquals(-1.7f, posed(-2000).rightArm.xRot, 1e-4);
            paparazzi.setEnabled(false);
            assertEquals(0f, posed(-2000).rightArm.xRot);
        } finally {
            paparazzi.setEnabled(false);
        }
    }

    @Test
    void anEmoteTipsYourHeadBack() {
        CameraType camera = mc.options.getCameraType();
        EmotesModule emotes = module(EmotesModule.class);
        Host.line(".emote money rain");
        try {
            assertTrue(emotes.isEnabled());
            for (int i = 0; i < 6; i++) Host.tick();
            assertEquals(-0.3f, posedYou().head.xRot, 1e-3);
            emotes.setEnabled(false);
            assertEquals(0f, posedYou().head.xRot);
        } finally {
            emotes.setEnabled(false);
            mc.options.setCameraType(camera);
        }
    }
}
