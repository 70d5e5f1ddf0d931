package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static dev.dradanor.utility.UtilityKit.sending;
import static dev.dradanor.utility.UtilityKit.set;
import static dev.dradanor.utility.UtilityKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.module.utility.HitSoundsModule;
import dev.dradanor.module.utility.IgnoreEntityModule;
import dev.dradanor.module.utility.LiquidInteractModule;
import dev.dradanor.module.utility.MediaBaseFinderModule;
import dev.dradanor.module.utility.MiddleClickExtraModule;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.module.utility.NoMiningTraceModule;
import dev.dradanor.module.utility.NoRenderModule;
import dev.dradanor.module.utility.PacketMineModule;
import dev.dradanor.module.utility.PearlChaserModule;
import dev.dradanor.module.utility.PlayerDetectionModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.module.utility.SoilRipperModule;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Utility modules of interaction and detection as a player uses them in the host's flat level. */
class InteractionAndDetectionModulesTest extends UtilityKit {
    private float yaw, pitch;
    private Vec3 pos;

    @BeforeEach
    void place() {
        yaw = mc.player.getYRot();
        pitch = mc.player.getXRot();
        pos = mc.player.position();
        clear();
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
    }

    @AfterEach
    void reset() {
        clear();
        mc.player.setPos(pos.x, pos.y, pos.z);
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
    }

    private static void clear() {
        mc.gui.setScreen(null);
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.setDeltaMovement(Vec3.ZERO);
    }

    static HitResult crosshair() {
        mc.gameRenderer.updateCrosshairTarget(1);
        return mc.hitResult;
    }

    /** An armour stand two blocks ahead of the player's eyes, a stone block behind it; runs the check, then clears both. */
    static void standBeforeStone(Runnable check) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, mc.level);
        stand.setPos(0.5, 0, 2);
        mc.level.addEntity(stand);
        BlockPos stone = new BlockPos(0, 1, 3);
        mc.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        try {
            assertTrue(crosshair() instanceof EntityHitResult e && e.getEntity() == stand, String.valueOf(mc.hitResult));
            check.run();
        } finally {
            mc.level.removeEntity(stand);
            mc.level.setBlock(stone, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    static boolean onStone() {
        return crosshair() instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK && b.getBlockPos().equals(new BlockPos(0, 1, 3));
    }

    @Test
    void ignoreEntityLooksThroughAnArmorStandOnlyWhileOn() {
        IgnoreEntityModule ignore = module(IgnoreEntityModule.class);
        standBeforeStone(() -> {
            ignore.setEnabled(true);
            try {
                assertTrue(onStone(), String.valueOf(mc.hitResult));
            } finally {
                ignore.setEnabled(false);
            }
            assertTrue(crosshair() instanceof EntityHitResult);
        });
    }

    @Test
    void noMiningTraceTargetsTheBlockBehindOnlyWithAPickaxe() {
        NoMiningTraceModule trace = module(NoMiningTraceModule.class);
        standBeforeStone(() -> {
            trace.setEnabled(true);
            try {
                assertTrue(crosshair() instanceof EntityHitResult, "Only Pickaxe: an empty hand still hits the stand");
                mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
                assertTrue(onStone(), String.valueOf(mc.hitResult));
            } finally {
                trace.setEnabled(false);
            }
            assertTrue(crosshair() instanceof EntityHitResult);
        });
    }

    @Test
    void liquidInteractTargetsWaterOnlyWhileOn() {
        BlockPos water = new BlockPos(0, 1, 2);
        mc.level.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        LiquidInteractModule liquid = module(LiquidInteractModule.class);
        try {
            assertEquals(HitResult.Type.MISS, crosshair().getType());
            liquid.setEnabled(true);
            assertTrue(crosshair() instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK && b.getBlockPos().equals(water),
                    String.valueOf(mc.hitResult));
            liquid.setEnabled(false);
            assertEquals(HitResult.Type.MISS, crosshair().getType());
        } finally {
            liquid.setEnabled(false);
            mc.level.setBlock(water, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void soilRipperTillsTheGroundWithTheHoeOnlyWhileOn() {
        mc.player.getInventory().setItem(2, new ItemStack(Items.WOODEN_HOE));
        SoilRipperModule ripper = module(SoilRipperModule.class);
        set(ripper, "Delay", 0.0);
        try {
            ripper.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(1));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 2), on.toString());
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket u && u.getHitResult().getDirection() == Direction.UP
                    && mc.level.getBlockState(u.getHitResult().getBlockPos()).is(Blocks.GRASS_BLOCK)), on.toString());
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), "silent switch goes back");
            ripper.setEnabled(false);
            assertTrue(sending(() -> ticks(3)).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
        } finally {
            ripper.setEnabled(false);
        }
    }

    @Test
    void pearlChaserThrowsAfterAPlayersPearlOnlyWhileOn() {
        mc.player.getInventory().setItem(1, new ItemStack(Items.ENDER_PEARL, 16));
        RemotePlayer foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Runner"));
        foe.setPos(3.5, 0, 0.5);
        mc.level.addEntity(foe);
        PearlChaserModule chaser = module(PearlChaserModule.class);
        try {
            assertTrue(sending(() -> throwPearl(foe)).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
            chaser.setEnabled(true);
            List<Packet<?>> on = sending(() -> throwPearl(foe));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket), on.toString());
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 1), on.toString());
            chaser.setEnabled(false);
            assertTrue(sending(() -> throwPearl(foe)).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
        } finally {
            chaser.setEnabled(false);
            mc.level.removeEntity(foe);
        }
    }

    /** The foe throws a pearl a few blocks ahead; one tick passes with it in the air, then it is gone. */
    private static void throwPearl(RemotePlayer foe) {
        ThrownEnderpearl pearl = new ThrownEnderpearl(EntityType.ENDER_PEARL, mc.level);
        pearl.setOwner(foe);
        pearl.setPos(3.5, 1.5, 0.5);
        pearl.setDeltaMovement(new Vec3(0, 0.1, 0.2));
        mc.level.addEntity(pearl);
        ticks(1);
        mc.level.removeEntity(pearl);
    }

    @Test
    void middleClickExtraThrowsAPearlFromTheHotbarOnlyWhileOn() {
        mc.player.getInventory().setItem(4, new ItemStack(Items.ENDER_PEARL, 16));
        MiddleClickExtraModule extra = module(MiddleClickExtraModule.class);
        set(extra, "Mode", MiddleClickExtraModule.Mode.PEARL);
        set(extra, "Disable In Creative", false);
        try {
            mc.options.keyPickItem.click();
            assertTrue(sending(() -> ticks(1)).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
            extra.setEnabled(true);
            crosshair(); // on nothing, so no other middle-click use takes the click
            mc.options.keyPickItem.click();
            List<Packet<?>> on = sending(() -> ticks(1));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 4),
                    on + " " + mc.hitResult + " " + mc.gui.screen() + " " + mc.player.isCreative() + " " + mc.player.getMainHandItem());
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket), on.toString());
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), "Swap Back");
        } finally {
            extra.setEnabled(false);
            set(extra, "Disable In Creative", true);
        }
    }

    @Test
    void playerDetectionSaysWhoLoadedInOnlyWhileOn() {
        PlayerDetectionModule detection = module(PlayerDetectionModule.class);
        set(detection, "Notify", PlayerDetectionModule.Notify.CHAT);
        set(detection, "Disconnect", false);
        set(detection, "Turn Off", false);
        set(detection, "Confirm Ticks", 2.0);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Intruder");
        RemotePlayer intruder = new RemotePlayer(mc.level, profile);
        intruder.setPos(4.5, 0, 4.5);
        mc.getConnection().addPlayerInfo(new PlayerInfo(profile));
        mc.level.addEntity(intruder);
        try {
            ticks(3);
            assertFalse(chat().contains("Intruder"));
            detection.setEnabled(true);
            ticks(1);
            assertFalse(chat().contains("Intruder"), "Confirm Ticks not yet waited out");
            ticks(2);
            assertTrue(chat().contains("Player detected: Intruder"), chat());
        } finally {
            detection.setEnabled(false);
            mc.level.removeEntity(intruder);
        }
    }

    @Test
    void hitSoundsMeowsWhenYouAreHurtOnlyWhileOn() {
        HitSoundsModule sounds = module(HitSoundsModule.class);
        set(sounds, "Hurt", true);
        set(sounds, "Hurt Sound", HitSoundsModule.BuiltIn.CAT_MEOW);
        try {
            assertEquals(0, catSoundsWhenHurt());
            sounds.setEnabled(true);
            assertEquals(1, catSoundsWhenHurt(), "no sound files, so the built-in sound plays");
            sounds.setEnabled(false);
            assertEquals(0, catSoundsWhenHurt());
        } finally {
            sounds.setEnabled(false);
        }
    }

    /** The server says the player took damage; the cat sounds that start playing on the next tick. */
    private static long catSoundsWhenHurt() {
        ticks(12); // the last hurt flash is over
        int before = mc.getSoundManager().playing().size();
        mc.player.handleDamageEvent(new DamageSource(mc.player));
        ticks(1);
        List<?> playing = mc.getSoundManager().playing();
        return mc.getSoundManager().playing().subList(before, playing.size()).stream()
                .filter(s -> s.getLocation().getPath().contains("cat")).count();
    }

    @Test
    void noRenderDropsExplosionParticlesOnlyWhileOn() {
        NoRenderModule noRender = module(NoRenderModule.class);
        set(noRender, "Explosions", true);
        try {
            assertTrue(mc.particleEngine.addParticle(ParticleTypes.EXPLOSION, 0, 1, 0, 0, 0, 0) != null);
            noRender.setEnabled(true);
            int before = mc.particleEngine.particles.size();
            assertEquals(null, mc.particleEngine.addParticle(ParticleTypes.EXPLOSION, 0, 1, 0, 0, 0, 0));
            assertEquals(before, mc.particleEngine.particles.size());
            noRender.setEnabled(false);
            assertTrue(mc.particleEngine.addParticle(ParticleTypes.EXPLOSION, 0, 1, 0, 0, 0, 0) != null);
        } finally {
            noRender.setEnabled(false);
        }
    }

    @Test
    void packetMineMinesAClickedBlockWithPacketsOnlyWhileOn() {
        BlockPos stone = new BlockPos(2, 0, 0);
        mc.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        PacketMineModule mine = module(PacketMineModule.class);
        set(mine, "Delay", 1.0);
        try {
            mine.setEnabled(true);
            assertTrue(sending(() -> mc.gameMode.startDestroyBlock(stone, Direction.UP)).isEmpty(), "the click is queued, not sent");
            List<Packet<?>> on = sending(() -> ticks(2));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getPos().equals(stone)
                    && a.getAction() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK), on.toString());
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getPos().equals(stone)
                    && a.getAction() == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK), on.toString());
            mine.setEnabled(false);
            List<Packet<?>> off = sending(() -> {
                mc.gameMode.startDestroyBlock(stone, Direction.UP);
                ticks(2);
            });
            assertTrue(off.stream().noneMatch(p -> p instanceof ServerboundPlayerActionPacket a
                    && a.getAction() == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK), off.toString());
        } finally {
            mine.setEnabled(false);
            mc.gameMode.stopDestroyBlock();
            mc.level.setBlock(stone, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void nameProtectHidesAListedPlayersSkinOnlyWhileOn() {
        NameProtectModule protect = module(NameProtectModule.class);
        set(protect, "Account Skins", false);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "HiddenSteve");
        PlayerInfo info = new PlayerInfo(profile);
        PlayerSkin own = new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("skins/hidden_steve"),
                Identifier.withDefaultNamespace("textures/skins/hidden_steve.png")), null, null, PlayerModelType.WIDE, false);
        info.setSkin(own);
        try {
            Host.line(".np add HiddenSteve Big Boss");
            assertTrue(told("Now hiding that player as Big Boss once Name Protect is on"));
            assertEquals(own, info.getSkin());
            protect.setEnabled(true);
            assertEquals(DefaultPlayerSkin.get(profile), info.getSkin());
            protect.setEnabled(false);
            assertEquals(own, info.getSkin());
        } finally {
            protect.setEnabled(false);
            Host.line(".np clear");
            set(protect, "Account Skins", true);
        }
    }

    @Test
    void mediaBaseFinderNamesTheMediaOnThisGoliathOnlyWhileOn() {
        mc.level.getScoreboard().addPlayerToTeam("Streamer", new PlayerTeam("09-media"));
        MediaBaseFinderModule finder = module(MediaBaseFinderModule.class);
        set(finder, "Source", MediaBaseFinderModule.Source.MEDIA);
        ticks(61);
        assertFalse(told(": Streamer"));
        finder.setEnabled(true);
        try {
            ticks(61); // it lets the player list settle first
            assertTrue(told("1 media base within") && told(": Streamer"), chat() + String.join("\n", Host.lastHud().calls()));
        } finally {
            finder.setEnabled(false);
        }
    }

    @Test
    void serverLarpPlaysLocallyAndPutsEverythingBackWhenOff() {
        mc.player.getInventory().setItem(0, new ItemStack(Items.STONE, 7));
        ServerLarpModule larp = module(ServerLarpModule.class);
        larp.setEnabled(true);
        try {
            Host.line(".larp on");
            Host.line(".larp reset"); // fresh from the real spot and inventory, whatever an earlier larp saved
            assertTrue(larp.isLarping());
            List<Packet<?>> larping = sending(() -> {
                Host.line(".larp give diamond 5");
                mc.player.setPos(3.5, 0, 0.5);
                ticks(2);
            });
            assertEquals(5, diamonds());
            assertTrue(larping.stream().noneMatch(p -> p instanceof ServerboundMovePlayerPacket m && m.hasPosition()), larping.toString());
            Host.line(".larp clear"); // what a later larp would resume: an empty inventory
            Host.line(".larp off");
            assertFalse(larp.isLarping());
            assertEquals(0, diamonds());
            assertEquals(7, mc.player.getInventory().getItem(0).getCount());
            assertEquals(new Vec3(0.5, 0, 0.5), mc.player.position(), "back where the server saw you");
        } finally {
            larp.setEnabled(false);
        }
    }

    private static int diamonds() {
        int n = 0;
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            if (mc.player.getInventory().getItem(i).is(Items.DIAMOND)) n += mc.player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /** Whether the player was told: a line in the chat or a notification card in the HUD. */
    static boolean told(String text) {
        Host.frame();
        return chat().contains(text) || String.join("\n", Host.lastHud().calls()).contains(text);
    }

    static String chat() {
        return String.join("\n", mc.gui.hud.getChat().lines());
    }
}
