/*
 * Runs a three-state machine once per tick. IDLE scans the 36 player slots and sends the sell
 * command when the interval has passed and a listed item is present, or, with When Full on, only
 * when the inventory is also full. WAITING waits up to four seconds for a class_465 screen whose
 * menu is not the player's own. MOVING quick-moves matching player stacks into that menu, then
 * closes it. The Items list is parsed again every tick, so edits apply at once.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.Mc;
import dev.dradanor.util.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;
import net.minecraft.class_7923;

public class AutoSellModule extends Module {
	private final StringSetting items = add(new StringSetting("Items", "Item ids to sell, comma separated (like cobblestone, raw_iron, bone)", "cobblestone, cobbled_deepslate, bone, rotten_flesh"));
	private final StringSetting command = add(new StringSetting("Command", "The command that opens the sell menu, without the /", "sell"));
	private final BoolSetting whenFull = add(new BoolSetting("When Full", "Only sell once your inventory is full", true));
	private final NumberSetting interval = add(new NumberSetting("Interval", "Seconds between sells", 30, 3, 600, 1));
	private final NumberSetting perTick = add(new NumberSetting("Per Tick", "Stacks moved into the menu each tick", 2, 1, 9, 1));

	private enum State {
		IDLE,
		WAITING,
		MOVING
	}

	private State state = State.IDLE;
	private final Timer timer = new Timer();
	private long waitingSince;

	public AutoSellModule() {
		super("Auto Sell", "Sells chosen items with /sell when your inventory fills", Category.AUTO);
	}

	@Override
	protected void onDisable() {
		// Disabling drops back to IDLE, so enabling the module again never resumes a half-finished
		// wait or transfer.
		state = State.IDLE;
	}

	private List<String> wanted() {
		List<String> ids = new ArrayList<>();

		for (String id : items.get().split(",")) {
			id = id.trim().toLowerCase(Locale.ROOT);

			// The prefix check runs after lower-casing, so "Minecraft:Bone" and "bone" both end up
			// as "bone".
			if (id.startsWith("minecraft:")) {
				id = id.substring(10);
			}

			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	private boolean sells(class_1799 stack, List<String> ids) {
		// Only the path of the registry id is compared, so an item from another namespace with the
		// same path also matches.
		return !stack.method_7960() && ids.contains(class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
	}

	@Override
	public void onTick() {
		List<String> ids = wanted();

		switch (state) {
			case IDLE -> {
				// The timer is reset only when a sell command goes out, so the interval counts
				// from the last sell. Any open screen also delays the sell.
				if (!timer.passed(interval.get() * 1000) || Mc.screen() != null) {
					return;
				}

				class_1661 inv = mc.field_1724.method_31548();
				boolean any = false;
				boolean full = true;

				// Main inventory and hotbar
				for (int slot = 0; slot < 36; slot++) {
					class_1799 stack = inv.method_5438(slot);

					if (stack.method_7960()) {
						full = false;
					}
					if (sells(stack, ids)) {
						any = true;
					}
				}

				// full stays true only if none of the 36 slots is empty.
				if (!any || (whenFull.get() && !full)) {
					return;
				}

				// Strips one leading slash, so "/sell" and "sell" send the same command.
				mc.method_1562().method_45730(command.get().replaceFirst("^/", ""));
				state = State.WAITING;
				waitingSince = System.currentTimeMillis();
				timer.reset();
			}
			case WAITING -> {
				if (Mc.screen() instanceof class_465 && mc.field_1724.field_7512 != mc.field_1724.field_7498) {
					state = State.MOVING;
				} else if (System.currentTimeMillis() - waitingSince > 4000) {
					state = State.IDLE;
				}
			}
			case MOVING -> {
				class_1703 menu = mc.field_1724.field_7512;

				// If the menu was closed mid-transfer, return to IDLE without closing anything.
				if (menu == mc.field_1724.field_7498) {
					state = State.IDLE;
					return;
				}

				int moved = 0;

				// Only slots backed by a class_1661 are clicked, leaving the menu's own slots
				// alone; after Per Tick stacks have moved it resumes next tick.
				for (class_1735 slot : menu.field_7761) {
					if (slot.field_7871 instanceof class_1661 && sells(slot.method_7677(), ids)) {
						int before = slot.method_7677().method_7947();
						mc.field_1761.method_2906(menu.field_7763, slot.field_7874, 0, class_1713.field_7794, mc.field_1724);

						// A click that leaves the stack no smaller is not counted, for example
						// when the menu has no room, and the loop goes on to other slots.
						if (slot.method_7677().method_7947() >= before) {
							continue;
						}
						moved++;

						if (moved >= perTick.getInt()) {
							return;
						}
					}
				}

				// Reached only when a pass moved fewer than Per Tick stacks.
				mc.field_1724.method_7346();
				state = State.IDLE;
			}
		}
	}
}
