package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_10055;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Changes the proportions of your player model, or of everyone's. */
public class PlayerModelModule extends dev.dradanor.module.Module {
	public PlayerModelModule() {
		super("Player Model", "Chibi, bobblehead, Tung Tung Tung Sahur and other shapes", Category.COSMETIC);
	}

	public enum Shape {
		CHIBI, BOBBLEHEAD, TINY_HEAD, BULKY, SKINNY, LONG_LEGS,
		/** Drawn as a figure in place of the player model. */
		TUNG_SAHUR
	}

	private final EnumSetting<Shape> shape = add(new EnumSetting<>("Shape", "Your proportions", Shape.CHIBI));
	private final NumberSetting amount = add(new NumberSetting("Amount", "How far to take it", 1.0, 0.2, 2.0, 0.05));
	private final BoolSetting others = add(new BoolSetting("Others Too", "Everyone gets the shape (on your screen)", false));

	@Override
	public String getInfo() {
		return shape.getDisplayName();
	}

	/** The models whose parts were hidden for Tung Tung Tung Sahur last time, each shown again on its next pose. */
	private final Set<class_591> replacedModels = Collections.newSetFromMap(new WeakHashMap<>());

	/** Resets last frame's stretch, then applies this frame's. */
	public void pose(class_591 model, class_10055 state) {
		// Undone first, every time, so switching shapes never leaves a stretch behind.
		reset(model.field_3398);
		reset(model.field_3391);
		reset(model.field_3401);
		reset(model.field_27433);
		reset(model.field_3392);
		reset(model.field_3397);
		// Parts hidden for last frame's figure are shown again before this frame decides anything,
		// so switching shape or player brings them back.
		if (replacedModels.remove(model)) {
			for (class_630 part : new class_630[] {model.field_3398, model.field_3391, model.field_3401, model.field_27433, model.field_3397})
				part.field_3665 = true;
			// The right leg stays hidden while a cosmetic stands in for it.
			if (!DradaNor.getModules().get(CosmeticsModule.class).replacesRightLeg(state))
				model.field_3392.field_3665 = true;
		}
		// Players the shape does not apply to only get the reset above.
		if (!applies(state.field_53528)) return;

		// Tung Tung Tung Sahur: hide every part; the figure is drawn in onRender3D instead.
		if (shape.is(Shape.TUNG_SAHUR)) {
			for (class_630 part : new class_630[] {model.field_3398, model.field_3391, model.field_3401, model.field_27433,
					model.field_3392, model.field_3397})
				part.field_3665 = false;
			replacedModels.add(model);
			return;
		}

		float k = amount.getFloat();
		switch (shape.get()) {
			case CHIBI -> scale(model.field_3398, 1f + 0.55f * k);
			case BOBBLEHEAD -> {
				scale(model.field_3398, 1f + 0.8f * k);
				// The wobble grows with the value that field_53451 reads, reaching full size at
				// 0.4. The 0.2 floor keeps a slight wobble when standing still.
				float wobble = (float) Math.sin(state.field_53328 * 0.6f) * 0.12f * Math.min(1f, state.field_53451 * 2f + 0.2f) * k;
				model.field_3398.field_3674 += wobble;
				model.field_3398.field_3654 += (float) Math.cos(state.field_53328 * 0.45f) * 0.06f * k;
			}
			// Here k is capped at 1.5, so the head never drops below 0.325 of its size.
			case TINY_HEAD -> scale(model.field_3398, 1f - 0.45f * Math.min(1.5f, k));
			case BULKY -> {
				float w = 1f + 0.28f * k;
				model.field_3391.field_37938 = model.field_3391.field_37940 = w;
				for (class_630 arm : new class_630[] {model.field_3401, model.field_27433}) {
					arm.field_37938 = arm.field_37940 = w;
				}
				// The arms move in opposite directions by 1.2 for each unit of k.
				model.field_3401.field_3657 -= 1.2f * k;
				model.field_27433.field_3657 += 1.2f * k;
			}
			case SKINNY -> {
				// Here k is capped at 1.5, so limbs and body keep at least 0.55 of their width.
				float w = 1f - 0.30f * Math.min(1.5f, k);
				for (class_630 part : new class_630[] {model.field_3391, model.field_3401, model.field_27433, model.field_3392, model.field_3397}) {
					part.field_37938 = part.field_37940 = w;
				}
			}
			case LONG_LEGS -> {
				float l = 1f + 0.35f * k;
				model.field_3392.field_37939 = model.field_3397.field_37939 = l;
				// At k = 1 the legs scale to 1.35 and everything above is raised by 4.2.
				float lift = 12f * (l - 1f);
				for (class_630 part : new class_630[] {model.field_3398, model.field_3391, model.field_3401, model.field_27433}) {
					part.field_3656 -= lift;
				}
				model.field_3392.field_3656 -= lift;
				model.field_3397.field_3656 -= lift;
			}
		}
	}

	private boolean applies(int id) {
		if (!isEnabled() || mc.field_1724 == null) return false;
		return others.get() || id == mc.field_1724.method_5628();
	}

	/**
	 * Whether a layer should be skipped this frame: every layer for Tung Tung Tung Sahur, otherwise the layers
	 * from com.wildfire.
	 */
	public boolean hidesLayer(Object layer, class_10055 state) {
		if (!applies(state.field_53528)) return false;
		// Outside Tung Tung Tung Sahur, only layers whose class name starts with "com.wildfire."
		// are skipped.
		return shape.is(Shape.TUNG_SAHUR) || layer.getClass().getName().startsWith("com.wildfire.");
	}

	/** Whether the shape has taken the first-person arm. */
	public boolean hidesOwnArm() {
		return isEnabled() && shape.is(Shape.TUNG_SAHUR);
	}

	/** True when this player is drawn as Tung Tung Tung Sahur instead of the usual model. */
	public boolean replaces(class_10055 state) {
		return shape.is(Shape.TUNG_SAHUR) && applies(state.field_53528);
	}

	/** Draws Tung Tung Tung Sahur in place of each player the shape applies to. */
	@Override
	public void onRender3D(Render3DEvent event) {
		// There is no enabled check here; applies() does that per player.
		if (!shape.is(Shape.TUNG_SAHUR)) return;
		float tickDelta = mc.method_61966().method_60637(true);
		class_243 camera = event.camera().field_63078;
		CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
		for (class_1657 player : mc.field_1687.method_18456()) {
			if (!applies(player.method_5628()) || player.method_7325() || player.method_5767()) continue;
			if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034()) continue;
			class_243 feet = player.method_30950(tickDelta);
			float yaw = (float) Math.toRadians(-class_3532.method_17821(tickDelta, player.field_6220, player.field_6283));
			float swing = player.method_6055(tickDelta);
			float walk = player.field_42108.method_48570(tickDelta);
			// Walking swings the arm 25 each way around -4, scaled by walk up to a limit of 1.
			float arm = -4f + (float) Math.sin(player.field_42108.method_48572(tickDelta) * 0.6662f) * 25.0f * Math.min(1f, walk);
			// The swing has three phases: up to 0.3 the arm eases to -200, by 0.6 it eases to -75,
			// and by 1 it eases back to the walking angle.
			if (swing > 0) {
				if (swing < 0.3f) arm = class_3532.method_16439(smooth(swing / 0.3f), arm, -200f);
				else if (swing < 0.6f) { float t = (swing - 0.3f) / 0.3f; arm = class_3532.method_16439(t * t, -200f, -75f); }
				else arm = class_3532.method_16439(smooth((swing - 0.6f) / 0.4f), -75f, arm);
			}
			// A player height of 2.5 gives a figure size of 1.1.
			float size = player.method_17682() / 2.5f * 1.1f;
			TungSahurModule.drawSahur(event, feet.method_1020(camera), yaw, 0f, arm, size);
			cosmetics.decorateSahur(event, player, feet.method_1020(camera), yaw, size);
		}
	}

	/**
	 * Smoothstep maps 0 to 0, 0.5 to 0.5 and 1 to 1, and it is flat at both ends.
	 */
	private static float smooth(float t) { return t * t * (3f - 2f * t); }

	private static void scale(class_630 head, float s) {
		head.field_37938 = head.field_37939 = head.field_37940 = s;
	}

	private static void reset(class_630 part) {
		part.field_37938 = part.field_37939 = part.field_37940 = 1f;
	}
}
