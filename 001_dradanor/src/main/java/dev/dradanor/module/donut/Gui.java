package dev.dradanor.module.donut;

import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2815;
import net.minecraft.class_310;
import net.minecraft.class_418;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Reading and driving open containers and screens for the donut macros. Everything that touches
 * the game goes through {@link MacroWorker}.
 */
final class Gui {

    /** Pause after each command, in milliseconds. */
    private static final int COMMAND_GAP_MS = 200;

    final MacroWorker worker;

    Gui(MacroWorker worker) {
        this.worker = worker;
    }

    static class_310 mc() {
        return class_310.method_1551();
    }

    static class_746 player() {
        class_746 player = mc().field_1724;
        if (player == null) throw new IllegalStateException("Not in a world");
        return player;
    }

    /** The open screen's title, normalised the way every label in the macro is. */
    String title() {
        return worker.call(() -> Mc.screen() == null ? "" : ServerText.normalize(Mc.screen().method_25440()));
    }

    static boolean containerOpenNow() {
        class_746 player = mc().field_1724;
        return player != null
                && player.field_7512 != player.field_7498
                && Mc.screen() instanceof class_465<?>;
    }

    /** The open container's slots, on the game thread. Items are copied: live stacks change under us. */
    static List<class_1799> containerNow() {
        List<class_1799> out = new ArrayList<>();
        class_746 player = mc().field_1724;
        if (player == null || player.field_7512 == player.field_7498) return out;
        for (class_1735 slot : player.field_7512.field_7761) {
            // The player's own inventory follows the container's slots.
            if (slot.field_7871 instanceof class_1661) break;
            out.add(slot.method_7677().method_7972());
        }
        return out;
    }

    List<class_1799> container() {
        return worker.call(Gui::containerNow);
    }

    /**
     * A change detector for the container: it changes whenever the sync id or any stack's item,
     * count or name changes.
     */
    static String fingerprintNow() {
        StringBuilder out = new StringBuilder();
        class_746 player = mc().field_1724;
        if (player != null) out.append(player.field_7512.field_7763).append('#');
        for (class_1799 stack : containerNow()) {
            out.append(class_7923.field_41178.method_10221(stack.method_7909())).append(':')
                    .append(stack.method_7947()).append(':').append(stack.method_7964().getString()).append('|');
        }
        return out.toString();
    }

    String fingerprint() {
        return worker.call(Gui::fingerprintNow);
    }

    static class_1799 slotNow(int slot) {
        List<class_1799> slots = containerNow();
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : class_1799.field_8037;
    }

    /** The first of the first {@code limit} slots accepted by the test, or -1. */
    static int findNow(Predicate<class_1799> test, int limit) {
        List<class_1799> slots = containerNow();
        for (int i = 0; i < slots.size() && i < limit; i++)
            if (!slots.get(i).method_7960() && test.test(slots.get(i))) return i;
        return -1;
    }

    static String nameOf(class_1799 stack) {
        return ServerText.normalize(stack.method_7964());
    }

    /** Click a container slot, exactly as the inventory would. */
    void click(int slot, int button, class_1713 action) {
        worker.run(() -> {
            class_746 player = player();
            class_1703 handler = player.field_7512;
            mc().field_1761.method_2906(handler.field_7763, slot, button, action, player);
        });
    }

    /** Click a slot of the player's own inventory screen handler. */
    void clickInventory(int slot, int button, class_1713 action) {
        worker.run(() -> {
            class_746 player = player();
            mc().field_1761.method_2906(player.field_7498.field_7763, slot, button, action, player);
        });
    }

    /** Tell the server the player's own inventory is closed, when no container is open. */
    void closeInventory() {
        worker.run(() -> {
            class_746 player = player();
            if (player.field_7512 == player.field_7498)
                player.field_3944.method_52787(new class_2815(player.field_7498.field_7763));
        });
    }

    /** Send a command, then pause for {@link #COMMAND_GAP_MS}. */
    void command(String command) {
        worker.run(() -> player().field_3944.method_45730(command));
        worker.sleep(COMMAND_GAP_MS);
    }

    /** Close open containers and screens other than the death screen, trying up to four times. */
    void closeAll() {
        for (int i = 0; i < 4; i++) {
            boolean open = worker.call(() -> {
                class_746 player = mc().field_1724;
                if (player == null) return false;
                if (player.field_7512 != player.field_7498) {
                    player.method_7346();
                    return true;
                }
                if (Mc.screen() != null && !(Mc.screen() instanceof class_418)) {
                    Mc.screen().method_25419();
                    return true;
                }
                return false;
            });
            if (!open) return;
            worker.ticks(2);
        }
    }

    /** Wait until the container is something other than it was when the step started. */
    boolean waitChange(String before, long timeoutMs) {
        return worker.waitFor(() -> !fingerprintNow().equals(before), timeoutMs);
    }

    static boolean isItem(class_1799 stack, String id) {
        return class_7923.field_41178.method_10221(stack.method_7909()).method_12832().equals(id);
    }
}
