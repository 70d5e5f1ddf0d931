package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.posed;
import static dev.dradanor.mixinjobs.MixinKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetLounge;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.utility.ServerLarpModule;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rides while larping: each seats you when the game poses your model (PlayerModelMixin); a flying helicopter
 *  keeps your section drawn far out (WorldRendererMixin, FarGround). */
class RideSeatJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.start(gameDir);
    }

    private static void startLarping() {
        module(ServerLarpModule.class).setEnabled(true);
        Host.line(".larp on");
    }

    private static void stopLarping() {
        Host.line(".larp off");
        module(ServerLarpModule.class).setEnabled(false);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
    }

    @Test
    void flyingTheHelicopterSeatsYouAndKeepsYourFarSectionDrawn() {
        HelicopterModule heli = module(HelicopterModule.class);
        startLarping();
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
        startLarping();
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
        startLarping();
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
