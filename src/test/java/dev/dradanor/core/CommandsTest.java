package dev.dradanor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.larp.NotificationsModule;
import dev.dradanor.module.larp.PhoneModule;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The chat commands .tv, .fpphone and .cos, typed as the player would. */
class CommandsTest extends OnTheHost {
    static boolean cardsOn;

    @BeforeAll
    static void start() {
        // Replies as chat lines, not notification cards.
        Module cards = DradaNor.getModules().get(NotificationsModule.class);
        cardsOn = cards.isEnabled();
        cards.setEnabled(false);
    }

    @AfterAll
    static void end() {
        DradaNor.getModules().get(NotificationsModule.class).setEnabled(cardsOn);
    }

    private static void says(String line, String reply) {
        List<String> got = ConfigAndSettingsTest.type(line);
        assertTrue(got.stream().anyMatch(l -> l.contains(reply)), line + " -> " + got);
    }

    private static Setting<?> setting(Module m, String name) {
        return m.getSettings().stream().filter(s -> s.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void fpphoneTurnsTheFakePhonePeopleOnAndOffAndFlipsWithNoWord() {
        PhoneModule phone = DradaNor.getModules().get(PhoneModule.class);
        Setting<?> dms = setting(phone, "Fake DMs");
        Object was = dms.get();
        try {
            says(".fpphone off", "Fake phone people OFF: only real people show in Messages");
            assertEquals(false, dms.get());
            says(".fpphone ON", "Fake phone people ON");
            assertEquals(true, dms.get());
            says(".fpphone", "Fake phone people OFF");
            assertEquals(false, dms.get());
        } finally {
            dms.reset();
            if (!was.equals(dms.get())) phone.fakeContacts(String.valueOf(was));
        }
    }

    @Test
    void cosPutsOnWhatYouNameTurnsTheModuleOnAndListsWhatYouWear() {
        CosmeticsModule cos = DradaNor.getModules().get(CosmeticsModule.class);
        cos.setEnabled(false);
        try {
            says(".cos list", "Horns: Off, Korblox: off, Headless: off, Fire: off, Watch: Off");
            assertFalse(cos.isEnabled(), "listing puts nothing on");

            says(".cos horns frozen", "Horns: Frozen, Korblox: off");
            assertTrue(cos.isEnabled());
            assertEquals("FROZEN", String.valueOf(setting(cos, "Horns").get()));
            says(".cosmetics korblox", "Korblox: on");
            says(".cos watch", "Watch: Iced");
            says(".cos korblox", "Korblox: off");

            says(".cos horns purple", "Usage: .cos horns <off|fiery|frozen|poisoned>");
            says(".cos crown", "Usage: .cos <give|take|list|clear> [name] [style]");
            assertEquals("FROZEN", String.valueOf(setting(cos, "Horns").get()), "a bad word changes nothing");
        } finally {
            for (String s : new String[] {"Horns", "Korblox", "Headless", "Fire", "Watch"}) setting(cos, s).reset();
            cos.setEnabled(false);
        }
    }

    @Test
    void tvFolderHoldsTheVideosAndSeekMovesThePlayingOne() throws java.io.IOException {
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        java.nio.file.Path dir = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tv");
        try {
            says(".tv seek 10", "Nothing is playing");
            says(".tv folder", "Your TV folder: " + dir);
            java.nio.file.Files.write(dir.resolve("clipv1.mp4"), CommandsTest.class.getResourceAsStream("/tv/party_clip.mp4").readAllBytes());
            says(".tv play clipv1", "Playing clipv1.mp4");
            Host.line(".tv pause");
            says(".tv seek 1:30", "TV at 1:30");
            says(".tv seek 75", "TV at 1:15");
            says(".tv seek soon", "Usage: .tv seek <seconds|m:ss>");
        } finally {
            Host.line(".tv stop");
            Host.line(".tv remove");
            tv.setEnabled(false);
            java.nio.file.Files.deleteIfExists(dir.resolve("clipv1.mp4"));
        }
    }

    @Test
    void cosGiveDressesANamedPlayerUntilTaken() {
        CosmeticsModule cos = DradaNor.getModules().get(CosmeticsModule.class);
        Minecraft mc = Host.client();
        RemotePlayer steve = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "SteveV1"));
        steve.setPos(2.5, 0, 2.5);
        mc.level.addEntity(steve);
        try {
            says(".cos headless", "Headless: on");
            assertFalse(cos.hidesHead(mc.getEntityRenderDispatcher().extractEntity(steve, 1f)), "only you wear them");
            says(".cos give", "Usage: .cos give <name>");
            says(".cos give stevev1 frozen", "stevev1 wears your Korblox, headless and Frozen horns");
            assertTrue(cos.hidesHead(mc.getEntityRenderDispatcher().extractEntity(steve, 1f)));
            says(".cos list", "Given to: stevev1");
            says(".cos take SteveV1", "SteveV1 no longer wears your cosmetics");
            assertFalse(cos.hidesHead(mc.getEntityRenderDispatcher().extractEntity(steve, 1f)));
            says(".cos take SteveV1", "Usage: .cos take <name>");
        } finally {
            Host.line(".cos clear");
            steve.discard();
            setting(cos, "Headless").reset();
            cos.setEnabled(false);
        }
    }
}
