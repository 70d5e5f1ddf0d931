package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.foe;
import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.sending;
import static dev.dradanor.combat.Kit.set;
import static dev.dradanor.combat.Kit.slotAtHit;
import static dev.dradanor.combat.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.combat.CriticalsModule;
import dev.dradanor.module.combat.HitBoxesModule;
import dev.dradanor.module.combat.KnockbackDelayModule;
import dev.dradanor.module.combat.LegitCrystalModule;
import dev.dradanor.module.combat.ShieldBreakerModule;
import dev.dradanor.module.combat.TotemHitModule;
import dev.dradanor.module.combat.KeyThrowModule;
import dev.dradanor.module.combat.MaceKillerModule;
import dev.dradanor.module.combat.MainhandTotemModule;
import dev.dradanor.module.combat.MoreKnockbackModule;
import dev.dradanor.module.combat.SelfTrapModule;
import dev.dradanor.module.combat.TriggerBotModule;
import dev.dradanor.module.combat.WTapModule;
import dev.dradanor.util.GLFW;

import host.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Attack, protect and legit combat modules, each turned on in the host's flat level against a foe or around the player. */
class AttackAndProtectModulesTest extends Kit {

    private net.minecraft.client.player.ClientInput input;

    @BeforeEach
    void fresh() {
        input = mc.player.input;
        Kit.reset();
    }

    @AfterEach
    void off() {
        putAway();
        Kit.reset();
        mc.player.input = input;
    }

    @Test
    void criticalsSendsAHopBeforeEachHitOnlyWhileOn() {
        foe = foe(2.5, 0.5);
        turnOn(CriticalsModule.class);
        List<Packet<?>> hit = sending(() -> mc.gameMode.attack(mc.player, foe));
        assertTrue(hit.get(0) instanceof ServerboundMovePlayerPacket.Pos p && p.getY(0) == 0.0625 && !p.isOnGround(),
            hit + " ground " + mc.player.onGround() + " water " + mc.player.isInWater() + " lava " + mc.player.isInLava() + " climb " + mc.player.onClimbable() + " ride " + mc.player.isPassenger());
        assertInstanceOf(ServerboundInteractPacket.class, hit.get(hit.size() - 1));

        on.setEnabled(false);
        assertTrue(sending(() -> mc.gameMode.attack(mc.player, foe)).stream().noneMatch(p -> p instanceof ServerboundMovePlayerPacket));
    }

    @Test
    void moreKnockbackStartsSprintingBeforeAHitWhileMoving() {
        foe = foe(2.5, 0.5);
        mc.options.keyUp.setDown(true);
        Host.tick();
        assertTrue(sending(() -> mc.gameMode.attack(mc.player, foe)).stream().noneMatch(p -> p instanceof ServerboundPlayerCommandPacket));

        turnOn(MoreKnockbackModule.class);
        mc.player.setSprinting(false);
        List<Packet<?>> hit = sending(() -> mc.gameMode.attack(mc.player, foe));
        assertTrue(hit.get(0) instanceof ServerboundPlayerCommandPacket c && c.getAction() == ServerboundPlayerCommandPacket.Action.START_SPRINTING, hit.toString());
        assertTrue(mc.player.isSprinting());
    }

    @Test
    void hitBoxesLetsTheCrosshairCatchAFoeJustBesideIt() {
        foe = foe(2.5, 0.95); // its box starts 0.15 beside the crosshair line at z = 0.5
        mc.gameRenderer.updateCrosshairTarget(1);
        assertFalse(mc.hitResult instanceof EntityHitResult);

        set(turnOn(HitBoxesModule.class), "Expand", 0.2);
        mc.gameRenderer.updateCrosshairTarget(1);
        assertTrue(mc.hitResult instanceof EntityHitResult e && e.getEntity() == foe);

        on.setEnabled(false);
        mc.gameRenderer.updateCrosshairTarget(1);
        assertFalse(mc.hitResult instanceof EntityHitResult);
    }

    @Test
    void mainhandTotemStocksItsSlotAndHoldsItAtLowHealth() {
        mc.player.getInventory().setItem(20, new ItemStack(Items.TOTEM_OF_UNDYING));
        turnOn(MainhandTotemModule.class);
        Host.tick();
        assertTrue(mc.player.getInventory().getItem(8).is(Items.TOTEM_OF_UNDYING));
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "healthy: the hand stays where it was");

        mc.player.setHealth(4);
        Host.tick();
        assertEquals(8, mc.player.getInventory().getSelectedSlot());
        mc.player.setHealth(20);
        Host.tick();
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "safe again: swapped back");

        on.setEnabled(false);
        mc.player.setHealth(4);
        Host.tick();
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void triggerBotHitsTheFoeUnderTheCrosshairOnlyWhileOn() {
        foe = foe(2.5, 0.5);
        TriggerBotModule bot = module(TriggerBotModule.class);
        set(bot, "Min Delay", 0.0);
        set(bot, "Max Delay", 0.0);
        ticks(20); // full charge
        mc.hitResult = new EntityHitResult(foe, foe.position());
        assertTrue(sending(() -> ticks(2)).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));

        turnOn(TriggerBotModule.class);
        mc.hitResult = new EntityHitResult(foe, foe.position());
        assertTrue(sending(() -> ticks(2)).stream().anyMatch(p -> p instanceof ServerboundInteractPacket));
        on.setEnabled(false);
        ticks(20);
        assertTrue(sending(() -> ticks(2)).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));
    }

    @Test
    void keyThrowThrowsAPearlFromTheHotbarOnItsKeyAndSwapsBack() {
        KeyThrowModule keyThrow = turnOn(KeyThrowModule.class);
        set(keyThrow, "Pearl Key", GLFW.GLFW_KEY_B);
        mc.player.getInventory().setItem(3, new ItemStack(Items.ENDER_PEARL, 2));
        List<Packet<?>> sent = sending(() -> {
            Host.line(":key B");
            Host.tick();
        });
        int use = sent.indexOf(sent.stream().filter(p -> p instanceof ServerboundUseItemPacket).findFirst().orElseThrow());
        assertTrue(sent.subList(0, use).stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 3), sent.toString());
        Host.tick();
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "back on the slot it was on");

        on.setEnabled(false);
        sent = sending(() -> {
            Host.line(":key B");
            ticks(2);
        });
        assertTrue(sent.stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
    }

    @Test
    void selfTrapBoxesThePlayerInObsidian() {
        mc.player.getInventory().setItem(1, new ItemStack(Items.OBSIDIAN, 64));
        SelfTrapModule trap = module(SelfTrapModule.class);
        set(trap, "Feet", true);
        List<BlockPos> walls = List.of(new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1),
            new BlockPos(1, 1, 0), new BlockPos(-1, 1, 0), new BlockPos(0, 1, 1), new BlockPos(0, 1, -1));
        try {
            turnOn(SelfTrapModule.class);
            ticks(4);
            for (BlockPos pos : walls) assertTrue(mc.level.getBlockState(pos).is(Blocks.OBSIDIAN), pos.toString());
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), "silent switch goes back");

            on.setEnabled(false);
            mc.level.setBlock(walls.get(0), Blocks.AIR.defaultBlockState(), 3);
            ticks(2);
            assertTrue(mc.level.getBlockState(walls.get(0)).isAir());
        } finally {
            set(trap, "Feet", false);
            for (BlockPos pos : walls) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void wTapLetsGoOfForwardAfterAChargedSprintHit() {
        foe = foe(2.5, 0.5);
        turnOn(WTapModule.class);
        mc.options.keyUp.setDown(true);
        ticks(20);
        mc.player.setSprinting(true);
        mc.gameMode.attack(mc.player, foe);
        Host.tick();
        assertFalse(mc.player.input.keyPresses.forward(), "forward let go");
        assertFalse(mc.player.isSprinting());
        ticks(2);
        assertTrue(mc.player.input.keyPresses.forward(), "held again after the tap");
    }
    @Test
    void totemHitSwingsTheSwordWhileHoldingATotemThenGoesBack() {
        foe = foe(2.5, 0.5);
        mc.player.getInventory().setItem(0, new ItemStack(Items.TOTEM_OF_UNDYING));
        mc.player.getInventory().setItem(5, new ItemStack(Items.DIAMOND_SWORD));
        turnOn(TotemHitModule.class);
        assertEquals(5, slotAtHit(sending(() -> mc.gameMode.attack(mc.player, foe))));
        assertEquals(0, mc.player.getInventory().getSelectedSlot());

        on.setEnabled(false);
        assertTrue(sending(() -> mc.gameMode.attack(mc.player, foe)).stream().noneMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 5));
    }

    @Test
    void shieldBreakerHitsARaisedShieldWithTheAxe() {
        foe = foe(2.5, 0.5);
        foe.setYRot(90); // facing the player
        foe.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
        foe.startUsingItem(InteractionHand.MAIN_HAND);
        ticks(6);
        assertTrue(foe.isBlocking());
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(4, new ItemStack(Items.IRON_AXE));
        turnOn(ShieldBreakerModule.class);
        assertEquals(4, slotAtHit(sending(() -> mc.gameMode.attack(mc.player, foe))));
        assertEquals(0, mc.player.getInventory().getSelectedSlot());

        on.setEnabled(false);
        assertTrue(sending(() -> mc.gameMode.attack(mc.player, foe)).stream().noneMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 4));
    }

    @Test
    void knockbackDelayHoldsAPushNearAnEnemyThenLetsItLand() throws InterruptedException {
        foe = foe(2.5, 0.5);
        KnockbackDelayModule delay = module(KnockbackDelayModule.class);
        set(delay, "Chance", 100.0);
        set(delay, "Ground Min", 100.0);
        set(delay, "Ground Max", 100.0);
        turnOn(KnockbackDelayModule.class);
        Host.tick();
        Vec3 push = new Vec3(0.8, 0.4, 0);
        Host.receive(new ClientboundSetEntityMotionPacket(mc.player.getId(), push));
        assertEquals(0, mc.player.getDeltaMovement().x, "held back");
        Thread.sleep(150);
        Host.tick();
        assertTrue(mc.player.getDeltaMovement().x > 0, "lands late");

        on.setEnabled(false);
        mc.player.setDeltaMovement(Vec3.ZERO);
        Host.receive(new ClientboundSetEntityMotionPacket(mc.player.getId(), push));
        assertEquals(push, mc.player.getDeltaMovement(), "off: lands at once");
    }
    @Test
    void maceKillerSmashesTheFoeBelowWithTheMaceWhileFalling() {
        foe = foe(1.5, 0.5);
        mc.player.getInventory().setItem(2, new ItemStack(Items.MACE));
        turnOn(MaceKillerModule.class);
        Host.tick();
        assertTrue(sending(Host::tick).stream().noneMatch(p -> p instanceof ServerboundInteractPacket), "on the ground: no smash");

        mc.player.setPos(0.5, 3, 0.5);
        mc.player.setOnGround(false);
        mc.player.fallDistance = 5;
        List<Packet<?>> sent = sending(Host::tick);
        assertEquals(2, slotAtHit(sent));
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "silent switch goes back");
        assertTrue(sending(Host::tick).stream().noneMatch(p -> p instanceof ServerboundInteractPacket), "one smash a fall");
    }
    @Test
    void legitCrystalRightClicksObsidianWhileUseIsHeldWithACrystal() {
        BlockPos base = new BlockPos(2, -1, 0);
        mc.level.setBlock(base, Blocks.OBSIDIAN.defaultBlockState(), 3);
        mc.player.getInventory().setItem(0, new ItemStack(Items.END_CRYSTAL, 8));
        try {
            mc.options.keyUse.setDown(true);
            ((MinecraftClientAccessor) mc).dradanor$setItemUseCooldown(4); // held use waits out the use delay
            mc.hitResult = new BlockHitResult(Vec3.atCenterOf(base).add(0, 0.5, 0), Direction.UP, base, false);
            int clicks = mc.useClicks();
            Host.tick();
            assertEquals(clicks, mc.useClicks(), "off: no clicks");

            turnOn(LegitCrystalModule.class);
            mc.hitResult = new BlockHitResult(Vec3.atCenterOf(base).add(0, 0.5, 0), Direction.UP, base, false);
            Host.tick();
            assertEquals(clicks + 1, mc.useClicks(), "a right click on the obsidian");
        } finally {
            mc.options.keyUse.setDown(false);
            mc.level.setBlock(base, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }
}
