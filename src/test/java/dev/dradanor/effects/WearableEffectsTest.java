package dev.dradanor.effects;

import static dev.dradanor.SharedKit.player;
import static dev.dradanor.effects.FxTestKit.drawn;
import static dev.dradanor.effects.FxTestKit.module;
import static dev.dradanor.effects.FxTestKit.pause;
import static dev.dradanor.effects.FxTestKit.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.DradaNor;
import dev.dradanor.module.effects.AstralTrailsModule;
import dev.dradanor.module.effects.AuraParticlesModule;
import dev.dradanor.module.effects.ConeHatModule;
import dev.dradanor.module.effects.CryptoOrbitModule;
import dev.dradanor.module.effects.FairyCompanionModule;
import dev.dradanor.module.effects.FlameHandsModule;
import dev.dradanor.module.effects.HaloModule;
import dev.dradanor.module.effects.IsraelAuraModule;
import dev.dradanor.module.effects.JumpCirclesModule;
import dev.dradanor.module.effects.LineGlyphsModule;
import dev.dradanor.module.effects.MagicCircleModule;
import dev.dradanor.module.effects.NekoModule;
import dev.dradanor.module.effects.PlayerFxModule.ShowOn;
import dev.dradanor.util.HeldBlades;

import host.Host;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The effects worn by players: each drawn in the level pass while on, on whom Show On says, and gone when off. */
class WearableEffectsTest extends FxTestKit {
    @BeforeEach
    void baseline() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        base = drawn();
    }

    @AfterEach
    void off() {
        if (on != null) on.setEnabled(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    @Test
    void haloShinesOverYourHeadAndItsGlowIsASetting() {
        int withGlow = turnOn(HaloModule.class);
        assertTrue(withGlow > 0 && drawn("fx_light") > 0, "halo and glow drawn");
        setting(on, "Glow").set(false);
        assertEquals(0, drawn("fx_light"));
        assertTrue(drawn() - base > 0 && drawn() - base < withGlow);
        setting(on, "Glow").set(true);
        turnOffDrawsNothing();
    }

    @Test
    void coneHatIsHiddenInFirstPersonAndShownFromBehind() {
        assertEquals(0, turnOn(ConeHatModule.class), "your own hat would fill the screen in first person");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(drawn("fx_quads") > 0 && drawn("lines") > 0, "cone and brim outline");
        setting(on, "Outline").set(false);
        assertEquals(0, drawn("lines"));
        setting(on, "Outline").set(true);
        turnOffDrawsNothing();
    }

    @Test
    void showOnDecidesWhichOtherPlayersWearIt() {
        RemotePlayer friend = player("Pal_01", 3, 0);
        RemotePlayer stranger = player("Stranger_02", -3, 0);
        try {
            assertEquals(0, turnOn(ConeHatModule.class), "first person and Show On You: nobody");
            DradaNor.getFriends().add("Pal_01");
            int one = 0;
            for (ShowOn who : ShowOn.values()) {
                setting(on, "Show On").set(who);
                int n = drawn("fx_quads");
                if (who == ShowOn.YOU) assertEquals(0, n);
                if (who == ShowOn.FRIENDS) one = n;
                if (who == ShowOn.EVERYONE) assertEquals(2 * one, n, "the friend and the stranger");
            }
            assertTrue(one > 0);
        } finally {
            setting(on, "Show On").set(ShowOn.YOU);
            DradaNor.getFriends().remove("Pal_01");
            friend.discard();
            stranger.discard();
        }
    }

    @Test
    void auraParticlesRiseRoundYouUnlessOnlyMovingIsOnAndYouStand() {
        setting(module(AuraParticlesModule.class), "Rate").set(60.0);
        assertTrue(turnOn(AuraParticlesModule.class) > 0, "particles spawned");
        on.setEnabled(false);
        setting(on, "Only Moving").set(true);
        assertEquals(0, turnOn(AuraParticlesModule.class), "standing still spawns none");
        setting(on, "Only Moving").set(false);
        turnOffDrawsNothing();
    }

    @Test
    void cryptoOrbitDrawsAsManyCoinsAsCountSays() {
        setting(module(CryptoOrbitModule.class), "Count").set(2.0);
        int two = turnOn(CryptoOrbitModule.class);
        setting(on, "Count").set(4.0);
        assertEquals(2 * two, drawn() - base);
        setting(on, "Count").set(5.0);
        turnOffDrawsNothing();
    }

    @Test
    void fairyCompanionFollowsYou() {
        assertTrue(turnOn(FairyCompanionModule.class) > 0);
        turnOffDrawsNothing();
    }

    @Test
    void flameHandsBurnOnYourHand() {
        assertTrue(turnOn(FlameHandsModule.class) > 0);
        turnOffDrawsNothing();
    }

    @Test
    void israelAuraShowsItsStarAndFlags() {
        assertTrue(turnOn(IsraelAuraModule.class) > 0);
        assertTrue(drawn("fx_solid") > 0, "the flags");
        setting(on, "Others Only").set(true);
        assertEquals(0, drawn() - base, "never on you");
        setting(on, "Others Only").set(false);
        turnOffDrawsNothing();
    }

    @Test
    void lineGlyphsDrawMoreShapesWhenAskedFor() {
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        setting(module(LineGlyphsModule.class), "Glyphs").set(1.0);
        int one = turnOn(LineGlyphsModule.class);
        setting(on, "Glyphs").set(3.0);
        assertTrue(one > 0 && drawn() - base > one);
        turnOffDrawsNothing();
    }

    @Test
    void magicCircleFadesOutWhileYouMoveWhenAskedTo() {
        assertTrue(turnOn(MagicCircleModule.class) > 0);
        setting(on, "Hide When Moving").set(true);
        mc.player.setDeltaMovement(0.3, 0, 0);
        for (int i = 0; i < 8; i++) {
            drawn();
            pause(60);
        }
        assertEquals(base, drawn(), "faded out while walking");
        mc.player.setDeltaMovement(0, 0, 0);
        setting(on, "Hide When Moving").set(false);
        turnOffDrawsNothing();
    }

    @Test
    void nekoEarsAndTailAreSettings() {
        turnOn(NekoModule.class);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        int both = drawn("fx_solid");
        setting(on, "Tail").set(false);
        int ears = drawn("fx_solid");
        setting(on, "Ears").set(false);
        assertTrue(both > ears && ears > 0);
        assertEquals(0, drawn("fx_solid"));
        setting(on, "Ears").set(true);
        setting(on, "Tail").set(true);
        turnOffDrawsNothing();
    }

    @Test
    void jumpCirclesRippleWhereYouJumpNotWhereYouLand() {
        on = module(JumpCirclesModule.class);
        on.setEnabled(true);
        mc.player.setOnGround(true);
        Host.tick();
        mc.player.jumpFromGround();
        Host.tick();
        assertTrue(drawn() > base, "a ripple where you jumped");
        on.setEnabled(false);
        on.setEnabled(true);
        Host.tick();
        mc.player.setDeltaMovement(0, 0, 0);
        mc.player.setOnGround(true);
        Host.tick();
        assertEquals(base, drawn(), "On Land is off");
        turnOffDrawsNothing();
    }

    @Test
    void astralTrailsFollowASwungBlade() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        on = module(AstralTrailsModule.class);
        on.setEnabled(true);
        drawBlade(false);
        assertEquals(base, drawn(), "Swings Only: turning the blade without a swing leaves no ribbon");
        drawBlade(true);
        assertTrue(drawn() > base, "a ribbon behind the swung blade");
        turnOffDrawsNothing();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The blade in the player's hand drawn a few frames running, turning, as the item renderer captures it. */
    private void drawBlade(boolean swinging) {
        if (swinging) {
            mc.player.swing(InteractionHand.MAIN_HAND);
            Host.tick();
            Host.tick();
        }
        PoseStack pose = new PoseStack();
        for (int i = 0; i < 4; i++) {
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(25));
            HeldBlades.begin(mc.player.getId(), HumanoidArm.RIGHT, mc.player.getMainHandItem(), false);
            HeldBlades.capture(pose);
            pause(5);
        }
    }
}
