package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.hits;
import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.player;
import static dev.dradanor.combat.Kit.sending;
import static dev.dradanor.combat.Kit.set;
import static dev.dradanor.combat.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AuraModule;
import dev.dradanor.module.combat.BacktrackModule;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.combat.CrystalBotModule;
import dev.dradanor.module.combat.HitCrystalModule;
import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.module.combat.TrapModule;
import dev.dradanor.setting.Setting;

import dev.dradanor.module.combat.GuardCommandModule;

import host.Host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Aura, crystal and guard modules run from the host against other players standing in its flat level. */
class AuraCrystalAndGuardModulesTest extends Kit {
    private final List<Module> on = new ArrayList<>();
    private final List<RemotePlayer> others = new ArrayList<>();
    private Map<Setting<?>, Object> settings;

    @BeforeEach
    void fresh() {
        Kit.standAtOrigin();
        settings = Kit.save(List.of(LegitAuraModule.class, BodyguardModule.class, GuardCommandModule.class,
            TrapModule.class, CrystalBotModule.class, HitCrystalModule.class, AuraModule.class));
    }

    @AfterEach
    void off() {
        for (Module m : on) if (m.isEnabled()) m.setEnabled(false);
        for (RemotePlayer p : others) p.discard();
        Kit.restore(settings);
        mc.hitResult = null;
        Kit.standAtOrigin();
    }

    private <M extends Module> M turnOn(Class<M> type) {
        M m = module(type);
        on.add(m);
        m.setEnabled(true);
        return m;
    }

    private RemotePlayer other(String name, double x, double z) {
        RemotePlayer p = player(name, x, z);
        others.add(p);
        return p;
    }

    /** Legit Aura with its extras off: a plain full-charge hit on the player under the crosshair. */
    private LegitAuraModule plainAura() {
        LegitAuraModule aura = module(LegitAuraModule.class);
        set(aura, "View", LegitAuraModule.View.FIRST_PERSON);
        for (String s : List.of("Auto Weapon", "Chase", "Crits", "Hit Select", "Pearl", "Bow", "Jump Reset", "Strafe"))
            set(aura, s, false);
        set(aura, "Random Delay", 0.0);
        set(aura, "W Tap", LegitAuraModule.Tap.OFF);
        return aura;
    }

    @Test
    void legitAuraSwingsAtThePlayerUnderTheCrosshairOnAFullCharge() {
        RemotePlayer foe = other("Foe", 2.5, 0.5);
        plainAura();
        ticks(20); // full charge
        mc.gameRenderer.updateCrosshairTarget(1);
        assertFalse(hits(sending(() -> ticks(2)), foe), "off: no swing");

        turnOn(LegitAuraModule.class);
        mc.gameRenderer.updateCrosshairTarget(1);
        assertTrue(hits(sending(() -> ticks(2)), foe));
        assertEquals(foe, module(LegitAuraModule.class).getTarget());

        module(LegitAuraModule.class).setEnabled(false);
        ticks(20);
        mc.gameRenderer.updateCrosshairTarget(1);
        assertFalse(hits(sending(() -> ticks(2)), foe));
    }

    @Test
    void bodyguardSendsLegitAuraOnlyAtWhoeverHurtsTheWard() {
        RemotePlayer ward = other("Ward", 0.5, 3.5);
        RemotePlayer foe = other("Foe", 2.5, 0.5);
        set(module(BodyguardModule.class), "Ward", "Ward");
        set(module(BodyguardModule.class), "Low Power", false);
        plainAura();
        turnOn(BodyguardModule.class);
        turnOn(LegitAuraModule.class);
        ticks(20);
        mc.gameRenderer.updateCrosshairTarget(1);
        assertFalse(hits(sending(() -> ticks(2)), foe), "nobody hurt the ward yet");

        ward.handleDamageEvent(new DamageSource(foe)); // the server tells the client the foe hurt the ward
        mc.gameRenderer.updateCrosshairTarget(1);
        assertTrue(hits(sending(() -> ticks(2)), foe));

        module(BodyguardModule.class).setEnabled(false);
        module(LegitAuraModule.class).setEnabled(false);
        ward.handleDamageEvent(new DamageSource(foe));
        assertEquals(null, module(BodyguardModule.class).getTarget(), "off: nobody becomes a target");
    }

    @Test
    void backtrackHoldsTheTargetsPacketsUntilTurnedOff() {
        RemotePlayer foe = other("Foe", 2.5, 0.5);
        turnOn(BacktrackModule.class);
        mc.gameMode.attack(mc.player, foe); // a hit makes it the target
        Host.tick();
        foe.setDeltaMovement(Vec3.ZERO);
        Host.receive(new ClientboundSetEntityMotionPacket(foe.getId(), new Vec3(0, 0.4, 0)));
        assertEquals(Vec3.ZERO, foe.getDeltaMovement(), "held back");

        module(BacktrackModule.class).setEnabled(false);
        assertEquals(0.4, foe.getDeltaMovement().y, 1e-9, "played out when turned off");
        Host.receive(new ClientboundSetEntityMotionPacket(foe.getId(), new Vec3(0, 0.2, 0)));
        assertEquals(0.2, foe.getDeltaMovement().y, 1e-9);
    }

    @Test
    void hitCrystalPlacesACrystalOnObsidianNextToANearbyPlayer() {
        BlockPos base = new BlockPos(2, -1, 0);
        mc.level.setBlock(base, Blocks.OBSIDIAN.defaultBlockState(), 3);
        mc.player.getAttribute(Attributes.ARMOR).setBaseValue(100); // the blast would otherwise be too much for us
        HitCrystalModule hit = module(HitCrystalModule.class);
        set(hit, "Max Self", 20.0);
        set(hit, "Place Obsidian", false);
        try {
            other("Foe", 3.5, 0.5);
            mc.player.getInventory().setItem(4, new ItemStack(Items.END_CRYSTAL, 8));
            turnOn(HitCrystalModule.class);
            List<Packet<?>> sent = sending(Host::tick);
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket u
                && u.getHitResult().getBlockPos().equals(base)), sent.toString());

            hit.setEnabled(false);
            assertTrue(sending(() -> ticks(3)).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
        } finally {
            mc.player.getAttribute(Attributes.ARMOR).setBaseValue(0);
            mc.level.setBlock(base, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }

    @Test
    void guardCommandSendsOrdersToALinkedGuardOnlyWhileOn() throws Exception {
        GuardCommandModule command = module(GuardCommandModule.class);
        String key = "guard-command-" + System.nanoTime();
        int port = 30000 + Math.floorMod(key.hashCode(), 10000);
        set(command, "Link Key", key);
        set(command, "Bring Guards", false);
        set(command, "Mirror Aura", false);
        turnOn(GuardCommandModule.class);
        try (Socket guard = new Socket(InetAddress.getLoopbackAddress(), port)) {
            guard.setSoTimeout(3000);
            PrintWriter out = new PrintWriter(guard.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(guard.getInputStream(), StandardCharsets.UTF_8));
            out.println("hello Guard1 " + key);
            out.println("status 18\t20\t0\t2\t3\tidle\t-\t1\t2\t3");
            for (int i = 0; i < 300 && command.guards().isEmpty(); i++) Thread.sleep(10);
            assertEquals("Guard1", command.guards().get(0).name());

            Host.line(".g rally");
            assertEquals("rally 0.50 0.00 0.50", in.readLine());

            command.setEnabled(false);
            Host.line(".g pause");
            assertTrue(String.join("\n", mc.gui.getChat().lines()).contains("Turn on the Guard Command module first")
                || String.join("\n", Host.lastHud() == null ? List.of() : Host.lastHud().calls()).contains("Turn on"));
            guard.setSoTimeout(200);
            assertThrows(SocketTimeoutException.class, in::readLine, "nothing more is sent");
        }
        assertThrows(IOException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close(), "off: the link stops listening");
    }

    @Test
    void trapWallsInTheNearestPlayerWithObsidianAndStopsWhenOff() {
        TrapModule trap = module(TrapModule.class);
        set(trap, "Mode", TrapModule.Mode.PACKET);
        for (String name : List.of("Web First", "Back First", "Knockback Hit", "Auto Offhand")) set(trap, name, false);
        set(trap, "Blocks Per Tick", 12.0);
        RemotePlayer foe = other("Foe", 3.5, 0.5);
        mc.player.getInventory().setItem(0, new ItemStack(Items.OBSIDIAN, 64));
        List<BlockPos> ring = List.of(new BlockPos(4, 0, 0), new BlockPos(2, 0, 0), new BlockPos(3, 0, 1), new BlockPos(3, 0, -1));
        try {
            turnOn(TrapModule.class);
            ticks(4);
            assertTrue(ring.stream().allMatch(p -> mc.level.getBlockState(p).is(Blocks.OBSIDIAN)),
                ring.stream().map(p -> p + "=" + mc.level.getBlockState(p)).toList().toString());
            assertTrue(mc.level.getBlockState(new BlockPos(3, 2, 0)).is(Blocks.OBSIDIAN), "a roof over the head");

            trap.setEnabled(false);
            foe.setPos(-2.5, 0, 0.5);
            assertTrue(sending(() -> ticks(3)).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
        } finally {
            for (int x = 1; x <= 5; x++)
                for (int y = 0; y <= 3; y++)
                    for (int z = -2; z <= 2; z++) mc.level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void crystalBotTakesAFullSwordHitOnAPlayerInReach() {
        CrystalBotModule bot = module(CrystalBotModule.class);
        for (String name : List.of("Move", "Pearl", "Auto Totem", "Fast Crystals", "Gapple")) set(bot, name, false);
        RemotePlayer foe = other("Foe", 2.5, 0.5);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        ticks(20); // full charge
        mc.gameRenderer.updateCrosshairTarget(1);
        turnOn(CrystalBotModule.class);
        assertTrue(hits(sending(() -> ticks(3)), foe));

        bot.setEnabled(false);
        ticks(20);
        mc.gameRenderer.updateCrosshairTarget(1);
        assertFalse(hits(sending(() -> ticks(3)), foe));
    }

    @Test
    void hitCrystalSwordHitsWaitWhileAuraDoesTheHitting() {
        RemotePlayer foe = other("Foe", 2.5, 0.5);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(4, new ItemStack(Items.END_CRYSTAL, 8));
        ticks(20); // full charge
        turnOn(HitCrystalModule.class);
        set(turnOn(AuraModule.class), "Range", 1.0); // on, with the foe out of its own range
        assertFalse(hits(sending(Host::tick), foe), "Aura is on: the hitting is its job");

        module(AuraModule.class).setEnabled(false);
        assertTrue(hits(sending(Host::tick), foe));
    }

    @Test
    void trapOnItsDefaultsSwapsObsidianIntoTheOffHandAndWallsBobIn() {
        module(TrapModule.class).getSettings().forEach(Setting::reset);
        Host.line(":give diamond_sword");
        Host.line(":give obsidian 64");
        Host.line(":spawn player Bob 3.5 0 0.5");
        List<BlockPos> ring = List.of(new BlockPos(4, 0, 0), new BlockPos(3, 0, 1), new BlockPos(3, 0, -1));
        try {
            turnOn(TrapModule.class);
            for (int i = 0; i < 300 && !ring.stream().allMatch(p -> mc.level.getBlockState(p).is(Blocks.OBSIDIAN)); i++) {
                Host.line(":sleep 20"); // Real Look turns the view each frame by the time passed
                Host.line(":tick");
            }
            assertTrue(mc.player.getOffhandItem().is(Items.OBSIDIAN), "obsidian in the off hand");
            assertTrue(ring.stream().allMatch(p -> mc.level.getBlockState(p).is(Blocks.OBSIDIAN)),
                ring.stream().map(p -> p + "=" + mc.level.getBlockState(p)).toList().toString());
        } finally {
            Host.line(":remove Bob");
            mc.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            for (int x = 1; x <= 5; x++)
                for (int y = 0; y <= 3; y++)
                    for (int z = -2; z <= 2; z++) mc.level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
