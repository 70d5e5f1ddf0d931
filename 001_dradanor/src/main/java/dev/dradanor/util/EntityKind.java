/*
 * Maps an entity to a broad EntityKind and picks an opaque red-to-green color from a distance.
 */
package dev.dradanor.util;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

/** Broad entity categories, derived from the entity's spawn group. */
public enum EntityKind {
	PLAYER,
	ANIMAL,
	WATER_ANIMAL,
	MONSTER,
	AMBIENT,
	MISC;

	public static EntityKind of(class_1297 entity) {
		if (entity instanceof class_1657) {
			return PLAYER;
		}
		// Anything that is a class_1657 has already returned PLAYER, so only other entities reach
		// this switch; any group not listed here becomes MISC.
		return switch (entity.method_5864().method_5891()) {
			case field_6294 -> ANIMAL;
			case field_6302 -> MONSTER;
			case field_24460, field_6300, field_30092, field_34447 -> WATER_ANIMAL;
			case field_6303 -> AMBIENT;
			default -> MISC;
		};
	}

	/**
	 * Fixed color for a distance: red when close, yellow midway, green when far
	 * (0 ==> red, 30 blocks ==> yellow, 60 blocks and beyond ==> green).
	 */
	public static int distanceColor(double distance) {
		// Example: at 45 blocks percent is 0.75, so r = 255 - 127 = 128 and g = 255, giving
		// 0xFF80FF00; blue is always zero.
		double percent = Math.min(distance / 60.0, 1.0);

		int r = percent < 0.5 ? 255 : 255 - (int) (255 * (percent - 0.5) / 0.5);
		int g = percent < 0.5 ? (int) (255 * percent / 0.5) : 255;

		return 0xFF000000 | (r << 16) | (g << 8);
	}
}
