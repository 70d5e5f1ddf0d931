package dev.dradanor.themehud;

import static dev.dradanor.themehud.Kit.chat;
import static dev.dradanor.themehud.Kit.hud;
import static dev.dradanor.themehud.Kit.module;
import static dev.dradanor.themehud.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.AntiVanishModule;
import dev.dradanor.module.client.DiscordPresenceModule;
import dev.dradanor.module.client.HudModule;
import dev.dradanor.module.client.LarpOnlyModule;
import dev.dradanor.module.donut.TorchFlipModule;
import dev.dradanor.module.hud.ArmorModule;
import dev.dradanor.module.hud.CoordinatesModule;
import dev.dradanor.module.hud.HotkeysModule;
import dev.dradanor.module.hud.ModuleListModule;
import dev.dradanor.module.hud.ModuleNotificationsModule;
import dev.dradanor.module.hud.PotionEffectsModule;
import dev.dradanor.module.hud.RadarModule;
import dev.dradanor.module.hud.SessionStatsModule;
import dev.dradanor.module.tung.SahurPetModule;
import dev.dradanor.util.DiscordIpc;
import dev.dradanor.util.GLFW;

import host.Host;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The HUD elements draw what they show in the HUD pass; the client, donut and tung modules do their jobs. */
class HudAndClientTest extends OnTheHost {
    @BeforeAll
    static void start() {
        // The old all-in-one HUD and the toggle pop-ups are on by default; off, so each element's text is its own.
        module(HudModule.class).setEnabled(false);
        module(ModuleNotificationsModule.class).setEnabled(false);
    }

    /** Runs the check with the module on, then checks the HUD no longer has the text once it is off. */
    private static void drawsWhileOn(Module module, String text) {
        module.setEnabled(true);
        assertTrue(hud().contains(text), text + " not drawn: " + Host.lastHud().calls());
        module.setEnabled(false);
        assertFalse(hud().contains(text), text + " still drawn when off");
    }

    @Test
    void coordinatesShowWhereThePlayerStandsAndFaces() {
        mc.player.setPos(12.5, 0, -3.5);
        mc.player.setYRot(180);
        drawsWhileOn(module(CoordinatesModule.class), "'XYZ 12.5 0.0 -3.5'");
        module(CoordinatesModule.class).setEnabled(true);
        assertTrue(hud().contains("'Facing North (-Z)'"));
        mc.player.setPos(0.5, 0, 0.5);
    }

    @Test
    void moduleListNamesTheModulesThatAreOn() {
        module(ModuleListModule.class).setEnabled(true);
        drawsWhileOn(module(SahurPetModule.class), "'Sahur Pet'");
    }

    @Test
    void potionEffectsListEachEffectWithItsLevelAndTime() {
        mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200, 1));
        PotionEffectsModule effects = module(PotionEffectsModule.class);
        drawsWhileOn(effects, "'speed II'");
        effects.setEnabled(true);
        assertTrue(hud().contains("'1:00'"));
        effects.setEnabled(false);
    }

    @Test
    void hotkeysListTheBoundModulesAndTheirKeys() {
        Module pet = module(SahurPetModule.class);
        pet.setKey(GLFW.GLFW_KEY_R);
        drawsWhileOn(module(HotkeysModule.class), "'Sahur Pet'");
        module(HotkeysModule.class).setEnabled(true);
        assertTrue(hud().contains("text 'R'"));
        module(HotkeysModule.class).setEnabled(false);
        pet.setKey(-1);
    }

    @Test
    void armorShowsTheWornPieces() {
        mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        ArmorModule armor = module(ArmorModule.class);
        armor.setEnabled(true);
        assertTrue(hud().contains("item " + mc.player.getItemBySlot(EquipmentSlot.HEAD)));
        armor.setEnabled(false);
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }

    @Test
    void radarDrawsADotForAPlayerNearby() {
        RadarModule radar = module(RadarModule.class);
        radar.setEnabled(true);
        int alone = hud().split("\n").length;
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Neighbour"));
        other.setPos(10, 0, 10);
        mc.level.addEntity(other);
        int withOther = hud().split("\n").length;
        assertEquals(alone + 2, withOther, "a dot is a shadow and a fill");
        mc.level.removeEntity(other);
        radar.setEnabled(false);
    }

    @Test
    void sessionStatsShowTimeOnAndDeaths() {
        drawsWhileOn(module(SessionStatsModule.class), "'Deaths'");
    }

    @Test
    void hudModuleDrawsTheWatermarkAndCoordinates() {
        HudModule hudModule = module(HudModule.class);
        hudModule.setEnabled(true);
        String drawn = hud();
        assertTrue(drawn.contains("text 'd' 4,4"), drawn);
        assertTrue(drawn.contains("'XYZ "), drawn);
        hudModule.setEnabled(false);
        assertFalse(hud().contains("text 'd' 4,4"));
    }

    @Test
    void antiVanishTellsWhenAPlayerGoesIntoSpectator() {
        AntiVanishModule anti = module(AntiVanishModule.class);
        anti.setEnabled(true);
        ticks(1);
        UUID id = UUID.randomUUID();
        GameProfile profile = new GameProfile(id, "Watcher");
        Host.receive(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE),
                List.of(new ClientboundPlayerInfoUpdatePacket.Entry(id, profile, true, 0, GameType.SURVIVAL, null))));
        ticks(100);
        Host.receive(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE),
                List.of(new ClientboundPlayerInfoUpdatePacket.Entry(id, profile, true, 0, GameType.SPECTATOR, null))));
        ticks(1);
        assertTrue(Kit.told("Watcher went into"), chat() + Host.lastHud().calls());
        assertEquals("1 spec", anti.getInfo());

        anti.setEnabled(false);
        Host.receive(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE),
                List.of(new ClientboundPlayerInfoUpdatePacket.Entry(id, profile, true, 0, GameType.SURVIVAL, null))));
        ticks(1);
        assertFalse(Kit.told("Watcher left spectator"));
        Host.receive(new net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket(List.of(id)));
    }

    @Test
    void antiVanishTellsWhenAnUnlistedPlayerIsListedAgain() {
        AntiVanishModule anti = module(AntiVanishModule.class);
        anti.setEnabled(true);
        ticks(1);
        UUID id = UUID.randomUUID();
        GameProfile profile = new GameProfile(id, "Lurker");
        Host.receive(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED),
                List.of(new ClientboundPlayerInfoUpdatePacket.Entry(id, profile, true, 0, GameType.SURVIVAL, null))));
        ticks(100);
        try {
            Host.receive(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED),
                    List.of(new ClientboundPlayerInfoUpdatePacket.Entry(id, profile, false, 0, GameType.SURVIVAL, null))));
            ticks(1);
            assertTrue(Kit.told("Lurker was hidden from the tab list (vanished)"), chat() + Host.lastHud().calls());
            assertTrue(String.valueOf(anti.getInfo()).contains("1 hidden"), anti.getInfo());

            Host.receive(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED),
                    List.of(new ClientboundPlayerInfoUpdatePacket.Entry(id, profile, true, 0, GameType.SURVIVAL, null))));
            ticks(1);
            assertTrue(Kit.told("Lurker is back in the tab list"), chat() + Host.lastHud().calls());
            assertFalse(String.valueOf(anti.getInfo()).contains("hidden"), "still shown hidden: " + anti.getInfo());
        } finally {
            anti.setEnabled(false);
            Host.receive(new net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket(List.of(id)));
        }
    }

    @Test
    void discordPresenceWithNoDiscordRunningSaysSoAndKeepsGoing() throws Exception {
        assertEquals(null, DiscordIpc.connect("123456789012345678"), "no Discord client runs here");
        DiscordPresenceModule presence = module(DiscordPresenceModule.class);
        presence.getSettings().stream().filter(s -> s.getName().equals("Application ID")).findFirst().orElseThrow()
                .fromJson(new com.google.gson.JsonPrimitive("123456789012345678"));
        presence.setEnabled(true);
        ticks(5);
        Thread.sleep(200);
        assertTrue(presence.isEnabled());
        presence.setEnabled(false);
    }

    @Test
    void larpOnlySwitchesCheatsOffAndBringsThemBack() {
        Module cheat = null;
        for (Module m : dev.dradanor.DradaNor.getModules().getModules()) {
            if (m.getCategory().getGroup() != dev.dradanor.module.Category.Group.MOVEMENT || m.isEnabled()) continue;
            m.setEnabled(true);
            if (m.isEnabled()) {
                cheat = m;
                break;
            }
        }
        LarpOnlyModule larp = module(LarpOnlyModule.class);
        larp.setEnabled(true);
        ticks(1);
        assertFalse(cheat.isEnabled(), cheat.getName() + " still on");
        larp.setEnabled(false);
        assertTrue(cheat.isEnabled(), cheat.getName() + " not brought back");
        cheat.setEnabled(false);
    }

    @Test
    void torchFlipWithoutPricesSaysSoAndStops() {
        TorchFlipModule flip = module(TorchFlipModule.class);
        flip.getSettings().stream().filter(s -> s.getName().equals("Stick Stack Max")).findFirst().orElseThrow()
                .fromJson(new com.google.gson.JsonPrimitive("lots"));
        flip.setEnabled(true);
        ticks(1);
        assertTrue(Kit.told("Set both"), chat() + Host.lastHud().calls());
        assertFalse(flip.isEnabled());
        flip.getSettings().stream().filter(s -> s.getName().equals("Stick Stack Max")).findFirst().orElseThrow()
                .fromJson(new com.google.gson.JsonPrimitive("2.2k"));
    }

    /** Every vertex the last frame's level pass drew. */
    private static int levelVertices() {
        Host.frame();
        int n = 0;
        for (var drawn : Host.lastLevel().drawn().values()) n += drawn.vertices().size();
        return n;
    }

    private static boolean sounding(String path) {
        return mc.getSoundManager().playing().stream().anyMatch(s -> s.getLocation().getPath().equals(path));
    }

    @Test
    void regionMapShowsTheRegionsInItsLegend() {
        drawsWhileOn(module(dev.dradanor.module.hud.RegionMapModule.class), "'" + dev.dradanor.util.DonutGoliaths.REGIONS[0] + "'");
    }

    @Test
    void sahurCallBeatsTheDrumAndDarkensTheScreen() throws Exception {
        dev.dradanor.module.tung.SahurCallModule call = module(dev.dradanor.module.tung.SahurCallModule.class);
        String darkness = "fill 0,0 " + mc.getWindow().getGuiScaledWidth() + "," + mc.getWindow().getGuiScaledHeight() + " ";
        call.setEnabled(true);
        assertTrue(sounding("block.bell.resonate"), "the call begins with the bell");
        Thread.sleep(1500);
        ticks(2);
        assertTrue(sounding("block.note_block.snare"), "the drum sounds");
        assertTrue(hud().contains(darkness), "the screen darkens");
        call.setEnabled(false);
        assertFalse(hud().contains(darkness));
    }

    @Test
    void sahurJumpscareStrikesOnABigHit() {
        dev.dradanor.module.tung.SahurJumpscareModule scare = module(dev.dradanor.module.tung.SahurJumpscareModule.class);
        scare.setEnabled(true);
        mc.player.setHealth(20);
        ticks(1);
        mc.player.setHealth(6);
        ticks(1);
        assertTrue(sounding("entity.arrow.hit_player"), "the hit of the scare sounds");
        scare.setEnabled(false);
        mc.player.setHealth(20);
    }

    @Test
    void sahurPetFollowsAndIsDrawnWhileOn() {
        Module pet = module(SahurPetModule.class);
        int before = levelVertices();
        pet.setEnabled(true);
        ticks(2);
        assertTrue(levelVertices() > before, "the pet is drawn");
        pet.setEnabled(false);
        assertEquals(before, levelVertices());
    }
}
