package dev.dradanor.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.utility.AntiBotModule;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.InventoryUtil.SwitchMode;
import dev.dradanor.util.MoveFix;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shared helpers the combat, movement and utility modules rest on, each driven in the running host. */
class ModuleHelpersTest extends OnTheHost {
    private final List<Entity> placed = new ArrayList<>();
    private final List<BlockPos> blocks = new ArrayList<>();

    @AfterEach
    void tidy() {
        placed.forEach(Entity::discard);
        blocks.forEach(pos -> mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
    }

    private RemotePlayer player(String name, double x, double z) {
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), name));
        other.setPos(x, 0, z);
        other.setOldPos();
        mc.level.addEntity(other);
        placed.add(other);
        return other;
    }

    private void block(BlockPos pos, BlockState state) {
        mc.level.setBlock(pos, state, 3);
        blocks.add(pos);
    }

    private static Predicate<ItemStack> is(net.minecraft.world.item.Item item) {
        return stack -> stack.is(item);
    }

    @Test
    void crystalDamageFallsWithDistanceWallsAndArmor() {
        RemotePlayer target = player("BlastTarget", 100.5, 0.5);
        BlockPos near = new BlockPos(102, -1, 0), far = new BlockPos(106, -1, 0);
        float open = DamageCalculator.crystalDamage(target, near, false, true);
        assertTrue(open > DamageCalculator.crystalDamage(target, far, false, true), "falls with distance");
        assertTrue(DamageCalculator.crystalDamage(target, far, false, true) > 0);
        assertEquals(0f, DamageCalculator.crystalDamage(target, new BlockPos(113, -1, 0), false, true), "out of the blast's reach");
        assertEquals(open, DamageCalculator.crystalDamage(target, near, false, false), "no armour: nothing taken off");
        // a block about to be placed between counts as there; the blast sees less of the box
        float withSolid = DamageCalculator.explosionDamage(target, target.getBoundingBox(), Vec3.atBottomCenterOf(near.above()),
            6f, false, true, new BlockPos(101, 0, 0), null);
        assertTrue(withSolid < open, withSolid + " vs " + open);

        for (int y = 0; y < 3; y++) for (int z = -1; z <= 1; z++) block(new BlockPos(101, y, z), Blocks.STONE.defaultBlockState());
        assertEquals(1f, DamageCalculator.crystalDamage(target, near, false, true), 1e-4, "a full wall: the blast sees nothing");
        assertEquals(open, DamageCalculator.crystalDamage(target, near, true, true), "terrain ignored");
        float throughIgnored = DamageCalculator.explosionDamage(target, target.getBoundingBox(), Vec3.atBottomCenterOf(near.above()),
            6f, false, true, null, new BlockPos(101, 0, 0));
        assertTrue(throughIgnored > 1f, "the ignored block counts as air");

        target.getAttribute(Attributes.ARMOR).setBaseValue(20);
        float armored = DamageCalculator.crystalDamage(target, near, true, false);
        assertTrue(armored < open, "armour takes some off");
        assertEquals(open, DamageCalculator.crystalDamage(target, near, true, true), "armour ignored");
        target.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(12);
        assertTrue(DamageCalculator.crystalDamage(target, near, true, false) < armored, "toughness keeps more of the armour");
    }

    @Test
    void targetsSkipFriendsBotsTheDeadTeammatesAndThoseOutOfRange() {
        mc.player.snapTo(200.5, 0, 0.5, 0, 0);
        RemotePlayer foe = player("NearFoe", 203.5, 0.5);
        RemotePlayer other = player("FarFoe", 206.5, 0.5);
        FriendsModule friends = DradaNor.getModules().get(FriendsModule.class);
        AntiBotModule antiBot = DradaNor.getModules().get(AntiBotModule.class);
        boolean friendsOn = friends.isEnabled(), botsOn = antiBot.isEnabled();
        try {
            friends.setEnabled(true);
            antiBot.setEnabled(false);
            assertSame(foe, TargetUtil.closestPlayer(10));
            assertNull(TargetUtil.closestPlayer(2), "out of range");

            DradaNor.getFriends().add("nearfoe");
            assertSame(other, TargetUtil.closestPlayer(10), "a friend (any case) is no target");
            assertSame(foe, TargetUtil.closestAny(10), "closestAny takes friends too");
            friends.setEnabled(false);
            assertSame(foe, TargetUtil.closestPlayer(10), "friends module off: a friend is a target");
            friends.setEnabled(true);
            DradaNor.getFriends().remove("NearFoe");

            antiBot.setEnabled(true);
            assertNull(TargetUtil.closestPlayer(10), "anti bot: players the tab list lacks are no targets");
            antiBot.setEnabled(false);

            ItemStack red = new ItemStack(Items.LEATHER_HELMET), red2 = new ItemStack(Items.LEATHER_HELMET);
            red.set(DataComponents.DYED_COLOR, new DyedItemColor(0xCC2222));
            red2.set(DataComponents.DYED_COLOR, new DyedItemColor(0xCC2222));
            mc.player.setItemSlot(EquipmentSlot.HEAD, red);
            foe.setItemSlot(EquipmentSlot.HEAD, red2);
            assertSame(other, TargetUtil.closestPlayer(10, true), "team check skips a same-helmet player");
            assertSame(foe, TargetUtil.closestPlayer(10, false));

            foe.setHealth(0);
            assertSame(other, TargetUtil.closestPlayer(10), "the dead are no targets");
            other.discard();
            assertNull(TargetUtil.closestPlayer(10), "nor the removed");
        } finally {
            DradaNor.getFriends().remove("NearFoe");
            friends.setEnabled(friendsOn);
            antiBot.setEnabled(botsOn);
        }
    }

    @Test
    void inventoryHelpersFindByAreaAndSwitchByMode() {
        var inv = mc.player.getInventory();
        inv.setItem(2, new ItemStack(Items.OBSIDIAN, 10));
        inv.setItem(20, new ItemStack(Items.ENDER_PEARL, 3));
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.ENDER_PEARL, 2));
        assertEquals(-1, InventoryUtil.findHotbar(is(Items.ENDER_PEARL)));
        assertEquals(20, InventoryUtil.findMain(is(Items.ENDER_PEARL)));
        assertEquals(20, InventoryUtil.find(is(Items.ENDER_PEARL), SwitchMode.ALT), "alt looks in the whole inventory");
        assertEquals(-1, InventoryUtil.find(is(Items.ENDER_PEARL), SwitchMode.SILENT), "others only in the hotbar");
        assertEquals(2, InventoryUtil.findHotbar(is(Items.OBSIDIAN)));
        assertEquals(-1, InventoryUtil.findMain(is(Items.OBSIDIAN)), "main leaves out the hotbar");
        assertEquals(5, InventoryUtil.count(is(Items.ENDER_PEARL)), "count takes the offhand too");
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);

        int[] held = new int[1];
        assertFalse(InventoryUtil.withSlot(2, SwitchMode.NONE, () -> held[0]++));
        assertFalse(InventoryUtil.withSlot(-1, SwitchMode.NORMAL, () -> held[0]++));
        assertEquals(0, held[0], "nothing run when it cannot switch");
        assertTrue(InventoryUtil.withSlot(2, SwitchMode.SILENT, () -> assertTrue(mc.player.getMainHandItem().is(Items.OBSIDIAN))));
        assertEquals(0, inv.getSelectedSlot(), "silent goes back");
        assertTrue(InventoryUtil.withSlot(20, SwitchMode.ALT, () -> assertTrue(mc.player.getMainHandItem().is(Items.ENDER_PEARL))));
        assertTrue(inv.getItem(20).is(Items.ENDER_PEARL) && inv.getItem(0).isEmpty(), "alt swaps back");
        assertTrue(InventoryUtil.withSlot(2, SwitchMode.NORMAL, () -> { }));
        assertEquals(2, inv.getSelectedSlot(), "normal keeps the slot");
        assertTrue(InventoryUtil.withSlot(2, SwitchMode.NONE, () -> held[0]++), "already held: runs without switching");
        assertEquals(1, held[0]);
    }

    @Test
    void placementClicksTheNearestSolidNeighbourFaceAndStrictNeedsItTurnedToUs() {
        mc.player.snapTo(300.5, 0, 3.5, 0, 0);
        BlockPos pos = new BlockPos(300, 0, 0);
        assertNull(BlockUtil.getPlacement(pos, false), "nothing to click against");
        block(pos.east(), Blocks.SHORT_GRASS.defaultBlockState());
        assertNull(BlockUtil.getPlacement(pos, false), "a replaceable neighbour is no support");
        block(pos.below(), Blocks.STONE.defaultBlockState());
        block(pos.above(), Blocks.STONE.defaultBlockState());
        BlockHitResult hit = BlockUtil.getPlacement(pos, false);
        assertEquals(pos.above(), hit.getBlockPos(), "nearest face");
        assertEquals(Direction.DOWN, hit.getDirection());
        BlockHitResult strict = BlockUtil.getPlacement(pos, true);
        assertEquals(pos.below(), strict.getBlockPos(), "strict: the face under the block above looks away");
        assertEquals(Direction.UP, strict.getDirection());

        ItemEntity item = new ItemEntity(mc.level, 300.5, 0.2, 0.5, new ItemStack(Items.OBSIDIAN));
        mc.level.addEntity(item);
        placed.add(item);
        assertFalse(BlockUtil.hasBlockingEntity(pos, false), "dropped items don't block");
        EndCrystal crystal = new EndCrystal(mc.level, 300.5, 0, 0.5);
        mc.level.addEntity(crystal);
        placed.add(crystal);
        assertTrue(BlockUtil.hasBlockingEntity(pos, false));
        assertFalse(BlockUtil.hasBlockingEntity(pos, true), "crystals may be ignored");
        crystal.discard();
        assertFalse(BlockUtil.hasBlockingEntity(pos, false), "a removed entity doesn't block");
    }

    @Test
    void moveFixPressesTheKeysThatWalkTheMeantWayAcrossTheWrap() {
        assertArrayEquals(new int[] {1, 0}, MoveFix.keysToward(170, -170), "20 degrees across the wrap: ahead");
        assertArrayEquals(new int[] {0, -1}, MoveFix.keysToward(0, 90), "right");
        assertArrayEquals(new int[] {0, 1}, MoveFix.keysToward(0, -90), "left");
        assertArrayEquals(new int[] {-1, 0}, MoveFix.keysToward(-179, 1), "behind");
        assertArrayEquals(new int[] {-1, -1}, MoveFix.keysToward(0, 135), "back right");

        Input was = mc.player.input.keyPresses;
        try {
            mc.player.setYRot(0);
            mc.player.input.keyPresses = new Input(true, false, false, false, true, false, false);
            MoveFix.fixInput(mc.player, 90, 0);
            Input keys = mc.player.input.keyPresses;
            assertTrue(keys.right() && !keys.forward() && !keys.left() && keys.jump(), "forward seen from 90 is right from 0");
            assertEquals(-1f, mc.player.input.getMoveVector().x, 1e-5);
            mc.player.input.keyPresses = new Input(false, false, false, false, false, false, false);
            MoveFix.fixInput(mc.player, 90, 0);
            assertFalse(mc.player.input.keyPresses.right(), "no keys: nothing pressed");
        } finally {
            mc.player.input.keyPresses = was;
            ((dev.dradanor.mixin.InputAccessor) mc.player.input).dradanor$setMovementVector(net.minecraft.world.phys.Vec2.ZERO);
        }
    }
    @Test
    void placeUtilNeedsAFreeCellInReachAndTheItemThenSwitchesBack() {
        mc.player.snapTo(400.5, 0, 0.5, 0, 0);
        BlockPos pos = new BlockPos(400, 0, 2);
        block(pos.below(), Blocks.STONE.defaultBlockState());
        assertFalse(PlaceUtil.place(pos, PlaceUtil.OBSIDIAN, SwitchMode.SILENT, false, false), "no obsidian: nothing placed");
        mc.player.getInventory().setItem(3, new ItemStack(Items.OBSIDIAN, 5));
        assertFalse(PlaceUtil.place(pos.below(), PlaceUtil.OBSIDIAN, SwitchMode.SILENT, false, false), "a taken cell");
        assertFalse(PlaceUtil.canPlace(new BlockPos(400, 0, 8), false), "out of reach");
        RemotePlayer standing = player("Stander", 400.5, 2.5);
        assertFalse(PlaceUtil.place(pos, PlaceUtil.OBSIDIAN, SwitchMode.SILENT, false, false), "a player stands there");
        assertTrue(PlaceUtil.canPlace(pos, false), "unless entities are not checked");
        standing.discard();

        blocks.add(pos);
        assertTrue(PlaceUtil.place(pos, PlaceUtil.OBSIDIAN, SwitchMode.SILENT, false, false));
        assertTrue(mc.level.getBlockState(pos).is(Blocks.OBSIDIAN), "placed from hotbar slot 3");
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "and switched back");
        mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(PlaceUtil.place(pos, PlaceUtil.OBSIDIAN, SwitchMode.NONE, false, false), "not held and no switching");
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.OBSIDIAN, 2));
        assertTrue(PlaceUtil.place(pos, PlaceUtil.OBSIDIAN, SwitchMode.NONE, false, false), "the offhand needs no switch");
        assertTrue(mc.level.getBlockState(pos).is(Blocks.OBSIDIAN));
        assertEquals(1, mc.player.getOffhandItem().getCount(), "taken from the offhand");
        assertEquals(4, mc.player.getInventory().getItem(3).getCount());
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }

    @Test
    void rotationsWrapTheShortWayAndLookWhereTheyPoint() {
        Vec3 eyes = new Vec3(0, 0, 0);
        Rotation east = Rotation.between(eyes, new Vec3(5, 0, 0));
        assertEquals(-90f, east.yaw(), 1e-3);
        Rotation up = Rotation.between(eyes, new Vec3(0, 3, 3));
        assertEquals(-45f, up.pitch(), 1e-3, "up is negative pitch");
        Vec3 look = up.toVector();
        assertEquals(0, look.x, 1e-4);
        assertEquals(Math.sqrt(0.5), look.y, 1e-4);
        assertEquals(Math.sqrt(0.5), look.z, 1e-4);
        assertEquals(20f, new Rotation(170, 0).distanceTo(new Rotation(-170, 0)), 1e-3, "across the wrap");
        Rotation step = new Rotation(170, 0).stepTowards(new Rotation(-170, 80), 5, 30);
        assertEquals(175f, step.yaw(), 1e-3, "turns the short way, at most the step");
        assertEquals(30f, step.pitch(), 1e-3);
        assertEquals(90f, new Rotation(0, 80).stepTowards(new Rotation(0, 120), 5, 30).pitch(), 1e-3, "pitch kept to 90");
    }
}
