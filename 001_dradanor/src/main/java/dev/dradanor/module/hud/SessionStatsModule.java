/*
 * Tracks one connected session: time since join, kills, deaths, streaks, totem pops and distance
 * moved. It shows each enabled statistic as a label/value row. JOIN and DISCONNECT callbacks, run
 * on the client thread, call start and finish. A joined value of 0 means no session is open, so
 * onTick restarts a session on the first tick after finish. finish freezes the numbers into one
 * line, appends it with a timestamp to sessions.log on a separate daemon thread, and leaves it in
 * waitingSummary so the next tick prints it to chat. Kills come from entity status packets matched
 * against the hit timestamps recorded in onPostAttack.
 */
package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.ChatUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_332;

/**
 * How this visit is going: how long, how many kills, deaths, streak, totems,
 * distance walked. A kill is a player who dies within ten seconds of your hit.
 * Each visit is appended to a log on disk, and the next time you're in game
 * the visit you just left is summarised in chat.
 */
public class SessionStatsModule extends HudElement {
	private static final long KILL_WINDOW = 10_000;
	private static final double MOST_PER_TICK = 5; // longer moves in one tick aren't counted

	/**
	 * The log lives at <game dir>/dradanor/sessions.log. Each visit adds one line and the file is
	 * never rewritten.
	 */
	private static final Path LOG = FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("sessions.log");

	private final BoolSetting time = add(new BoolSetting("Time", "How long you've been on", true));
	private final BoolSetting killsShown = add(new BoolSetting("Kills", "Players who died soon after you hit them", true));
	private final BoolSetting deathsShown = add(new BoolSetting("Deaths", "How many times you've died", true));
	private final BoolSetting ratio = add(new BoolSetting("K/D", "Kills per death", true));
	private final BoolSetting streak = add(new BoolSetting("Best Streak", "Most kills between deaths", true));
	private final BoolSetting totems = add(new BoolSetting("Totems", "Totems you've popped", true));
	private final BoolSetting walked = add(new BoolSetting("Distance", "How many blocks you've moved", true));
	private final BoolSetting summary = add(new BoolSetting("Summary", "Show the last visit's stats in chat when you next join", true));
	private final BoolSetting background = add(new BoolSetting("Background", "A glass box behind it", true));

	/**
	 * Each entry maps a player's UUID to the time of your last hit on them. An entry is removed
	 * when that player's death status arrives, and the whole map is cleared by start.
	 */
	private final Map<UUID, Long> hit = new ConcurrentHashMap<>();
	/**
	 * The counters changed from onPacketReceive are atomic. deaths and distance are plain fields,
	 * changed only in onTick and start.
	 */
	private final AtomicInteger kills = new AtomicInteger();
	private final AtomicInteger pops = new AtomicInteger();
	private final AtomicInteger currentStreak = new AtomicInteger();
	private final AtomicInteger bestStreak = new AtomicInteger();

	private int deaths;
	private double distance;
	private long joined;

	private boolean wasDead;
	private double lastX;
	private double lastY;
	private double lastZ;
	private boolean hasLast;

	private String lastServer = "";
	private String waitingSummary;

	public SessionStatsModule() {
		super("Session Stats", "Time played, kills, deaths and distance this session", 99, 40);

		// Both callbacks go through client.execute, so start and finish run on the client thread
		// rather than inside the connection callback.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(this::start));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(this::finish));
	}

	private void start() {
		joined = System.currentTimeMillis();
		kills.set(0);
		pops.set(0);
		currentStreak.set(0);
		bestStreak.set(0);
		deaths = 0;
		distance = 0;
		hit.clear();
		hasLast = false;
		wasDead = false;
		// lastServer is set here, so finish can name the server even after the connection has
		// closed.
		lastServer = mc.method_1558() == null ? "Singleplayer" : mc.method_1558().field_3761;
	}

	private void finish() {
		// joined == 0 means no open session, so a second disconnect, or one without a join, writes
		// nothing. A disabled module also skips both the log and the summary.
		if (joined == 0 || !isEnabled()) {
			return;
		}

		// clock() must be read before joined is cleared below; otherwise the recorded time would
		// always be 0:00.
		String line = String.format(Locale.ROOT, "%s, %d kills, %d deaths, best streak %d, %d totems, %.0f blocks", clock(), kills.get(), deaths, bestStreak.get(), pops.get(), distance);
		// The summary is only kept for the next tick when the Summary setting is on. The log row
		// is written either way.
		waitingSummary = summary.get() ? "Last session on " + lastServer + ": " + line : null;

		String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		String row = stamp + " " + lastServer + ": " + line + System.lineSeparator();
		joined = 0;

		// Written off the main thread.
		Thread writer = new Thread(() -> {
			try {
				Files.createDirectories(LOG.getParent());
				Files.writeString(LOG, row, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				DradaNor.LOGGER.warn("Couldn't save session stats", e);
			}
		}, "dradanor session log");
		writer.setDaemon(true);
		writer.start();
	}

	@Override
	protected void onEnable() {
		// Enabling while already in a world opens a session straight away. If a session is still
		// open, its counts are kept.
		if (joined == 0 && mc.field_1687 != null) {
			start();
		}
	}

	@Override
	public void onPostAttack(class_1297 target) {
		if (target instanceof class_1657) {
			// Only player targets are recorded. A later hit on the same player replaces the
			// timestamp, so the ten-second window runs from the latest hit.
			hit.put(target.method_5667(), System.currentTimeMillis());
		}
	}

	@Override
	public void onPacketReceive(PacketEvent event) {
		if (event.getPacket() instanceof class_2663 packet && mc.field_1687 != null && mc.field_1724 != null) {
			class_1297 entity = packet.method_11469(mc.field_1687);
			if (!(entity instanceof class_1657)) {
				return;
			}

			// Status 35 counts toward pops only when it is about the local player; the same status
			// for other players is ignored.
			if (packet.method_11470() == 35) {
				if (entity == mc.field_1724) {
					pops.incrementAndGet();
				}
			} else if (packet.method_11470() == 3 && entity != mc.field_1724) {
				// The entry is removed whether or not the window has passed, so one death can
				// never count twice. For example, a hit at t and a death at t + 9.5 s counts,
				// while t + 12 s does not.
				Long when = hit.remove(entity.method_5667());
				if (when != null && System.currentTimeMillis() - when <= KILL_WINDOW) {
					kills.incrementAndGet();
					// The current streak is raised first, and the best is then kept as the larger
					// of the two. Three kills without a death therefore leave best at 3 or more.
					bestStreak.accumulateAndGet(currentStreak.incrementAndGet(), Math::max);
				}
			}
		}
	}

	@Override
	public void onTick() {
		// Restarts counting after a disconnect, which clears joined, and on the first tick when
		// JOIN fired before the module could start.
		if (joined == 0) {
			start();
		}

		if (waitingSummary != null) {
			// The summary is printed once and then cleared, so it appears on the first tick after
			// finish and not again.
			ChatUtil.info(waitingSummary);
			waitingSummary = null;
		}

		boolean dead = mc.field_1724.method_29504();
		// Counts a death only on the tick the player becomes dead, so lying dead for many ticks
		// still adds one, and resets the current kill streak.
		if (dead && !wasDead) {
			deaths++;
			currentStreak.set(0);
		}
		wasDead = dead;

		// Distance only counts moves under MOST_PER_TICK, so teleports don't add to it.
		double dx = mc.field_1724.method_23317() - lastX;
		double dy = mc.field_1724.method_23318() - lastY;
		double dz = mc.field_1724.method_23321() - lastZ;
		double moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// The first tick after start only stores a position, since hasLast is false. A jump of 5
		// or more blocks, such as a 100-block teleport, is dropped, but the stored position still
		// updates, so later ticks measure from the new spot.
		if (hasLast && !dead && moved < MOST_PER_TICK) {
			distance += moved;
		}
		lastX = mc.field_1724.method_23317();
		lastY = mc.field_1724.method_23318();
		lastZ = mc.field_1724.method_23321();
		hasLast = true;
	}

	private String clock() {
		// With no open session the clock reads 0. For example, 3725 seconds prints 1:02:05 and 125
		// seconds prints 2:05.
		long seconds = joined == 0 ? 0 : (System.currentTimeMillis() - joined) / 1000;
		return seconds >= 3600
				? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
				: String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Builds the rows fresh on every call from the current settings and counters. width, height
	 * and draw each call it, so all three always agree on the rows shown.
	 */
	private List<String[]> lines() {
		List<String[]> lines = new ArrayList<>();
		if (time.get()) {
			lines.add(new String[]{"Time", clock()});
		}
		if (killsShown.get()) {
			lines.add(new String[]{"Kills", Integer.toString(kills.get())});
		}
		if (deathsShown.get()) {
			lines.add(new String[]{"Deaths", Integer.toString(deaths)});
		}
		if (ratio.get()) {
			// With no deaths the divisor is 1, so 3 kills and 0 deaths shows 3.00 instead of
			// dividing by zero.
			lines.add(new String[]{"K/D", String.format(Locale.ROOT, "%.2f", kills.get() / (double) Math.max(1, deaths))});
		}
		if (streak.get()) {
			lines.add(new String[]{"Streak", currentStreak.get() + " (best " + bestStreak.get() + ")"});
		}
		if (totems.get()) {
			lines.add(new String[]{"Totems", Integer.toString(pops.get())});
		}
		if (walked.get()) {
			lines.add(new String[]{"Walked", String.format(Locale.ROOT, "%.0f", distance)});
		}
		return lines;
	}

	@Override
	public int width(boolean editing) {
		int widest = 0;
		for (String[] line : lines()) {
			widest = Math.max(widest, mc.field_1772.method_1727(line[0] + "  " + line[1]));
		}
		// The widest row is measured as label, two spaces, value, and 12 pixels of padding are
		// added. With every row turned off the width is 0, and draw returns early.
		return widest == 0 ? 0 : widest + 12;
	}

	@Override
	public int height(boolean editing) {
		return lines().size() * 10 + 6;
	}

	@Override
	protected void draw(class_332 context, int left, int top, boolean editing) {
		List<String[]> lines = lines();
		if (lines.isEmpty()) {
			return;
		}

		if (background.get()) {
			Glass.draw(context, left, top, left + width(editing), top + height(editing), 4, backgroundColor(Theme.list()), false);
		}

		for (int i = 0; i < lines.size(); i++) {
			String[] line = lines.get(i);
			int y = top + 4 + i * 10;
			context.method_25303(mc.field_1772, line[0], left + 6, y, accentColor());
			// Labels are drawn left-aligned at 6 pixels, and values are right-aligned to 6 pixels
			// inside the full element width, leaving at least the two-space gap measured in width.
			context.method_25303(mc.field_1772, line[1], left + width(editing) - 6 - mc.field_1772.method_1727(line[1]), y, textColor());
		}
	}
}
