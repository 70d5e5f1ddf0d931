package dev.dradanor.render;

import static dev.dradanor.SharedKit.drawnIn;
import static dev.dradanor.SharedKit.player;
import static dev.dradanor.SharedKit.set;
import static dev.dradanor.render.DrawKit.hud;
import static dev.dradanor.render.DrawKit.vertices;
import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.ItemPhysicsModule;
import dev.dradanor.module.render.LowHealthWarningModule;
import dev.dradanor.module.render.NoCameraClipModule;
import dev.dradanor.module.render.ParticlesModule;
import dev.dradanor.module.render.PetsModule;
import dev.dradanor.module.render.PlayerModelModule;
import dev.dradanor.module.render.PopChamsModule;
import dev.dradanor.module.render.SelfVisualsModule;
import dev.dradanor.module.render.SpinbotModule;
import dev.dradanor.module.render.SwingAnimationsModule;
import dev.dradanor.module.render.ThrowPetardModule;
import dev.dradanor.module.render.TimeChangerModule;
import dev.dradanor.module.render.TotemAnimationModule;
import dev.dradanor.module.render.ViewModelModule;
import dev.dradanor.module.render.WalkStyleModule;
import dev.dradanor.module.render.WorldRendererModule;

import host.Host;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cosmetic modules of this part: what they change in the level, the HUD or the player's model, and back when off. */
class LooksTest extends DrawKit {
    @AfterEach
    void cleanUp() {
        DrawKit.removeEntities();
        DrawKit.cleanUp(LowHealthWarningModule.class, ParticlesModule.class, PetsModule.class, PlayerModelModule.class,
            PopChamsModule.class, SelfVisualsModule.class, ThrowPetardModule.class, TimeChangerModule.class,
            WorldRendererModule.class, WalkStyleModule.class, CosmeticsModule.class);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setHealth(20);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.level.setTimeFromServer(mc.level.getGameTime(), 6000, false);
        mc.level.particles.clear();
        mc.level.fireworks.clear();
    }

    private static AvatarRenderState stateOf(int id) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = id;
        return state;
    }

    @Test
    void timeChangerHoldsTheChosenTimeAgainstTheServerAndGivesItBackWhenOff() {
        TimeChangerModule changer = module(TimeChangerModule.class);
        set(changer, "Time", 18000.0);
        changer.setEnabled(true);
        ticks(1);
        assertEquals(18000, mc.level.getDayTime());
        Host.receive(new ClientboundSetTimePacket(500, 1000, false));
        ticks(1);
        assertEquals(18000, mc.level.getDayTime());
        changer.setEnabled(false);
        assertEquals(1000, mc.level.getDayTime());
        set(changer, "Time", 6000.0);
    }

    @Test
    void worldRendererForcesTheTimeAndWeather() {
        WorldRendererModule world = module(WorldRendererModule.class);
        set(world, "Time", 13000.0);
        set(world, "Weather", WorldRendererModule.Weather.THUNDER);
        world.setEnabled(true);
        ticks(1);
        assertEquals(13000, mc.level.getDayTime());
        assertEquals(1f, mc.level.getRainLevel(0));
        assertEquals(1f, mc.level.getThunderLevel(0));
        set(world, "Weather", WorldRendererModule.Weather.CLEAR);
        ticks(1);
        assertEquals(0f, mc.level.getRainLevel(0));
        set(world, "Time", 6000.0);
    }

    @Test
    void particlesTrailThePlayerOnlyWhileMoving() {
        ParticlesModule particles = module(ParticlesModule.class);
        set(particles, "Type", ParticlesModule.Type.FLAME);
        particles.setEnabled(true);
        ticks(1);
        assertTrue(mc.level.particles.isEmpty(), "standing still");
        mc.player.setDeltaMovement(new Vec3(0.2, 0, 0));
        particles.onTick();
        assertEquals(2, mc.level.particles.size());
        assertTrue(mc.level.particles.stream().allMatch(p -> p.type() == ParticleTypes.FLAME));
        set(particles, "Type", ParticlesModule.Type.HEART);
    }

    @Test
    void petsFollowYouNamedAndGoWhenOff() {
        PetsModule pets = module(PetsModule.class);
        set(pets, "Name", "Mittens");
        pets.setEnabled(true);
        ticks(1);
        TamableAnimal cat = (TamableAnimal) mc.level.getEntity(-1960_000);
        assertEquals("Mittens", cat.getCustomName().getString());
        assertTrue(cat.distanceTo(mc.player) < 3);
        for (int i = 0; i < 45; i++) Host.tick();
        assertTrue(cat.isInSittingPose(), "sits while you stand still");
        pets.setEnabled(false);
        assertTrue(mc.level.getEntity(-1960_000) == null);
        set(pets, "Name", "");
    }

    @Test
    void popChamsLeaveARisingGhostWherePlayersPopATotem() {
        RemotePlayer popper = player("Popper", 3.5, 3.5);
        PopChamsModule chams = module(PopChamsModule.class);
        chams.setEnabled(true);
        Host.receive(new ClientboundEntityEventPacket(popper, (byte) 35));
        ticks(2);
        RemotePlayer ghost = null;
        for (var e : mc.level.entitiesForRendering()) if (e != popper && chams.isGhost(e)) ghost = (RemotePlayer) e;
        assertTrue(ghost != null && ghost.isCurrentlyGlowing() && ghost.getY() > 0);
        chams.setEnabled(false);
        assertTrue(mc.level.getEntity(ghost.getId()) == null);
    }

    @Test
    void throwPetardBurstsFireworksOverAPlayerWhoDies() {
        RemotePlayer victim = player("Victim", 3.5, 3.5);
        module(ThrowPetardModule.class).setEnabled(true);
        Host.receive(new ClientboundEntityEventPacket(victim, (byte) 3));
        ticks(1);
        assertEquals(1, mc.level.fireworks.size());
        assertEquals(0xFF77C8, mc.level.fireworks.get(0).explosions().get(0).colors().getInt(0));
        Host.receive(new ClientboundEntityEventPacket(victim, (byte) 35));
        ticks(1);
        assertEquals(1, mc.level.fireworks.size(), "pops are off by default");
    }

    @Test
    void lowHealthWarningGlowsAtTheEdgesOnlyWhenHealthIsLow() throws InterruptedException {
        module(LowHealthWarningModule.class).setEnabled(true);
        Host.frame();
        assertFalse(hud().stream().anyMatch(c -> c.contains("ff2a4a")), "full health");
        mc.player.setHealth(3);
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            Host.frame();
        }
        assertTrue(hud().stream().anyMatch(c -> c.startsWith("gradient") && c.contains("ff2a4a")), hud().toString());
    }

    @Test
    void playerModelShapesThePoseAndDrawsTungSahurWithYourHorns() {
        PlayerModelModule shape = module(PlayerModelModule.class);
        PlayerModel model = new PlayerModel(new ModelPart(null));
        shape.setEnabled(true);
        shape.pose(model, stateOf(mc.player.getId()));
        assertEquals(1.55f, model.head.xScale, 1e-4);
        shape.pose(model, stateOf(mc.player.getId() + 1000));
        assertEquals(1f, model.head.xScale, "others keep their shape");

        set(shape, "Shape", PlayerModelModule.Shape.TUNG_SAHUR);
        CosmeticsModule cosmetics = module(CosmeticsModule.class);
        cosmetics.command(new String[] {"cos", "horns", "fiery"});
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Host.frame();
        assertFalse(vertices().isEmpty(), "the figure");
        assertTrue(drawnIn(0xFFFF5A1E), "the horns on it");
        shape.pose(model, stateOf(mc.player.getId()));
        assertFalse(model.head.visible);
        set(shape, "Shape", PlayerModelModule.Shape.CHIBI);
        cosmetics.command(new String[] {"cos", "horns", "off"});
    }

    @Test
    void walkStyleRaisesTheArmsForZombieButNotWhileGliding() {
        WalkStyleModule walk = module(WalkStyleModule.class);
        set(walk, "Style", WalkStyleModule.Style.ZOMBIE);
        walk.setEnabled(true);
        PlayerModel model = new PlayerModel(new ModelPart(null));
        walk.pose(model, stateOf(mc.player.getId()));
        assertEquals(-1.45f, model.leftArm.xRot, 1e-4);
        PlayerModel gliding = new PlayerModel(new ModelPart(null));
        AvatarRenderState state = stateOf(mc.player.getId());
        state.isGliding = true;
        walk.pose(gliding, state);
        assertEquals(0f, gliding.leftArm.xRot);
        set(walk, "Style", WalkStyleModule.Style.SWAGGER);
    }

    @Test
    void selfVisualsTintsOnlyYourOwnModel() {
        SelfVisualsModule self = module(SelfVisualsModule.class);
        set(self, "Opacity", 0.5);
        self.setEnabled(true);
        assertEquals(0x7FFFFFFF, self.tint(stateOf(mc.player.getId()), 0xFFFFFFFF));
        assertTrue(self.ghost(stateOf(mc.player.getId())));
        assertEquals(0xFFFFFFFF, self.tint(stateOf(mc.player.getId() + 1000), 0xFFFFFFFF));
        set(self, "Opacity", 1.0);
    }

    @Test
    void viewModelMovesEachHandMirrored() {
        ViewModelModule view = module(ViewModelModule.class);
        set(view, "X", 0.5);
        PoseStack right = new PoseStack();
        view.apply(right, HumanoidArm.RIGHT);
        PoseStack left = new PoseStack();
        view.apply(left, HumanoidArm.LEFT);
        assertEquals(0.5f, right.last().pose().m30(), 1e-4);
        assertEquals(-0.5f, left.last().pose().m30(), 1e-4);
        set(view, "X", 0.0);
    }

    @Test
    void itemPhysicsLaysThinItemsFlat() {
        AABB thin = new AABB(0, 0, 0.47, 1, 1, 0.53);
        AABB block = new AABB(0.25, 0, 0.25, 0.75, 0.5, 0.75);
        assertTrue(ItemPhysicsModule.isFlat(thin));
        assertFalse(ItemPhysicsModule.isFlat(block));
        ItemPhysicsModule physics = module(ItemPhysicsModule.class);
        assertEquals(0f, physics.restingHeight(block), 1e-6);
        assertNotEquals(0f, physics.rotation(thin, 0).x, "a flat item is turned a quarter over");
    }

    @Test
    void spinbotTurnsWhatTheServerSeesButNotYourCamera() {
        SpinbotModule spin = module(SpinbotModule.class);
        float look = mc.player.getYRot();
        spin.setEnabled(true);
        // What the player's tick does before it sends its position (ClientPlayerEntityMixin).
        spin.onPreMotion();
        dev.dradanor.DradaNor.getRotations().prepare();
        float first = dev.dradanor.DradaNor.getRotations().getServerYaw();
        spin.onPreMotion();
        dev.dradanor.DradaNor.getRotations().prepare();
        float second = dev.dradanor.DradaNor.getRotations().getServerYaw();
        spin.setEnabled(false);
        assertEquals(30f, Math.abs(second - first) % 360, 0.5);
        assertEquals(look, mc.player.getYRot());
    }

    @Test
    void simpleSwitchesAnswerOnlyWhileOn() {
        TotemAnimationModule totem = module(TotemAnimationModule.class);
        assertEquals(1f, totem.getScale());
        totem.setEnabled(true);
        assertEquals(0.6f, totem.getScale(), 1e-6);
        set(totem, "Hide", true);
        assertTrue(totem.hide());
        set(totem, "Hide", false);
        totem.setEnabled(false);
        SwingAnimationsModule swing = module(SwingAnimationsModule.class);
        assertFalse(swing.noEquip());
        swing.setEnabled(true);
        assertTrue(swing.noEquip());
        assertEquals(10, swing.getDuration());
        swing.setEnabled(false);
        assertEquals(4f, module(NoCameraClipModule.class).getDistance());
    }
}
