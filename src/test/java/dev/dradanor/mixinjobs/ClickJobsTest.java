package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.lookEast;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.combat.AntiTrapModule;
import dev.dradanor.module.larp.FakeSpawnerModule;
import dev.dradanor.module.render.WorldRendererModule;
import dev.dradanor.setting.Setting;
import host.Host;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Clicks the game mode stops or takes over (ClientPlayerInteractionManagerMixin): hitting the fake player, using a
 *  trap, opening a fake spawner; and the day standing still under a time override (ClientWorldMixin). */
class ClickJobsTest extends OnTheHost {
    static final BlockPos AHEAD = new BlockPos(2, 1, 0);

    @AfterEach
    void reset() {
        for (var type : java.util.List.of(FakePlayerModule.class, AntiTrapModule.class, FakeSpawnerModule.class, WorldRendererModule.class))
            module(type).setEnabled(false);
        mc.gui.setScreen(null);
        mc.level.setBlock(AHEAD, Blocks.AIR.defaultBlockState(), 3);
        lookEast(0);
        Host.tick();
    }

    @Test
    void hittingTheFakePlayerHurtsItHereAndSendsNoAttack() {
        mc.player.setPos(2.5, 0, 0.5);
        module(FakePlayerModule.class).setEnabled(true); // it stands where you stood
        lookEast(0);
        Host.tick();
        LivingEntity fake = (LivingEntity) assertInstanceOf(EntityHitResult.class, mc.hitResult).getEntity();
        float health = fake.getHealth();
        assertTrue(press(mc.options.keyAttack).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));
        assertTrue(fake.getHealth() < health, "hurt: " + fake.getHealth());
    }

    @Test
    void aFullyChargedHitOnTheFakePlayerTakesItsFullDamage() {
        mc.player.setPos(2.5, 0, 0.5);
        module(FakePlayerModule.class).setEnabled(true);
        lookEast(0);
        for (int i = 0; i < 10; i++) Host.tick(); // the attack strength fills up
        LivingEntity fake = (LivingEntity) assertInstanceOf(EntityHitResult.class, mc.hitResult).getEntity();
        float health = fake.getHealth();
        press(mc.options.keyAttack);
        assertEquals(health - (float) mc.player.getAttributeValue(Attributes.ATTACK_DAMAGE), fake.getHealth(), 1e-4f);
    }

    @Test
    void antiTrapKeepsYouFromOpeningATrappedChest() {
        mc.level.setBlock(AHEAD, Blocks.TRAPPED_CHEST.defaultBlockState(), 3);
        module(AntiTrapModule.class).setEnabled(true);
        assertTrue(press(mc.options.keyUse).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
        module(AntiTrapModule.class).setEnabled(false);
        assertTrue(press(mc.options.keyUse).stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket));
    }

    @Test
    void rightClickingAFakeSpawnerOpensItsMenuHere() {
        lookEast(90); // down at the floor block (0, -1, 0)
        Host.tick();
        Host.line(".fakespawner add iron_golem 3");
        Host.tick();
        assertTrue(mc.level.getBlockState(new BlockPos(0, -1, 0)).is(Blocks.SPAWNER));
        assertTrue(press(mc.options.keyUse).stream().noneMatch(p -> p instanceof ServerboundUseItemOnPacket));
        assertInstanceOf(ContainerScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        Host.line(".fakespawner remove");
        Host.tick();
        assertTrue(press(mc.options.keyUse).stream().anyMatch(p -> p instanceof ServerboundUseItemOnPacket));
        assertNull(mc.gui.screen());
    }

    @Test
    void theDayStandsStillUnderATimeOverride() {
        WorldRendererModule world = module(WorldRendererModule.class);
        world.setEnabled(true);
        set(world, "Time", 18000.0);
        Host.receive(new ClientboundSetTimePacket(100, 6000, true));
        for (int i = 0; i < 5; i++) Host.tick();
        assertEquals(18000, mc.level.getDayTime());

        world.setEnabled(false);
        Host.receive(new ClientboundSetTimePacket(100, 6000, true));
        for (int i = 0; i < 5; i++) Host.tick();
        assertEquals(6005, mc.level.getDayTime());
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(dev.dradanor.module.Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) if (s.getName().equals(name)) ((Setting<T>) s).set(value);
    }
}
