package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.movement.AntiSuffocate;
import dev.dradanor.module.movement.NoClipModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flies through blocks to the closest player target, hits it, then flies back out to a
 * spot out of reach, over and over. Flies home once there is no target left.
 */
public class NoClipAuraModule extends dev.dradanor.module.Module {

    // which leg of the in, out and home loop it's on
    private enum Phase { IN, OUT, HOME }

    private final NumberSetting range = add(new NumberSetting(
            "Range", "How far away a target can be", 32, 6, 128, 1));
    private final NumberSetting speed = add(new NumberSetting(
            "Speed", "Blocks a tick flying (vanilla pulls you back above about 10)",
            3, 0.5, 9.5, 0.5));
    private final NumberSetting hitRange = add(new NumberSetting(
            "Hit Range", "How close it goes before hitting", 3, 1, 6, 0.1));
    private final NumberSetting retreat = add(new NumberSetting(
            "Retreat", "How far from the target it waits between hits, out of their reach", 8, 4, 32, 0.5));
    private final NumberSetting hideHeight = add(new NumberSetting(
            "Hide Height", "How far above the target it waits", 3, -8, 16, 1));
    private final BoolSetting waitCooldown = add(new BoolSetting(
            "Wait Cooldown", "Wait out of reach until your weapon is fully charged, for full hits", true));
    private final BoolSetting rotate = add(new BoolSetting(
            "Rotate", "Look at them for the hit (packet only, your camera doesn't move)", true));
    private final BoolSetting teamCheck = add(new BoolSetting(
            "Team Check", "Leave players on your team alone", false));
    private final dev.dradanor.setting.BoolSetting antiSuffocate = add(new dev.dradanor.setting.BoolSetting(
            "Anti Suffocate", "No suffocation damage: holds your movement back from the server while your head's in a wall, and hits from a spot where your head's in the open (like the target's own hole)", true));
    private final BreachSwap breach = new BreachSwap(this::add, () -> true, true);

    private Phase phase = Phase.IN;
    private Player target;
    private Vec3 home;
    // true once it's chosen a target, false once it's settled back home and gone idle
    private boolean engaged;
    private int hits;

    public NoClipAuraModule() {
        super("NoClip Aura", "Flies through blocks into reach, hits, and flies back out, over and over", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return target == null ? null : target.getName().getString() + " " + hits;
    }

    @Override
    protected void onEnable() {
        if (nullCheck()) {
            return;
        }
        home = mc.player.position();
        phase = Phase.IN;
        target = null;
        hits = 0;
        engaged = false;
    }

    @Override
    protected void onDisable() {
        if (!NoClipModule.antiSuffocating()) {
            AntiSuffocate.flush();
        }
        engaged = false;
        target = null;
        if (mc.player != null) {
            mc.player.setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    public void onTick() {
        if (nullCheck()) {
            return;
        }
        // a new target restarts the approach
        Player next = TargetUtil.closestPlayer(range.get(), teamCheck.get());
        if (next != target) {
            target = next;
            if (next != null) {
                phase = Phase.IN;
            }
        }
        if (target == null && engaged) {
            // target lost, fly back home
            phase = Phase.HOME;
        }
        if (target != null) {
            engaged = true;
        }
    }

    /**
     * Whether this module wants the anti suffocation movement hold: only while it's flying
     * and the option is on.
     */
    public boolean antiSuffocating() {
        return flying() && antiSuffocate.get();
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        AntiSuffocate.onSend(event, NoClipModule.antiSuffocating());
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        // a position correction makes whatever was being held out of date
        if (event.getPacket() instanceof ClientboundPlayerPositionPacket) {
            mc.execute(AntiSuffocate::reset);
        }
    }

    /**
     * Whether it's currently driving the player's movement.
     */
    public boolean flying() {
        return isEnabled() && engaged;
    }

    public void steer(Player player) {
        player.fallDistance = 0;
        player.setOnGround(false);

        if (phase == Phase.HOME || target == null || !target.isAlive()) {
            // no live target: fly back to where it was enabled and go idle once it's there
            if (home == null || fly(player, home) && player.position().distanceTo(home) < 0.05) {
                player.setDeltaMovement(Vec3.ZERO);
                engaged = false;
            }
            return;
        }

        Vec3 eyes = player.getEyePosition();
        AABB box = target.getBoundingBox();
        if (phase == Phase.IN) {
            // with Anti Suffocate, hit from an open spot near the target
            Vec3 spot = antiSuffocate.get() ? hitSpot(player) : null;
            // only hit once the server position is clear and it's at that spot
            boolean placed = spot == null
                    || (AntiSuffocate.serverClear() && player.position().distanceTo(spot) < 0.75);
            if (eyes.distanceTo(closest(box, eyes)) <= hitRange.get() && placed) {
                attack(player);
                phase = Phase.OUT;
                fly(player, hideSpot());
                return;
            }
            if (spot != null) {
                fly(player, spot);
                return;
            }
            // no open spot: fly to just inside hit range on the near side of the target
            Vec3 centre = box.getCenter();
            Vec3 away = flat(player.position().subtract(centre));
            fly(player, centre.add(away.scale(Math.max(0.5, hitRange.get() - 1)))
                    .subtract(0, player.getEyeHeight() - target.getBbHeight() / 2, 0));
            return;
        }

        // retreat to the hiding spot, and go back in once there and charged
        boolean there = fly(player, hideSpot());
        boolean ready = !waitCooldown.get() || player.getAttackStrengthScale(0.5F) >= 0.95F;
        if (there && ready) {
            phase = Phase.IN;
        }
    }

    /**
     * Flies toward a spot at a flat speed rather than easing in.
     *
     * @return true once it's there or reaches it this tick
     */
    private boolean fly(Player player, Vec3 goal) {
        Vec3 diff = goal.subtract(player.position());
        double length = diff.length();
        if (length < 0.05) {
            player.setDeltaMovement(Vec3.ZERO);
            return true;
        }
        player.setDeltaMovement(diff.scale(Math.min(1, speed.get() / length)));
        return length <= speed.get();
    }

    /**
     * Where to park: retreat blocks out and hideHeight up from the target, trying angles
     * alternately either side of the player's direction and taking the first one the
     * player fits in, or the first one tried if none fits.
     */
    private Vec3 hideSpot() {
        Vec3 base = target.position();
        Vec3 out = flat(mc.player.position().subtract(base));
        double start = Math.atan2(out.z, out.x);

        Vec3 fallback = null;
        for (int i = 0; i < 16; i++) {
            double angle = start + (Math.PI / 8) * ((i + 1) / 2) * (i % 2 == 0 ? 1 : -1);
            Vec3 spot = base.add(Math.cos(angle) * retreat.get(), hideHeight.get(), Math.sin(angle) * retreat.get());
            if (fallback == null) {
                fallback = spot;
            }
            if (fits(spot)) {
                return spot;
            }
        }
        return fallback;
    }

    /**
     * A clear spot to swing from, on rings around the target, within reach of it and in a
     * loaded chunk; the closest one to the player, or null if there is none.
     */
    private Vec3 hitSpot(Player player) {
        Vec3 base = target.position();
        AABB box = target.getBoundingBox();
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        double reach = hitRange.get() - 0.25;

        for (int ring = 0; ring <= 3; ring++) {
            double radius = ring == 0 ? 0 : Math.min(reach, ring);
            int around = ring == 0 ? 1 : 8;
            for (int i = 0; i < around; i++) {
                double angle = Math.PI * 2 * i / around;
                // also a block up and a block down
                for (int dy = -1; dy <= 1; dy++) {
                    Vec3 spot = base.add(Math.cos(angle) * radius, dy, Math.sin(angle) * radius);
                    Vec3 eye = spot.add(0, player.getEyeHeight(), 0);
                    if (eye.distanceTo(closest(box, eye)) > reach) {
                        continue;
                    }
                    if (!mc.level.hasChunkAt(BlockPos.containing(spot)) || !AntiSuffocate.clear(spot)) {
                        continue;
                    }
                    double distance = spot.distanceToSqr(player.position());
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = spot;
                    }
                }
            }
        }
        return best;
    }

    private boolean fits(Vec3 feet) {
        AABB body = mc.player.getDimensions(mc.player.getPose()).makeBoundingBox(feet);
        return mc.level.noCollision(mc.player, body) && mc.level.hasChunkAt(BlockPos.containing(feet));
    }

    @Override
    public void onPreAttack(Entity target) {
        breach.onPreAttack(target);
    }

    @Override
    public void onPostAttack(Entity target) {
        breach.onPostAttack(target);
    }

    private void attack(Player player) {
        // release the held movement so the server has the spot it's hitting from
        AntiSuffocate.flush();
        if (rotate.get()) {
            // packet rotation only, the camera doesn't move
            DradaNor.getRotations().sendPacketRotation(
                    Rotation.between(player.getEyePosition(),
                            target.getBoundingBox().getCenter()));
        }
        mc.gameMode.attack(player, target);
        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        hits++;
    }

    // horizontal direction of a vector, +x when it has none
    private static Vec3 flat(Vec3 v) {
        Vec3 h = new Vec3(v.x, 0, v.z);
        return h.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : h.normalize();
    }

    private static Vec3 closest(AABB box, Vec3 p) {
        return new Vec3(Math.clamp(p.x, box.minX, box.maxX),
                Math.clamp(p.y, box.minY, box.maxY),
                Math.clamp(p.z, box.minZ, box.maxZ));
    }
}
