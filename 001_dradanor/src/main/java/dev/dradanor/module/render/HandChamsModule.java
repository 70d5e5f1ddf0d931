package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;

/**
 * Holds the arm tint and glint settings for hand rendering. The tint's alpha
 * makes the arm see-through.
 */
public class HandChamsModule extends Module {

	private final ColorSetting color = add(new ColorSetting(
			"Color", "Arm tint, alpha makes it see-through", 0xA0FF77C8));
	private final BoolSetting glint = add(new BoolSetting(
			"Glint", "Add the enchantment shimmer", true));

	public HandChamsModule() {
		super("Hand Chams", "Colours your hands", Category.COSMETIC);
	}

	/**
	 * Returns the live setting value. The default alpha of 0xA0 leaves the arm partly see-through.
	 */
	public int getColor() {
		return color.get();
	}

	public boolean hasGlint() {
		return glint.get();
	}
}
