package dev.dradanor.module.combat;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1657;
import net.minecraft.class_2596;
import net.minecraft.class_2664;
import net.minecraft.class_2743;
import net.minecraft.class_634;
import net.minecraft.class_746;

public class KnockbackDelayModule extends dev.dradanor.module.Module {
    private static final double FIGHT_RANGE = 6.0;

    private final NumberSetting chance = add(new NumberSetting("Chance", "Percent of hits to delay", 40.0, 0.0, 100.0, 5.0));
    private final NumberSetting airMin = add(new NumberSetting("Air Min", "Shortest delay in the air (ms)", 50.0, 0.0, 500.0, 10.0));
    private final NumberSetting airMax = add(new NumberSetting("Air Max", "Longest delay in the air (ms)", 100.0, 0.0, 500.0, 10.0));
    private final NumberSetting groundMin = add(new NumberSetting("Ground Min", "Shortest delay on the ground (ms)", 200.0, 0.0, 1000.0, 10.0));
    private final NumberSetting groundMax = add(new NumberSetting("Ground Max", "Longest delay on the ground (ms)", 250.0, 0.0, 1000.0, 10.0));
    private final BoolSetting notInWater = add(new BoolSetting("Not In Water", "Leave knockback alone while you're in water", false));
    private final BoolSetting onlyFights = add(new BoolSetting("Only Near Enemies", "Only while another player is within 6 blocks", true));

    private final Deque<Held> held = new ArrayDeque<>();
    private class_634 heldFor;
    private volatile boolean fightNear;

    public KnockbackDelayModule() {
        super("Knockback Delay", "Takes some knockback a random moment late", Category.ATTACK);
    }

    @Override
    protected void onEnable() {
        synchronized (held) { held.clear(); }
    }

    @Override
    protected void onDisable() {
        // Let whatever is still waiting through.
        mc.execute(() -> apply(true));
    }

    @Override
    public void onTick() {
        fightNear = mc.field_1724 != null && enemyNear(mc.field_1724);
        apply(false);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        class_746 me = mc.field_1724;
        if (me == null || !pushesMe(event.getPacket(), me)) return;

        // If any are waiting, join the queue instead of sneaking ahead of them.
        boolean queued;
        synchronized (held) { queued = !held.isEmpty(); }
        if (!queued && !delays(me)) return;

        boolean onGround = me.method_24828();
        long delayMs = queued ? 0
                : between(onGround ? groundMin.get() : airMin.get(), onGround ? groundMax.get() : airMax.get());

        synchronized (held) {
            if (held.isEmpty()) heldFor = me.field_3944;
            // Never let a later push land before an earlier one.
            long due = Math.max(System.currentTimeMillis() + delayMs,
                    held.isEmpty() ? 0 : held.peekLast().due());
            held.addLast(new Held(event.getPacket(), due));
        }
        event.cancel();
    }

    private static boolean pushesMe(class_2596<?> packet, class_746 me) {
        if (packet instanceof class_2743 velocity) {
            return velocity.method_11818() == me.method_5628();
        }
        return packet instanceof class_2664 explosion && explosion.comp_2884().isPresent();
    }

    private boolean delays(class_746 me) {
        if (notInWater.get() && me.method_5799()) return false;
        if (onlyFights.get() && !fightNear) return false;
        return ThreadLocalRandom.current().nextDouble(100.0) < chance.get();
    }

    // True while a player who isn't a friend is within fight range.
    private boolean enemyNear(class_746 me) {
        for (class_1657 other : me.method_73183().method_18456()) {
            if (other != me && other.method_5739(me) <= FIGHT_RANGE
                    && !FriendsModule.protects(other)) return true;
        }
        return false;
    }

    private static long between(double min, double max) {
        long lo = Math.round(Math.min(min, max));
        long hi = Math.round(Math.max(min, max));
        return hi <= lo ? lo : ThreadLocalRandom.current().nextLong(lo, hi + 1);
    }

    private void apply(boolean drain) {
        class_634 connection = mc.method_1562();
        long now = System.currentTimeMillis();
        while (true) {
            Held entry;
            synchronized (held) {
                entry = held.peekFirst();
                if (entry == null || (!drain && entry.due() > now)) return;
                held.pollFirst();
                // A disconnect or a new connection orphans whatever is
                // still waiting - drop it.
                if (connection == null || connection != heldFor) {
                    held.clear();
                    return;
                }
            }
            entry.packet().method_65081(connection);
        }
    }

    private record Held(class_2596<?> packet, long due) {}
}
