package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;

public class RenderDistanceToggleModule extends Module {

	/** How many ticks to stay at the low value so it reloads the chunks first. */
	private static final int RESTORE_AFTER_TICKS = 10;
	/** Y has to climb this far back above Reset Y before it will fire again. */
	private static final int REARM_MARGIN = 2;

	private final NumberSetting lowDistance = add(new NumberSetting("Low Distance", "Render distance to drop to for a moment", 2, 2, 32, 1));
	private final NumberSetting resetY = add(new NumberSetting("Reset Y", "Reload chunks when you go down to this height", -1, -64, 320, 1));

	/** False once it has fired, until Y climbs back over Reset Y + REARM_MARGIN. Without this
	 * it would keep re-triggering while you stay below Reset Y. */
	private boolean armed = true;

	/** True while we're holding the low value and waiting to put it back. */
	private boolean restoring;
	private int timer;
	private int savedDistance = -1;

	public RenderDistanceToggleModule() {
		super("Render Distance Toggle", "Reloads chunks when you go below a Y level", Category.WORLD);
	}

	@Override
	protected void onEnable() {
		armed = true;
		restoring = false;
		timer = 0;
		savedDistance = -1;
	}

	@Override
	protected void onDisable() {
		// If we switched off in the middle of the dip, put the player's own value back rather
		// than leaving them stuck at Low Distance.
		if (restoring) restore();
	}

	@Override
	public void onTick() {
		if (mc.field_1724 == null || mc.field_1687 == null) {
			if (restoring) restore();
			return;
		}

		int y = mc.field_1724.method_31478();

		// Re-arm once they've climbed clear of the reset height, so standing there doesn't
		// keep re-triggering and reloading chunks off and on.
		if (!restoring && y > resetY.getInt() + REARM_MARGIN) armed = true;

		if (armed && y <= resetY.getInt()) {
			armed = false;
			restoring = true;
			timer = 0;
			// Saved fresh every trigger: the player may have changed it themselves since.
			savedDistance = mc.field_1690.method_42503().method_41753();
			apply(lowDistance.getInt());
		} else if (restoring && ++timer >= RESTORE_AFTER_TICKS) {
			restore();
		}
	}

	private void restore() {
		if (savedDistance >= 0) apply(savedDistance);
		restoring = false;
	}

	private void apply(int chunks) {
		mc.field_1690.method_42503().method_41748(chunks);
		mc.field_1690.method_1640();
	}
}
