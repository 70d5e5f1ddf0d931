package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Toasts;
import dev.dradanor.util.Webhook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_742;

public class PlayerDetectionModule extends Module {

	public enum Notify { CHAT, TOAST, BOTH }

	private final EnumSetting<Notify> notify = add(new EnumSetting<>("Notify", "How to tell you", Notify.BOTH));
	private final BoolSetting disconnect = add(new BoolSetting("Disconnect", "Leave the server half a second after someone shows up (Auto Reconnect won't rejoin)", true));
	private final BoolSetting turnOff = add(new BoolSetting("Turn Off", "Turn this off after it goes off once", true));
	private final StringSetting toggle = add(new StringSetting("Modules To Toggle", "Modules to flip on or off when someone shows up, comma separated", ""));
	private final NumberSetting range = add(new NumberSetting("Range", "Only players this close count (0 = anyone loaded)", 0, 0, 256, 8));
	private final NumberSetting confirmTicks = add(new NumberSetting("Confirm Ticks", "They must stay loaded this long first, so anticheat bots and people flying past the edge don't set it off", 10, 0, 100, 1));
	private final BoolSetting ignoreFriends = add(new BoolSetting("Ignore Friends", "Your friends list doesn't count", true));
	private final StringSetting whitelist = add(new StringSetting("Whitelist", "Names to ignore (your alts, friends), comma separated", ""));
	private final BoolSetting webhook = add(new BoolSetting("Webhook", "Also post to a Discord webhook", false));
	private final StringSetting webhookUrl = add(new StringSetting("Webhook URL", "Your Discord webhook link", ""));
	private final StringSetting discordId = add(new StringSetting("Ping ID", "Your Discord user ID, to be pinged (blank for no ping)", ""));

	/** Confirmed players from the last tick (not those still waiting out Confirm Ticks).
	 * Replaced every tick, so someone who leaves and pops back in alerts again, while the
	 * same players staying put don't fire the alert every tick. */
	private final Set<String> detected = new HashSet<>();

	/** How many consecutive ticks each name has been loaded (for Confirm Ticks) — dropped the
	 * moment they leave so every load restarts the count. */
	private final Map<String, Integer> seenFor = new HashMap<>();

	/** Names shaped like Minecraft usernames. */
	private static final java.util.regex.Pattern REAL_NAME = java.util.regex.Pattern.compile("[A-Za-z0-9_.]{1,17}");

	private class_638 lastLevel;

	public PlayerDetectionModule() {
		super("Player Detection", "Alerts (and can leave) when another player loads in near you", Category.MISC);
	}

	@Override
	protected void onEnable() {
		detected.clear();
		seenFor.clear();
		lastLevel = null;
	}

	@Override
	public void onTick() {
		if (mc.field_1724 == null || mc.field_1687 == null) {
			detected.clear();
			lastLevel = null;
			return;
		}

		// A new world starts the alerts over
		if (mc.field_1687 != lastLevel) {
			detected.clear();
			lastLevel = mc.field_1687;
		}

		Set<String> ignored = new HashSet<>();
		for (String n : whitelist.get().split(",")) {
			if (!n.isBlank()) ignored.add(n.trim().toLowerCase(Locale.ROOT));
		}
		String self = mc.field_1724.method_7334().name();

		Set<String> now = new LinkedHashSet<>();
		for (class_742 player : mc.field_1687.method_18456()) {
			if (player == mc.field_1724 || player.method_5667().equals(mc.field_1724.method_5667())) continue;
			String name = player.method_7334().name();
			if (name == null || name.equals(self)) continue;
			// Skip the freecam entity
			if (name.equalsIgnoreCase("freecamera")) continue;
			if (DradaNor.getModules().get(FakePlayerModule.class).isFake(player.method_5628())) continue;
			if (!isRealPlayer(player)) continue;
			if (range.get().doubleValue() > 0 && player.method_5739(mc.field_1724) > range.get().doubleValue()) continue;
			if (ignoreFriends.get() && DradaNor.getFriends().isFriend(player)) continue;
			if (ignored.contains(name.toLowerCase(Locale.ROOT))) continue;
			now.add(name);
		}

		// Drop anyone who is no longer loaded, so each load restarts their count
		seenFor.keySet().retainAll(now);
		for (String name : now) seenFor.merge(name, 1, Integer::sum);
		now.removeIf(name -> seenFor.get(name) < confirmTicks.getInt());

		if (now.isEmpty()) { detected.clear(); return; }
		if (now.equals(detected)) return;

		// Anyone new this tick — includes the very first arrival and people joining a crowd
		boolean someoneNew = !detected.containsAll(now);
		detected.clear();
		detected.addAll(now);
		if (someoneNew) fire(now);
	}

	/** Whether this looks like a real connected player: a username-shaped name, a real account
	 * UUID, and an entry in the player list. */
	private boolean isRealPlayer(class_742 player) {
		String name = player.method_7334().name();
		if (name == null || !REAL_NAME.matcher(name).matches()) return false;
		if (player.method_5667().version() == 2) return false; // version 2 UUIDs never belong to real accounts
		return mc.method_1562() != null && mc.method_1562().method_2871(player.method_5667()) != null;
	}

	private void fire(Set<String> players) {
		String names = String.join(", ", players);

		if (notify.get() != Notify.TOAST)
			ChatUtil.chat((players.size() == 1 ? "Player detected: " : "Players detected: ") + names);
		if (notify.get() != Notify.CHAT)
			Toasts.show(getName(), "Player detected: " + names);

		// Do this before we disconnect, obviously
		for (Module module : modulesToToggle()) module.toggle();

		if (webhook.get()) sendWebhook(players);

		if (turnOff.get()) setEnabled(false);

		if (disconnect.get() && mc.method_1562() != null) {
			class_2535 session = mc.method_1562().method_48296();
			// Leave slightly delayed so the alert and the module toggles above get a head
			// start of half a second before the connection closes.
			CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS, mc).execute(() -> {
				// Only pull the plug if we're still on the same, open connection
				if (mc.method_1562() != null && mc.method_1562().method_48296() == session && session.method_10758()) {
					// Stop Auto Reconnect from undoing this, so this doesn't just rejoin.
					AutoReconnectModule.holdOff();
					session.method_10747(class_2561.method_43470("[Player Detection] " + names));
				}
			});
		}
	}

	private List<Module> modulesToToggle() {
		List<Module> list = new ArrayList<>();
		for (String entry : toggle.get().split(",")) {
			if (entry.isBlank()) continue;
			Module module = DradaNor.getModules().get(entry.trim());
			if (module != null && module != this && !list.contains(module)) list.add(module);
		}
		return list;
	}

	private void sendWebhook(Set<String> players) {
		if (!Webhook.valid(webhookUrl.get())) {
			ChatUtil.info("Player Detection: the webhook URL isn't set or isn't a link");
			return;
		}
		class_642 server = mc.method_1558();
		String id = discordId.get().trim();
		Webhook.Embed embed = new Webhook.Embed("🚨 Player Detection",
				"**Players:** " + Webhook.escape(String.join(", ", players))
				+ "\n**Server:** " + Webhook.escape(server != null && server.field_3761 != null ? server.field_3761 : "Singleplayer")
				+ "\n**Time:** <t:" + (System.currentTimeMillis() / 1000L) + ":R>",
				0xE74C3C)
				.content(id.matches("\\d{5,25}") ? "<@" + id + ">" : "");
		Webhook.send(webhookUrl.get(), embed, sent ->
				ChatUtil.info(sent ? "Player Detection: webhook sent" : "Player Detection: webhook failed"));
	}
}
