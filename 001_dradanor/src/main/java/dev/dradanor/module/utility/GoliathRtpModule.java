package dev.dradanor.module.utility;

import dev.dradanor.gui.GoliathPickerScreen;
import dev.dradanor.module.Category;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.DonutGoliaths;
import dev.dradanor.util.Mc;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_1937;

/**
 * Picks one or more goliaths on the map and RTPs until you land on one. Any picked goliath counts
 * as a hit; each /rtp goes to the region where the picks cover the largest share of its cells.
 * Regions without an /rtp are skipped, falling back to a fixed next region.
 */
public class GoliathRtpModule extends dev.dradanor.module.Module {
	// Region to try next when no region with picks has an /rtp.
	private static final int[] HOP = {1, 0, 0, 4, 3, 6, 5};
	/**
	 * Ticks to wait after a teleport before sending the next /rtp. A landing on a target is still
	 * detected during the wait.
	 */
	private static final int SETTLE_TICKS = 15;
	// Resend the /rtp when no teleport has happened after this many ticks.
	private static final int RESEND_TICKS = 100;
	/**
	 * 100 blocks squared. A horizontal jump of over 100 blocks in one tick counts as a teleport.
	 */
	private static final double LANDED_SQ = 10000.0D;

	// What the last closed picker had selected. Survives module toggles.
	private static Set<DonutGoliaths.Goliath> lastPick = Set.of();

	/**
	 * Null until the picker returns a non-empty pick. onTick does nothing while it is null.
	 */
	private Set<DonutGoliaths.Goliath> targets;
	/**
	 * Region of the /rtp awaiting its teleport. Null when none is outstanding.
	 */
	private String pending;
	private int sinceSent;
	private int settle;
	private int sent;
	private double lastX;
	private double lastZ;

	public GoliathRtpModule() {
		super("Goliath RTP", "Pick goliaths on a map and it /rtps until you land on one", Category.MISC);
	}

	@Override
	protected void onEnable() {
		targets = null;
		pending = null;
		if (mc.field_1724 == null || mc.method_1562() == null) {
			ChatUtil.info("Goliath RTP: join the server first");
			setEnabled(false);
			return;
		}

		// Open the picker on the client thread, later.
		mc.execute(() -> {
			if (isEnabled()) {
				Mc.setScreen(new GoliathPickerScreen(GoliathRtpModule.lastPick, this::picked));
			}
		});
	}

	@Override
	protected void onDisable() {
		targets = null;
		pending = null;
	}

	private void picked(Set<DonutGoliaths.Goliath> chosen) {
		if (!isEnabled()) return;
		if (chosen == null || chosen.isEmpty()) {
			setEnabled(false);
			return;
		}

		targets = chosen;
		// Only non-empty picks are remembered, so cancelling keeps the previous selection.
		lastPick = chosen;
		pending = null;
		settle = 0;
		sent = 0;
		// Baseline position, so movement before the pick isn't taken for a teleport.
		if (mc.field_1724 != null) {
			lastX = mc.field_1724.method_23317();
			lastZ = mc.field_1724.method_23321();
		}

		if (chosen.size() == 1) {
			DonutGoliaths.Goliath only = chosen.iterator().next();
			// A null entry means the region has no /rtp.
			String region = DonutGoliaths.RTP[only.region()];
			ChatUtil.info("Goliath RTP: going to " + only.label()
					+ (region == null ? " (Europe has no /rtp, it'll try nearby regions)" : " with /rtp " + region));
		} else {
			Map<String, Integer> perRegion = new TreeMap<>();
			for (DonutGoliaths.Goliath g : chosen) perRegion.merge(DonutGoliaths.REGIONS[g.region()], 1, Integer::sum);
			StringBuilder list = new StringBuilder();
			perRegion.forEach((name, n) -> list.append(list.isEmpty() ? "" : ", ").append(name).append(' ').append(n));
			ChatUtil.info("Goliath RTP: going to any of " + chosen.size() + " goliaths (" + list + ")");
		}
	}

	@Override
	public void onTick() {
		if (targets == null || mc.field_1724 == null || mc.field_1687 == null || mc.method_1562() == null) {
			return;
		}

		double dx = mc.field_1724.method_23317() - lastX;
		double dz = mc.field_1724.method_23321() - lastZ;
		boolean teleported = dx * dx + dz * dz > LANDED_SQ;
		lastX = mc.field_1724.method_23317();
		lastZ = mc.field_1724.method_23321();

		if (pending != null) {
			if (!teleported) {
				// Resends every 100 ticks until a teleport shows up. Resends count toward sent.
				if (++sinceSent >= RESEND_TICKS) send(pending); // no teleport yet, send again
				return;
			}

			pending = null;
			settle = SETTLE_TICKS;
		}

		DonutGoliaths.Goliath here = here();
		if (here != null && targets.contains(here)) {
			ChatUtil.info("Goliath RTP: landed on " + here.label() + " after " + sent + " /rtp");
			setEnabled(false);
			return;
		}

		if (settle > 0) {
			settle--;
			return;
		}

		int current = here == null ? -1 : here.region();
		int next = bestRegion(current);
		if (next < 0) {
			// Used when bestRegion finds nothing, e.g. all picks are in the current region. Off
			// the map, current is -1 and HOP[0] is used.
			next = current >= 0 ? HOP[current] : HOP[0];
		}

		send(DonutGoliaths.RTP[next]);
	}

	// The region with the most of the targets relative to its size: that's where the odds are.
	private int bestRegion(int current) {
		int[] count = new int[DonutGoliaths.REGIONS.length];
		for (DonutGoliaths.Goliath g : targets) count[g.region()]++;
		int best = -1;
		double bestScore = 0;
		for (int i = 0; i < count.length; i++) {
			if (i == current || count[i] == 0 || DonutGoliaths.RTP[i] == null) continue;
			// Picks per map cell. 2 picks in 10 cells (0.2) beat 3 picks in 20 cells (0.15). Ties
			// keep the lower index.
			double score = count[i] / (double) DonutGoliaths.CELLS[i].length;
			if (score > bestScore) {
				bestScore = score;
				best = i;
			}
		}

		return best;
	}

	private void send(String region) {
		mc.method_1562().method_45730("rtp " + region);
		pending = region;
		sinceSent = 0;
		sent++;
	}

	// Nether coordinates are scaled by 8 to the overworld grid the map indexes; the End has none.
	private DonutGoliaths.Goliath here() {
		// No goliath is reported in the End.
		if (mc.field_1687.method_27983() == class_1937.field_25181) return null;
		// In the Nether, x = 100 maps to 800 on the overworld grid.
		double scale = mc.field_1687.method_27983() == class_1937.field_25180 ? 8.0D : 1.0D;
		return DonutGoliaths.at(mc.field_1724.method_23317() * scale, mc.field_1724.method_23321() * scale);
	}
}
