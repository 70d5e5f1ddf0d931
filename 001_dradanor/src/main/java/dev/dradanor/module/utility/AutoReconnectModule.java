/*
 * Stores the address and info from the latest onConnect so that reconnect can pass them to
 * class_412.method_36877 later. It also exposes the delay and button settings to callers. A static
 * hold flag is raised by holdOff, cleared on each onConnect, and read through held.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

public class AutoReconnectModule extends Module {
	private final NumberSetting delay = add(new NumberSetting("Delay", "Seconds to wait before reconnecting", 3.5, 0, 60, 0.5));
	private final BoolSetting hideButtons = add(new BoolSetting("Hide Buttons", "Don't add the reconnect buttons to the disconnect screen", false));

	private class_639 lastAddress;
	private class_642 lastInfo;
	/**
	 * Static, so holdOff can raise it without a module instance, and the flag is shared by every
	 * instance.
	 */
	private static boolean hold;

	public AutoReconnectModule() {
		super("Auto Reconnect", "Reconnects when you get disconnected", Category.MISC);
	}

	public void onConnect(class_639 address, class_642 info) {
		hold = false;
		lastAddress = address;
		lastInfo = info;
	}

	public static void holdOff() {
		hold = true;
	}

	public static boolean held() {
		return hold;
	}

	public boolean hasLastServer() {
		return lastAddress != null;
	}

	public boolean showButtons() {
		return !hideButtons.get();
	}

	public int delayTicks() {
		// Converts seconds to ticks at 20 per second and truncates. The default 3.5 gives 70
		// ticks, and 0 gives 0.
		return (int) (delay.get() * 20);
	}

	public void reconnect() {
		if (lastAddress == null) {
			return;
		}

		class_412.method_36877(new class_442(), mc, lastAddress, lastInfo, false, null);
	}
}
