/*
 * Keeps one client-side mob near the player. Each tick, onTick compares the live entity with the
 * settings it was built from and rebuilds it through spawn when they differ. It then walks or
 * floats the mob toward a spot at the player's heel and turns it. The fields spawned, spawnedName
 * and spawnedBaby carry what was built from one tick to the next. speak runs last and swaps the
 * name tag for a random line on a timer.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.StringSetting;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_124;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3730;

/** A little vanilla mob keeps you company, followed around on your screen. */
public class PetsModule extends dev.dradanor.module.Module {
	/** Negative so it can never collide with a real entity id. */
	private static final int PET_ID = -1960_000;

	public PetsModule() {
		super("Pets", "A pet that follows you round (only on your screen)", Category.COSMETIC);
	}

	/**
	 * Each constant pairs an entity type with a flag. When flies is true, onTick hovers the pet
	 * above the player instead of setting it on the ground.
	 */
	public enum Pet {
		CAT(class_1299.field_16281, false),
		WOLF(class_1299.field_6055, false),
		FOX(class_1299.field_17943, false),
		AXOLOTL(class_1299.field_28315, false),
		FROG(class_1299.field_37419, false),
		RABBIT(class_1299.field_6140, false),
		PIG(class_1299.field_6093, false),
		SNIFFER(class_1299.field_42622, false),
		CAMEL(class_1299.field_40116, false),
		BEE(class_1299.field_20346, true),
		ALLAY(class_1299.field_38384, true),
		PARROT(class_1299.field_6104, true);

		final class_1299<?> type;
		final boolean flies;

		Pet(class_1299<?> type, boolean flies) {
			this.type = type;
			this.flies = flies;
		}
	}

	private final EnumSetting<Pet> pet = add(new EnumSetting<>("Pet", "Which pet", Pet.CAT));
	private final StringSetting name = add(new StringSetting("Name", "Its name tag (empty for none)", ""));
	private final BoolSetting baby = add(new BoolSetting("Baby", "A little one, where there are babies", false));
	private final BoolSetting sits = add(new BoolSetting("Sits", "Sits down when you stand still (cats and wolves)", true));
	private final BoolSetting speech = add(new BoolSetting("Speech", "Says things now and then, in a bubble over its head", true));

	private static final String[] LINES = {
			"we're so rich", "is that a new Rolex?", "buy the dip", "Lambo when?", "nice drip",
			"I only eat wagyu", "your balance is crazy", "HODL", "one more flip", "who let them in the mansion",
			"send it to the yacht", "cold wallet, warm heart", "the jet's fuelled up", "that's a lot of zeros",
			"we don't do economy", "another day another million", "keep it on the Ledger", "the AP or the Rolex today?"
	};

	/**
	 * These four are set together by spawn and compared in onTick. A null entity makes onTick call
	 * spawn.
	 */
	private class_1297 entity;
	private Pet spawned;
	private String spawnedName;
	private boolean spawnedBaby;
	private int still;
	/** Countdown to the next bit of small talk; starts short so one shows up early. */
	private int nextLine = 200;
	/** Ticks a line has left up, before the name comes back. */
	private int lineLeft;

	@Override
	public String getInfo() {
		return pet.getDisplayName();
	}

	@Override
	protected void onDisable() {
		remove();
	}

	private void remove() {
		// The entity call runs only while the world field is non-null, but the fields are cleared
		// either way.
		if (entity != null && mc.field_1687 != null) entity.method_31472();
		entity = null;
		spawned = null;
	}

	@Override
	public void onTick() {
		if (mc.field_1724 == null || mc.field_1687 == null) {
			entity = null;
			return;
		}
		// Any difference between the live settings and what was spawned removes the pet, including
		// a changed name text, so the following line rebuilds it within the same tick.
		if (entity != null && (entity.method_73183() != mc.field_1687 || entity.method_31481() || spawned != pet.get()
				|| !name.get().equals(spawnedName) || baby.get() != spawnedBaby)) remove();
		if (entity == null) spawn();
		// spawn leaves entity null when the type yields nothing, and the next tick tries again.
		if (entity == null) return;

		class_243 you = mc.field_1724.method_73189();
		float yaw = mc.field_1724.field_6283;

		// A spot behind you and off to one side, level with your feet.
		double back = Math.toRadians(yaw);
		// At yaw 0 the offset is x 0.9, z -1.3. The trig rotates that pair with the player's yaw,
		// so the spot keeps its place relative to the player.
		class_243 heel = you.method_1031(-Math.sin(back) * -1.3 + Math.cos(back) * 0.9,
				0, Math.cos(back) * -1.3 + Math.sin(back) * 0.9);

		class_243 at = entity.method_73189();
		// Past 400 on this measure, the pet is put straight on the heel spot rather than walked
		// there.
		if (at.method_1025(you) > 400) {
			entity.method_5808(heel.field_1352, heel.field_1351, heel.field_1350, yaw, 0);
			return;
		}
		class_243 flat = new class_243(heel.field_1352 - at.field_1352, 0, heel.field_1350 - at.field_1350);
		double gap = flat.method_1033();
		boolean moving = mc.field_1724.method_18798().method_37268() > 0.0004;
		still = moving ? 0 : still + 1;

		class_243 next = at;
		float face = entity.method_36454();
		// Within 0.35 of the heel the pet stops, which keeps it from jittering. Each step is 0.12
		// plus 12 percent of the gap, capped at the gap: a gap of 2 gives 0.36.
		if (gap > 0.35) {
			double step = Math.min(gap, 0.12 + gap * 0.12);
			next = at.method_1019(flat.method_1029().method_1021(step));
			face = (float) Math.toDegrees(Math.atan2(-flat.field_1352, flat.field_1350));
		} else if (!moving) face = rotateToward(face, yaw, 6f);

		// Fliers hover 1.6 above the player with a bob of up to 0.12 either way. Walkers take
		// their height from ground.
		double y = spawned.flies ? you.field_1351 + 1.6 + Math.sin(mc.field_1724.field_6012 * 0.15) * 0.12 : ground(next, you.field_1351);
		next = new class_243(next.field_1352, y, next.field_1350);
		entity.method_66246(next, face, 0);
		entity.method_5847(face);
		if (entity instanceof class_1309 living) living.field_6283 = face;

		// This applies only to the class_1321 type. It needs Sits on, more than 40 still ticks and
		// a gap under 1.2.
		if (entity instanceof class_1321 tame) tame.method_6179(sits.get() && still > 40 && gap < 1.2);

		speak();
	}

	private void spawn() {
		Pet kind = pet.get();
		class_1297 made = kind.type.method_5883(mc.field_1687, class_3730.field_52444);
		if (made == null) return;
		made.method_5838(PET_ID);
		class_243 you = mc.field_1724.method_73189();
		made.method_5808(you.field_1352, you.field_1351, you.field_1350, mc.field_1724.method_36454(), 0);
		if (!name.get().isBlank()) {
			made.method_5665(class_2561.method_43470(name.get()));
			made.method_5880(true);
		}
		if (baby.get() && made instanceof class_1296 young) young.method_7217(true);
		if (made instanceof class_1308 mob) mob.method_5977(true);
		made.method_5803(true);
		mc.field_1687.method_53875(made);
		entity = made;
		spawned = kind;
		spawnedName = name.get();
		spawnedBaby = baby.get();
	}

	/** Now and then shows a line over its head, then puts its name back. */
	private void speak() {
		// lineLeft counts down even with Speech off, so a line already showing still gives way to
		// the name after its 80 ticks.
		if (lineLeft > 0 && --lineLeft == 0) showName(name.get());
		// With Speech off, nextLine is not decremented and resumes where it stopped. Each new line
		// sets the next one 300 to 699 ticks away.
		if (!speech.get() || --nextLine > 0) return;
		var r = ThreadLocalRandom.current();
		nextLine = 300 + r.nextInt(400);
		lineLeft = 80;
		entity.method_5665(class_2561.method_43470("“" + LINES[r.nextInt(LINES.length)] + "”").method_27692(class_124.field_1068));
		entity.method_5880(true);
	}

	private void showName(String text) {
		if (text.isBlank()) {
			entity.method_5665(null);
			entity.method_5880(false);
		} else {
			entity.method_5665(class_2561.method_43470(text));
			entity.method_5880(true);
		}
	}

	private double ground(class_243 at, double yourY) {
		class_2338.class_2339 pos = new class_2338.class_2339();
		int x = (int) Math.floor(at.field_1352), z = (int) Math.floor(at.field_1350);
		// Scans seven block rows, from two above the player's down to four below. The first
		// non-empty shape gives y plus that shape's value on the Y axis; if none is found, the
		// player's y is kept.
		for (int y = (int) Math.floor(yourY) + 2; y >= (int) Math.floor(yourY) - 4; y--) {
			pos.method_10103(x, y, z);
			class_2680 state = mc.field_1687.method_8320(pos);
			class_265 shape = state.method_26220(mc.field_1687, pos);
			if (!shape.method_1110()) return y + shape.method_1105(class_2350.class_2351.field_11052);
		}
		return yourY;
	}

	private static float rotateToward(float from, float to, float max) {
		// Wraps the difference into -180..180 so the turn takes the short way. From 350 to 10,
		// diff is (-340+540)%360-180 = 20, clamped to 6, which gives 356.
		float diff = ((to - from) % 360 + 540) % 360 - 180;
		return from + Math.max(-max, Math.min(max, diff));
	}
}
