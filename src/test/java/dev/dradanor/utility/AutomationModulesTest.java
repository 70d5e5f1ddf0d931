package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static dev.dradanor.utility.UtilityKit.sending;
import static dev.dradanor.utility.UtilityKit.set;
import static dev.dradanor.utility.UtilityKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.utility.AntiAfkModule;
import dev.dradanor.module.utility.AutoArmorModule;
import dev.dradanor.module.utility.AutoBoneMealModule;
import dev.dradanor.module.utility.AutoFarmModule;
import dev.dradanor.module.utility.AutoMeowModule;
import dev.dradanor.module.utility.AutoEatModule;
import dev.dradanor.module.utility.AutoMoanModule;
import dev.dradanor.module.utility.ChestStealerModule;
import dev.dradanor.module.utility.FakeFpsModule;
import dev.dradanor.module.utility.AutoClickerModule;
import dev.dradanor.module.utility.AutoShearModule;
import dev.dradanor.module.utility.ChatMacroModule;
import dev.dradanor.module.utility.FastUseModule;
import dev.dradanor.util.GLFW;

import com.mojang.authlib.GameProfile;

import host.Host;

import java.util.UUID;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Utility modules that act for you (clicking, eating, farming, looting) as a player uses them in the host's flat level. */
class AutomationModulesTest extends UtilityKit {
    @AfterEach
    void reset() {
        mc.gui.setScreen(null);
        mc.player.getInventory().clear();
        mc.player.setPos(0.5, 0, 0.5);
    }

    @Test
    void chatMacroSendsItsCommandOnItsKeyOnlyWhileOn() {
        ChatMacroModule macro = module(ChatMacroModule.class);
        set(macro, "Macro 1 Key", GLFW.GLFW_KEY_N);
        set(macro, "Macro 1 Text", "  /home   base ");
        macro.setEnabled(true);
        List<Packet<?>> on = sending(() -> {
            Host.line(":key N");
            ticks(1);
        });
        assertTrue(on.contains(new ServerboundChatCommandPacket("home base")), on.toString());
        macro.setEnabled(false);
        List<Packet<?>> off = sending(() -> {
            Host.line(":key N");
            ticks(1);
        });
        assertTrue(off.stream().noneMatch(p -> p instanceof ServerboundChatCommandPacket), off.toString());
    }

    @Test
    void antiAfkSpinsTheCameraOnlyWhileOn() {
        AntiAfkModule afk = module(AntiAfkModule.class);
        set(afk, "Jump", false);
        set(afk, "Spin", true);
        set(afk, "Spin Mode", AntiAfkModule.SpinMode.CLIENT);
        set(afk, "Spin Speed", 10.0);
        mc.player.setYRot(0);
        afk.setEnabled(true);
        ticks(3);
        assertEquals(30, mc.player.getYRot(), 0.01);
        afk.setEnabled(false);
        ticks(3);
        assertEquals(30, mc.player.getYRot(), 0.01);
        mc.player.setYRot(0);
    }

    @Test
    void autoClickerHoldsTheAttackKeyAndLetsGoWhenOff() {
        AutoClickerModule clicker = module(AutoClickerModule.class);
        set(clicker, "Left Click", AutoClickerModule.Mode.HOLD);
        set(clicker, "Right Click", AutoClickerModule.Mode.DISABLED);
        clicker.setEnabled(true);
        ticks(1);
        assertTrue(mc.options.keyAttack.isDown());
        clicker.setEnabled(false);
        ticks(1);
        assertFalse(mc.options.keyAttack.isDown());
    }

    @Test
    void fastUseCutsTheUseDelayOnlyWhileOn() {
        FastUseModule fast = module(FastUseModule.class);
        MinecraftClientAccessor client = (MinecraftClientAccessor) mc;
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.SNOWBALL, 16));
        fast.setEnabled(true);
        client.dradanor$setItemUseCooldown(4);
        ticks(1);
        assertEquals(0, client.dradanor$getItemUseCooldown());
        fast.setEnabled(false);
        client.dradanor$setItemUseCooldown(4);
        ticks(1);
        assertTrue(client.dradanor$getItemUseCooldown() > 0);
    }

    @Test
    void autoShearShearsTheSheepInReachOnlyWhileOn() {
        Sheep sheep = new Sheep(EntityType.SHEEP, mc.level);
        sheep.setPos(2.5, 0, 0.5);
        mc.level.addEntity(sheep);
        mc.player.getInventory().setItem(3, new ItemStack(Items.SHEARS));
        AutoShearModule shear = module(AutoShearModule.class);
        try {
            List<Packet<?>> off = sending(() -> ticks(2));
            assertTrue(off.stream().noneMatch(p -> p instanceof ServerboundInteractPacket i && i.getEntityId() == sheep.getId()));
            shear.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(2));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundInteractPacket i && i.getEntityId() == sheep.getId()), on.toString());
        } finally {
            shear.setEnabled(false);
            mc.level.removeEntity(sheep);
        }
    }

    @Test
    void autoMoanSaysALineWhenHurtOnlyWhileOn() {
        AutoMoanModule moan = module(AutoMoanModule.class);
        set(moan, "Messages", "ow~");
        set(moan, "Cooldown", 0.5);
        moan.setEnabled(true);
        ticks(1);
        List<Packet<?>> on = sending(() -> {
            mc.player.hurtTime = 10;
            ticks(1);
        });
        assertTrue(on.contains(new ServerboundChatPacket("ow~")), on.toString());
        moan.setEnabled(false);
        mc.player.hurtTime = 0;
        List<Packet<?>> off = sending(() -> {
            mc.player.hurtTime = 10;
            ticks(1);
        });
        assertTrue(off.stream().noneMatch(p -> p instanceof ServerboundChatPacket), off.toString());
        mc.player.hurtTime = 0;
    }

    @Test
    void autoEatEatsTheFoodInTheHotbarWhenHungryAndStopsWhenOff() {
        AutoEatModule eat = module(AutoEatModule.class);
        int food = mc.player.getFoodData().getFoodLevel();
        mc.player.getFoodData().setFoodLevel(4);
        mc.player.getInventory().setItem(5, new ItemStack(Items.BREAD, 8));
        try {
            eat.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(1));
            assertEquals(5, mc.player.getInventory().getSelectedSlot());
            assertTrue(mc.options.keyUse.isDown());
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket), on.toString());
            eat.setEnabled(false);
            assertFalse(mc.options.keyUse.isDown());
        } finally {
            eat.setEnabled(false);
            mc.player.getFoodData().setFoodLevel(food);
            mc.player.getInventory().setSelectedSlot(0);
        }
    }

    @Test
    void autoArmorPutsOnTheHelmetFromTheInventoryOnlyWhileOn() {
        AutoArmorModule armor = module(AutoArmorModule.class);
        mc.player.getInventory().setItem(12, new ItemStack(Items.DIAMOND_HELMET));
        ticks(2);
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        armor.setEnabled(true);
        ticks(2);
        armor.setEnabled(false);
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET));
        assertTrue(mc.player.getInventory().getItem(12).isEmpty());
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }

    @Test
    void chestStealerEmptiesTheOpenChestAndClosesIt() {
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 5));
        chest.setItem(7, new ItemStack(Items.BREAD, 3));
        ChestMenu menu = ChestMenu.createGeneric9x3(7, mc.player.getInventory(), chest);
        mc.player.containerMenu = menu;
        mc.gui.setScreen(new ContainerScreen(menu, mc.player.getInventory(), Component.literal("Chest")));
        ticks(2);
        assertFalse(chest.getItem(0).isEmpty(), "off, it leaves the chest alone");
        ChestStealerModule stealer = module(ChestStealerModule.class);
        set(stealer, "Delay", 0.0);
        try {
            stealer.setEnabled(true);
            ticks(3);
            assertTrue(chest.getItem(0).isEmpty() && chest.getItem(7).isEmpty());
            assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> mc.player.getInventory().getItem(i).is(Items.DIAMOND)));
            assertTrue(mc.player.containerMenu == mc.player.inventoryMenu && mc.gui.screen() == null);
        } finally {
            stealer.setEnabled(false);
            mc.player.containerMenu = mc.player.inventoryMenu;
        }
    }

    @Test
    void autoMeowMeowsAfterAKillOnlyWhileOn() {
        AutoMeowModule meow = module(AutoMeowModule.class);
        set(meow, "Timed", false);
        set(meow, "Kill Delay", 0.0);
        set(meow, "Min Gap", 0.0);
        set(meow, "Variations", false);
        set(meow, "Kill Messages", "gg {player}");
        RemotePlayer foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Mouse"));
        foe.setPos(1.5, 0, 0.5);
        mc.level.addEntity(foe);
        try {
            meow.setEnabled(true);
            mc.gameMode.attack(mc.player, foe);
            foe.setHealth(0);
            List<Packet<?>> on = sending(() -> ticks(2));
            assertTrue(on.contains(new ServerboundChatPacket("gg Mouse")), on.toString());
            meow.setEnabled(false);
            foe.setHealth(20);
            mc.gameMode.attack(mc.player, foe);
            foe.setHealth(0);
            assertTrue(sending(() -> ticks(2)).stream().noneMatch(p -> p instanceof ServerboundChatPacket));
        } finally {
            meow.setEnabled(false);
            mc.level.removeEntity(foe);
        }
    }

    @Test
    void autoFarmBreaksTheRipeCropOnlyWhileOn() {
        BlockPos pos = new BlockPos(2, 0, 0);
        mc.level.setBlock(pos, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7), 3);
        AutoFarmModule farm = module(AutoFarmModule.class);
        set(farm, "Replant", false);
        try {
            assertTrue(sending(() -> ticks(2)).stream().noneMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getPos().equals(pos)));
            farm.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(2));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a && a.getPos().equals(pos)
                    && a.getAction() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK), on.toString());
        } finally {
            farm.setEnabled(false);
            mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void autoBoneMealUsesBoneMealOnTheYoungCropOnlyWhileOn() {
        BlockPos pos = new BlockPos(0, 0, 2);
        mc.level.setBlock(pos, Blocks.WHEAT.defaultBlockState(), 3);
        mc.player.getInventory().setItem(4, new ItemStack(Items.BONE_MEAL, 10));
        AutoBoneMealModule meal = module(AutoBoneMealModule.class);
        try {
            assertTrue(sending(() -> ticks(2)).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
            meal.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(1));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket u && u.getHitResult().getBlockPos().equals(pos)), on.toString());
        } finally {
            meal.setEnabled(false);
            mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void fakeFpsMultipliesTheReportedFrameRateOnlyWhileOn() {
        FakeFpsModule fake = module(FakeFpsModule.class);
        set(fake, "Multiplier", 3.0);
        int fps = mc.fps;
        mc.fps = 50;
        try {
            fake.setEnabled(true);
            assertEquals(150, mc.getCurrentFps());
            fake.setEnabled(false);
            assertEquals(50, mc.getCurrentFps());
        } finally {
            fake.setEnabled(false);
            mc.fps = fps;
        }
    }
}
