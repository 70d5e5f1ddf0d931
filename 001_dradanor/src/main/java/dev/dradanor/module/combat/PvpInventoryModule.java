package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import java.util.Arrays;

import net.minecraft.class_1799;
import net.minecraft.class_490;
import net.minecraft.class_7923;

/**
 * Sorts your items into your kit layout. The kit is a comma separated
 * list of item ids, one for each slot.
 */
public class PvpInventoryModule extends Module {

    private static final int SLOTS = 37; // hotbar, then the three inventory rows top to bottom, then the offhand
    private static final int OFFHAND = 36;

    public enum Mode { INVENTORY_OPEN, ALWAYS }

    private static final String DEFAULT_KIT = String.join(",",
            "netherite_sword", "obsidian", "end_crystal", "golden_apple", "totem_of_undying",
            "respawn_anchor", "glowstone", "ender_pearl", "netherite_pickaxe",
            "shulker_box", "totem_of_undying", "totem_of_undying", "totem_of_undying",
            "totem_of_undying", "totem_of_undying", "totem_of_undying", "totem_of_undying",
            "experience_bottle", "shulker_box", "totem_of_undying", "totem_of_undying",
            "totem_of_undying", "totem_of_undying", "totem_of_undying", "totem_of_undying",
            "experience_bottle", "experience_bottle", "shulker_box", "obsidian",
            "end_crystal", "totem_of_undying", "totem_of_undying", "totem_of_undying",
            "totem_of_undying", "ender_pearl", "ender_pearl", "totem_of_undying");

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode",
            "When to sort: only with your inventory open, or any time", Mode.INVENTORY_OPEN));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between moves", 80, 0, 500, 10));
    private final StringSetting kit = add(new StringSetting("Kit", "Item id for each slot: hotbar, top"
            + " row, middle row, bottom row, offhand (blank = anything)", DEFAULT_KIT));
    private final ButtonSetting save = add(new ButtonSetting("Save Current As Kit",
            "Makes your inventory as it is right now the kit", this::saveCurrent));
    private final ButtonSetting reset = add(new ButtonSetting("Reset To Default Kit",
            "Goes back to the default crystal PvP kit", () -> {
        kit.set(DEFAULT_KIT);
        ChatUtil.info("PvP Inventory: kit reset to default");
    }));

    private long lastMove;
    private boolean warnedMainhand;

    public PvpInventoryModule() {
        super("PvP Inventory", "Moves your items into your PvP kit layout", Category.EQUIP);
    }

    /** Makes your inventory as it is right now the kit. */
    private void saveCurrent() {
        if (nullCheck()) return;
        String[] ids = new String[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            class_1799 stack = stackAt(i);
            ids[i] = stack.method_7960() ? "" : class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        }
        kit.set(String.join(",", ids));
        ChatUtil.info("PvP Inventory: saved your current inventory as the kit");
    }

    private String[] kitIds() {
        String[] ids = Arrays.copyOf(kit.get().split(",", -1), SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            ids[i] = ids[i] == null ? "" : ids[i].trim().replace("minecraft:", "");
        }
        // Mainhand Totem keeps a totem in one slot itself; leave that slot
        // alone rather than dragging the kit's item out of it and bouncing a
        // totem straight back
        int kept = DradaNor.getModules().get(MainhandTotemModule.class).keptSlot();
        if (kept >= 0) {
            if (!ids[kept].equals("totem_of_undying") && !warnedMainhand) {
                ChatUtil.info("PvP Inventory: Mainhand Totem keeps a totem in hotbar slot "
                        + (kept + 1) + ", so that slot stays a totem. Set its slot to one your"
                        + " kit already has a totem in to keep your kit as it is");
                warnedMainhand = true;
            }
            ids[kept] = "totem_of_undying";
        }
        return ids;
    }

    private class_1799 stackAt(int slot) {
        return slot == OFFHAND ? mc.field_1724.method_6079() : mc.field_1724.method_31548().method_5438(slot);
    }

    private static boolean matches(class_1799 stack, String id) {
        if (id.isEmpty() || stack.method_7960()) return false;
        // Any colour of shulker box counts
        String have = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return id.equals("shulker_box") ? have.endsWith("shulker_box") : have.equals(id);
    }

    @Override
    public void onTick() {
        if (nullCheck() || mc.field_1724.field_7512 != mc.field_1724.field_7498) return;
        boolean open = Mc.screen() instanceof class_490;
        if (!open && (mode.is(Mode.INVENTORY_OPEN) || Mc.screen() != null)) return;
        // Don't move anything while an item is on the cursor
        if (!mc.field_1724.field_7498.method_34255().method_7960()) return;

        long now = System.currentTimeMillis();
        if (now - lastMove < delay.getInt()) return;

        String[] ids = kitIds();

        // Hotbar and offhand first, then top-down through the inventory
        int[] order = new int[SLOTS];
        int n = 0;
        for (int i = 0; i < 9; i++) order[n++] = i;
        order[n++] = OFFHAND;
        for (int i = 9; i < 36; i++) order[n++] = i;

        for (int target : order) {
            String want = ids[target];
            if (want.isEmpty() || matches(stackAt(target), want)) continue;

            int source = findSource(ids, want, target);
            if (source >= 0) {
                move(source, target);
                lastMove = now;
                return;
            }
        }
    }

    /**
     * Finds the biggest stack of {@code want} outside {@code target} that
     * isn't already in a slot the kit wants it in.
     */
    private int findSource(String[] ids, String want, int target) {
        int best = -1;
        int bestCount = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (i == target) continue;
            class_1799 stack = stackAt(i);
            if (!matches(stack, want) || matches(stack, ids[i])) continue;
            if (stack.method_7947() > bestCount) {
                best = i;
                bestCount = stack.method_7947();
            }
        }
        return best;
    }

    private void move(int source, int target) {
        if (target == OFFHAND) {
            InventoryUtil.swapWithOffhand(source);
        } else if (source == OFFHAND) {
            InventoryUtil.swapWithOffhand(target);
        } else if (target < 9) {
            InventoryUtil.swapWithHotbar(source, target);
        } else if (source < 9) {
            InventoryUtil.swapWithHotbar(target, source);
        } else {
            InventoryUtil.swapSlots(InventoryUtil.screenSlot(source), InventoryUtil.screenSlot(target));
        }
    }
}
