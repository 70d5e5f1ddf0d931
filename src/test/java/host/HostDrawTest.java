package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.SharedKit;
import dev.dradanor.module.Module;
import dev.dradanor.module.effects.AstralItemsModule;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.render.CapeModule;
import dev.dradanor.module.render.CrystalChamsModule;
import dev.dradanor.module.render.CustomGlintModule;
import dev.dradanor.module.render.DismembermentModule;
import dev.dradanor.module.render.FullBrightModule;
import dev.dradanor.module.render.GlowEspModule;
import dev.dradanor.module.render.HitFxModule;
import dev.dradanor.module.render.ItemPhysicsModule;
import dev.dradanor.module.render.MotionBlurModule;
import dev.dradanor.module.render.ParticlesModule;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.render.RainbowArmorModule;
import dev.dradanor.module.render.SwingAnimationsModule;
import dev.dradanor.module.render.ThrowPetardModule;
import dev.dradanor.module.render.TimeChangerModule;
import dev.dradanor.module.render.TotemAnimationModule;
import dev.dradanor.module.render.ViewModelModule;
import dev.dradanor.module.render.WalkStyleModule;
import dev.dradanor.module.render.WorldRendererModule;
import dev.dradanor.module.themes.AstralThemeModule;
import dev.dradanor.module.utility.NameProtectModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What :draw prints of what the stand-in keeps, with the modules that change it off and on. */
class HostDrawTest extends dev.dradanor.OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(NameProtectModule.class, ItemPhysicsModule.class, CrystalChamsModule.class, AstralItemsModule.class,
            CustomGlintModule.class, GlowEspModule.class, ViewModelModule.class, SwingAnimationsModule.class, WalkStyleModule.class, RainbowArmorModule.class,
            FullBrightModule.class, TimeChangerModule.class, PinkSkyModule.class, WorldRendererModule.class, MotionBlurModule.class, ParticlesModule.class,
            HitFxModule.class, DismembermentModule.class, ThrowPetardModule.class, TotemAnimationModule.class, AstralThemeModule.class, CapeModule.class,
            CinematicCameraModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        for (String name : List.of("Bob", "Crystal", "Pig", "Player-pig", "ItemEntity")) {
            try {
                Host.line(":remove " + name);
            } catch (IllegalArgumentException gone) {
                // not spawned by this test
            }
        }
        Host.line(":release W");
        Host.line(":camera first");
        mc.player.getInventory().clear();
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Host.line(":health 20");
        Host.line(":time 6000");
        Host.line(":look 0 0");
        Host.line(":tp 0.5 0 0.5");
        Host.line(":velocity 0 0 0");
        Host.line(":tick");
    }

    /** What :draw prints after a tick and a frame: the lines that hold any of the texts. */
    private static List<String> drawn(String... texts) {
        Host.line(":tick");
        return printed(":draw").lines().filter(l -> Arrays.stream(texts).anyMatch(l::contains)).toList();
    }

    /** What the host prints for the typed lines. */
    static String printed(String... lines) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Host.line(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static void on(Class<? extends Module> type) {
        DradaNor.getModules().get(type).setEnabled(true);
    }

    @Test
    void nameTagsShowTheNamesLarpAsAndNameProtectGive() {
        Host.line(":spawn player Bob 0.5 0 3");
        Host.line(":spawn pig Player-pig 3 0 3");
        Host.line(".np add Bob Bobby");
        assertEquals(2, drawn("text 'Bob' at 0.00 0.68 2.50").size() + drawn("text 'Player-pig' at 2.50 -0.22 2.50").size());
        on(NameProtectModule.class);
        Host.line(".larpas Alex");
        assertEquals(2, drawn("text 'Bobby' at 0.00 0.68 2.50").size() + drawn("text 'Alex-pig' at 2.50 -0.22 2.50").size());
        Host.line(".larpas off");
        Host.line(".np remove Bob");
    }

    @Test
    void droppedItemsAndCrystalsAreModelsWithTheirItemQuadsAndGlint() {
        Host.line(":spawn item diamond 2 0 2");
        Host.line(":spawn end_crystal Crystal 3 0 0");
        Host.line(":give diamond_sword");
        mc.player.getMainHandItem().enchant(new Holder.Reference<>(Enchantments.SHARPNESS, null), 1);
        Host.line(":tick 5");
        String item = drawn("item minecraft:item/diamond as entity_translucent minecraft:textures/atlas/items.png at 1.50 ").getFirst();
        assertEquals(List.of("[draw]   model entity_cutout minecraft:textures/entity/end_crystal/end_crystal.png at 2.50 -1.62 -0.50 scale 2.00"), drawn("end_crystal.png"));
        assertTrue(drawn("minecraft:item/diamond_sword").getFirst().endsWith(", glint scale 8.00"));
        for (var module : List.of(ItemPhysicsModule.class, CrystalChamsModule.class, AstralItemsModule.class)) on(module);
        assertNotEquals(item, drawn("minecraft:item/diamond as dradanor_void").getFirst(), "laid flat and void");
        assertTrue(drawn("end_crystal.png").getFirst().endsWith(" outline #ff77c8"));
        DradaNor.getModules().get(AstralItemsModule.class).setEnabled(false);
        SharedKit.set(DradaNor.getModules().get(CustomGlintModule.class), "Item Color", 0xFFFF4000);
        on(CustomGlintModule.class);
        assertTrue(drawn("minecraft:item/diamond_sword").getFirst().endsWith(", glint #ffff4000 scale 8.00"));
        SharedKit.set(DradaNor.getModules().get(CustomGlintModule.class), "Item Color", 0xFF6EA8FE);
    }

    @Test
    void glowEspGivesAnEntityItsOutline() {
        Host.line(":spawn player Bob 0.5 0 3");
        assertFalse(drawn("steve.png at 0.00 -1.62 2.50").getFirst().contains("outline"));
        on(GlowEspModule.class);
        assertTrue(drawn("steve.png at 0.00 -1.62 2.50").getFirst().contains(" outline #"));
    }

    @Test
    void handsHeldItemsModelPartsArmourAndCapeShowTheirPose() {
        Host.line(":give diamond_sword");
        assertEquals(List.of(), drawn("diamond_sword as entity_translucent minecraft:textures/atlas/items.png at 0.00 0.00 0.00"), "off: lowered to be swapped");
        on(SwingAnimationsModule.class);
        Host.line(":give golden_sword 1 0");
        assertEquals(1, drawn("golden_sword as entity_translucent minecraft:textures/atlas/items.png at 0.00 0.00 0.00").size(), "No Equip: held up at once");
        SharedKit.set(DradaNor.getModules().get(ViewModelModule.class), "X", 0.5);
        SharedKit.set(DradaNor.getModules().get(ViewModelModule.class), "Scale", 1.5);
        SharedKit.set(DradaNor.getModules().get(ViewModelModule.class), "Rotate Y", 30.0);
        on(ViewModelModule.class);
        assertEquals(1, drawn("golden_sword as entity_translucent minecraft:textures/atlas/items.png at 0.50 0.00 0.00 scale 1.50 turned 0 30 0").size());
        SharedKit.set(DradaNor.getModules().get(ViewModelModule.class), "X", 0.0);
        SharedKit.set(DradaNor.getModules().get(ViewModelModule.class), "Scale", 1.0);
        SharedKit.set(DradaNor.getModules().get(ViewModelModule.class), "Rotate Y", 0.0);

        Host.line(":camera back");
        Host.line(":give leather_helmet");
        mc.player.containerMenu = mc.player.inventoryMenu; // no container left open: Rainbow Armor swaps in your own inventory
        DradaNor.getModules().get(CapeModule.class).setEnabled(false);
        assertEquals(List.of("[draw]   model entity_translucent minecraft:textures/entity/player/wide/steve.png at 0.00 -1.62 4.00"), drawn("at 0.00 -1.62 4.00"));
        for (var module : List.of(WalkStyleModule.class, RainbowArmorModule.class, CapeModule.class)) on(module);
        assertEquals(List.of("[draw]   model entity_translucent minecraft:textures/entity/player/wide/steve.png at 0.00 -1.62 4.00, turned head -0.12 0.00 0.00",
            "[draw]   model entity_cutout minecraft:textures/entity/equipment/humanoid/leather.png at 0.00 -1.62 4.00, turned head -0.12 0.00 0.00",
            "[draw]   model part entity_cutout dradanor:textures/cape.png at 0.00 -1.62 4.00"), drawn("at 0.00 -1.62 4.00"));
    }

    @Test
    void anotherPlayersHeldItemIsDrawnInHisHandAndAstralItemsMakesItVoid() {
        Host.line(":spawn player Bob 2 0 2");
        Host.line(":equip mainhand diamond_sword Bob");
        assertEquals(List.of("[draw]   item minecraft:item/diamond_sword as entity_translucent minecraft:textures/atlas/items.png at 1.56 -1.50 0.88"), drawn("diamond_sword"));
        on(AstralItemsModule.class);
        assertEquals(1, drawn("item minecraft:item/diamond_sword as dradanor_void minecraft:textures/atlas/items.png at 1.56 -1.50 0.88").size());
    }

    @Test
    void walkingSwingsTheModelsArmsAndWalkStyleSwaggersThem() {
        Host.line(":camera back");
        Host.line(":hold W");
        Host.line(":tick 10");
        String walking = drawn("steve.png at 0.00 -1.62 ").getFirst();
        assertTrue(walking.matches(".*, turned right arm -?\\d\\.\\d\\d 0\\.00 0\\.00, left arm .*"), "the arms swing about x: " + walking);
        on(WalkStyleModule.class);
        String swagger = drawn("steve.png at 0.00 -1.62 ").getFirst();
        assertTrue(swagger.matches(".*, right arm -?\\d\\.\\d\\d 0\\.00 0\\.(?!00)\\d\\d, left arm .*"), "and roll out: " + swagger);
    }

    @Test
    void aSwingMovesTheFirstPersonHandAndSwingAnimationsSlowsIt() {
        Host.line(":give diamond_sword");
        Host.line(":tick 5");
        Host.line(":click 10 10");
        Host.line(":tick");
        assertEquals(1, drawn("diamond_sword as entity_translucent minecraft:textures/atlas/items.png at -0.38 0.11 -0.10 turned -77 0 0").size());
        Host.line(":tick 10");
        on(SwingAnimationsModule.class);
        Host.line(":click 10 10");
        Host.line(":tick");
        assertEquals(1, drawn("diamond_sword as entity_translucent minecraft:textures/atlas/items.png at -0.34 0.18 -0.06 turned -67 0 0").size());
    }

    @Test
    void enchantedWornArmourShowsItsGlintInCustomGlintsColour() {
        Host.line(":spawn player Bob 2 0 2");
        Host.line(":equip chest diamond_chestplate Bob protection=4");
        assertEquals(List.of("[draw]   model armor_entity_glint minecraft:textures/misc/enchanted_glint_armor.png at 1.50 -1.62 1.50, glint scale 0.50"), drawn("armor_entity_glint"));
        on(CustomGlintModule.class);
        assertEquals(List.of("[draw]   model armor_entity_glint minecraft:textures/misc/enchanted_glint_armor.png at 1.50 -1.62 1.50, glint #ff6ea8fe scale 0.50"), drawn("armor_entity_glint"));
    }

    @Test
    void theFrameShowsItsLightTimeSkyAndPostEffects() {
        Host.line(":time 13000");
        assertEquals(List.of("[draw] frame: day time 13001, sky #ff78a7ff, night vision 0.00, post effects none, camera at 0.50 1.62 0.50 yaw 0.0 pitch 0.0"), drawn("frame:"));
        Object time = SharedKit.set(DradaNor.getModules().get(TimeChangerModule.class), "Time", 6000.0);
        for (var module : List.of(FullBrightModule.class, TimeChangerModule.class, PinkSkyModule.class, MotionBlurModule.class)) on(module);
        String frame = drawn("frame:").getFirst();
        assertTrue(frame.matches("\\[draw] frame: day time 6000, sky #(?!ff78a7ff)\\w{8}, night vision 1.00, post effects dradanor:pink, dradanor:motion_blur, camera at .*"), frame);
        SharedKit.set(DradaNor.getModules().get(TimeChangerModule.class), "Time", time);
        for (var module : List.of(FullBrightModule.class, TimeChangerModule.class, PinkSkyModule.class, MotionBlurModule.class))
            DradaNor.getModules().get(module).setEnabled(false);
        Host.line(":time 13000");
        time = SharedKit.set(DradaNor.getModules().get(WorldRendererModule.class), "Time", 6000.0);
        on(WorldRendererModule.class);
        assertEquals(List.of("[draw] frame: day time 6000, sky #ff78a7ff, night vision 0.00, post effects none, camera at 0.50 1.62 0.50 yaw 0.0 pitch 0.0"), drawn("frame:"));
        SharedKit.set(DradaNor.getModules().get(WorldRendererModule.class), "Time", time);
    }

    @Test
    void theLevelIsDrawnFromTheCameraThatCinematicCameraMoves() {
        on(CinematicCameraModule.class);
        List<String> lines = drawn("frame:", "steve.png at");
        double[] camera = numbers(lines.getLast(), "camera at "), you = numbers(lines.getFirst(), "steve.png at ");
        assertEquals(4, Math.hypot(camera[0] - 0.5, camera[2] - 0.5), 0.01, lines.getLast()); // 4 blocks round you, 0.4 over your chest
        assertEquals(1.5, camera[1], 0.001, lines.getLast());
        for (int i = 0; i < 3; i++) assertEquals(new double[] {0.5, 0, 0.5}[i], camera[i] + you[i], 0.011, lines.toString()); // you, seen from it
    }

    /** The three numbers that follow the text in the line. */
    private static double[] numbers(String line, String after) {
        String[] words = line.substring(line.indexOf(after) + after.length()).split("[ ,]+");
        return new double[] {Double.parseDouble(words[0]), Double.parseDouble(words[1]), Double.parseDouble(words[2])};
    }

    @Test
    void particlesAndSoundsOfTheTickAndFrameAreOneLineEach() {
        Host.line(":spawn pig Pig 0.5 0 2");
        Host.line(":spawn player Bob 3 0 3");
        Host.line(":look 0 40");
        List<String> none = List.of("[draw] particles: none", "[draw] sounds: none");
        assertEquals(Collections.nCopies(4, none).stream().flatMap(List::stream).toList(), effects(":click 10 10", ":health 0", ":receive entity_event Bob 3", ":hold W"));
        for (var module : List.of(HitFxModule.class, DismembermentModule.class, ThrowPetardModule.class)) on(module);
        Object sound = SharedKit.set(DradaNor.getModules().get(HitFxModule.class), "Sound", HitFxModule.Sound.BELL);
        assertEquals(List.of("[draw] particles: witch 15", "[draw] sounds: minecraft:block.bell.use", "[draw] particles: block 75, item 15", "[draw] sounds: none",
            "[draw] particles: fireworks 1", "[draw] sounds: none"), effects(":click 10 10", ":health 0", ":receive entity_event Bob 3"));
        SharedKit.set(DradaNor.getModules().get(HitFxModule.class), "Sound", sound);
        on(ParticlesModule.class);
        Host.line(":hold W");
        Host.line(":tick"); // under way
        assertEquals(List.of("[draw] particles: heart 2", "[draw] sounds: none"), drawn("] particles: ", "] sounds: "));
    }

    /** The particle and sound lines after each line (a hit on what you look at, your death, a death the server tells of, a step). */
    private static List<String> effects(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            Host.line(line);
            out.addAll(drawn("] particles: ", "] sounds: "));
            Host.line(":health 20");
            Host.line(":screen"); // the death screen :health 0 opened
        }
        return out;
    }

    @Test
    void theFloatingItemOfAnItemActivationIsDrawnWhileItShows() {
        // What a totem pop shows (the game's renderer is asked to, as the player's own pop does).
        mc.gameRenderer.displayItemActivation(new ItemStack(Items.TOTEM_OF_UNDYING));
        assertEquals(1, drawn("item minecraft:item/totem_of_undying as entity_translucent minecraft:textures/atlas/items.png at 0.00 0.00 0.00 scale 0.50").size());
        on(TotemAnimationModule.class);
        assertEquals(1, drawn("item minecraft:item/totem_of_undying as entity_translucent minecraft:textures/atlas/items.png at 0.00 0.00 0.00 scale 0.30").size());
        Host.line(":tick 40");
        assertEquals(List.of(), drawn("totem_of_undying"), "gone after two seconds");
    }

    @Test
    void blocksNearYouAreDrawnWithTheModelTheThemeGives() {
        assertTrue(drawn("blocks near:").getFirst().contains(": minecraft:block/stone 150 quads, minecraft:block/grass_block 150 quads"));
        on(AstralThemeModule.class);
        String astral = drawn("blocks near:").getFirst();
        assertTrue(astral.contains(": dradanor:block/astral_void ") && astral.contains("dradanor:block/astral_nebula 150 quads") && !astral.contains("minecraft:"), astral);
    }

    @Test
    void theTvsPictureIsUploadedAgainAsItsFramesChange() throws IOException {
        Path folder = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tv"));
        try (InputStream clip = HostDrawTest.class.getResourceAsStream("/tv/party_clip.mp4")) {
            Files.copy(clip, folder.resolve("party_clip.mp4"), StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals(List.of(), drawn("dradanor:dynamic/tv"));
        Host.line(".tv place");
        Host.line(".tv play party");
        String first = drawn("dradanor:dynamic/tv").getFirst();
        Host.line(":sleep 600");
        String later = drawn("dradanor:dynamic/tv").getFirst();
        Host.line(".tv remove");
        assertTrue(first.matches(".*: 4 vertices, picture uploaded \\d+ times"), first);
        assertNotEquals(first, later, "another frame was sent");
    }
}
