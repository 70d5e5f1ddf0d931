package dev.dradanor.module.movement;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.TargetUtil;

import java.util.ArrayDeque;

import net.minecraft.class_238;
import net.minecraft.class_2596;
import net.minecraft.class_2828;

/**
 * Holds your own movement packets and releases them late, the way lag does. Your body moves
 * fine for you; everyone else only sees you catching up.
 *
 * It sends <em>genuine</em> packets, just delayed, so nothing it does needs to be spoofed.
 *
 * Knockback is flushed straight away when {@code Flush On Hit} is on, and {@code Only Fighting}
 * gates the lag on a player being near.
 */
public class FakeLagModule extends dev.dradanor.module.Module {

    /** Milliseconds each movement packet is held for. */
    private final NumberSetting delay = add(new NumberSetting("Delay",
            "Milliseconds each movement packet is held", 200, 20, 1000, 10));

    /** Whether to lag only while there is something to fight. */
    private final BoolSetting onlyFighting = add(new BoolSetting("Only Fighting",
            "Only lag while a player is near you", true));

    /** How near a player has to be when {@code onlyFighting} is on. */
    private final NumberSetting range = (NumberSetting) add(new NumberSetting("Range",
            "How near a player has to be", 8.0, 2.0, 20.0, 0.5))
            .visibleWhen(onlyFighting::get);

    /** Send everything immediately on taking a hit, so knockback is not stacked on the backlog. */
    private final BoolSetting flushOnHit = add(new BoolSetting("Flush On Hit",
            "Send everything when you take a hit, so knockback isn't doubled", true));

    /** Whether to draw where the server still thinks you are. */
    private final BoolSetting render = add(new BoolSetting("Render",
            "Show where the server thinks you are", true));

    /** Colour of the server-side ghost. */
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Server position colour",
            0x40FF77C8))
            .visibleWhen(render::get);

    /** A held movement packet, with when it was held and the box it puts you in. */
    private record Held(class_2596<?> packet, long time, class_238 box) {
    }

    private final ArrayDeque<Held> queue = new ArrayDeque<>();

    /** The box the last flushed packet left you in, for the ghost. */
    private class_238 serverBox;

    /** Whether we are the ones sending, so our flush does not re-queue itself. */
    private boolean sending;

    private int lastHurt;

    public FakeLagModule() {
        super("Fake Lag", "Delay your movement updates so others see you behind", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return delay.getInt() + "ms";
    }

    @Override
    protected void onDisable() {
        // Release whatever is queued, or it is simply lost.
        flush(Long.MAX_VALUE);
        serverBox = null;
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        if (sending || !(event.getPacket() instanceof class_2828)) {
            return;
        }

        if (onlyFighting.get() && TargetUtil.closestPlayer(range.get()) == null) {
            // Out of a fight: send what is still held, with this packet last so the order is kept.
            if (!queue.isEmpty()) {
                event.cancel();
                queue.add(new Held(event.getPacket(), 0, mc.field_1724.method_5829()));
                flush(Long.MAX_VALUE);
            }
            return;
        }

        event.cancel();
        queue.add(new Held(event.getPacket(), System.currentTimeMillis(), mc.field_1724.method_5829()));
    }

    @Override
    public void onTick() {
        // You have been hit: send everything now so knockback is not on top of your own backlog.
        if (flushOnHit.get() && mc.field_1724.field_6235 > lastHurt) {
            flush(Long.MAX_VALUE);
        }
        lastHurt = mc.field_1724.field_6235;

        flush(System.currentTimeMillis() - delay.getInt());
    }

    /** Renders the box the server last received from you, while packets are still held. */
    @Override
    public void onRender3D(Render3DEvent event) {
        if (render.get() && serverBox != null && !queue.isEmpty()) {
            RenderUtil.drawBox(event, serverBox, color.get(), color.withAlpha(255), 1.5f);
        }
    }

    /** Sends every held packet at or before {@code before}, oldest first. */
    private void flush(long before) {
        if (mc.method_1562() == null) {
            queue.clear();
            return;
        }

        sending = true;
        try {
            while (!queue.isEmpty() && queue.peek().time() <= before) {
                Held held = queue.poll();
                serverBox = held.box();
                mc.method_1562().method_52787(held.packet());
            }
        } finally {
            sending = false;
        }
    }
}
