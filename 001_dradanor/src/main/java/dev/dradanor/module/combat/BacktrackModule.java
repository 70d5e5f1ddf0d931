package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.mixin.MoveEntityPacketAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_10264;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2547;
import net.minecraft.class_2596;
import net.minecraft.class_2661;
import net.minecraft.class_2670;
import net.minecraft.class_2678;
import net.minecraft.class_2684;
import net.minecraft.class_2709;
import net.minecraft.class_2724;
import net.minecraft.class_2777;
import net.minecraft.class_2827;
import net.minecraft.class_2828;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_634;
import net.minecraft.class_6374;
import net.minecraft.class_7422;
import net.minecraft.class_8042;
import net.minecraft.class_8588;

/**
 * Holds incoming packets back while a target is in range, so they are seen and hit where they were
 * a moment ago, and optionally holds back outgoing movement as a lag switch.
 *
 * <p>Draws a ghost where the server really has the target, one where the server thinks the player
 * is, and a glow round the target.
 *
 * <p>Targets: the Aura target, the LegitAura target, whoever was just hit, and the aimed entity
 * (legit), checked in that order.
 */
public class BacktrackModule extends dev.dradanor.module.Module {

    private static volatile BacktrackModule instance;

    private final NumberSetting delay = add(new NumberSetting("Delay",
            "How far back to see them, in milliseconds", 220, 30, 1000, 10));
    private final NumberSetting range = add(new NumberSetting("Range",
            "Only backtrack while they're this close", 6.0, 3.0, 10.0, 0.1));
    private final BoolSetting playersOnly = add(new BoolSetting("Players Only",
            "Only backtrack players, not mobs", true));
    private final BoolSetting legit = add(new BoolSetting("Legit",
            "Backtrack whoever's under your crosshair, for fighting with your own clicks", true));
    private final BoolSetting lagSwitch = add(new BoolSetting("Lag Switch",
            "Freeze your own movement server-side while fighting", true));
    private final NumberSetting lagTime = (NumberSetting) add(new NumberSetting("Lag Time",
            "How far behind the server sees you, in milliseconds", 250, 50, 1000, 10))
            .visibleWhen(lagSwitch::get);
    private final BoolSetting flushOnHit = (BoolSetting) add(new BoolSetting("Flush On Hit",
            "Send your held movement just before every hit", true))
            .visibleWhen(lagSwitch::get);
    private final BoolSetting targetGhost = add(new BoolSetting("Target Ghost",
            "A glowing ghost where the server really has them", true));
    private final BoolSetting selfGhost = add(new BoolSetting("Self Ghost",
            "A glowing ghost where the server thinks you are", true));
    private final BoolSetting tether = add(new BoolSetting("Tether",
            "A line from each ghost to where you see them", true));
    private final BoolSetting highlight = add(new BoolSetting("Highlight",
            "A white glow all round whoever you're backtracking", true));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls",
            "Draw over terrain", true));
    private final ColorSetting glowColor = add(new ColorSetting("Glow Color",
            "The ghosts' and highlight's main colour", 0xFFFFFFFF));
    private final ColorSetting rimColor = add(new ColorSetting("Rim Color",
            "The colour round the ghosts' edges", 0xFFC8A8FF));

    /** One packet, and the wall-clock millisecond it was caught. */
    private record Held(class_2596<?> packet, long time) {}

    /**
     * Shared between the receive thread (adds) and the main thread (drains, clears): a concurrent
     * queue so the two sides cannot corrupt each other.
     */
    private final ConcurrentLinkedQueue<Held> inbound = new ConcurrentLinkedQueue<>();
    /** Is the hold live; set each tick, and cleared by the receive side when it must drain. */
    private volatile boolean active;
    private volatile boolean drainAll;

    private final List<Held> outbound = new ArrayList<>();
    /** Set while held movement is being sent, so it is not caught again. */
    private boolean flushing;
    /** The lag actually in force, eased toward the goal so holds open and close without a snap. */
    private double inDelay, outDelay;
    /** Nano time of the last step; 0 until the first one. */
    private long lastStep;
    /** The server's view of you, tracked from the movement you actually send. */
    private class_243 sentPos;

    private class_1309 target;
    private class_1309 lastHit;
    private long lastHitTime;

    /** 0..1, eased at 5 per second toward whether a target is being backtracked. */
    private float shown;
    private long lastFrame;

    public BacktrackModule() {
        super("Backtrack",
                "See and hit enemies where they were a moment ago, with a lag switch",
                Category.ATTACK);
        instance = this;
    }

    @Override
    public String getInfo() { return active ? inbound.size() + " held" : null; }

    @Override
    protected void onEnable() {
        inbound.clear();
        outbound.clear();
        active = false;
        drainAll = false;
        sentPos = null;
        outDelay = 0;
        inDelay = 0;
        lastStep = 0;
    }

    @Override
    protected void onDisable() {
        active = false;
        release(true);
        flushOutbound();
        target = null;
        lastHit = null;
        shown = 0;
    }

    // -------------------------------------------------------------------------------- the hook

    /** Called for each incoming packet; returns true when the packet was queued to be played later. */
    public static boolean hold(class_2535 connection, class_2596<?> packet) {
        BacktrackModule module = instance;
        if (module == null) return false;
        class_634 listener = mc.method_1562();
        if (listener == null || listener.method_48296() != connection) return false;
        ConcurrentLinkedQueue<Held> queue = module.inbound;
        if (module.isEnabled() && module.active) {
            if (packet instanceof class_2670 && queue.isEmpty()) return false;
            // These must not overtake what is already queued: queue them, then drain everything
            // and stop holding.
            if (packet instanceof class_2661 || packet instanceof class_8588 || packet instanceof class_2724
                    || packet instanceof class_2678) {
                if (queue.isEmpty()) return false;
                module.drainAll = true;
                module.active = false;
            }
            queue.add(new Held(packet, System.currentTimeMillis()));
            return true;
        }
        // Not holding, but packets are still queued: queue behind them to keep the order.
        if (queue.isEmpty()) return false;
        queue.add(new Held(packet, System.currentTimeMillis()));
        // Once disabled, drain everything on the main thread.
        if (!module.isEnabled()) mc.execute(() -> module.release(true));
        return true;
    }

    // --------------------------------------------------------------------------------- the pump

    @Override
    public void onTick() {
        // Without a connection the queues have nothing to play out or send to.
        if (mc.method_1562() == null || mc.field_1724 == null || mc.field_1687 == null) {
            inbound.clear();
            outbound.clear();
            active = false;
            sentPos = null;
            return;
        }

        target = pickTarget();
        active = target != null && !drainAll && mc.field_1724.method_5805();
        if (sentPos == null && outbound.isEmpty()) sentPos = mc.field_1724.method_73189();

        step();
    }

    /**
     * Moves the real delays toward their goals, rising at half speed and falling at full speed,
     * then releases and sends whatever is due.
     */
    private void step() {
        long now = System.nanoTime();
        double ms = lastStep == 0 ? 0 : Math.min(100, (now - lastStep) / 1_000_000.0);
        lastStep = now;
        double inGoal = active ? delay.get() : 0;
        double outGoal = active && lagSwitch.get() ? lagTime.get() : 0;
        inDelay = inDelay < inGoal ? Math.min(inGoal, inDelay + ms * 0.5) : Math.max(inGoal, inDelay - ms);
        outDelay = outDelay < outGoal ? Math.min(outGoal, outDelay + ms * 0.5) : Math.max(outGoal, outDelay - ms);
        release(false);
        sendDue(false);
    }

    private class_1309 pickTarget() {
        class_1309 auraTarget = DradaNor.getModules().get(AuraModule.class).getTarget();
        class_1309 legitTarget = DradaNor.getModules().get(LegitAuraModule.class).getTarget();
        // Whoever was hit in the last three seconds stays a candidate.
        class_1309 recent = System.currentTimeMillis() - lastHitTime < 3000 ? lastHit : null;
        class_1309 clicking = null;
        if (legit.get() && mc.field_1765 instanceof class_3966 hit
                && hit.method_17782() instanceof class_1309 aimed) clicking = aimed;
        for (class_1309 candidate : new class_1309[] { auraTarget, legitTarget, recent, clicking }) {
            if (candidate == null || candidate == mc.field_1724 || !candidate.method_5805()
                    || candidate.method_31481()) continue;
            if (candidate.method_73183() != mc.field_1687) continue;
            if (playersOnly.get() && !(candidate instanceof class_1657)) continue;
            if (mc.field_1724.method_5739(candidate) > range.get()) continue;
            return candidate;
        }
        return null;
    }

    @Override
    public void onPreAttack(class_1297 entity) {
        if (entity instanceof class_1309 living) {
            lastHit = living;
            lastHitTime = System.currentTimeMillis();
        }
        if (lagSwitch.get() && flushOnHit.get()) sendDue(true);
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        class_2596<?> packet = event.getPacket();
        // While anything is still queued, movement keeps queuing behind it so the order is kept.
        boolean delaying = outDelay > 1 || !outbound.isEmpty();
        if (!flushing && delaying && packet instanceof class_2828 move) {
            event.cancel();
            outbound.add(new Held(move, System.currentTimeMillis()));
            return;
        }
        noteSent(packet);
    }

    /** Only a player's own movement changes where the server thinks they are. */
    private void noteSent(class_2596<?> packet) {
        if (packet instanceof class_6374) {
            return;
        }
        if (packet instanceof class_2827) {
            return;
        }
        if (packet instanceof class_2828 move && move.method_36171() && mc.field_1724 != null) {
            sentPos = new class_243(move.method_12269(mc.field_1724.method_23317()),
                    move.method_12268(mc.field_1724.method_23318()),
                    move.method_12274(mc.field_1724.method_23321()));
        }
    }

    // -------------------------------------------------------------------------------- the ghosts

    /**
     * The target's position as the server has it: the tracked position moved through every packet
     * still held.
     */
    private class_243 serverPos(class_1297 entity) {
        int id = entity.method_5628();
        class_7422 state = new class_7422();
        class_243 pos = entity.method_43389().method_60933();
        state.method_43494(pos);
        for (Held held : inbound) pos = applyMove(held.packet(), id, state, pos);
        return pos;
    }

    private static class_243 applyMove(class_2596<?> packet, int id, class_7422 state, class_243 pos) {
        if (packet instanceof class_8042 bundle) {
            for (class_2596<?> inner : bundle.method_48324()) pos = applyMove(inner, id, state, pos);
            return pos;
        }
        if (packet instanceof class_2684 move) {
            if (((MoveEntityPacketAccessor) move).dradanor$getEntityId() != id
                    || !move.method_22826()) return pos;
            pos = state.method_43489(move.method_36150(), move.method_36151(), move.method_36152());
        } else if (packet instanceof class_2777 teleport) {
            if (teleport.comp_3237() != id) return pos;
            class_243 to = teleport.comp_3238().comp_3148();
            pos = new class_243(
                    teleport.comp_3239().contains(class_2709.field_12400) ? pos.field_1352 + to.field_1352 : to.field_1352,
                    teleport.comp_3239().contains(class_2709.field_12398) ? pos.field_1351 + to.field_1351 : to.field_1351,
                    teleport.comp_3239().contains(class_2709.field_12403) ? pos.field_1350 + to.field_1350 : to.field_1350);
        } else if (packet instanceof class_10264 sync) {
            if (sync.comp_3223() != id) return pos;
            pos = sync.comp_3224().comp_3148();
        } else {
            return pos;
        }
        state.method_43494(pos);
        return pos;
    }

    /** A ghost to draw: where, where it is seen, how loud. */
    private record Ghost(class_238 box, class_243 seen, float alpha) {}

    /** Also steps the delays every frame, so they ease smoothly between ticks. */
    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.method_1562() != null) step();

        if (mc.field_1724 == null || mc.field_1687 == null) return;

        long now = System.nanoTime();
        float delta = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        shown = Math.max(0, Math.min(1, shown + (active && target != null ? delta : -delta) * 5f));

        float tickDelta = mc.method_61966().method_60637(true);
        List<Ghost> ghosts = new ArrayList<>();
        if (targetGhost.get() && active && target != null) {
            class_243 real = serverPos(target);
            class_243 seen = target.method_30950(tickDelta);
            if (real.method_1025(seen) > 0.05 * 0.05) {
                ghosts.add(new Ghost(boxAt(target, real),
                        seen.method_1031(0, target.method_17682() / 2f, 0), shown));
            }
        }
        if (selfGhost.get() && sentPos != null) {
            class_243 seen = mc.field_1724.method_30950(tickDelta);
            double gap = sentPos.method_1022(seen);
            if (gap > 0.25) {
                ghosts.add(new Ghost(boxAt(mc.field_1724, sentPos),
                        seen.method_1031(0, mc.field_1724.method_17682() / 2f, 0), (float) Math.min(1.0, (gap - 0.25) * 3)));
            }
        }
        boolean showHighlight = highlight.get() && target != null && shown > 0;
        if (ghosts.isEmpty() && !showHighlight) return;

        class_243 cam = event.camera().field_63078;
        boolean walls = throughWalls.get();
        double t = System.nanoTime() % 1_000_000_000_000L / 1e9;
        class_4587.class_4665 pose = event.matrices().method_23760();
        class_4588 light = FxRender.quads(event, true, walls);
        for (Ghost ghost : ghosts) {
            ghostBody(light, pose, ghost.box.method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350), ghost.alpha, t);
            if (tether.get()) tetherLine(light, pose, ghost.box.method_1005().method_1020(cam),
                    ghost.seen.method_1020(cam), cam, ghost.alpha);
        }
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, walls);
        for (Ghost ghost : ghosts) ghostBloom(event, glow, ghost.box, ghost.alpha, t);
        if (showHighlight) highlight(event, glow, target, tickDelta, t);
    }

    private static class_238 boxAt(class_1297 entity, class_243 feet) {
        double w = entity.method_17681() / 2f;
        return new class_238(feet.field_1352 - w, feet.field_1351, feet.field_1350 - w, feet.field_1352 + w,
                feet.field_1351 + entity.method_17682(), feet.field_1350 + w);
    }

    /** A pulsing inner core, the body itself, and an outer halo that fades out upward. */
    private void ghostBody(class_4588 c, class_4587.class_4665 pose, class_238 b, float alpha, double t) {
        float pulse = 0.85f + 0.15f * (float) Math.sin(t * 6);
        int core = glowColor.get(), rim = rimColor.get();
        box(c, pose, b.method_1011(0.06), FxRender.fade(core, 0.55f * alpha * pulse), FxRender.fade(core, 0.2f * alpha * pulse));
        box(c, pose, b, FxRender.fade(FxRender.mix(core, rim, 0.4f), 0.35f * alpha), FxRender.fade(rim, 0.08f * alpha));
        box(c, pose, b.method_1014(0.08), FxRender.fade(rim, 0.22f * alpha), FxRender.fade(rim, 0));
    }

    /** Gradient box (bottom row {@code cb}, top row {@code ct}). */
    private static void box(class_4588 c, class_4587.class_4665 pose, class_238 b, int cb, int ct) {
        float x0 = (float) b.field_1323, y0 = (float) b.field_1322, z0 = (float) b.field_1321;
        float x1 = (float) b.field_1320, y1 = (float) b.field_1325, z1 = (float) b.field_1324;
        FxRender.quad(c, pose,
                x0, y0, z0, cb, x1, y0, z0, cb, x1, y1, z0, ct, x0, y1, z0, ct);
        FxRender.quad(c, pose, x1, y0, z1, cb, x0, y0, z1, cb, x0, y1, z1, ct, x1, y1, z1, ct);
        FxRender.quad(c, pose, x0, y0, z1, cb, x0, y0, z0, cb, x0, y1, z0, ct, x0, y1, z1, ct);
        FxRender.quad(c, pose, x1, y0, z0, cb, x1, y0, z1, cb, x1, y1, z1, ct, x1, y1, z0, ct);
        FxRender.quad(c, pose, x0, y1, z0, ct, x1, y1, z0, ct, x1, y1, z1, ct, x0, y1, z1, ct);
        FxRender.quad(c, pose, x0, y0, z0, cb, x1, y0, z0, cb, x1, y0, z1, cb, x0, y0, z1, cb);
    }

    /** A flat ribbon from the ghost to where the entity is seen, brightest at the seen end. */
    private void tetherLine(class_4588 c, class_4587.class_4665 pose, class_243 from, class_243 to, class_243 cam,
            float alpha) {
        class_243 along = to.method_1020(from);
        if (along.method_1027() < 1.0e-4) return;
        class_243 side = along.method_1036(from.method_1019(to).method_1021(0.5)).method_1029().method_1021(0.025);
        int bright = FxRender.fade(glowColor.get(), 0.9f * alpha);
        int soft = FxRender.fade(rimColor.get(), 0.5f * alpha);
        FxRender.quad(c, pose,
                (float) (from.field_1352 - side.field_1352), (float) (from.field_1351 - side.field_1351), (float) (from.field_1350 - side.field_1350), soft,
                (float) (from.field_1352 + side.field_1352), (float) (from.field_1351 + side.field_1351), (float) (from.field_1350 + side.field_1350), soft,
                (float) (to.field_1352 + side.field_1352), (float) (to.field_1351 + side.field_1351), (float) (to.field_1350 + side.field_1350), bright,
                (float) (to.field_1352 - side.field_1352), (float) (to.field_1351 - side.field_1351), (float) (to.field_1350 - side.field_1350), bright);
    }

    /** Glow sprites stacked up the ghost, one at its feet and one round the whole of it. */
    private void ghostBloom(Render3DEvent event, class_4588 glow, class_238 b, float alpha, double t) {
        class_243 c = b.method_1005();
        double h = b.method_17940();
        int core = glowColor.get(), rim = rimColor.get();
        for (int i = 0; i < 4; i++) {
            double y = b.field_1322 + h * (0.15 + 0.25 * i);
            float r = (float) (0.75 + 0.1 * Math.sin(t * 4 + i));
            FxRender.glow(event, glow, new class_243(c.field_1352, y, c.field_1350), r, FxRender.fade(core, 0.4f * alpha));
        }
        FxRender.glow(event, glow, new class_243(c.field_1352, b.field_1322 + 0.05, c.field_1350), 1.3f, FxRender.fade(rim, 0.35f * alpha));
        FxRender.glow(event, glow, c, 1.8f, FxRender.fade(rim, 0.18f * alpha));
    }

    /** Flickering motes spiralling round the entity, plus two glows at its middle. */
    private void highlight(Render3DEvent event, class_4588 glow, class_1309 entity, float tickDelta, double t) {
        class_243 feet = entity.method_30950(tickDelta);
        float h = entity.method_17682(), w = entity.method_17681();
        int core = glowColor.get(), rim = rimColor.get();
        for (int i = 0; i < 18; i++) {
            double a = i * 2.39996 + t * 0.8; // golden-angle spiral: even motes, no patterns
            double y = (i * 0.618034 % 1) * h; // ...and no two at the same height
            double r = w * 0.55;
            class_243 at = feet.method_1031(Math.cos(a) * r, y, Math.sin(a) * r);
            float flicker = 0.7f + 0.3f * (float) Math.sin(t * 5 + i * 1.7);
            FxRender.glow(event, glow, at, 0.45f, FxRender.fade(core, 0.28f * shown * flicker));
        }
        class_243 mid = feet.method_1031(0, h / 2f, 0);
        FxRender.glow(event, glow, mid, h * 0.9f, FxRender.fade(core, 0.22f * shown));
        FxRender.glow(event, glow, mid, h * 1.4f, FxRender.fade(rim, 0.12f * shown));
    }

    // --------------------------------------------------------------------------------- release

    /** @param all ignore the delay (disable). */
    private void release(boolean all) {
        if (inbound.isEmpty()) {
            drainAll = false;
            return;
        }
        class_634 connection = mc.method_1562();
        if (connection == null) {
            inbound.clear();
            return;
        }
        long cutoff = System.currentTimeMillis() - (long) inDelay;
        Held held;
        while ((held = inbound.peek()) != null && (all || drainAll || held.time() <= cutoff)) {
            inbound.poll();
            class_2547 listener = connection.method_48296().method_10744();
            // Without a listener the packet cannot be played; drop it.
            if (listener == null) continue;
            try {
                ((class_2596) held.packet()).method_65081(listener);
            } catch (Exception e) {
                DradaNor.LOGGER.warn("Backtrack couldn't play out {}",
                        held.packet().getClass().getSimpleName(), e);
            }
        }
        if (inbound.isEmpty()) drainAll = false;
    }

    /** @param all ignore the delay (disable, and flush on hit). */
    private void sendDue(boolean all) {
        if (outbound.isEmpty()) return;
        if (mc.method_1562() == null) {
            outbound.clear();
            return;
        }
        long cutoff = System.currentTimeMillis() - (long) outDelay;
        flushing = true;
        try {
            while (!outbound.isEmpty() && (all || outbound.get(0).time() <= cutoff)) {
                mc.method_1562().method_52787(outbound.remove(0).packet());
            }
        } finally {
            flushing = false;
        }
    }

    private void flushOutbound() {
        sendDue(true);
    }
}
