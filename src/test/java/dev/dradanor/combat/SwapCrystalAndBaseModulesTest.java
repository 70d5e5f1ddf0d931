package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.foe;
import static dev.dradanor.combat.Kit.hits;
import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.sending;
import static dev.dradanor.combat.Kit.set;
import static dev.dradanor.combat.Kit.slotAtHit;
import static dev.dradanor.combat.Kit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.dradanor.module.combat.AutoBasePlaceModule;
import dev.dradanor.module.combat.AutoCartModule;
import dev.dradanor.module.combat.AutoMineModule;
import dev.dradanor.module.combat.BlockerModule;
import dev.dradanor.module.combat.BreachSwapModule;
import dev.dradanor.module.combat.CrystalTapModule;
import dev.dradanor.module.combat.EscapeModule;
import dev.dradanor.module.combat.GuardCommandModule;
import dev.dradanor.module.combat.HoverTotemModule;
import dev.dradanor.module.combat.LegitAnchorModule;
import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.module.combat.LungeSwapModule;
import dev.dradanor.module.combat.NoClipAuraModule;
import dev.dradanor.module.combat.PvpInventoryModule;
import dev.dradanor.module.combat.QuiverModule;
import dev.dradanor.module.combat.RodSwapModule;
import dev.dradanor.module.effects.KillAnimationsModule;
import dev.dradanor.module.hud.GuardHudModule;
import dev.dradanor.module.movement.NoFallModule;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.GLFW;

import host.Host;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Swap (Lunge Swap's key: a jab with the Lunge spear, then back), crystal, anchor and base combat modules, each turned on in the host's flat level against what it acts on. */
class SwapCrystalAndBaseModulesTest extends Kit {

    @BeforeEach
    void fresh() {
        Kit.reset();
    }

    @AfterEach
    void off() {
        putAway();
        module(LungeSwapModule.class).setEnabled(false);
        mc.hitResult = null;
        Kit.reset();
    }

    @Test
    void crystalTapHitsTheCrystalItsPlacementSpawned() {
        BlockPos base = new BlockPos(2, -1, 0);
        mc.level.setBlock(base, Blocks.OBSIDIAN.defaultBlockState(), 3);
        mc.player.getInventory().setItem(0, new ItemStack(Items.END_CRYSTAL, 8));
        List<EndCrystal> crystals = new ArrayList<>();
        Runnable placeOne = () -> {
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(base).add(0, 0.5, 0), Direction.UP, base, false));
            EndCrystal crystal = new EndCrystal(mc.level, 2.5, 0, 0.5);
            mc.level.addEntity(crystal);
            crystals.add(crystal);
            Host.receive(new ClientboundAddEntityPacket(crystal.getId(), EntityType.END_CRYSTAL, 2.5, 0, 0.5));
        };
        try {
            turnOn(CrystalTapModule.class);
            List<Packet<?>> sent = sending(() -> {
                placeOne.run();
                ticks(2);
            });
            assertTrue(hits(sent, crystals.get(0).getId()), sent.toString());

            on.setEnabled(false);
            crystals.get(0).discard();
            sent = sending(() -> {
                placeOne.run();
                ticks(2);
            });
            assertFalse(hits(sent, crystals.get(1).getId()), sent.toString());
        } finally {
            crystals.forEach(c -> c.discard());
            mc.level.setBlock(base, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }

    @Test
    void legitAnchorSwitchesThroughAnchorGlowstoneAndSwordAndBlowsTheAnchor() {
        BlockPos anchor = new BlockPos(2, 0, 0);
        mc.level.setBlock(anchor, Blocks.RESPAWN_ANCHOR.defaultBlockState().setValue(RespawnAnchorBlock.CHARGE, 1), 3);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(1, new ItemStack(Items.RESPAWN_ANCHOR, 4));
        mc.player.getInventory().setItem(2, new ItemStack(Items.GLOWSTONE, 16));
        LegitAnchorModule legit = module(LegitAnchorModule.class);
        set(legit, "Anchor Key", GLFW.GLFW_KEY_B);
        set(legit, "Delay", 0.0);
        try {
            int clicks = mc.useClicks();
            turnOn(LegitAnchorModule.class);
            List<Integer> held = new ArrayList<>();
            Host.line(":key B");
            for (int i = 0; i < 20; i++) {
                mc.hitResult = new BlockHitResult(Vec3.atCenterOf(anchor), Direction.WEST, anchor, false);
                Host.tick();
                int slot = mc.player.getInventory().getSelectedSlot();
                if (held.isEmpty() || held.get(held.size() - 1) != slot) held.add(slot);
            }
            assertEquals(List.of(0, 1, 2, 0), held);
            assertEquals(clicks + 1, mc.useClicks(), "one click blows the charged anchor");

            on.setEnabled(false);
            Host.line(":key B");
            ticks(20);
            assertEquals(clicks + 1, mc.useClicks());
            assertEquals(0, mc.player.getInventory().getSelectedSlot());
        } finally {
            mc.hitResult = null;
            mc.level.setBlock(anchor, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void escapeFliesUpWithNoFallWhenHurtWithoutTotems() {
        NoFallModule noFall = module(NoFallModule.class);
        turnOn(EscapeModule.class);
        Host.tick();
        assertFalse(noFall.isEnabled(), "not hurt: stays put");

        mc.player.hurtTime = 10;
        ticks(4);
        assertTrue(mc.player.getY() > 1, "climbing: y " + mc.player.getY());
        assertTrue(noFall.isEnabled(), "No Fall held on for the drop");

        on.setEnabled(false);
        assertFalse(noFall.isEnabled(), "off: No Fall handed back");
    }

    @Test
    void breachSwapHitsWithTheBreachMaceThenSwapsBack() {
        foe = foe(2.5, 0.5);
        ItemStack mace = new ItemStack(Items.MACE);
        mace.enchant(new Holder.Reference<>(Enchantments.BREACH, null), 3);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(3, mace);
        set(module(BreachSwapModule.class), "Min Armor", 0.0);
        turnOn(BreachSwapModule.class);
        assertEquals(3, slotAtHit(sending(() -> mc.gameMode.attack(mc.player, foe))));
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "swapped back");

        on.setEnabled(false);
        assertTrue(sending(() -> mc.gameMode.attack(mc.player, foe)).stream().noneMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 3));
    }

    @Test
    void pvpInventoryMovesItemsIntoTheKitLayout() {
        PvpInventoryModule pvp = module(PvpInventoryModule.class);
        set(pvp, "Mode", PvpInventoryModule.Mode.ALWAYS);
        set(pvp, "Delay", 0.0);
        Object kit = pvp.getSettings().stream().filter(s -> s.getName().equals("Kit")).findFirst().orElseThrow().get();
        set(pvp, "Kit", "diamond_sword,ender_pearl");
        mc.player.getInventory().setItem(5, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(20, new ItemStack(Items.ENDER_PEARL, 16));
        try {
            turnOn(PvpInventoryModule.class);
            ticks(4);
            assertTrue(mc.player.getInventory().getItem(0).is(Items.DIAMOND_SWORD));
            assertTrue(mc.player.getInventory().getItem(1).is(Items.ENDER_PEARL));
            assertTrue(mc.player.getInventory().getItem(5).isEmpty() && mc.player.getInventory().getItem(20).isEmpty());

            on.setEnabled(false);
            mc.player.getInventory().setItem(5, mc.player.getInventory().getItem(0));
            mc.player.getInventory().setItem(0, ItemStack.EMPTY);
            ticks(4);
            assertTrue(mc.player.getInventory().getItem(5).is(Items.DIAMOND_SWORD), "off: left where it is");
        } finally {
            set(pvp, "Kit", kit);
            set(pvp, "Mode", PvpInventoryModule.Mode.INVENTORY_OPEN);
        }
    }

    @Test
    void quiverDrawsTheBowUpWithAHelpfulArrowInTheOffhandThenPutsAllBack() throws InterruptedException {
        ItemStack arrow = new ItemStack(Items.TIPPED_ARROW, 4);
        arrow.set(DataComponents.POTION_CONTENTS, new PotionContents(List.of(new MobEffectInstance(MobEffects.SPEED, 200, 0))));
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(4, new ItemStack(Items.BOW));
        mc.player.getInventory().setItem(20, arrow);
        set(module(QuiverModule.class), "Delay", 100.0);
        set(module(QuiverModule.class), "Charge", 5.0);
        turnOn(QuiverModule.class);
        Thread.sleep(120);
        ticks(2);
        assertTrue(mc.player.getOffhandItem().is(Items.TIPPED_ARROW), "arrow in the offhand");
        assertEquals(4, mc.player.getInventory().getSelectedSlot(), "bow in hand");
        assertTrue(mc.options.keyUse.isDown(), "drawing");

        ticks(8);
        assertFalse(mc.options.keyUse.isDown(), "let go");
        assertTrue(mc.player.getOffhandItem().isEmpty() && mc.player.getInventory().getItem(20).is(Items.TIPPED_ARROW), "arrow put back");
        assertEquals(0, mc.player.getInventory().getSelectedSlot());

        on.setEnabled(false);
        Thread.sleep(120);
        ticks(2);
        assertTrue(mc.player.getOffhandItem().isEmpty());
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void hoverTotemMovesTheHoveredTotemIntoTheOffhand() {
        mc.player.getInventory().setItem(20, new ItemStack(Items.TOTEM_OF_UNDYING));
        mc.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        set(module(HoverTotemModule.class), "Delay", 0.0);
        InventoryScreen screen = new InventoryScreen(mc.player) {
            @Override
            protected void updateHoveredSlot(java.util.List<net.minecraft.world.inventory.Slot> slots, double mouseX, double mouseY) {
                hoveredSlot = mc.player.inventoryMenu.slots.get(20); // the mouse over the totem
            }
        };
        try {
            mc.gui.setScreen(screen);
            Host.frame();
            assertFalse(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING), "off: nothing moves");

            turnOn(HoverTotemModule.class);
            Host.frame();
            assertTrue(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
            assertTrue(mc.player.getInventory().getItem(20).isEmpty());

            on.setEnabled(false);
            mc.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            mc.player.getInventory().setItem(20, new ItemStack(Items.TOTEM_OF_UNDYING));
            Host.frame();
            assertTrue(mc.player.getOffhandItem().isEmpty());
        } finally {
            mc.gui.setScreen(null);
            mc.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }

    @Test
    void autoCartDrawsTheFlameBowAtTheCartItPlacedThenGoesBack() {
        ItemStack bow = new ItemStack(Items.BOW);
        bow.enchant(new Holder.Reference<>(Enchantments.FLAME, null), 1);
        mc.player.getInventory().setItem(1, new ItemStack(Items.TNT_MINECART, 4));
        mc.player.getInventory().setItem(4, bow);
        mc.player.getInventory().setItem(20, new ItemStack(Items.ARROW, 16));
        mc.player.getInventory().setSelectedSlot(1);
        set(module(AutoCartModule.class), "Charge", 3.0);
        BlockPos rail = new BlockPos(2, 0, 0);
        List<Entity> carts = new ArrayList<>();
        Runnable placeCart = () -> {
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(rail), Direction.UP, rail, false));
            Entity cart = new Entity(EntityType.TNT_MINECART, mc.level) { };
            cart.setPos(2.5, 0, 0.5);
            mc.level.addEntity(cart);
            carts.add(cart);
            Host.receive(new ClientboundAddEntityPacket(cart.getId(), EntityType.TNT_MINECART, 2.5, 0, 0.5));
        };
        // The host has no native mouse to read, so use is bound to a key here: the release reads the real key state.
        InputConstants.Key useKey = KeyBindingHelper.getBoundKeyOf(mc.options.keyUse);
        mc.options.keyUse.setKey(InputConstants.Type.KEYBOARD.getOrCreate(GLFW.GLFW_KEY_V));
        try {
            turnOn(AutoCartModule.class);
            placeCart.run();
            ticks(2);
            assertEquals(4, mc.player.getInventory().getSelectedSlot(), "the flame bow in hand");
            assertTrue(mc.options.keyUse.isDown(), "drawing");
            ticks(6);
            assertFalse(mc.options.keyUse.isDown(), "let go into the cart");
            assertEquals(1, mc.player.getInventory().getSelectedSlot(), "back on the carts");

            on.setEnabled(false);
            placeCart.run();
            ticks(2);
            assertEquals(1, mc.player.getInventory().getSelectedSlot());
            assertFalse(mc.options.keyUse.isDown());
        } finally {
            carts.forEach(Entity::discard);
            mc.options.keyUse.setDown(false);
            mc.options.keyUse.setKey(useKey);
        }
    }

    @Test
    void noClipAuraFliesToTheFoeAndHitsIt() {
        foe = foe(6.5, 0.5);
        NoClipAuraModule aura = module(NoClipAuraModule.class);
        set(aura, "Anti Suffocate", false);
        set(aura, "Wait Cooldown", false);
        turnOn(NoClipAuraModule.class);
        double[] nearest = {0};
        List<Packet<?>> sent = sending(() -> {
            for (int i = 0; i < 6; i++) {
                Host.tick();
                nearest[0] = Math.max(nearest[0], mc.player.getX());
            }
        });
        assertTrue(hits(sent, foe.getId()), sent.toString());
        assertTrue(nearest[0] > 3, "flew in toward the foe: x " + nearest[0]);

        on.setEnabled(false);
        assertFalse(hits(sending(() -> ticks(6)), foe.getId()), "off: no more hits");
    }

    @Test
    void rodSwapCastsTheRodAtTheAurasTargetThenSwapsBack() {
        foe = foe(5.5, 0.5);
        LegitAuraModule legit = module(LegitAuraModule.class);
        set(legit, "Auto Weapon", false);
        set(legit, "Chase", false);
        set(legit, "Pearl", false);
        set(legit, "Bow", false);
        set(legit, "Range", 8.0);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(6, new ItemStack(Items.FISHING_ROD));
        set(module(RodSwapModule.class), "Hold Ticks", 2.0);
        try {
            legit.setEnabled(true);
            turnOn(RodSwapModule.class);
            List<Packet<?>> sent = sending(() -> ticks(2));
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket), sent.toString());
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundSetCarriedItemPacket c && c.getSlot() == 6), sent.toString());
            ticks(3);
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), "back on the sword");

            on.setEnabled(false);
            sent = sending(() -> ticks(3));
            assertTrue(sent.stream().noneMatch(p -> p instanceof ServerboundUseItemPacket));
        } finally {
            legit.setEnabled(false);
        }
    }

    /** The obsidian blocks from (x0, 0, z0) to (x1, 2, z1); with clear, they go back to air. */
    private static List<BlockPos> obsidian(int x0, int z0, int x1, int z1, boolean clear) {
        List<BlockPos> found = new ArrayList<>();
        for (int x = x0; x <= x1; x++) for (int y = 0; y <= 2; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!mc.level.getBlockState(pos).is(Blocks.OBSIDIAN)) continue;
            found.add(pos);
            if (clear) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        return found;
    }

    @Test
    void autoBasePlacePutsObsidianBesideTheTarget() {
        foe = foe(3.5, 0.5);
        mc.player.getInventory().setItem(2, new ItemStack(Items.OBSIDIAN, 64));
        AutoBasePlaceModule base = module(AutoBasePlaceModule.class);
        set(base, "Min Damage", 1.0);
        set(base, "Max Self Damage", 20.0);
        set(base, "Delay", 0.0);
        // A stone wall between the player and the foe keeps the blast off the player.
        List<BlockPos> wall = new ArrayList<>();
        for (int y = 0; y <= 2; y++) for (int z = -3; z <= 3; z++) wall.add(new BlockPos(2, y, z));
        wall.forEach(pos -> mc.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        try {
            turnOn(AutoBasePlaceModule.class);
            ticks(2);
            List<BlockPos> placed = obsidian(3, -2, 5, 2, false);
            assertEquals(1, placed.size(), "one base: " + placed);
            assertTrue(Math.abs(placed.get(0).getX() - 3) <= 2 && Math.abs(placed.get(0).getZ()) <= 2, placed.toString());
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), "silent switch goes back");

            on.setEnabled(false);
            obsidian(1, -2, 5, 2, true);
            ticks(2);
            assertTrue(obsidian(1, -2, 5, 2, false).isEmpty(), "off: nothing placed");
        } finally {
            obsidian(1, -2, 5, 2, true);
            wall.forEach(pos -> mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        }
    }

    @Test
    void blockerFillsTheCrystalSpotOnAnObsidianBase() {
        BlockPos base = new BlockPos(2, -1, 0);
        mc.level.setBlock(base, Blocks.OBSIDIAN.defaultBlockState(), 3);
        mc.player.getInventory().setItem(2, new ItemStack(Items.OBSIDIAN, 64));
        BlockerModule blocker = module(BlockerModule.class);
        set(blocker, "Hole Only", false);
        set(blocker, "Min Damage", 1.0);
        try {
            turnOn(BlockerModule.class);
            Host.tick();
            assertTrue(mc.level.getBlockState(base.above()).is(Blocks.OBSIDIAN), "the crystal spot is blocked");

            on.setEnabled(false);
            obsidian(-3, -3, 3, 3, true);
            ticks(2);
            assertTrue(mc.level.getBlockState(base.above()).isAir(), "off: left open");
        } finally {
            set(blocker, "Hole Only", true);
            obsidian(-3, -3, 3, 3, true);
            mc.level.setBlock(base, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }

    /** The vertices one frame draws in the level. */
    private static int drawn() {
        Host.frame();
        return Host.lastLevel().drawn().values().stream().mapToInt(b -> b.vertices().size()).sum();
    }

    @Test
    void killAnimationsPlayWhenAFoeYouHitDies() {
        foe = foe(2.5, 0.5);
        int base = drawn();
        turnOn(KillAnimationsModule.class);
        mc.gameMode.attack(mc.player, foe);
        Host.tick();
        assertEquals(base, drawn(), "alive: nothing yet");

        int sounds = mc.getSoundManager().playing().size();
        foe.setHealth(0);
        Host.tick();
        assertTrue(drawn() > base, "the rug pull and the jet are drawn");
        assertTrue(mc.getSoundManager().playing().size() > sounds, "the jet roars");

        on.setEnabled(false);
        assertEquals(base, drawn(), "off: cleared");
    }

    @Test
    void autoMineDigsTheFoesSurround() {
        foe = foe(3.5, 0.5);
        List<BlockPos> surround = List.of(new BlockPos(2, 0, 0), new BlockPos(4, 0, 0), new BlockPos(3, 0, 1), new BlockPos(3, 0, -1));
        surround.forEach(pos -> mc.level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3));
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_PICKAXE));
        AutoMineModule mine = module(AutoMineModule.class);
        set(mine, "Crystal Check", false);
        try {
            turnOn(AutoMineModule.class);
            List<Packet<?>> sent = sending(Host::tick);
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a
                && a.getAction() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK && surround.contains(a.getPos())), sent.toString());

            sent = sending(() -> on.setEnabled(false));
            assertTrue(sent.stream().anyMatch(p -> p instanceof ServerboundPlayerActionPacket a
                && a.getAction() == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK), "off: the dig is called off " + sent);
            sent = sending(() -> ticks(3));
            assertTrue(sent.stream().noneMatch(p -> p instanceof ServerboundPlayerActionPacket), sent.toString());
        } finally {
            set(mine, "Crystal Check", true);
            surround.forEach(pos -> mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        }
    }

    private static String hud() {
        Host.frame();
        return String.join("\n", Host.lastHud().calls());
    }

    @Test
    void guardHudShowsAGuardThatReportsOverTheLink() throws Exception {
        GuardCommandModule command = module(GuardCommandModule.class);
        GuardHudModule hud = module(GuardHudModule.class);
        String key = "guard-hud-" + System.nanoTime();
        set(command, "Link Key", key);
        command.setEnabled(true);
        // A guard on this machine says hello and reports its status, as the link expects.
        try (Socket guard = new Socket(InetAddress.getLoopbackAddress(), 30000 + Math.floorMod(key.hashCode(), 10000))) {
            PrintWriter out = new PrintWriter(guard.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println("hello Bodyguard_7 " + key);
            out.println("status 16\t20\t0\t3\t2\tDefend\t\t1.5\t0\t1.5");
            for (int i = 0; i < 100 && command.guards().isEmpty(); i++) Thread.sleep(20);

            hud.setEnabled(true);
            on = hud;
            String drawn = hud();
            assertTrue(drawn.contains("Bodyguard_7") && drawn.contains("Defend"), drawn);

            hud.setEnabled(false);
            assertFalse(hud().contains("Bodyguard_7"), "off: no panel");
        } finally {
            hud.setEnabled(true); // on by default
            on = null;
            command.setEnabled(false);
            set(command, "Link Key", "");
        }
    }

    /** The key pressed, then ticks with the crosshair on the foe: the slot held at each attack, and the last slot. */
    private List<Integer> pressAndTick() {
        List<Integer> slots = new ArrayList<>();
        List<Packet<?>> sent = sending(() -> {
            Host.line(":key B");
            for (int i = 0; i < 6; i++) {
                mc.hitResult = new EntityHitResult(foe, foe.position());
                Host.tick();
            }
        });
        int slot = 0;
        for (Packet<?> p : sent) {
            if (p instanceof ServerboundSetCarriedItemPacket c) slot = c.getSlot();
            if (p instanceof ServerboundInteractPacket) slots.add(slot);
        }
        slots.add(mc.player.getInventory().getSelectedSlot());
        return slots;
    }

    @Test
    void lungeSwapJabsWithTheLungeSpearThenSwapsBack() {
        foe = Kit.foe(2.5, 0.5);
        ItemStack lunge = new ItemStack(Items.IRON_SPEAR);
        lunge.enchant(new Holder.Reference<>(Enchantments.LUNGE, null), 1);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(2, new ItemStack(Items.IRON_SPEAR));
        mc.player.getInventory().setItem(5, lunge);
        LungeSwapModule swap = module(LungeSwapModule.class);
        set(swap, "Key", GLFW.GLFW_KEY_B);
        set(swap, "Hold Ticks", 2.0);
        swap.setEnabled(true);
        int clicks = mc.attackClicks();
        assertEquals(List.of(5, 0), pressAndTick(), "one jab with the Lunge spear, then back to the sword");
        assertEquals(clicks + 1, mc.attackClicks());

        swap.setEnabled(false);
        assertEquals(List.of(0), pressAndTick(), "off: the key does nothing");
        assertTrue(mc.attackClicks() == clicks + 1);
    }

    @Test
    void legitAnchorsOwnKeySixPlacesChargesAndBlowsAnAnchor() {
        module(LegitAnchorModule.class).getSettings().forEach(Setting::reset);
        Host.line(":give diamond_sword");
        Host.line(":give respawn_anchor 4");
        Host.line(":give glowstone 16");
        Host.line(":block 2 0 0 stone");
        BlockPos anchor = new BlockPos(1, 0, 0);
        try {
            Host.line(":look -90 30");
            turnOn(LegitAnchorModule.class);
            int clicks = mc.useClicks();
            Host.line(":key 6");
            Host.line(":tick 30");
            assertTrue(mc.level.getBlockState(anchor).is(Blocks.RESPAWN_ANCHOR), "placed");
            assertEquals(1, mc.level.getBlockState(anchor).getValue(RespawnAnchorBlock.CHARGE), "charged");
            assertEquals(clicks + 3, mc.useClicks(), "place, charge, then blow it with the sword");
            assertEquals(0, mc.player.getInventory().getSelectedSlot());
        } finally {
            mc.level.setBlock(anchor, Blocks.AIR.defaultBlockState(), 3);
            mc.level.setBlock(new BlockPos(2, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void noClipAuraFliesBackToWhereItWasTurnedOnOnceBobIsGone() {
        module(NoClipAuraModule.class).getSettings().forEach(Setting::reset);
        Vec3 home = mc.player.position();
        turnOn(NoClipAuraModule.class);
        Host.line(":spawn player Bob 10.5 0 0.5");
        Host.line(":tick 40");
        Vec3 out = mc.player.position();
        Host.line(":remove Bob");
        Host.line(":tick 20");
        assertTrue(out.distanceTo(home) > 1, "flew out after Bob: " + out);
        assertEquals(0, mc.player.position().distanceTo(home), 1e-6, "home: " + mc.player.position());
    }
}
