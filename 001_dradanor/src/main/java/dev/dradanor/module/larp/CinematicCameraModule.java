package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.effects.KillAnimationsModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

/**
 * Cinematic camera. While enabled it owns the view, framing YOU the way a
 * film camera would: orbits, sweeps, dollies, crane rises and low angles.
 * Emotes turn it on while they play and turn it back off when they end.
 */
public class CinematicCameraModule extends Module {
	public enum Shot {ORBIT, SWEEP, DOLLY, CRANE, LOW_ANGLE, SHOWCASE}

	/** The camera for this frame; null while the module is off. */
	public record View(class_243 pos, float yaw, float pitch) {
	}

	private static final Shot[] SHOWCASE_ORDER =
			{Shot.ORBIT, Shot.LOW_ANGLE, Shot.SWEEP, Shot.CRANE, Shot.DOLLY};

	private final EnumSetting<Shot> shot = add(new EnumSetting<>("Shot",
			"The camera move. Showcase cuts between all of them", Shot.SHOWCASE));
	private final NumberSetting speed = add(new NumberSetting("Speed",
			"How fast the camera moves", 1, 0.2, 3, 0.05));
	private final NumberSetting distance = add(new NumberSetting("Distance",
			"How far from you, in blocks", 4, 1.5, 14, 0.25));
	private final NumberSetting height = add(new NumberSetting("Height",
			"How far above your chest, in blocks", 0.4, -1.5, 5, 0.1));
	private final NumberSetting cutEvery = (NumberSetting) add(new NumberSetting("Cut Every",
			"Seconds per shot in Showcase", 7, 3, 30, 0.5))
			.visibleWhen(() -> shot.is(Shot.SHOWCASE));
	private final BoolSetting hideHud = add(new BoolSetting("Hide HUD",
			"Hide the HUD while filming, like F1", true));
	private final BoolSetting walls = add(new BoolSetting("Stop At Walls",
			"Pull in instead of going through blocks", true));

	/** nanoTime the current recording started at. */
	private long started;
	/** Where the player was facing when it started, so the move isn't a surprise. */
	private float frontYaw;
	private boolean hidHud;
	/** Set when an emote switched it on, so only those ever get switched off. */
	private boolean byEmote;

	public CinematicCameraModule() {
		super("Cinematic Camera", "Film-style camera moves round you for clips", Category.LARP);
	}

	@Override
	public String getInfo() {
		return shot.getDisplayName();
	}

	@Override
	protected void onEnable() {
		if (mc.field_1724 == null) {
			setEnabled(false);
			return;
		}
		started = System.nanoTime();
		frontYaw = mc.field_1724.method_36454();
		// Only remembers hiding the HUD if this call hid it, so switching off never reveals a HUD
		// the user hid themselves.
		hidHud = hideHud.get() && !Mc.hudHidden();
		if (hidHud) {
			Mc.setHudHidden(true);
		}
	}

	@Override
	protected void onDisable() {
		if (hidHud) {
			Mc.setHudHidden(false);
		}
		hidHud = false;
		byEmote = false;
	}

	/** Started by an emote. Leaves it alone if you already turned it on yourself. */
	public void startForEmote() {
		if (isEnabled()) {
			return;
		}
		setEnabled(true);
		// Only reached when this call did the enabling, so stopForEmote never switches off a
		// camera the user started.
		byEmote = true;
	}

	/** The emote is over: switch it off, if the emote is what switched it on. */
	public void stopForEmote() {
		if (byEmote) {
			setEnabled(false);
		}
	}

	/** This frame's camera, or null while nobody is being filmed. */
	public View view(float tickDelta) {
		if (!isEnabled() || mc.field_1724 == null || mc.field_1687 == null) {
			return null;
		}

		// Scaled seconds since enabling. Speed multiplies every move at once, so at speed 2 each
		// shot plays twice as fast.
		float t = (System.nanoTime() - started) / 1e9f * speed.getFloat();
		// The interpolated position keeps the target smooth between ticks. 1.1 blocks up puts the
		// aim at chest height.
		class_243 target = mc.field_1724.method_30950(tickDelta).method_1031(0, 1.1, 0);

		Shot shot = this.shot.get();
		float move = t;
		if (shot == Shot.SHOWCASE) {
			// The cut is scaled by speed because t already is, so a shot still lasts Cut Every
			// real seconds. For example, 7 s at speed 2 gives a cut of 14, which t reaches after 7
			// s.
			float cut = cutEvery.getFloat() * speed.getFloat();
			int take = (int) (t / cut);
			// The modulo wraps the five shots, so take 5 is ORBIT again. Move restarts from 0 at
			// each cut, so every shot opens on its own starting framing.
			shot = SHOWCASE_ORDER[take % SHOWCASE_ORDER.length];
			move = t - take * cut;
		}

		double dist = distance.get();
		double up = height.get();
		double front = Math.toRadians(frontYaw);
		class_243 pos = switch (shot) {
			case ORBIT -> around(target, front + move * 0.35, dist, up);
			case SWEEP -> around(target, front + class_3532.method_15374(move * 0.4f) * 1.1, dist, up);
			case DOLLY -> around(target, front + 0.35,
					dist * (0.95 + 0.5 * class_3532.method_15362(move * 0.35f)), up);
			// The factor (0.5 - 0.5 cos) runs from 0 to 1, so the crane rises up to 4 blocks above
			// Height and comes back down.
			case CRANE -> around(target, front - 0.5 + move * 0.05, dist * 1.1,
					up + (0.5 - 0.5 * class_3532.method_15362(move * 0.3f)) * 4.0);
			case LOW_ANGLE -> around(target, front + 0.6 + move * 0.12, dist * 0.8, -0.95);
			default -> target; // SHOWCASE never gets here
		};

		if (walls.get()) {
			class_239 hit = mc.field_1687.method_17742(new class_3959(target, pos,
					class_3959.class_3960.field_23142, class_3959.class_242.field_1348, mc.field_1724));
			if (hit.method_17783() != class_239.class_240.field_1333) {
				// Backs the camera 0.2 blocks off the hit point towards the target, so it sits in
				// front of the block rather than on its face.
				pos = hit.method_17784().method_1019(target.method_1020(pos).method_1029().method_1021(0.2));
			}
		}

		// LowAngle aims above your chest, so you tower over the camera
		class_243 aimAt = shot == Shot.LOW_ANGLE ? target.method_1031(0, 0.5, 0) : target;

		// Turn the camera towards a passing flyby, blended by its weight
		KillAnimationsModule.FlybyShot fly =
				DradaNor.getModules().get(KillAnimationsModule.class).flybyShot();
		if (fly != null && fly.weight() > 0f) {
			// Blends unit directions, so only the direction of aimAt matters. Weight 0 keeps the
			// shot's aim and weight 1 looks straight at the flyby.
			class_243 camWay = aimAt.method_1020(pos).method_1029();
			class_243 jetWay = fly.at().method_1020(pos).method_1029();
			aimAt = pos.method_1019(camWay.method_1021(1.0f - fly.weight())
					.method_1019(jetWay.method_1021(fly.weight())));
		}

		// Yaw uses atan2(-x, z) to match the -sin/cos offsets in around(). Pitch comes out
		// negative when the camera looks up.
		class_243 d = aimAt.method_1020(pos);
		return new View(
				pos,
				(float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)),
				(float) Math.toDegrees(-Math.atan2(d.field_1351,
						Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350))));
	}

	/** A camera spot {@code dist} blocks from the target, {@code up} above it. */
	private static class_243 around(class_243 target, double angle, double dist, double up) {
		// With angle equal to the player's yaw, the offset lies along their facing direction, so
		// the camera starts in front of them.
		return target.method_1031(-Math.sin(angle) * dist, up, Math.cos(angle) * dist);
	}
}
