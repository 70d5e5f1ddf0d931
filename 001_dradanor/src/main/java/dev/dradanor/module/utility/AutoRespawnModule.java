/*
 * Each tick, if the open screen is a class_418, calls method_7331 on the player and then closes
 * the screen by setting it to null.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.util.Mc;

import net.minecraft.class_418;

public class AutoRespawnModule extends Module {
	public AutoRespawnModule() {
		super("Auto Respawn", "Respawns automatically when you die", Category.AUTO);
	}

	@Override
	public void onTick() {
		if (!(Mc.screen() instanceof class_418)) {
			return;
		}

		mc.field_1724.method_7331();
		Mc.setScreen(null);
	}
}
