package dev.dradanor.mixinjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.module.combat.BodyguardModule;

import host.Host;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ProfileKeyPairManager;
import net.minecraft.world.phys.HitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MinecraftClientMixin through the frame (runTick), getGameProfile and getProfileKeys; the web is not reached here. */
class ClientProfileJobsTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.startWithNoScreen();
    }

    @AfterEach
    void reset() {
        DradaNor.getModules().get(BodyguardModule.class).setEnabled(false);
        SessionSwitch.use(null);
    }

    @Test
    void lowPowerBodyguardAimsTheCrosshairEachFrameInAWorld() {
        HitResult before = mc.hitResult;
        ClientLevel level = mc.level;
        try {
            mc.hitResult = null;
            Host.frame();
            assertNull(mc.hitResult, "off: a frame leaves the crosshair target to the tick");
            DradaNor.getModules().get(BodyguardModule.class).setEnabled(true);
            mc.level = null;
            Host.frame();
            assertNull(mc.hitResult, "out of a world the frame hook does nothing");
            mc.level = level;
            Host.frame();
            assertNotNull(mc.hitResult, "low power: the frame picks the crosshair target");
        } finally {
            mc.level = level;
            mc.hitResult = before;
        }
    }

    @Test
    void theSwitchedAccountIsTheGameProfileAndAFailedLookupKeepsTheLaunchedOne() {
        User launched = mc.getUser();
        GameProfile own = mc.getGameProfile();
        assertEquals(launched.getProfileId(), own.id(), "no textures, lookup unreachable: the launched profile stays");
        assertEquals(launched.getName(), own.name());
        User other = new User("Other_Z4", UUID.randomUUID());
        SessionSwitch.use(other);
        GameProfile switched = mc.getGameProfile();
        assertEquals(other.getProfileId(), switched.id(), "until a lookup answers: a bare profile of the switched account");
        assertEquals("Other_Z4", switched.name());
        assertEquals(other.getProfileId(), mc.getGameProfile().id(), "asked again while the lookup fails");
        SessionSwitch.use(null);
        assertEquals(launched.getProfileId(), mc.getGameProfile().id());
    }

    @Test
    void aSwitchedAccountSignsWithNoKeys() {
        ProfileKeyPairManager own = mc.getProfileKeys();
        assertNotSame(ProfileKeyPairManager.MISSING, own);
        assertEquals(Optional.empty(), own.prepareKeyPair().join(), "the key service can't be reached: none, no failure");
        SessionSwitch.use(new User("Other_Z4", UUID.randomUUID()));
        assertSame(ProfileKeyPairManager.MISSING, mc.getProfileKeys());
        SessionSwitch.use(null);
        assertSame(own, mc.getProfileKeys());
    }
}
