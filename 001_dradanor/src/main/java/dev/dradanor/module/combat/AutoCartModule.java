package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Rotation;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_243;
import net.minecraft.class_2604;
import net.minecraft.class_2885;
import net.minecraft.class_3489;
import net.minecraft.class_3965;

public class AutoCartModule extends dev.dradanor.module.Module {
    private static final int ROTATION_PRIORITY = 100;

    private final NumberSetting chargeTicks = add(new NumberSetting("Charge", "Ticks to draw the bow before letting go", 10, 3, 20, 1));
    private final NumberSetting window = add(new NumberSetting("Window", "Most milliseconds after placing to still count a cart as yours", 800, 100, 3000, 50));

    // Set when the place packet goes out and read when the cart's spawn packet
    // comes in, which may happen on another thread.
    private volatile class_243 placedAt;
    private volatile long placedTime;

    private enum Stage {IDLE, CHARGING, RESTORE}

    private Stage stage = Stage.IDLE;
    private int cartId = -1;
    private int previousSlot = -1;
    private int ticks;

    public AutoCartModule() {
        super("Auto Cart", "Release a drawn Flame bow into a freshly placed TNT cart", Category.ATTACK);
    }

    @Override
    protected void onDisable() {
        if (stage != Stage.IDLE && !nullCheck()) restore();
        placedAt = null;
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        if (event.getPacket() instanceof class_2885 use && mc.field_1724 != null) {
            class_1268 hand = use.method_12546();
            class_3965 hit = use.method_12543();
            if (!mc.field_1724.method_5998(hand).method_31574(class_1802.field_8069)) return;
            placedAt = class_243.method_24953(hit.method_17777());
            placedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (event.getPacket() instanceof class_2604 add && add.method_11169() == class_1299.field_6053) {
            class_243 at = placedAt;
            if (at == null || System.currentTimeMillis() - placedTime > window.getInt()) return;
            // Only a cart spawning close to the placed block counts, and only one per placement.
            if (at.method_1028(add.method_11175(), add.method_11174(), add.method_11176()) > 4.0) return;
            placedAt = null;
            int id = add.method_11167();
            mc.execute(() -> mc.execute(() -> start(id)));
        }
    }

    private void start(int id) {
        if (nullCheck() || stage != Stage.IDLE) return;

        int bow = InventoryUtil.findHotbar(AutoCartModule::isFlameBow);
        if (bow < 0 || !hasArrows(mc.field_1724.method_31548().method_5438(bow))) return;

        cartId = id;
        previousSlot = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(bow);
        mc.field_1690.field_1904.method_23481(true);
        stage = Stage.CHARGING;
        ticks = 0;
    }

    @Override
    public void onPreMotion() {
        if (stage != Stage.CHARGING) return;
        class_1297 cart = mc.field_1687.method_8469(cartId);
        if (cart == null) return;

        class_243 eyes = mc.field_1724.method_33571();
        class_243 aim = cart.method_5829().method_1005();
        float t = Math.min(1f, chargeTicks.getInt() / 20f);
        double speed = Math.max(0.3, (t * t + 2f * t) / 3f * 3f);
        double flight = eyes.method_1022(aim) / speed;
        aim = aim.method_1031(0, 0.025 * flight * flight, 0);

        DradaNor.getRotations().request(Rotation.between(eyes, aim), ROTATION_PRIORITY, 180f, false);
    }

    @Override
    public void onTick() {
        switch (stage) {
            case CHARGING -> {
                class_1297 cart = mc.field_1687.method_8469(cartId);
                if (cart == null || !isFlameBow(mc.field_1724.method_6047())) {
                    restore();
                    return;
                }
                if (++ticks > chargeTicks.getInt()) {
                    KeyUtil.sync(mc.field_1690.field_1904);
                    stage = Stage.RESTORE;
                    ticks = 0;
                } else {
                    mc.field_1690.field_1904.method_23481(true);
                }
            }
            case RESTORE -> {
                if (++ticks >= 2) restore();
            }
            default -> {
            }
        }
    }

    private void restore() {
        KeyUtil.sync(mc.field_1690.field_1904);
        if (previousSlot >= 0) InventoryUtil.select(previousSlot);
        previousSlot = -1;
        cartId = -1;
        stage = Stage.IDLE;
    }

    private static boolean isFlameBow(class_1799 stack) {
        return stack.method_31574(class_1802.field_8102) && InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9126) > 0;
    }

    private boolean hasArrows(class_1799 bow) {
        return mc.field_1724.method_31549().field_7477
                || InventoryUtil.getEnchantmentLevel(bow, class_1893.field_9125) > 0
                || InventoryUtil.count(stack -> stack.method_31573(class_3489.field_18317)) > 0;
    }
}
