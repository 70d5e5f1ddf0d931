package dev.dradanor.render;

import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.set;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.SharedKit;
import dev.dradanor.gui.DrawingScreen;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.client.ConfigsModule;
import dev.dradanor.module.utility.DrawingModule;
import dev.dradanor.module.render.FurryModule;
import dev.dradanor.module.render.GlowEspModule;
import dev.dradanor.module.render.GuiAnimationModule;
import dev.dradanor.module.render.HandChamsModule;
import dev.dradanor.module.render.HandModelModule;
import dev.dradanor.module.render.MotionBlurModule;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.render.RainbowArmorModule;
import dev.dradanor.module.render.SkinChangerModule;
import dev.dradanor.module.render.SwordModelsModule;
import dev.dradanor.module.render.ThreeDUiModule;
import dev.dradanor.module.render.TungSahurModule;
import dev.dradanor.module.theme.BackgroundModule;

import host.Host;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Cosmetic modules of the hands, the sky, models and screens, each driven through the host and checked in what the game draws or holds. */
class HandSkyAndModelLooksTest extends OnTheHost {
    @AfterEach
    void clear() {
        mc.gui.setScreen(null);
        mc.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        RenderKit.clear();
    }

    @Test
    void glowEspOutlinesANearbyPlayerInTheAccent() {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Other"));
        other.snapTo(3.5, 0, 0.5, 0, 0);
        mc.level.addEntity(other);
        try {
            GlowEspModule glow = module(GlowEspModule.class);
            glow.setEnabled(true);
            RenderKit.ticks(1);
            assertTrue(mc.hasOutline(other));
            assertEquals(Theme.accent() & 0xFFFFFF, other.getTeamColor());
            glow.setEnabled(false);
            assertFalse(mc.hasOutline(other));
        } finally {
            other.discard();
        }
    }

    @Test
    void pinkSkyTintsTheSkyAndGradesTheWorld() {
        EnvironmentAttributeProbe probe = new EnvironmentAttributeProbe();
        int blue = EnvironmentAttributes.SKY_COLOR.defaultValue();
        PinkSkyModule pink = module(PinkSkyModule.class);
        pink.setEnabled(true);
        int sky = probe.getValue(EnvironmentAttributes.SKY_COLOR, 0);
        assertTrue(((sky >> 16) & 0xFF) > ((blue >> 16) & 0xFF), "the sky turns red-ward: " + Integer.toHexString(sky));
        RenderKit.zero("pink", "PinkConfig");
        Host.frame();
        assertArrayEquals(new float[] {1f, 0x77 / 255f, 0xC8 / 255f, 0.75f}, RenderKit.uniform("pink", "PinkConfig"), 1e-4f);
        pink.setEnabled(false);
        assertEquals(blue, probe.getValue(EnvironmentAttributes.SKY_COLOR, 0));
        RenderKit.zero("pink", "PinkConfig");
        Host.frame();
        assertEquals(0f, RenderKit.uniform("pink", "PinkConfig")[3]);
    }

    @Test
    void motionBlurKeepsPartOfThePreviousFrame() {
        MotionBlurModule blur = module(MotionBlurModule.class);
        blur.setEnabled(true);
        RenderKit.zero("motion_blur", "BlurConfig");
        Host.frame();
        // The first frame counts as 1/60 s: the weight is the strength itself.
        assertEquals(0.55f, RenderKit.uniform("motion_blur", "BlurConfig")[0], 1e-4f);
        blur.setEnabled(false);
        RenderKit.zero("motion_blur", "BlurConfig");
        Host.frame();
        assertEquals(0f, RenderKit.uniform("motion_blur", "BlurConfig")[0]);
    }

    @Test
    void handChamsTintsTheBareArm() {
        assertEquals(-1, RenderKit.parts(SharedKit.hands()).getFirst().color());
        module(HandChamsModule.class).setEnabled(true);
        var arm = RenderKit.parts(SharedKit.hands()).getFirst();
        assertEquals(0xA0FF77C8, arm.color());
        assertEquals("model part with glint", arm.kind());
    }

    /** The 2D transform a screen is drawn with in the next frame. */
    private static Matrix3x2f screenPose() {
        Matrix3x2f[] seen = new Matrix3x2f[1];
        mc.gui.setScreen(new Screen(Component.literal("Test")) {
            @Override
            public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                seen[0] = new Matrix3x2f(graphics.pose());
            }
        });
        Host.frame();
        return seen[0];
    }

    @Test
    void guiAnimationPopsANewScreenIn() {
        module(GuiAnimationModule.class).setEnabled(true);
        Matrix3x2f pose = screenPose();
        assertTrue(pose.m00 < 0.95f, "a screen just opened is drawn smaller: " + pose);
        module(GuiAnimationModule.class).setEnabled(false);
        assertTrue(screenPose().equals(new Matrix3x2f(), 1e-6f));
    }

    @Test
    void threeDUiShearsTheScreenTowardsTheMouse() {
        module(ThreeDUiModule.class).setEnabled(true);
        Matrix3x2f pose = screenPose();
        assertNotEquals(0f, pose.m10, 1e-3f);
        module(ThreeDUiModule.class).setEnabled(false);
        assertTrue(screenPose().equals(new Matrix3x2f(), 1e-6f));
    }

    @Test
    void swordModelsDrawTheChosenBladeInPlaceOfTheSword() {
        mc.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        assertFalse(RenderKit.debugQuads(SharedKit.hands()));
        Host.line(".swordmodel katana gold");
        SwordModelsModule swords = module(SwordModelsModule.class);
        assertTrue(swords.isEnabled());
        SubmitNodeCollector drawn = SharedKit.hands();
        assertTrue(drawn.collection().nodes().stream().noneMatch(n -> n.kind().equals("item")), "the sword itself is skipped");
        var blade = drawn.drawn().get(net.minecraft.client.renderer.rendertype.RenderTypes.debugQuads()).vertices();
        assertEquals(8, blade.size());
        swords.setEnabled(false);
        assertFalse(RenderKit.debugQuads(SharedKit.hands()));
    }

    @Test
    void handModelDrawsAnArmHoldingTheItem() {
        mc.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        assertTrue(RenderKit.parts(SharedKit.hands()).isEmpty());
        module(HandModelModule.class).setEnabled(true);
        assertFalse(RenderKit.parts(SharedKit.hands()).isEmpty());
        module(HandModelModule.class).setEnabled(false);
        assertTrue(RenderKit.parts(SharedKit.hands()).isEmpty());
    }

    private static ItemStack leather(int rgb) {
        ItemStack stack = new ItemStack(Items.LEATHER_HELMET);
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb));
        return stack;
    }

    @Test
    void rainbowArmorSwapsInTheNextDyedPiece() {
        Inventory inventory = mc.player.getInventory();
        mc.player.setItemSlot(EquipmentSlot.HEAD, leather(0xFF0000));
        inventory.setItem(20, leather(0x00FF00));
        RainbowArmorModule rainbow = module(RainbowArmorModule.class);
        try {
            rainbow.setEnabled(true);
            RenderKit.ticks(1);
            assertEquals(0x00FF00, mc.player.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.DYED_COLOR).rgb());
            assertEquals(0xFF0000, inventory.getItem(20).get(DataComponents.DYED_COLOR).rgb());
            rainbow.setEnabled(false);
            RenderKit.ticks(12);
            assertEquals(0x00FF00, mc.player.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.DYED_COLOR).rgb());
        } finally {
            mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            inventory.setItem(20, ItemStack.EMPTY);
        }
    }

    @Test
    void backgroundBlurDecidesWhetherMenusBlurTheWorld() {
        BackgroundModule background = module(BackgroundModule.class);
        mc.gui.setScreen(new DrawingScreen(module(DrawingModule.class)));
        try {
            Host.frame();
            assertTrue(Host.lastHud().calls().contains("blur"));
            set(background, "Blur", false);
            Host.frame();
            assertFalse(Host.lastHud().calls().contains("blur"));
            background.setEnabled(false);
            Host.frame();
            assertTrue(Host.lastHud().calls().contains("blur"), "off, the default blur is back");
        } finally {
            set(background, "Blur", true);
            background.setEnabled(true);
        }
    }

    @Test
    void configsSaveAndLoadANamedSetup() {
        HandChamsModule chams = module(HandChamsModule.class);
        set(chams, "Color", 0x11223344);
        Host.line(".config save chams");
        set(chams, "Color", 0x55667788);
        Host.line(".config load chams");
        assertEquals(0x11223344, chams.getColor());
        assertEquals("chams", module(ConfigsModule.class).getInfo());
        Host.line(".config delete chams");
        set(chams, "Color", 0xA0FF77C8);
    }

    @Test
    void furryWearsTheFursonaSkinOnlyWhileOn() {
        PlayerInfo own = new PlayerInfo(mc.player.getGameProfile());
        assertNotEquals("furry_skin", own.getSkin().body().id().getPath());
        module(FurryModule.class).setEnabled(true);
        PlayerSkin skin = own.getSkin();
        assertEquals("dradanor:furry_skin", skin.body().id().toString());
        assertEquals(PlayerModelType.SLIM, skin.model());
        module(FurryModule.class).setEnabled(false);
        assertNotEquals("furry_skin", own.getSkin().body().id().getPath());
    }

    @Test
    void tungSahurBonksAFreshBodyAndHoldsItBack() {
        RemotePlayer victim = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Victim"));
        victim.snapTo(3.5, 0, 0.5, 0, 0);
        mc.level.addEntity(victim);
        TungSahurModule tung = module(TungSahurModule.class);
        try {
            tung.setEnabled(true);
            victim.setHealth(0);
            RenderKit.ticks(1);
            assertEquals(1, tung.visitCount());
            assertFalse(SharedKit.drawnIn(new AABB(0, -1, -3, 7, 4, 4)).isEmpty(), "Tung Sahur stands by the body");
            Host.receive(new ClientboundRemoveEntitiesPacket(victim.getId()));
            assertEquals(victim, mc.level.getEntity(victim.getId()), "the body stays while he bonks it");
            tung.setEnabled(false);
            assertEquals(0, tung.visitCount());
            assertNull(mc.level.getEntity(victim.getId()), "turned off, he lets the server's removal through");
            RenderKit.ticks(1);
            assertTrue(SharedKit.drawnIn(new AABB(0, -1, -3, 7, 4, 4)).isEmpty());
        } finally {
            victim.discard();
        }
    }

    @Test
    void skinCommandPicksTheSkinAndArmsAndTurnsTheChangerOn() {
        SkinChangerModule changer = module(SkinChangerModule.class);
        Host.line(".skin Dream slim");
        assertTrue(changer.isEnabled());
        assertEquals("Dream", changer.getInfo());
        assertEquals(SkinChangerModule.Arms.SLIM, changer.getSettings().stream()
            .filter(x -> x.getName().equals("Arms")).findFirst().orElseThrow().get());
        Host.line(".skin off");
        assertFalse(changer.isEnabled());
        set(changer, "Skin", "Technoblade");
        set(changer, "Arms", SkinChangerModule.Arms.THEIRS);
    }
}
