package dev.dradanor.module.combat;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2604;
import net.minecraft.class_2885;

/** The server's spawn packet is what carries the crystal's id, so the hit has to wait for {@link #onPacketReceive}. */
public class CrystalTapModule extends dev.dradanor.module.Module {

    private final NumberSetting delay = add(new NumberSetting("Delay", "Ticks to wait after it appears before hitting", 0.0, 0.0, 5.0, 1.0));
    private final NumberSetting window = add(new NumberSetting("Window", "Most milliseconds after placing to still count a crystal as yours", 600.0, 100.0, 2000.0, 50.0));

    /** Where the last crystal was placed; null when nothing is pending. */
    private volatile class_243 placedAt;
    private volatile long placedTime;

    private int pendingId = -1;
    private int pendingWait;

    public CrystalTapModule() {
        super("Crystal Tap", "Hit a crystal the moment the one you placed appears", Category.ATTACK);
    }

    @Override
    protected void onDisable() {
        placedAt = null;
        pendingId = -1;
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2885 use) || mc.field_1724 == null) return;

        class_1268 hand = use.method_12546();
        class_2338 base = use.method_12543().method_17777();

        // Only placements made with an end crystal count
        if (!mc.field_1724.method_5998(hand).method_31574(class_1802.field_8301)) return;

        placedAt = class_243.method_24955(base.method_10084());
        placedTime = System.currentTimeMillis();
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2604 add) || add.method_11169() != class_1299.field_6110) return;

        class_243 at = placedAt;
        if (at == null || System.currentTimeMillis() - placedTime > window.getInt()) return;
        if (at.method_1028(add.method_11175(), add.method_11174(), add.method_11176()) > 1.0) return;
        placedAt = null;

        int id = add.method_11167();
        // The hit is scheduled on the client thread, two tasks later
        mc.execute(() -> mc.execute(() -> {
            pendingId = id;
            pendingWait = delay.getInt();
            if (pendingWait == 0) tryHit();
        }));
    }

    @Override
    public void onTick() {
        if (pendingId < 0) return;
        if (pendingWait > 0 && --pendingWait > 0) return;
        tryHit();
    }

    /** Gives up if the crystal is already gone or out of reach. */
    private void tryHit() {
        int id = pendingId;
        pendingId = -1;

        if (nullCheck()) return;
        class_1297 crystal = mc.field_1687.method_8469(id);
        if (crystal == null || crystal.method_31481()) return;

        if (mc.field_1724.method_33571().method_1022(crystal.method_73189()) > mc.field_1724.method_55755() + 1.0) return;
        mc.field_1761.method_2918(mc.field_1724, crystal);
        mc.field_1724.method_6104(class_1268.field_5808);
    }
}
