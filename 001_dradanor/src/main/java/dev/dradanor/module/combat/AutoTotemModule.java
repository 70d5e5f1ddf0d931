package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Timer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1511;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2604;
import net.minecraft.class_2663;
import net.minecraft.class_2749;

/**
 * Keeps a totem in the offhand.
 *
 * <ul>
 *   <li>{@link Mode#TOTEM} always wants a totem in the offhand.</li>
 *   <li>{@link Mode#SMART} keeps crystals there while everything is fine, and switches to a totem when
 *       health drops, a crystal that could kill you is close by, you're falling far or flying with an
 *       elytra.</li>
 * </ul>
 *
 * If the wanted item can't be found, a totem is used instead.
 */
public class AutoTotemModule extends dev.dradanor.module.Module {

	/** Entity status byte sent when a totem pops. */
	private static final byte TOTEM_POP = 35;

	public enum Mode { TOTEM, SMART }

	private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode",
			"Totem always holds a totem, Smart holds crystals until you're in danger", Mode.SMART));
	private final NumberSetting health = (NumberSetting) add(new NumberSetting("Health",
			"Hold a totem at or below this much health plus absorption", 14.0, 1.0, 36.0, 0.5))
			.visibleWhen(() -> mode.is(Mode.SMART));
	private final BoolSetting crystalCheck = (BoolSetting) add(new BoolSetting("Crystal Check",
			"Hold a totem while a nearby crystal could kill you", true)).visibleWhen(() -> mode.is(Mode.SMART));
	private final BoolSetting fallCheck = (BoolSetting) add(new BoolSetting("Fall Check",
			"Hold a totem while falling far", true)).visibleWhen(() -> mode.is(Mode.SMART));
	private final BoolSetting elytraCheck = (BoolSetting) add(new BoolSetting("Elytra Check",
			"Hold a totem while flying with an elytra", true)).visibleWhen(() -> mode.is(Mode.SMART));
	private final BoolSetting instantRefill = add(new BoolSetting("Instant Refill",
			"Replace a popped totem the moment the server says it popped, ignoring the delay", true));
	private final NumberSetting delay = add(new NumberSetting("Delay",
			"Milliseconds between swaps", 0, 0, 500, 10));

	private final Timer timer = new Timer();
	private final Map<class_1792, Integer> home = new HashMap<>();

	public AutoTotemModule() {
		super("Auto Totem", "Keeps a totem in your offhand, or crystals until you're in danger", Category.PROTECT);
	}

	@Override
	public String getInfo() {
		return nullCheck() ? null
				: String.valueOf(InventoryUtil.count(stack -> stack.method_31574(class_1802.field_8288)));
	}

	@Override
	protected void onEnable() {
		// Only one module manages the offhand at a time.
		DradaNor.getModules().get(OffhandModule.class).setEnabled(false);
	}

	@Override
	public void onTick() {
		update();
	}

	@Override
	public void onFrame() {
		if (!nullCheck()) update();
	}

	/** Gets the wanted item into the offhand if it isn't already, throttled by {@code delay}. */
	private void update() {
		if (!canSwap() || !timer.passed(delay.get().doubleValue())) return;

		class_1792 wanted = desired();
		if (mc.field_1724.method_6079().method_31574(wanted)) return;

		int slot = find(wanted);
		// If the wanted item isn't there, fall back to a totem - unless one is already in the offhand.
		if (slot < 0 && wanted != class_1802.field_8288 && !mc.field_1724.method_6079().method_31574(class_1802.field_8288)) {
			slot = find(class_1802.field_8288);
		}
		if (slot < 0) return;

		toOffhand(slot);
		timer.reset();
	}

	/**
	 * Swaps {@code slot} into the offhand and moves whatever was in the offhand back to the slot it
	 * originally came from, if that slot is free.
	 */
	private void toOffhand(int slot) {
		class_1799 old = mc.field_1724.method_6079();
		Integer back = old.method_7960() ? null : home.get(old.method_7909());
		InventoryUtil.swapWithOffhand(slot);
		if (back != null && back != slot && mc.field_1724.method_31548().method_5438(back).method_7960()) {
			InventoryUtil.click(InventoryUtil.screenSlot(slot), 0, class_1713.field_7790);
			InventoryUtil.click(InventoryUtil.screenSlot(back), 0, class_1713.field_7790);
		}
		home.put(mc.field_1724.method_6079().method_7909(), slot);
	}

	@Override
	public void onPacketReceive(PacketEvent event) {
		// An explosion or a newly spawned crystal can change what's safe, so react straight away.
		if (event.getPacket() instanceof class_2749
				|| (event.getPacket() instanceof class_2604 spawn
						&& spawn.method_11169() == class_1299.field_6110)) {
			mc.execute(() -> { if (isEnabled() && !nullCheck()) update(); });
			return;
		}

		// Instant refill: the pop packet names the entity, so the next totem can go straight into the
		// offhand without waiting for the inventory update.
		if (instantRefill.get() && event.getPacket() instanceof class_2663 packet
				&& packet.method_11470() == TOTEM_POP) {
			mc.execute(() -> {
				if (!isEnabled() || nullCheck() || packet.method_11469(mc.field_1687) != mc.field_1724) return;
				if (!canSwap()) return;
				int slot = find(class_1802.field_8288);
				if (slot < 0) return;
				InventoryUtil.swapWithOffhand(slot);
				home.put(class_1802.field_8288, slot);
				timer.reset();
			});
		}
	}

	private boolean canSwap() {
		// Only swap while no container screen is open and Quiver isn't using the inventory.
		return mc.field_1724.field_7512 == mc.field_1724.field_7498
				&& !DradaNor.getModules().get(QuiverModule.class).isBusy();
	}

	/** Finds an item, checking the main inventory first and then the whole inventory. */
	private int find(class_1792 item) {
		int slot = InventoryUtil.findMain(stack -> stack.method_31574(item));
		return slot >= 0 ? slot : InventoryUtil.findInventory(stack -> stack.method_31574(item));
	}

	/** What the offhand should be holding for the current situation. */
	private class_1792 desired() {
		if (mode.is(Mode.TOTEM) || inDanger()) return class_1802.field_8288;
		return class_1802.field_8301;
	}

	/** Whether any of the configured risks is currently present. */
	private boolean inDanger() {
		float hp = mc.field_1724.method_6032() + mc.field_1724.method_6067();
		if (hp <= health.get().doubleValue()) return true;
		if (elytraCheck.get() && mc.field_1724.method_6128()) return true;
		if (fallCheck.get() && mc.field_1724.field_6017 > 10 && !mc.field_1724.method_6128()) return true;
		if (crystalCheck.get()) {
			for (class_1297 entity : mc.field_1687.method_8335(mc.field_1724,
					new class_238(mc.field_1724.method_24515()).method_1014(12))) {
				if (!(entity instanceof class_1511 crystal) || !crystal.method_5805()) continue;
				if (DamageCalculator.crystalDamage(mc.field_1724, crystal.method_73189(), false, false) >= hp - 0.5f) {
					return true;
				}
			}
		}
		return false;
	}
}
