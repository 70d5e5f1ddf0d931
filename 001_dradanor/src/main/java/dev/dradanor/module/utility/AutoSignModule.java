/*
 * Cancels each incoming class_2693 packet. In its place it queues, on mc.execute, a class_2877
 * built from the packet's method_11677 and method_49995 values and the four Line settings.
 */
package dev.dradanor.module.utility;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.StringSetting;

import net.minecraft.class_2693;
import net.minecraft.class_2877;

public class AutoSignModule extends Module {
	private final StringSetting line1 = add(new StringSetting("Line 1", "First line", "dradanor"));
	private final StringSetting line2 = add(new StringSetting("Line 2", "Second line", ":3"));
	private final StringSetting line3 = add(new StringSetting("Line 3", "Third line", ""));
	private final StringSetting line4 = add(new StringSetting("Line 4", "Fourth line", ""));

	public AutoSignModule() {
		super("Auto Sign", "Writes preset text on signs", Category.AUTO);
	}

	@Override
	public void onPacketReceive(PacketEvent event) {
		if (!(event.getPacket() instanceof class_2693 packet)) {
			return;
		}

		// Skip the sign editor and send the preset lines directly
		event.cancel();
		mc.execute(() -> {
			// The lambda runs later, so the network handler is checked again and the send is
			// skipped if it is null.
			if (mc.method_1562() == null) {
				return;
			}
			// The line settings are read when the lambda runs, not when the packet arrived.
			mc.method_1562().method_52787(new class_2877(packet.method_11677(), packet.method_49995(), line1.get(), line2.get(), line3.get(), line4.get()));
		});
	}
}
