package dev.dradanor.module.movement;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.mixin.PlayerMoveC2SPacketAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;

import net.minecraft.class_2828;

/**
 * Prevents fall damage.
 *
 * <p>{@link Mode#PACKET} marks outgoing movement packets as on ground once the fall distance
 * passes two blocks. {@link Mode#DONUT} cancels each outgoing movement packet and re-sends it
 * with its own ground flag.</p>
 */
public class NoFallModule extends dev.dradanor.module.Module {

    public NoFallModule() {
        super("No Fall", "Prevents fall damage", Category.RAGE);
    }

    public enum Mode { PACKET, DONUT }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>(
            "Mode", "Packet works most places; Donut is for DonutSMP", Mode.PACKET));

    //DONUT mode
    private boolean falling;
    private boolean sending;
    private double lastFall;
    private int groundTicks;

    @Override
    protected void onEnable() {
        falling = false;
        lastFall = 0;
        groundTicks = 0;
    }

    @Override
    public String getInfo() {
        return mode.is(Mode.DONUT) ? "Donut" : null;
    }

    @Override
    public void onTick() {
        if (!mode.is(Mode.DONUT) || mc.field_1724 == null) return;
        //keep the client off the ground while a fall is being handled
        if (falling) mc.field_1724.method_24830(false);
        if (lastFall > 3) falling = true;
        lastFall = mc.field_1724.field_6017;
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2828 packet)) return;
        if (mode.is(Mode.DONUT)) {
            donut(event, packet);
            return;
        }
        if (mc.field_1724.method_6128() || mc.field_1724.method_31549().field_7479) return;
        if (mc.field_1724.field_6017 <= 2) return;
        ((PlayerMoveC2SPacketAccessor) packet).dradanor$setOnGround(true);
    }

    /**
     * Cancels the movement packet and re-sends it as a full one. While a fall is handled the
     * ground flag is cleared, and on every other counted ground packet the player is lifted by a
     * hair. After four counted ground packets the fall is over.
     */
    private void donut(PacketEvent event, class_2828 packet) {
        if (sending || mc.field_1724 == null || mc.method_1562() == null) return;
        event.cancel();
        if (falling && packet.method_12273()) groundTicks++;
        //on odd counts, lift the player by a hair
        if (groundTicks % 2 == 1) {
            mc.field_1724.method_5814(mc.field_1724.method_23317(), mc.field_1724.method_23318() + 0.00000001,
                    mc.field_1724.method_23321());
        }
        boolean onGround = !falling && mc.field_1724.method_24828();
        sending = true;
        try {
            mc.method_1562().method_52787(new class_2828.class_2830(
                    mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(),
                    mc.field_1724.method_36454(), mc.field_1724.method_36455(), onGround, false));
        } finally {
            sending = false;
        }
        if (groundTicks == 4) {
            falling = false;
            groundTicks = 0;
        }
    }
}
