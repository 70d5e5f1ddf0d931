package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AutoTotemModule;
import dev.dradanor.module.combat.SurroundModule;
import dev.dradanor.module.combat.TriggerBotModule;
import dev.dradanor.module.effects.TotemPopsModule;
import dev.dradanor.module.movement.FlightModule;
import dev.dradanor.module.movement.StepModule;
import dev.dradanor.module.render.EspModule;
import dev.dradanor.module.render.GlowEspModule;
import dev.dradanor.module.render.XRayModule;

import java.util.List;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The host's server lines, typed as a user would, and the jobs that rest on them. */
class HostServerTest extends dev.dradanor.OnTheHost {
    /** Spawned entities gone, modules off, the player back at the origin facing +x, healthy and empty-handed. */
    @BeforeEach
    @AfterEach
    void reset() {
        for (Entity e : toList(mc.level.entitiesForRendering())) if (e != mc.player) e.discard();
        for (Class<? extends Module> type : List.of(EspModule.class, XRayModule.class, SurroundModule.class, AutoTotemModule.class, TotemPopsModule.class,
            TriggerBotModule.class, GlowEspModule.class, StepModule.class)) DradaNor.getModules().get(type).setEnabled(false);
        mc.options.keyUp.setDown(false);
        mc.options.keyUse.setDown(false);
        mc.player.stopUsingItem();
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mc.player.setHealth(20);
        mc.player.setAbsorptionAmount(0);
        mc.player.getAbilities().invulnerable = false;
        mc.player.getFoodData().setFoodLevel(20);
        mc.player.snapTo(0.5, 0, 0.5, -90, 0);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setOnGround(true);
        for (int x = -2; x <= 3; x++) for (int z = -2; z <= 2; z++) for (int y = -3; y <= 1; y++) if (y != -1 && y != -2) mc.level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
    }

    private static List<Entity> toList(Iterable<Entity> entities) {
        List<Entity> out = new java.util.ArrayList<>();
        entities.forEach(out::add);
        return out;
    }

    private static <M extends Module> M on(Class<M> type) {
        M module = DradaNor.getModules().get(type);
        module.setEnabled(true);
        return module;
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(Module module, String name, T value) {
        module.getSettings().stream().filter(s -> s.getName().equals(name)).forEach(s -> ((dev.dradanor.setting.Setting<T>) s).set(value));
    }

    private static int vertices(String type) {
        return Host.lastLevel().drawn().entrySet().stream().filter(e -> e.getKey().toString().equals(type)).mapToInt(e -> e.getValue().vertices().size()).sum();
    }

    private static Entity named(String name) {
        return toList(mc.level.entitiesForRendering()).stream().filter(e -> e.getName().getString().equals(name)).findFirst().orElse(null);
    }

    @Test
    void aSpawnedPlayerIsOnTheTabListInEspsBoxAndDrawnUntilRemoved() {
        EspModule esp = on(EspModule.class);
        set(esp, "Players", true);
        set(esp, "Mode", EspModule.Mode.BOX);
        Host.line(":tick");
        int before = vertices("dradanor_lines_through_walls");
        Host.line(":spawn player Bob 3 0 0");
        Host.line(":tick");
        Entity bob = named("Bob");
        assertTrue(vertices("dradanor_lines_through_walls") > before, "Esp's box");
        assertTrue(mc.getEntityRenderDispatcher().submitted.stream().anyMatch(s -> s instanceof AvatarRenderState && s.id == bob.getId()), "drawn in the level pass");
        assertTrue(mc.getConnection().getPlayerInfo("Bob") != null);
        Host.line(":move Bob 5 0 1");
        assertEquals(new Vec3(5, 0, 1), bob.position());
        Host.line(":remove Bob");
        assertTrue(bob.isRemoved());
        assertNull(mc.getConnection().getPlayerInfo("Bob"), "gone from the tab list");
        assertThrows(IllegalArgumentException.class, () -> Host.line(":move Bob 1 0 1"));
    }

    @Test
    void triggerBotHitsAPlayerSpawnedInFront() {
        TriggerBotModule trigger = on(TriggerBotModule.class);
        set(trigger, "Crits Only", false);
        Host.line(":spawn player Bob 2.5 0 0.5");
        List<?> sent = mc.getConnection().getConnection().sent();
        int before = sent.size();
        Host.line(":tick 5");
        assertTrue(sent.subList(before, sent.size()).stream().anyMatch(p -> p instanceof ServerboundInteractPacket i && i.getEntityId() == named("Bob").getId()));
        set(trigger, "Crits Only", true);
    }

    @Test
    void aBlockUpdateShowsTheOreToXRay() {
        Host.line(":block 2 -3 2 diamond_ore");
        assertTrue(mc.level.getBlockState(new BlockPos(2, -3, 2)).is(Blocks.DIAMOND_ORE));
        on(XRayModule.class);
        Host.line(":tick 2");
        assertTrue(vertices("dradanor_quads_through_walls") > 0, "the ore's box");
        assertThrows(IllegalArgumentException.class, () -> Host.line(":block 2 -3 2 no_such_block"));
    }

    @Test
    void givenObsidianSurroundRingsTheFeetAndEquipDressesAPlayer() {
        Host.line(":give obsidian 16");
        on(SurroundModule.class);
        Host.line(":tick 3");
        for (BlockPos pos : List.of(new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1)))
            assertTrue(mc.level.getBlockState(pos).is(Blocks.OBSIDIAN), pos.toString());
        Host.line(":spawn player Bob 3 0 3");
        Host.line(":equip head diamond_helmet Bob");
        assertTrue(((net.minecraft.world.entity.LivingEntity) named("Bob")).getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET));
    }

    @Test
    void aHeavyHitMakesAutoTotemHoldATotemAndALethalOnePopsIt() {
        Host.line(":give totem_of_undying");
        on(AutoTotemModule.class);
        Host.line(":hurt 15");
        Host.line(":tick 2");
        assertEquals(5, mc.player.getHealth());
        assertTrue(mc.player.hurtTime > 0, "the hurt flash");
        assertTrue(mc.player.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        Host.line(":hurt 30");
        assertEquals(1, mc.player.getHealth(), "the totem saves you");
        assertTrue(mc.player.getOffhandItem().isEmpty());
    }

    @Test
    void anEntityEventCountsATotemPop() {
        on(TotemPopsModule.class);
        Host.line(":spawn player Bob 3 0 0");
        Host.line(":receive entity_event Bob 35");
        Host.line(":tick");
        assertTrue(Host.lastLevel().texts().stream().anyMatch(t -> t.text().equals("Popped!")));
        assertThrows(IllegalArgumentException.class, () -> Host.line(":receive no_such_packet"));
    }

    @Test
    void theServersLinesChangeTheTimeThePlayerAndItsEffects() {
        Host.line(":time 13000");
        assertEquals(13000, mc.level.getDayTime());
        Host.line(":tp 2.5 0 -1.5");
        assertEquals(new Vec3(2.5, 0, -1.5), mc.player.position());
        Host.line(":velocity 0 0.5 0");
        assertEquals(0.5, mc.player.getDeltaMovement().y);
        Host.line(":effect speed 100 2");
        assertEquals(1, mc.player.getEffect(net.minecraft.world.effect.MobEffects.SPEED).getAmplifier());
        Host.line(":fire");
        assertTrue(mc.player.isOnFire());
        Host.line(":fire off");
        Host.line(":health 7");
        assertEquals(7, mc.player.getHealth());
        assertThrows(IllegalArgumentException.class, () -> Host.line(":tp 1 2"));
    }

    @Test
    void sleepLetsXRayRescanAndFindANewOre() {
        on(XRayModule.class);
        Host.line(":tick");
        int before = vertices("dradanor_quads_through_walls");
        Host.line(":block 2 -3 2 diamond_ore");
        Host.line(":tick");
        assertEquals(before, vertices("dradanor_quads_through_walls"), "a chunk is rescanned only every 3 s");
        Host.line(":sleep 3000");
        Host.line(":tick");
        assertTrue(vertices("dradanor_quads_through_walls") > before);
    }

    @Test
    void heldUseEatsAndFeeds() {
        Host.line(":give bread 2");
        mc.player.getFoodData().setFoodLevel(10);
        Host.line(":hold MOUSE_RIGHT");
        Host.line(":tick 33");
        Host.line(":release MOUSE_RIGHT");
        assertEquals(15, mc.player.getFoodData().getFoodLevel());
        assertEquals(1, mc.player.getMainHandItem().getCount());
    }

    @Test
    void glowEspOutlinesASpawnedPlayerInTheLevelPass() {
        on(GlowEspModule.class);
        Host.line(":spawn player Bob 3 0 0");
        Host.line(":tick");
        int id = named("Bob").getId();
        EntityRenderState state = mc.getEntityRenderDispatcher().submitted.stream().filter(s -> s.id == id).reduce((a, b) -> b).orElseThrow();
        assertTrue(state.outlineColor != 0);
    }

    /** Holds the forward key, read by the keyboard input. */
    private static void walkForward() {
        if (!(mc.player.input instanceof net.minecraft.client.player.KeyboardInput)) mc.player.input = new net.minecraft.client.player.KeyboardInput(mc.options);
        mc.options.keyUp.setDown(true);
    }

    @Test
    void stepClimbsABlockInTheWay() {
        Host.line(":block 1 0 0 stone");
        on(StepModule.class);
        walkForward();
        Host.line(":tick 10");
        assertEquals(1.0, mc.player.getY(), 1e-6, "on top of the block");
        assertTrue(mc.player.getX() > 1);
    }

    @Test
    void withoutStepABlockStopsTheWalk() {
        Host.line(":block 1 0 0 stone");
        walkForward();
        Host.line(":tick 10");
        assertEquals(0.0, mc.player.getY(), 1e-6);
        assertEquals(0.7, mc.player.getX(), 1e-6, "stopped against the block");
    }

    @Test
    void aOneShotSoundPlaysForAWhileThenStops() {
        TotemPopsModule pops = on(TotemPopsModule.class);
        set(pops, "Sound", TotemPopsModule.Sound.BELL);
        Host.line(":spawn player Bob 3 0 0");
        Host.line(":receive entity_event Bob 35");
        Host.line(":tick 5");
        java.util.function.BooleanSupplier bell = () -> mc.getSoundManager().playing().stream().anyMatch(s -> s.getLocation().getPath().equals("block.bell.use"));
        assertTrue(bell.getAsBoolean(), "still ringing");
        Host.line(":tick 60");
        assertFalse(bell.getAsBoolean(), "rung out");
        set(pops, "Sound", TotemPopsModule.Sound.NONE);
    }

    @Test
    void aDrawnBowShootsAnArrowWhereThePlayerLooksWhenLetGo() {
        Host.line(":give bow");
        Host.line(":give arrow 8");
        mc.options.keyUse.setDown(true);
        mc.options.keyUse.click();
        Host.line(":tick 20");
        mc.options.keyUse.setDown(false);
        Host.line(":tick 2");
        Entity arrow = toList(mc.level.entitiesForRendering()).stream().filter(e -> e instanceof net.minecraft.world.entity.projectile.Arrow).findFirst().orElseThrow();
        assertEquals(3, arrow.getDeltaMovement().x, 1e-6, "full draw, flying east");
        assertEquals(7, mc.player.getInventory().getItem(1).getCount());
    }

    @Test
    void aRiddenMountMovesByItsVelocityEachTick() {
        Host.line(":spawn horse 0.5 0 0.5");
        Entity horse = toList(mc.level.entitiesForRendering()).stream().filter(e -> e.getType() == net.minecraft.world.entity.EntityType.HORSE).findFirst().orElseThrow();
        mc.player.startRiding(horse);
        horse.setDeltaMovement(0.5, 0, 0);
        Host.line(":tick 2");
        assertEquals(1.5, horse.getX(), 1e-6);
        mc.player.stopRiding();
    }

    /** :gamemode creative: Flight Vanilla rises with jump, hovers, sinks with sneak, and once off leaves the creative player flying; survival ends it. */
    @Test
    void flightVanillaRisesAndSinksAndCreativeFlightOutlastsIt() {
        FlightModule flight = DradaNor.getModules().get(FlightModule.class);
        set(flight, "Mode", FlightModule.Mode.VANILLA);
        set(flight, "Anti Kick", false);
        try {
            Host.line(":gamemode creative");
            flight.setEnabled(true);
            Host.line(":hold SPACE");
            Host.line(":tick 5");
            Host.line(":release SPACE");
            Host.line(":tick 10");
            double up = mc.player.getY();
            assertTrue(up > 1, "rose: y " + up);
            Host.line(":tick 10");
            assertTrue(mc.player.getY() >= up, "hovers: y " + mc.player.getY());
            Host.line(":hold LEFT_SHIFT");
            Host.line(":tick 2");
            Host.line(":release LEFT_SHIFT");
            assertTrue(mc.player.getY() < up, "sank: y " + mc.player.getY());
            flight.setEnabled(false);
            assertTrue(mc.player.getAbilities().flying, "creative: still flying");
            Host.line(":gamemode survival");
            assertFalse(mc.player.getAbilities().flying);
        } finally {
            flight.setEnabled(false);
            set(flight, "Mode", FlightModule.Mode.VELOCITY);
            set(flight, "Anti Kick", true);
            Host.line(":gamemode survival");
        }
    }
}
