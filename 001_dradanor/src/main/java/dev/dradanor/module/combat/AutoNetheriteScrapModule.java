package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Timer;

import java.util.function.Predicate;

import net.minecraft.class_1713;
import net.minecraft.class_1720;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * Keeps open furnaces (or blast furnaces) smelting ancient debris: puts
 * debris in the input, fuel in the fuel slot, takes the netherite scrap
 * out, and optionally closes the furnace once it runs dry.
 */
public class AutoNetheriteScrapModule extends dev.dradanor.module.Module {

    // Slot layout for furnace-likes
    private static final int INPUT = 0;
    private static final int FUEL = 1;
    private static final int OUTPUT = 2;
    private static final int PLAYER_START = 3;

    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between clicks", 100, 0, 500, 10));
    private final BoolSetting loadFuel = add(new BoolSetting("Load Fuel", "Also move fuel into the furnace", true));
    private final BoolSetting autoClose = add(new BoolSetting("Auto Close", "Close the furnace once you're out of debris and it's empty", false));

    private final Timer timer = new Timer();

    public AutoNetheriteScrapModule() {
        super("Auto Netherite Scrap", "Smelts ancient debris into netherite scrap in open furnaces", Category.AUTO);
    }

    @Override
    public void onTick() {
        if (!(mc.field_1724.field_7512 instanceof class_1720 handler)) return;
        if (!timer.passed((double) delay.get())) return;
        int size = handler.field_7761.size();

        // Pull out finished netherite scrap
        if (handler.method_7611(OUTPUT).method_7677().method_31574(class_1802.field_22021)) {
            click(handler, OUTPUT);
            return;
        }

        // Keep an input stack topped up while we still have debris
        class_1799 input = handler.method_7611(INPUT).method_7677();
        if (input.method_7960() || (input.method_31574(class_1802.field_22019) && input.method_7947() < input.method_7914())) {
            int debris = findPlayerSlot(handler, size, s -> s.method_31574(class_1802.field_22019));
            if (debris >= 0) {
                click(handler, debris);
                return;
            }
        }

        // Keep fuel loaded
        if (loadFuel.get() && handler.method_7611(FUEL).method_7677().method_7960()) {
            int fuel = findPlayerSlot(handler, size,
                    s -> !s.method_31574(class_1802.field_22019) && mc.field_1687.method_61269().method_61752(s));
            if (fuel >= 0) {
                click(handler, fuel);
                return;
            }
        }

        // Out of work, close up
        if (autoClose.get()
                && input.method_7960()
                && handler.method_7611(OUTPUT).method_7677().method_7960()
                && findPlayerSlot(handler, size, s -> s.method_31574(class_1802.field_22019)) < 0) {
            mc.field_1724.method_7346();
        }
    }

    /** First player-inventory index matching the predicate, or -1. */
    private static int findPlayerSlot(class_1720 handler, int size, Predicate<class_1799> predicate) {
        for (int i = PLAYER_START; i < size; i++) {
            if (predicate.test(handler.method_7611(i).method_7677())) return i;
        }
        return -1;
    }

    private void click(class_1720 handler, int slot) {
        mc.field_1761.method_2906(handler.field_7763, slot, 0, class_1713.field_7794, mc.field_1724);
        timer.reset();
    }
}
