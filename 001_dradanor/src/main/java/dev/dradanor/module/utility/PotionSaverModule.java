package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.MoveUtil;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1291;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class PotionSaverModule extends Module {

	private final StringSetting effects = add(new StringSetting("Effects", "Comma separated effect ids to freeze",
			"strength, absorption, resistance, fire_resistance, speed, haste, regeneration, water_breathing," +
			" saturation, luck, slow_falling, dolphins_grace, conduit_power, hero_of_the_village"));
	private final BoolSetting onlyWhenStationary = add(new BoolSetting("Only Stationary", "Only freeze effects while you stand still", false));

	private Set<class_1291> frozen = Set.of();
	private String parsedFrom;

	public PotionSaverModule() {
		super("Potion Saver", "Stops potion effects from running out", Category.PLAYER);
	}

	public boolean shouldFreeze(class_6880<class_1291> effect) {
		if (!isEnabled() || mc.field_1724 == null) return false;
		if (!effects.get().equals(parsedFrom)) {
			frozen = parseEffects(effects.get());
			parsedFrom = effects.get();
		}
		if (onlyWhenStationary.get() && MoveUtil.isMoving()) return false;
		return frozen.contains(effect.comp_349());
	}

	private static Set<class_1291> parseEffects(String text) {
		Set<class_1291> result = new HashSet<>();
		for (String part : text.split(",")) {
			if (part.isBlank()) continue;
			class_2960 id = class_2960.method_12829(part.trim().toLowerCase());
			if (id == null) continue;
			class_7923.field_41174.method_17966(id).ifPresent(result::add);
		}
		return result;
	}
}
