package dev.dradanor.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import com.mojang.blaze3d.platform.InputConstants;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.MoveFixModule;
import dev.dradanor.module.movement.AutoElytraPilotModule;
import dev.dradanor.module.movement.AutoElytraSwapModule;
import dev.dradanor.module.movement.AutoMlgModule;
import dev.dradanor.module.movement.AutoPearlCatchModule;
import dev.dradanor.module.movement.ClutchModule;
import dev.dradanor.module.movement.ElytraBoostModule;
import dev.dradanor.module.movement.ElytraTargetModule;
import dev.dradanor.module.movement.FastClimbModule;
import dev.dradanor.module.movement.GrimSpeedModule;
import dev.dradanor.module.movement.GuiMoveModule;
import dev.dradanor.module.movement.InfiniteElytraModule;
import dev.dradanor.module.movement.LegitStrafeModule;
import dev.dradanor.module.movement.LevitationControlModule;
import dev.dradanor.module.movement.MaceElytraTargetModule;
import dev.dradanor.module.movement.NoClipModule;
import dev.dradanor.module.movement.TridentBoostModule;
import dev.dradanor.module.movement.WindBurstModule;
import dev.dradanor.util.GLFW;
import dev.dradanor.util.Rotation;

import host.Host;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Movement modules seen in the player's position, velocity, rotation, inventory and the packets sent. */
class ElytraClimbAndFallModulesTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(FastClimbModule.class, LevitationControlModule.class, WindBurstModule.class, GrimSpeedModule.class,
                NoClipModule.class, AutoElytraSwapModule.class, AutoPearlCatchModule.class, ElytraTargetModule.class, ElytraBoostModule.class,
                LegitStrafeModule.class, AutoMlgModule.class, TridentBoostModule.class, InfiniteElytraModule.class,
                GuiMoveModule.class, MaceElytraTargetModule.class, AutoElytraPilotModule.class, ClutchModule.class)) MoveKit.off(type);
        MoveKit.reset(0.5, 0, 0.5);
        MoveKit.ticks(2);
    }

    private static RemotePlayer player(String name, double x, double y, double z) {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.setPos(x, y, z);
        mc.level.addEntity(other);
        return other;
    }

    private static void walk() {
        mc.player.input = new KeyboardInput(mc.options);
        mc.options.keyUp.setDown(true);
    }

    @Test
    void fastClimbClimbsAVineAtItsSpeed() {
        BlockPos vine = new BlockPos(0, 3, 0);
        mc.level.setBlock(vine, Blocks.VINE.defaultBlockState(), 3);
        try {
            MoveKit.set(MoveKit.on(FastClimbModule.class), "Speed", 0.5);
            MoveKit.reset(0.5, 3, 0.5);
            mc.options.keyJump.setDown(true);
            MoveKit.ticks(2);
            assertTrue(mc.player.getY() > 3.3, "climbed: " + mc.player.getY());

            MoveKit.off(FastClimbModule.class);
            MoveKit.reset(0.5, 3, 0.5);
            mc.options.keyJump.setDown(true);
            MoveKit.ticks(2);
            assertTrue(mc.player.getY() < 3.3, "off: no fast climb " + mc.player.getY());
        } finally {
            mc.level.setBlock(vine, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void levitationControlRisesOnJumpInsteadOfTheEffect() {
        MoveKit.on(LevitationControlModule.class);
        MoveKit.reset(0.5, 5, 0.5);
        mc.player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 4, 0));
        mc.options.keyJump.setDown(true);
        MoveKit.ticks(1);
        assertEquals(0.3, mc.player.getDeltaMovement().y, 1e-9);

        MoveKit.off(LevitationControlModule.class);
        MoveKit.ticks(1);
        assertTrue(mc.player.getDeltaMovement().y < 0.3, "off: the module no longer sets the rise");
        MoveKit.ticks(4);
    }

    /** A mace hit on a pig after a 3 block fall; the height a tick later. */
    private static double smash() {
        AgeableMob pig = new AgeableMob(EntityType.PIG, mc.level);
        pig.setPos(0.5, 0, 2.5);
        mc.level.addEntity(pig);
        MoveKit.reset(0.5, 5, 0.5);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.MACE));
        mc.player.fallDistance = 3;
        mc.gameMode.attack(mc.player, pig);
        MoveKit.ticks(1);
        pig.discard();
        return mc.player.getY();
    }

    @Test
    void windBurstLaunchesUpAfterAMaceSmash() {
        MoveKit.set(MoveKit.on(WindBurstModule.class), "Height", 20.0);
        assertTrue(smash() > 12, "launched about 9 blocks up");
        MoveKit.off(WindBurstModule.class);
        double off = smash();
        assertTrue(off <= 5, "off: the player just falls " + off);
    }

    /** Walks forward for 3 ticks beside a pig; the distance covered. */
    private static double walkByPig() {
        AgeableMob pig = new AgeableMob(EntityType.PIG, mc.level);
        pig.setPos(1.5, 0, 0.5);
        mc.level.addEntity(pig);
        MoveKit.reset(0.5, 0, 0.5);
        MoveKit.ticks(1);
        walk();
        MoveKit.ticks(3);
        pig.discard();
        return mc.player.getZ() - 0.5;
    }

    @Test
    void grimSpeedPushesHarderBesideAMob() {
        double plain = walkByPig();
        MoveKit.on(GrimSpeedModule.class);
        double boosted = walkByPig();
        assertTrue(boosted > plain + 0.1, plain + " -> " + boosted);
        MoveKit.off(GrimSpeedModule.class);
        assertEquals(plain, walkByPig(), 1e-6);
    }

    @Test
    void noClipFliesThroughAWall() {
        BlockPos low = new BlockPos(0, 0, 1);
        BlockPos high = low.above();
        mc.level.setBlock(low, Blocks.STONE.defaultBlockState(), 3);
        mc.level.setBlock(high, Blocks.STONE.defaultBlockState(), 3);
        try {
            MoveKit.on(NoClipModule.class);
            walk();
            MoveKit.ticks(6);
            assertTrue(mc.player.getZ() > 2.5, "through the wall: " + mc.player.getZ());

            MoveKit.off(NoClipModule.class);
            MoveKit.reset(0.5, 0, 0.5);
            walk();
            MoveKit.ticks(6);
            assertTrue(mc.player.getZ() < 1, "off: the wall stops it " + mc.player.getZ());
        } finally {
            mc.level.setBlock(low, Blocks.AIR.defaultBlockState(), 3);
            mc.level.setBlock(high, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Falling from high up, wearing a chestplate with an elytra in the inventory. */
    private static List<Packet<?>> fallWithElytraInBag() {
        MoveKit.reset(0.5, 40, 0.5);
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        mc.player.getInventory().setItem(9, new ItemStack(Items.ELYTRA));
        mc.player.fallDistance = 3;
        return MoveKit.sending(() -> MoveKit.ticks(4));
    }

    @Test
    void autoElytraSwapPutsTheElytraOnAndOpensIt() {
        MoveKit.on(AutoElytraSwapModule.class);
        List<Packet<?>> sent = fallWithElytraInBag();
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA));
        assertTrue(mc.player.getInventory().getItem(9).is(Items.DIAMOND_CHESTPLATE));
        assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundPlayerCommandPacket c
                && c.getAction() == ServerboundPlayerCommandPacket.Action.START_FALL_FLYING), sent.toString());

        MoveKit.off(AutoElytraSwapModule.class);
        fallWithElytraInBag();
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE), "off: no swap");
    }

    @Test
    void autoPearlCatchThrowsThePearlUpThenTheWindChargeDown() {
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.getInventory().setItem(2, new ItemStack(Items.ENDER_PEARL));
        mc.player.getInventory().setItem(3, new ItemStack(Items.WIND_CHARGE));
        List<Packet<?>> sent = MoveKit.sending(() -> {
            MoveKit.on(AutoPearlCatchModule.class);
            MoveKit.ticks(5);
        });
        List<Float> pitches = sent.stream().filter(p -> p instanceof ServerboundUseItemPacket).map(p -> ((ServerboundUseItemPacket) p).getXRot()).toList();
        assertEquals(List.of(-45f, 90f), pitches);
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "switched back");
        assertEquals(0f, mc.player.getXRot());
        assertFalse(DradaNor.getModules().get(AutoPearlCatchModule.class).isEnabled(), "it turned itself off");
        assertTrue(MoveKit.sending(() -> MoveKit.ticks(3)).stream().noneMatch(p -> p instanceof ServerboundUseItemPacket), "done: it stops");
    }

    /** The yaw of the last move packet sent in a few ticks of gliding. */
    private static float glideYaw() {
        mc.player.setPos(0.5, 10, 0.5);
        mc.player.setYRot(0);
        mc.player.setFallFlying(true);
        List<Packet<?>> sent = MoveKit.sending(() -> MoveKit.ticks(3));
        float yaw = mc.player.getYRot();
        for (Packet<?> p : sent) if (p instanceof ServerboundMovePlayerPacket m && m.hasRotation()) yaw = m.getYRot(yaw);
        return yaw;
    }

    @Test
    void elytraTargetSteersTheGlideTowardsAPlayer() {
        RemotePlayer foe = player("GlideFoe", 30.5, 10, 0.5);
        try {
            MoveKit.set(MoveKit.on(ElytraTargetModule.class), "Turn Speed", 180.0);
            assertEquals(-90f, glideYaw(), 2f);
            MoveKit.off(ElytraTargetModule.class);
            MoveKit.ticks(10);
            assertEquals(0f, glideYaw(), 2f);
        } finally {
            foe.discard();
        }
    }

    private static long rockets() {
        return StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false).filter(e -> e instanceof FireworkRocketEntity r && !r.isRemoved()).count();
    }

    @Test
    void elytraBoostFiresARocketWithoutSpendingIt() {
        MoveKit.on(ElytraBoostModule.class);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.FIREWORK_ROCKET, 3));
        mc.player.setPos(0.5, 20, 0.5);
        mc.player.setFallFlying(true);
        long before = rockets();
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertEquals(before + 1, rockets());
        assertEquals(3, mc.player.getMainHandItem().getCount());

        MoveKit.off(ElytraBoostModule.class);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertEquals(before + 1, rockets(), "off: no client rocket");
    }

    @Test
    void legitStrafeHoldsASideKeyNearAPlayer() {
        RemotePlayer foe = player("StrafeFoe", 2.5, 0, 0.5);
        try {
            MoveKit.set(MoveKit.on(LegitStrafeModule.class), "Only Attacking", false);
            MoveKit.ticks(1);
            assertTrue(mc.options.keyLeft.isDown() != mc.options.keyRight.isDown(), "one side key held");
            MoveKit.off(LegitStrafeModule.class);
            assertFalse(mc.options.keyLeft.isDown() || mc.options.keyRight.isDown(), "off: keys let go");
        } finally {
            foe.discard();
        }
    }

    /** Falls fast from 2 blocks up, six blocks into the fall, holding a water bucket; one tick. */
    private static void fallWithWater() {
        MoveKit.reset(0.5, 2, 0.5);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.WATER_BUCKET));
        mc.player.fallDistance = 6;
        mc.player.setOnGround(false);
        mc.player.setDeltaMovement(0, -0.8, 0);
        MoveKit.ticks(1);
    }

    @Test
    void autoMlgPutsWaterUnderALongFall() {
        BlockPos floor = new BlockPos(0, 0, 0);
        MoveKit.on(AutoMlgModule.class);
        try {
            fallWithWater();
            assertTrue(mc.level.getBlockState(floor).is(Blocks.WATER), "water on the floor");
        } finally {
            mc.level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        }
        MoveKit.off(AutoMlgModule.class);
        fallWithWater();
        assertFalse(mc.level.getBlockState(floor).is(Blocks.WATER), "off: no water");
    }

    /** Draws a riptide trident on the dry floor looking up for 12 ticks and lets go; the upward speed after. */
    private static double riptide() {
        MoveKit.reset(0.5, 0, 0.5);
        ItemStack trident = new ItemStack(Items.TRIDENT);
        trident.enchant(new Holder.Reference<>(Enchantments.RIPTIDE, null), 3);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), trident);
        mc.player.setXRot(-90);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        MoveKit.ticks(12);
        mc.gameMode.releaseUsingItem(mc.player);
        return mc.player.getDeltaMovement().y;
    }

    @Test
    void tridentBoostRiptidesOnDryLandHarder() {
        MoveKit.on(TridentBoostModule.class);
        assertEquals((1.5 + 0.75 * 3) * 1.5, riptide(), 0.1, "riptide strength times 1.5 on dry land");
        MoveKit.off(TridentBoostModule.class);
        assertTrue(riptide() < 0.5, "off: no riptide out of water");
    }

    /** Wearing an elytra with 5 uses left, a fresh one in the bag: what is worn two ticks later. */
    private static ItemStack wornAfterWear() {
        ItemStack worn = new ItemStack(Items.ELYTRA);
        worn.setDamageValue(worn.getMaxDamage() - 5);
        mc.player.setItemSlot(EquipmentSlot.CHEST, worn);
        mc.player.getInventory().setItem(12, new ItemStack(Items.ELYTRA));
        MoveKit.ticks(2);
        return mc.player.getItemBySlot(EquipmentSlot.CHEST);
    }

    @Test
    void infiniteElytraSwapsInAFreshElytra() {
        MoveKit.on(InfiniteElytraModule.class);
        assertEquals(0, wornAfterWear().getDamageValue());
        assertEquals(5, mc.player.getInventory().getItem(12).getMaxDamage() - mc.player.getInventory().getItem(12).getDamageValue());
        MoveKit.off(InfiniteElytraModule.class);
        assertEquals(5, wornAfterWear().getMaxDamage() - mc.player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue(), "off: no swap");
    }

    @Test
    void guiMoveWalksWithTheInventoryOpen() {
        mc.gui.setScreen(new InventoryScreen(mc.player));
        mc.player.input = new KeyboardInput(mc.options);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_W, true);
        try {
            MoveKit.ticks(2);
            assertFalse(mc.options.keyUp.isDown(), "off: the screen keeps the key");
            MoveKit.set(MoveKit.on(GuiMoveModule.class), "Arrow Look", false);
            MoveKit.ticks(3);
            assertTrue(mc.options.keyUp.isDown());
            assertTrue(mc.player.getZ() > 0.6, "walked forward: " + mc.player.getZ());
            MoveKit.off(GuiMoveModule.class);
            assertFalse(mc.options.keyUp.isDown(), "off: let go");
        } finally {
            InputConstants.setKeyDown(GLFW.GLFW_KEY_W, false);
        }
    }

    /** Walks forward (camera yaw 0, +z) for 3 ticks while the server is told yaw -90 (+x): the input (strafe, forward) and the way gone. */
    private static double[] walkFacingEast() {
        MoveKit.reset(0.5, 0, 0.5);
        MoveKit.ticks(1);
        walk();
        for (int i = 0; i < 3; i++) {
            DradaNor.getRotations().request(new Rotation(-90, 0), 100, 180f, false);
            MoveKit.ticks(1);
        }
        return new double[] {mc.player.xxa, mc.player.zza, mc.player.getX() - 0.5, mc.player.getZ() - 0.5};
    }

    @Test
    void moveFixTurnsTheInputToTheServerRotation() {
        MoveKit.on(MoveFixModule.class);
        double[] fixed = walkFacingEast();
        assertEquals(1, Math.abs(fixed[0]), 0.05, "strafes relative to the server yaw");
        assertEquals(0, fixed[1], 1e-6);
        assertTrue(fixed[3] > 0.1 && Math.abs(fixed[2]) < 1e-6, "still goes where the camera looks");
        MoveKit.off(MoveFixModule.class);
        double[] plain = walkFacingEast();
        MoveKit.on(MoveFixModule.class);
        assertEquals(0, plain[0], 1e-6, "off: plain forward input");
        assertEquals(1, plain[1], 0.05);
    }

    @Test
    void maceElytraTargetDropsOntoAPlayerAndSmashes() {
        RemotePlayer foe = player("MaceFoe", 0.5, 0, 0.5);
        try {
            MoveKit.on(MaceElytraTargetModule.class);
            MoveKit.reset(1.5, 7, 0.5);
            mc.player.getInventory().setItem(4, new ItemStack(Items.MACE));
            mc.player.setFallFlying(true);
            List<Packet<?>> sent = MoveKit.sending(() -> MoveKit.ticks(20));
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundPlayerCommandPacket c
                    && c.getAction() == ServerboundPlayerCommandPacket.Action.START_FALL_FLYING), "elytra closed over the target");
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundInteractPacket i && i.getEntityId() == foe.getId()), "smashed the target");

            MoveKit.off(MaceElytraTargetModule.class);
            MoveKit.reset(1.5, 7, 0.5);
            mc.player.setFallFlying(true);
            sent = MoveKit.sending(() -> MoveKit.ticks(1));
            assertTrue(mc.player.isFallFlying(), "off: keeps gliding");
            assertTrue(sent.stream().noneMatch(p -> p instanceof ServerboundPlayerCommandPacket), sent.toString());
        } finally {
            foe.discard();
        }
    }

    @Test
    void autoElytraPilotTurnsAndClimbsTowardsTheSpotGiven() {
        MoveKit.reset(0.5, 100, 0.5);
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        mc.player.setFallFlying(true);
        Host.line(".pilot 1000 0");
        MoveKit.ticks(12);
        assertEquals(-90f, mc.player.getYRot(), 5f, "faces east");
        assertTrue(mc.player.getXRot() < -15, "noses up to climb to cruise height: " + mc.player.getXRot());

        Host.line(".pilot stop");
        assertFalse(DradaNor.getModules().get(AutoElytraPilotModule.class).isEnabled());
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        MoveKit.ticks(2);
        assertEquals(0f, mc.player.getYRot(), "off: no more steering");
    }

    /** Steps off the floor's east edge (x = 8) with obsidian in the hotbar: whether a block was put under the feet. */
    private static boolean caught() {
        BlockPos under = new BlockPos(8, -1, 0);
        MoveKit.reset(8.5, 0, 0.5);
        mc.player.getInventory().setItem(5, new ItemStack(Items.OBSIDIAN, 16));
        mc.player.setOnGround(false);
        MoveKit.ticks(4);
        boolean placed = !mc.level.getBlockState(under).isAir();
        mc.level.setBlock(under, Blocks.AIR.defaultBlockState(), 3);
        return placed;
    }

    @Test
    void clutchBuildsUnderAFallOffTheEdge() {
        MoveKit.on(ClutchModule.class);
        assertTrue(caught(), "a block under the feet");
        MoveKit.off(ClutchModule.class);
        assertFalse(caught(), "off: the player falls");
    }
}
