package dev.dradanor.module.themes;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.render.TimeChangerModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;

import java.time.LocalDate;

/** Swaps between the seasonal theme modules as the year goes by: Sakura in spring, Autumn in autumn, Winter in winter, and summer either bare or given over to Synthwave. Turning this off turns the theme it switched on off too. */
public class SeasonsModule extends dev.dradanor.module.Module {

	public enum Clock { GAME_DAYS, REAL_DATE }

	/** What summer looks like. */
	public enum Summer { NONE, SYNTHWAVE }

	private enum Season {
		/**
		 * The declaration order is the order the game-day clock walks through, because season()
		 * indexes values() by the day count.
		 */
		SPRING(SakuraThemeModule.class), SUMMER(null), AUTUMN(AutumnThemeModule.class), WINTER(WinterThemeModule.class);

		final Class<? extends ThemeModule> theme;

		Season(final Class<? extends ThemeModule> theme) {
			this.theme = theme;
		}
	}

	private final EnumSetting<Clock> clock = add(new EnumSetting<>("Clock", "Go by days in the world, or by today's real date", Clock.GAME_DAYS));
	private final NumberSetting daysPerSeason = (NumberSetting) add(new NumberSetting("Days Per Season", "How many in-game days each season lasts", 7, 1, 30, 1)).visibleWhen(() -> clock.is(Clock.GAME_DAYS));
	private final EnumSetting<Summer> summer = add(new EnumSetting<>("Summer", "What summer looks like: no theme, or Synthwave", Summer.NONE));
	private final BoolSetting announce = add(new BoolSetting("Announce", "Say in chat when the season changes", true));

	private Season current;
	private Class<? extends ThemeModule> turnedOn;

	public SeasonsModule() {
		super("Seasons", "The themes change with the seasons: Sakura in spring, Autumn, then Winter, by game days or the real date", Category.THEMES);
	}

	@Override
	public String getInfo() {
		return current == null ? null : EnumSetting.prettify(current.name());
	}

	@Override
	protected void onEnable() {
		current = null; // pick up the right theme on the first tick
	}

	@Override
	protected void onDisable() {
		// Only the theme this module switched on is turned off. A summer with no theme leaves
		// turnedOn null, so nothing is touched.
		ThemeModule theme = turnedOn == null ? null : DradaNor.getModules().get(turnedOn);
		if (theme != null && theme.isEnabled()) theme.setEnabled(false);
		turnedOn = null;
		current = null;
	}

	@Override
	public void onTick() {
		if (mc.level == null) return;

		Season season = season();
		// Nothing is re-applied within a season, so a theme toggled by hand stays as it is until
		// the season turns.
		if (season == current) return;

		// The first pick after enabling is never announced. Only real changes of season are.
		boolean first = current == null;
		current = season;

		// "No theme" means no theme: switch off whichever one is running, not just the one this module handed out
		Class<? extends ThemeModule> wanted = season == Season.SUMMER && summer.is(Summer.SYNTHWAVE) ? SynthwaveThemeModule.class : season.theme;

		if (wanted == null) {
			for (dev.dradanor.module.Module module : DradaNor.getModules().getModules())
				if (module instanceof ThemeModule theme && theme.isEnabled()) theme.setEnabled(false);
		} else {
			ThemeModule theme = DradaNor.getModules().get(wanted);
			if (theme != null && !theme.isEnabled()) theme.setEnabled(true);
		}
		turnedOn = wanted;

		if (announce.get() && !first) ChatUtil.info("It's " + EnumSetting.prettify(season.name()).toLowerCase() + " now");
	}

	private Season season() {
		if (clock.is(Clock.REAL_DATE)) {
			return switch (LocalDate.now().getMonthValue()) {
				case 3, 4, 5 -> Season.SPRING;
				case 6, 7, 8 -> Season.SUMMER;
				case 9, 10, 11 -> Season.AUTUMN;
				default -> Season.WINTER;
			};
		}

		// A day is 24000 ticks, and a negative time counts as day zero. With 7 days per season,
		// day 30 gives 30 / 7 = 4, and 4 % 4 = 0, which is spring again.
		long day = Math.max(0, DradaNor.getModules().get(TimeChangerModule.class).serverDayTime()) / 24000L;
		return Season.values()[(int) ((day / daysPerSeason.getInt()) % 4)];
	}
}
