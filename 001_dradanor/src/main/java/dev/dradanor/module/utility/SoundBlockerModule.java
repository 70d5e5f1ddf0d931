package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_2960;

public class SoundBlockerModule extends Module {

	/** Don't show the same sound's name twice within this many milliseconds. */
	private static final long NAME_REPEAT_MILLIS = 5000;

	public enum Mode { BLOCK_LISTED, ONLY_ALLOW_LISTED }

	private final StringSetting sounds = add(new StringSetting("Sounds", "Comma separated sound names, * for wildcards,"
			+ " e.g. entity.generic.explode, block.anvil.*", "entity.generic.explode"));
	private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Block the listed sounds, or block everything except them", Mode.BLOCK_LISTED));
	private final BoolSetting showNames = add(new BoolSetting("Show Names", "Print the name of each sound as it plays, to find ones to block", false));

	private List<Pattern> patterns = List.of();
	private String parsedFrom;
	/** When each sound was last named (ms), so one that plays all the time doesn't flood chat. */
	private final Map<class_2960, Long> lastShown = new HashMap<>();
	/** How many sounds have been blocked since it was last turned off. */
	private int blocked;

	public SoundBlockerModule() {
		super("Sound Blocker", "Turns off chosen sounds", Category.MISC);
	}

	@Override
	public String getInfo() {
		return Integer.toString(blocked);
	}

	@Override
	protected void onDisable() {
		lastShown.clear();
		blocked = 0;
	}

	/** @return whether the sound with this id should not be played */
	public boolean shouldBlock(class_2960 id) {
		if (!isEnabled() || id == null) return false;
		if (!sounds.get().equals(parsedFrom)) {
			patterns = parse(sounds.get());
			parsedFrom = sounds.get();
		}
		boolean listed = patterns.stream().anyMatch(pattern -> pattern.matcher(id.toString()).matches());
		boolean block = mode.is(Mode.BLOCK_LISTED) == listed;

		// Name it before blocking, so a sound that is blocked still gets found
		if (showNames.get()) showName(id, block);
		if (block) blocked++;
		return block;
	}

	private void showName(class_2960 id, boolean block) {
		long now = System.currentTimeMillis();
		Long last = lastShown.get(id);
		if (last != null && now - last < NAME_REPEAT_MILLIS) return;
		lastShown.put(id, now);

		String name = id.method_12836().equals("minecraft") ? id.method_12832() : id.toString();
		ChatUtil.info((block ? "Blocked " : "Sound ") + name);
	}

	/** Compiles the setting into patterns, where * matches anything, so entity.* matches every entity sound. */
	private static List<Pattern> parse(String text) {
		List<Pattern> result = new ArrayList<>();
		for (String part : text.split(",")) {
			String entry = part.trim().toLowerCase();
			if (entry.isEmpty()) continue;
			if (!entry.contains(":")) entry = "minecraft:" + entry;

			StringBuilder regex = new StringBuilder();
			for (String piece : entry.split("\\*", -1)) {
				if (!regex.isEmpty()) regex.append(".*");
				regex.append(Pattern.quote(piece));
			}
			result.add(Pattern.compile(regex.toString()));
		}
		return result;
	}
}
