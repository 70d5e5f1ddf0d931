package dev.dradanor.module.movement;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_243;
import net.minecraft.class_2828;

/**
 * Freezes you in place while gliding by zeroing the glide velocity, and can hold back position
 * packets while gliding.
 */
public class ElytraFreezeModule extends dev.dradanor.module.Module {
	private final BoolSetting cancelPackets = add(new BoolSetting("Cancel Packets", "Stop sending position updates while frozen", false));

	public ElytraFreezeModule() {
		super("Elytra Freeze", "Freezes you in place while gliding", Category.RAGE);
	}

	/** The local player's glide velocity. */
	public class_243 modifyGliding(class_243 velocity) {
		return isEnabled() ? class_243.field_1353 : velocity;
	}

	@Override
	public void onPacketSend(PacketEvent event) {
		if (!cancelPackets.get() || !mc.field_1724.method_6128()) return;
		// Hold back movement packets that carry a position.
		if (event.getPacket() instanceof class_2828 packet && packet.method_36171()) event.cancel();
	}
}
