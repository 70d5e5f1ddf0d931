package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2692;

/**
 * Control mounted entities without a saddle. {@link #spoofSaddle} and {@link #maxJump} expose the
 * settings to code outside this class.
 */
public class EntityControlModule extends dev.dradanor.module.Module {
	private final BoolSetting boats = add(new BoolSetting("Boats", "Steer boats where you look", true));
	private final BoolSetting horses = add(new BoolSetting("Horses", "Horses, donkeys, mules", true));
	private final BoolSetting camels = add(new BoolSetting("Camels", "Camels", true));
	private final BoolSetting pigs = add(new BoolSetting("Pigs", "Pigs", true));
	private final BoolSetting striders = add(new BoolSetting("Striders", "Striders", true));
	private final BoolSetting nautiluses = add(new BoolSetting("Nautiluses", "Nautiluses", true));
	private final BoolSetting happyGhasts = add(new BoolSetting("Happy Ghasts", "Happy ghasts", true));

	private final BoolSetting spoofSaddle = add(new BoolSetting("Spoof Saddle", "Treat every mount as saddled", false));
	private final BoolSetting maxJump = add(new BoolSetting("Max Jump", "Horse jumps are always fully charged", true));

	private final BoolSetting lockYaw = add(new BoolSetting("Lock Yaw", "The mount faces where you look", true));
	private final BoolSetting cancelServer = add(new BoolSetting("Cancel Server Packets", "Ignore the server moving your vehicle back", false));

	public EntityControlModule() {
		super("Entity Control", "Control mounts without a saddle", Category.BASIC);
	}

	/** The enabled instance, or null when disabled or before modules load. */
	public static EntityControlModule active() {
		if (DradaNor.getModules() == null) return null;
		EntityControlModule module = DradaNor.getModules().get(EntityControlModule.class);
		return module != null && module.isEnabled() ? module : null;
	}

	@Override
	public void onPacketReceive(PacketEvent event) {
		// Drop the server's vehicle position updates.
		if (cancelServer.get() && event.getPacket() instanceof class_2692) event.cancel();
	}

	public static boolean spoofSaddle() {
		EntityControlModule module = active();
		return module != null && module.spoofSaddle.get();
	}

	public static boolean maxJump() {
		EntityControlModule module = active();
		return module != null && module.maxJump.get();
	}

	/** Whether to hold this vehicle's yaw to the player's look. */
	public boolean locksYaw(class_1297 vehicle) {
		return lockYaw.get() && isTarget(vehicle);
	}

	private boolean isTarget(class_1297 entity) {
		if (entity instanceof class_10255) return boats.get();
		class_1299<?> type = entity.method_5864();
		if (type == class_1299.field_6139 || type == class_1299.field_6067 || type == class_1299.field_6057 || type == class_1299.field_6075 || type == class_1299.field_6048)
			return horses.get();
		if (type == class_1299.field_40116 || type == class_1299.field_64132) return camels.get();
		if (type == class_1299.field_6093) return pigs.get();
		if (type == class_1299.field_23214) return striders.get();
		if (type == class_1299.field_63289 || type == class_1299.field_63290) return nautiluses.get();
		if (type == class_1299.field_59668) return happyGhasts.get();
		return false;
	}
}
