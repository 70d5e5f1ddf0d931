package dev.dradanor.lb;

import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.class_3532;

public final class ClickScheduler {

    public enum Technique {
        HUMAN, CONSTANT
    }

    private static final long TICK_MS = 50;
    private static final long HORIZON_MS = 1000;
    private static final long IDLE_MS = 250;

    private final EnumSetting<Technique> technique;
    private final NumberSetting cpsMin;
    private final NumberSetting cpsMax;
    private final NumberSetting maxPerTick;

    private final Random random = new Random();
    private final List<Long> times = new ArrayList<>();
    private int next;

    private int due;
    private int consumed;
    private long comboStart;
    private long tickTime;
    private long idleSince = Long.MIN_VALUE;
    private double comboCps;
    private int planMin = -1;
    private int planMax = -1;
    private int planPerTick = -1;

    @SuppressWarnings("unchecked")
    public ClickScheduler(Function<Setting<?>, Setting<?>> add, BooleanSupplier visible) {
        technique = (EnumSetting<Technique>) add.apply(new EnumSetting<>("Click Technique", "Human varies the gaps like a real hand; Constant clicks evenly", Technique.HUMAN)
                .visibleWhen(visible));
        cpsMin = (NumberSetting) add.apply(new NumberSetting("CPS Min", "Fewest clicks per second", 11.0, 1.0, 30.0, 1.0)
                .visibleWhen(visible));
        cpsMax = (NumberSetting) add.apply(new NumberSetting("CPS Max", "Most clicks per second", 14.0, 1.0, 30.0, 1.0)
                .visibleWhen(visible));
        maxPerTick = (NumberSetting) add.apply(new NumberSetting("Max Per Tick", "Most clicks in one tick", 2.0, 1.0, 5.0, 1.0)
                .visibleWhen(visible));
    }

    private int lo() {
        return Math.min(cpsMin.getInt(), cpsMax.getInt());
    }

    private int hi() {
        return Math.max(cpsMin.getInt(), cpsMax.getInt());
    }

    public void tick() {
        long now = System.currentTimeMillis();

        if (planMin != lo() || planMax != hi() || planPerTick != maxPerTick.getInt()) {
            planMin = lo();
            planMax = hi();
            planPerTick = maxPerTick.getInt();
            replan();
        }

        if (consumed > 0) idleSince = Long.MIN_VALUE;
        else if (due > 0 && idleSince == Long.MIN_VALUE) idleSince = tickTime;

        if (times.isEmpty() || now - tickTime > IDLE_MS || (idleSince != Long.MIN_VALUE && now - idleSince > IDLE_MS)) {
            reset(now);
        }

        long expected = tickTime + TICK_MS;
        tickTime = Math.abs(now - expected) > TICK_MS ? now : expected;
        planUntil(tickTime + HORIZON_MS);

        int count = 0;
        while (next < times.size() && times.get(next) <= tickTime) {
            next++;
            count++;
        }

        due = Math.min(count, maxPerTick.getInt());
        consumed = 0;

        int excess = next - HISTORY;
        if (excess > 0) {
            times.subList(0, excess).clear();
            next -= excess;
        }
    }

    public int clicksLeft() {
        return Math.max(0, due - consumed);
    }

    public boolean take() {
        if (consumed >= due) return false;
        consumed++;
        return true;
    }

    public boolean willClickAt(int tick) {
        if (tick <= 0) return due > 0;
        long from = tickTime + (long) (tick - 1) * TICK_MS;
        long to = from + TICK_MS;
        planUntil(to);
        for (int i = next; i < times.size(); i++) {
            long t = times.get(i);
            if (t > to) break;
            if (t > from) return true;
        }
        return false;
    }

    private void reset(long now) {
        times.clear();
        consumed = 0;
        due = 0;
        next = 0;
        idleSince = Long.MIN_VALUE;
        comboStart = now;
        tickTime = now - TICK_MS;
        times.add(now);
        comboCps = 0;
    }

    private void replan() {
        int keep = Math.max(next, 1);
        if (times.size() > keep) times.subList(keep, times.size()).clear();
        comboCps = 0;
    }

    private void planUntil(long time) {
        if (times.isEmpty()) reset(System.currentTimeMillis());
        while (times.get(times.size() - 1) <= time) {
            long last = times.get(times.size() - 1);
            long t = last + interval(last - comboStart);

            int per = maxPerTick.getInt();
            if (times.size() >= per) {
                t = Math.max(t, times.get(times.size() - per) + TICK_MS);
            }
            times.add(t);
        }
    }

    private long interval(long comboMs) {
        if (technique.is(Technique.CONSTANT)) return Math.round(1000.0 / hi());
        if (comboMs == 0 || comboCps == 0) comboCps = lo() + random.nextDouble() * (hi() - lo());

        double mu = Math.log(1000.0 / comboCps) - (SIGMA * SIGMA / 2);
        return class_3532.method_53062(Math.round(Math.exp(mu + SIGMA * random.nextGaussian())), 10, 1000);
    }

    private static final double SIGMA = 0.45;
    private static final int HISTORY = 32;
}
