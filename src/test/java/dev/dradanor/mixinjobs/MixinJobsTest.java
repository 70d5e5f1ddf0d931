package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.moved;
import static dev.dradanor.mixinjobs.MixinKit.walkForward;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.movement.AntiWebModule;
import dev.dradanor.module.movement.HighJumpModule;
import dev.dradanor.module.movement.NoPushModule;
import dev.dradanor.module.movement.NoSlowModule;
import dev.dradanor.module.render.BlockOutlineModule;
import dev.dradanor.module.render.WorldRendererModule;

import host.Host;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mixins' jobs, run from the host: the stand-in's own tick, frame and packet paths reach each hook. */
class MixinJobsTest extends OnTheHost {
    @AfterEach
    void reset() {
        for (Class<? extends Module> type : List.of(HighJumpModule.class, NoSlowModule.class, AntiWebModule.class, NoPushModule.class,
                BlockOutlineModule.class, WorldRendererModule.class, FakePlayerModule.class))
            DradaNor.getModules().get(type).setEnabled(false);
        mc.player.input = new ClientInput();
        mc.player.stopUsingItem();
        for (BlockPos pos : List.of(new BlockPos(0, 0, 0), new BlockPos(0, 1, 0))) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        standAt(0.5, 0.5);
        mc.gui.hud.showPlayerList = false;
    }

    private static void standAt(double x, double z) {
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(x, 0, z);
        mc.player.setYRot(0);
        Host.tick();
    }

    @Test
    void everyMixinOfTheConfigIsAppliedToItsTarget() throws Exception {
        Class<?> modJson = Class.forName("host.ModJson");
        Method report = Host.class.getDeclaredMethod("mixinReport", modJson);
        report.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> lines = (List<String>) report.invoke(null, modJson.getMethod("read").invoke(null));
        assertTrue(lines.size() > 100, lines.toString());
        assertEquals(List.of(), lines.stream().filter(l -> !l.endsWith(" applied")).toList());
    }

    @Test
    void theTickSendsWhereThePlayerWentAndHowItTurned() {
        int before = mc.getConnection().getConnection().sent().size();
        mc.player.setYRot(90);
        walkForward();
        Host.tick();
        assertTrue(mc.getConnection().getConnection().sent().subList(before, mc.getConnection().getConnection().sent().size()).stream()
            .anyMatch(p -> p instanceof ServerboundMovePlayerPacket.PosRot));
    }

    @Test
    void highJumpLiftsTheJump() {
        mc.player.input.keyPresses = new Input(false, false, false, false, true, false, false);
        Host.tick();
        double plain = mc.player.getY();
        mc.player.input.keyPresses = Input.DEFAULT;
        standAt(0.5, 0.5);
        for (int i = 0; i < 12; i++) Host.tick();

        DradaNor.getModules().get(HighJumpModule.class).setEnabled(true);
        mc.player.input.keyPresses = new Input(false, false, false, false, true, false, false);
        Host.tick();
        assertTrue(mc.player.getY() > plain, mc.player.getY() + " after a high jump, " + plain + " after a plain one");
    }

    @Test
    void noSlowWalksAtFullSpeedWhileUsingAnItem() {
        walkForward();
        mc.player.startUsingItem(InteractionHand.MAIN_HAND);
        double slow = moved(3);
        standAt(0.5, 0.5);
        DradaNor.getModules().get(NoSlowModule.class).setEnabled(true);
        walkForward();
        mc.player.startUsingItem(InteractionHand.MAIN_HAND);
        assertTrue(moved(3) > slow * 2, "full speed with No Slow");
    }

    @Test
    void antiWebWalksThroughCobwebs() {
        mc.level.setBlock(new BlockPos(0, 0, 0), Blocks.COBWEB.defaultBlockState(), 3);
        walkForward();
        double stuck = moved(4);
        standAt(0.5, 0.5);
        DradaNor.getModules().get(AntiWebModule.class).setEnabled(true);
        walkForward();
        assertTrue(moved(4) > stuck * 2, "no cobweb slowdown");
    }

    @Test
    void noPushLeavesYouInsideABlock() {
        MixinKit.inStone();
        assertTrue(moved(1) > 0, "pushed toward the free side");

        DradaNor.getModules().get(NoPushModule.class).setEnabled(true);
        MixinKit.inStone();
        assertEquals(0, moved(1), 1e-9);
    }

    @Test
    void worldRendererHoldsTheTimeTheServerSends() {
        Module world = DradaNor.getModules().get(WorldRendererModule.class);
        world.setEnabled(true);
        set(world, "Time", 18000.0);
        Host.receive(new ClientboundSetTimePacket(100, 6000, true));
        assertEquals(18000, mc.level.getDayTime());

        world.setEnabled(false);
        Host.receive(new ClientboundSetTimePacket(100, 6000, true));
        assertEquals(6000, mc.level.getDayTime());
    }

    @Test
    void blockOutlineReplacesTheVanillaOutline() {
        BlockPos floor = new BlockPos(0, -1, 0);
        mc.hitResult = new BlockHitResult(new Vec3(0.5, 0, 0.5), Direction.UP, floor, false);
        Host.frame();
        assertEquals(floor, mc.levelExtractor.outlined);

        DradaNor.getModules().get(BlockOutlineModule.class).setEnabled(true);
        Host.frame();
        assertNull(mc.levelExtractor.outlined);
    }

    @Test
    void fakePlayersShowInTheTabList() {
        DradaNor.getModules().get(FakePlayerModule.class).setEnabled(true);
        mc.gui.hud.showPlayerList = true;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.hud.renderPlayerList(g, mc.getDeltaTracker());
        assertTrue(g.calls().stream().anyMatch(c -> c.startsWith("text 'FakePlayer'")), g.calls().toString());
    }
}
