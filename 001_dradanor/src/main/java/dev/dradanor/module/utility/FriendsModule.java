package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3966;

/**
 * Decides what friends mean: combat leaves them alone, ESP shows them in their own color.
 * Middle-click adds/removes a friend (see {@link #onMiddleClick}).
 */
public class FriendsModule extends dev.dradanor.module.Module {
	private final BoolSetting protect = add(new BoolSetting("Don't Attack", "Combat modules never target friends", true));
	private final BoolSetting guard = add(new BoolSetting("Block My Hits",
			"Your own hits on a friend don't go through either (Friend Guard, from the Anubis client)", false));
	private final BoolSetting middleClick = add(new BoolSetting("Middle Click", "Middle click a player to add or remove them as a friend", true));
	private final ColorSetting color = add(new ColorSetting("Color", "How friends show in ESP and Tracers", 0xFF66E0FF));

	private long lastHint;

	public FriendsModule() {
		super("Friends", "Combat modules leave your friends alone; ESP shows them in their own colour", Category.MISC);
		// On from the start, so friends are protected and coloured without being switched on.
		setEnabled(true);
	}

	@Override
	public String getInfo() {
		return Integer.toString(DradaNor.getFriends().names().size());
	}

	public static boolean protects(class_1297 entity) {
		FriendsModule module = DradaNor.getModules().get(FriendsModule.class);
		// False whenever the module or Don't Attack is off, even for a listed friend.
		return module.isEnabled() && module.protect.get() && DradaNor.getFriends().isFriend(entity);
	}

	/**
	 * True when YOUR hit on a friend should be held back on the client. Shows a hint on the
	 * action bar at most every 1.5 seconds.
	 */
	public static boolean blocksHit(class_1657 attacker, class_1297 target) {
		FriendsModule module = DradaNor.getModules().get(FriendsModule.class);
		// Only the local player's own hits on another player qualify. Hits on itself and on
		// non-players always pass.
		if (!module.isEnabled() || !module.guard.get() || attacker != mc.field_1724 || !(target instanceof class_1657 player)
				|| player == attacker) {
			return false;
		}

		if (!DradaNor.getFriends().isFriend(player)) {
			return false;
		}

		// The hint is throttled to once per 1500 ms, but the hit is held back every time.
		long now = System.currentTimeMillis();
		if (now - module.lastHint >= 1500L) {
			module.lastHint = now;
			Mc.actionBar("Held back your hit on " + player.method_7334().name());
		}

		return true;
	}

	/** The render color an entity has, unless it's a friend — then the friend color. */
	public static int color(class_1297 entity, int fallback) {
		FriendsModule module = DradaNor.getModules().get(FriendsModule.class);
		// Only the enabled state matters here, not Don't Attack, so friends stay coloured with
		// protection off.
		return module.isEnabled() && DradaNor.getFriends().isFriend(entity) ? module.color.get() : fallback;
	}

	/**
	 * Toggles the player under the crosshair in the friend list. Does nothing and returns false
	 * unless a player is actually under the crosshair.
	 */
	public boolean onMiddleClick() {
		// True only when a toggle happened, so a caller can treat the click as used.
		if (!isEnabled() || !middleClick.get() || !(mc.field_1765 instanceof class_3966 hit)
				|| !(hit.method_17782() instanceof class_1657 player)) {
			return false;
		}

		String name = player.method_7334().name();
		boolean added = DradaNor.getFriends().toggle(name);
		ChatUtil.info(added ? name + " is now your friend <3" : name + " is no longer your friend");
		return true;
	}

	// Leaves the middle click alone while the Middle Click module is on.
	@Override
	public void onTick() {
		// Leaves key presses unconsumed while the other module is on or a screen is open.
		if (DradaNor.isEnabled(MiddleClickExtraModule.class) || Mc.screen() != null) {
			return;
		}

		if ((mc.field_1765 instanceof class_3966 hit) && hit.method_17782() instanceof class_1657 && middleClick.get()) {
			boolean clicked = false;
			// Drains every queued press, so several clicks in one tick toggle only once. Presses
			// are drained only while a player is targeted.
			while (mc.field_1690.field_1871.method_1436()) {
				clicked = true;
			}

			if (clicked) {
				onMiddleClick();
			}
		}
	}
}
