package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.larp;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.skinOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.effects.PlayerTrailModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.larp.LarpAsModule;
import dev.dradanor.module.larp.PaparazziModule;
import dev.dradanor.module.render.SkinChangerModule;
import host.Host;
import java.util.List;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AbstractClientPlayerEntityMixin: the skin the game asks a player for, dressed by the modules that bring their own. */
class SkinJobsTest extends OnTheHost {
    static PlayerSkin plain;
    static final PlayerSkin OWN = new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("skins/your_own"),
        Identifier.withDefaultNamespace("textures/skins/your_own.png")), null, null, PlayerModelType.SLIM, true);

    @BeforeEach
    void stand() {
        MixinKit.home(mc);
        plain = mc.player.getSkin();
    }

    @AfterEach
    void back() {
        mc.player.setSkin(null); // your tab list entry's skin again
        MixinKit.home(mc);
    }

    private static String texture(PlayerSkin skin) {
        return skin.body().id().toString();
    }

    @Test
    void paparazziWearTheirOwnSkinAndYouKeepYours() {
        PaparazziModule paparazzi = module(PaparazziModule.class);
        paparazzi.setEnabled(true);
        try {
            Host.tick();
            assertEquals("dradanor:paparazzi", texture(skinOf(-2000)));
            assertEquals(plain, mc.player.getSkin());
        } finally {
            paparazzi.setEnabled(false);
        }
    }

    @Test
    void theJetAndHelicopterCaptainsWearThePilotSkin() {
        try {
            Host.line(".jet spawn");
            Host.line(".heli spawn");
            Host.frame();  // the camera places each captain in its seat
            assertEquals(JetModule.CAPTAIN, skinOf(-31000));
            assertEquals(JetModule.CAPTAIN, skinOf(-31001));
            assertEquals(plain, mc.player.getSkin());
        } finally {
            Host.line(".jet remove");
            Host.line(".heli remove");
            module(JetModule.class).setEnabled(false);
            module(HelicopterModule.class).setEnabled(false);
        }
    }

    @Test
    void theChauffeurWearsTheSuit() {
        CarsModule cars = module(CarsModule.class);
        SharedKit.set(cars, "Valet", false);
        larp(true);
        try {
            Host.line(".car spawn suv");
            assertNull(cars.getInNearest(CarsModule.Model.SUV));
            Host.frame();
            assertEquals(CarsModule.SUIT, skinOf(-33000));
            assertEquals(plain, mc.player.getSkin());
        } finally {
            cars.setEnabled(false);
            SharedKit.set(cars, "Valet", true);
            larp(false);
        }
    }

    @Test
    void aFakePlayerAndYourTrailWearYourSkin() {
        mc.player.setSkin(OWN);
        FakePlayerModule fake = module(FakePlayerModule.class);
        PlayerTrailModule trail = module(PlayerTrailModule.class);
        try {
            fake.setEnabled(true);
            trail.setEnabled(true);
            Host.tick();
            List<RemotePlayer> copies = copiesOfYou();
            assertTrue(copies.size() >= 2, "a fake and a trail: " + copies.size());
            for (RemotePlayer copy : copies) assertEquals(OWN, copy.getSkin());
            fake.setEnabled(false);
            trail.setEnabled(false);
            RemotePlayer stranger = new RemotePlayer(mc.level, mc.player.getGameProfile());
            assertNotEquals(OWN, stranger.getSkin());
        } finally {
            fake.setEnabled(false);
            trail.setEnabled(false);
        }
    }

    private static List<RemotePlayer> copiesOfYou() {
        List<RemotePlayer> copies = new java.util.ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof RemotePlayer p && (module(FakePlayerModule.class).isFake(p.getId()) || p.getId() <= -1_970_000 && p.getId() > -1_980_000))
                copies.add(p);
        return copies;
    }

    @Test
    void anAccountSkinFromTheWebIsOnlyPromisedAndYourOwnIsKept() {
        SkinChangerModule changer = module(SkinChangerModule.class);
        LarpAsModule larpAs = module(LarpAsModule.class);
        try {
            Host.line(".skin Dream slim");
            assertTrue(MixinKit.told("Wearing Dream's skin (only you see it)"), MixinKit.chat());
            assertEquals(plain, mc.player.getSkin());
            Host.line(".larpas Dream");
            assertTrue(MixinKit.told("You're Dream now: their skin, cape and name (only you see it)"), MixinKit.chat());
            assertEquals(plain, mc.player.getSkin());
        } finally {
            Host.line(".skin off");
            Host.line(".larpas off");
            SharedKit.set(changer, "Skin", "Technoblade");
            SharedKit.set(changer, "Arms", SkinChangerModule.Arms.THEIRS);
            larpAs.setEnabled(false);
            SharedKit.set(larpAs, "Player", "Technoblade");
        }
    }
}
