package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.posed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetLounge;
import dev.dradanor.module.larp.JetModule;
import host.Host;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The rides while larping: each seats you when the game poses your model (PlayerModelMixin); a flying helicopter
 *  keeps your section drawn far out (WorldRendererMixin, FarGround). */
class RideSeatJobsTest extends OnTheHost {
    private static void stopLarping() {
        MixinKit.larp(false);
        MixinKit.home(mc);
    }

    @Test
    void flyingTheHelicopterSeatsYouAndKeepsYourFarSectionDrawn() {
        HelicopterModule heli = module(HelicopterModule.class);
        MixinKit.larp(true);
        BlockPos far = new BlockPos(5000, 0, 5000);  // a chunk the level never loaded
        mc.player.setPos(5000.5, 0, 5000.5);
        try {
            Host.line(".heli spawn");
            assertFalse(mc.levelExtractor.isSectionCompiled(far));
            assertEquals(0f, posed(mc.player.getId()).rightLeg.xRot);
            Host.line(".heli fly");
            assertTrue(mc.levelExtractor.isSectionCompiled(far));
            assertEquals(-1.45f, posed(mc.player.getId()).rightLeg.xRot, 1e-4);
        } finally {
            Host.line(".heli remove");
            heli.setEnabled(false);
            stopLarping();
        }
    }

    @Test
    void sittingDownInTheJetSeatsYouAndAFluteIsHeldInYourHand() {
        JetModule jet = module(JetModule.class);
        MixinKit.larp(true);
        try {
            Host.line(".jet spawn");
            Host.line(".jet fly");
            assertEquals(0f, posed(mc.player.getId()).rightArm.xRot);
            Host.line(".jet sit");
            PlayerModel you = posed(mc.player.getId());
            assertEquals(-1.45f, you.rightLeg.xRot, 1e-4);
            assertEquals(-0.45f, you.rightArm.xRot, 1e-4);
            Host.line(".jet champagne");
            assertEquals(-0.9f, posed(mc.player.getId()).rightArm.xRot, 1e-4);
        } finally {
            JetLounge.putDown();
            Host.line(".jet remove");
            jet.setEnabled(false);
            stopLarping();
        }
    }

    @Test
    void inTheJeskoYouSitWithYourHandsOnTheWheel() {
        CarsModule cars = module(CarsModule.class);
        set(cars, "Valet", false);
        MixinKit.larp(true);
        try {
            Host.line(".car spawn jesko");
            assertEquals(0f, posed(mc.player.getId()).rightArm.xRot);
            assertNull(cars.getInNearest(CarsModule.Model.JESKO));
            PlayerModel you = posed(mc.player.getId());
            assertEquals(-1.45f, you.rightLeg.xRot, 1e-4);
            assertEquals(-1.0f, you.rightArm.xRot, 1e-4);
        } finally {
            cars.setEnabled(false);
            set(cars, "Valet", true);
            stopLarping();
        }
    }
}
