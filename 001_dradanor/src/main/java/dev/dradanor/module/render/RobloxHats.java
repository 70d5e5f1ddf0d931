package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.event.WorldBuffers;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_591;

/** Loads Roblox hats and wears them on the player's head. */
public final class RobloxHats {
	private static final class_310 mc = class_310.method_1551();

	private final CosmeticsModule owner;
	private final StringSetting hats;
	private final NumberSetting size;
	private final NumberSetting raise;

	/** One decoded hat: positioned geometry + its texture, ready to draw. Data is null while downloading. */
	private static final class Hat {
		volatile float[] data;
		volatile int triangles;
		volatile class_2960 texture;
		volatile String error;
	}

	private final Map<Long, Hat> loaded = new ConcurrentHashMap<>();
	/**
	 * A single daemon thread runs downloads one at a time and never keeps the game from exiting.
	 */
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "dradanor roblox hats");
		thread.setDaemon(true);
		return thread;
	});
	private static final class_2960 PLAIN = class_2960.method_60655("dradanor", "roblox/plain");
	private static boolean plainMade;

	private static final float STUD = 0.41666666f;

	RobloxHats(CosmeticsModule owner, StringSetting hats, NumberSetting size, NumberSetting raise) {
		this.owner = owner;
		this.hats = hats;
		this.size = size;
		this.raise = raise;
		LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
			// Every player renderer gets its own Feature, so hats show on all player models.
			if ((Object) renderer instanceof class_1007<?> player)
				helper.register(new Feature(asContext(player)));
		});
	}

	@SuppressWarnings("unchecked")
	private static class_3883<class_10055, class_591> asContext(class_1007<?> renderer) {
		// The cast goes through Object because the renderer's type argument is a wildcard.
		return (class_3883<class_10055, class_591>) (Object) renderer;
	}

	/** How many hats are worn, or null for none. */
	public String info() {
		int count = ids().size();
		return count == 0 ? null : count == 1 ? "1 hat" : count + " hats";
	}

	/** What the setting holds, parsed once per change and not per frame. */
	private String idsFrom;
	private List<Long> idsParsed = List.of();

	private List<Long> ids() {
		String raw = hats.get();
		// The parse is reused while the setting text is unchanged. Calling save() changes the
		// text, so the next call parses again.
		if (raw.equals(idsFrom))
			return idsParsed;
		// The set drops duplicate ids but keeps the order they were written in. Ids that aren't
		// positive are skipped.
		Set<Long> ids = new LinkedHashSet<>();
		for (String part : raw.split(",")) {
			long id = RobloxAssets.idIn(part.trim());
			if (id > 0)
				ids.add(id);
		}
		idsFrom = raw;
		// The returned list is immutable, so callers that edit it copy it first, as command()
		// does.
		idsParsed = List.copyOf(ids);
		return idsParsed;
	}

	/** Starts any hat that isn't loaded yet. */
	void tick() {
		for (long id : ids()) {
			if (!loaded.containsKey(id))
				load(id);
		}
	}

	/** {@code .hat add/remove/clear/list/reload}. */
	public void command(String[] args) {
		String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "list";
		List<Long> ids = new ArrayList<>(ids());
		switch (action) {
			case "add", "wear", "on" -> {
				long id = args.length > 2 ? RobloxAssets.idIn(args[2]) : 0;
				if (id == 0) {
					ChatUtil.info("Usage: .hat add <hat id or catalog link>");
					return;
				}
				if (!ids.contains(id))
					ids.add(id);
				save(ids);
				// Adding a hat turns the module on, but removing or clearing one never turns it
				// off.
				if (!owner.isEnabled()) // putting one on turns the module on
					owner.setEnabled(true);
				Hat hat = loaded.get(id);
				ChatUtil.info(hat == null || hat.data == null ? "Loading hat " + id + "..." : "Wearing hat " + id);
			}
			case "remove", "take", "off", "del" -> {
				long id = args.length > 2 ? RobloxAssets.idIn(args[2]) : 0;
				if (id == 0 || !ids.remove(id)) {
					ChatUtil.info("You're not wearing that one. .hat list shows what you are");
					return;
				}
				save(ids);
				ChatUtil.info("Took off hat " + id);
			}
			case "clear" -> {
				save(List.of());
				ChatUtil.info("Took off all your hats");
			}
			case "list" -> {
				if (ids.isEmpty()) {
					ChatUtil.info("No hats on. .hat add <id> to wear one");
					return;
				}
				for (long id : ids) {
					Hat hat = loaded.get(id);
					String state = hat == null ? "waiting"
						: hat.error != null ? "failed: " + hat.error
						: hat.data == null ? "loading" : "on";
					ChatUtil.info(id + " (" + state + ")");
				}
			}
			case "reload" -> {
				// Loads already running still finish into their old Hat objects, which are no
				// longer in the map and so are never drawn.
				loaded.clear(); // dropped, then the tick downloads them all again
				ChatUtil.info("Reloading your hats");
			}
			default -> ChatUtil.info("Usage: .hat <add|remove|list|clear> [hat id or catalog link]");
		}
	}

	private void save(List<Long> ids) {
		List<String> parts = new ArrayList<>();
		for (long id : ids)
			parts.add(Long.toString(id));
		hats.set(String.join(", ", parts));
	}

	private void load(long id) {
		Hat hat = new Hat();
		// The entry goes into the map before the download starts, so the next tick sees it and
		// doesn't start a second load.
		loaded.put(id, hat);
		LOADER.execute(() -> {
			try {
				byte[] model = RobloxAssets.download(id);
				RobloxAssets.Accessory accessory = RobloxAssets.accessory(model);
				RobloxAssets.Mesh mesh;
				if (accessory != null) {
					mesh = RobloxAssets.mesh(RobloxAssets.download(accessory.mesh()));
				} else if (new String(model, 0, Math.min(8, model.length)).startsWith("version")) {
					mesh = RobloxAssets.mesh(model); // a bare mesh
				} else {
					throw new IllegalStateException("that isn't a hat or accessory");
				}
				float[] data = place(mesh, accessory);
				byte[] png = accessory != null && accessory.texture() != 0
					? RobloxAssets.download(accessory.texture()) : null;
				mc.execute(() -> { // the texture is registered on the main thread
					try {
						// plain() and upload() only run here on the main thread, which is why
						// plainMade needs no locking.
						hat.texture = png != null ? upload(id, png) : plain();
					} catch (Exception ex) {
						DradaNor.LOGGER.warn("Couldn't read the texture for Roblox hat {}", id, ex);
						hat.texture = plain(); // it still wears, untextured
					}
					// Triangles and texture are written before data, because a non-null data is
					// what readers treat as ready.
					hat.triangles = mesh.triangles();
					hat.data = data;
					if (ids().contains(id))
						ChatUtil.info("Wearing hat " + id);
				});
			} catch (Exception e) {
				DradaNor.LOGGER.warn("Couldn't load Roblox hat {}", id, e);
				String why = e instanceof InterruptedException ? "interrupted"
					: e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
				// A failed hat stays in the map with null data, so tick skips it until reload
				// clears the map.
				hat.error = why; // loaded once, not tried again every tick
				mc.execute(() -> ChatUtil.info("Couldn't load hat " + id + ": " + why));
			}
		});
	}

	private static class_2960 upload(long id, byte[] png) throws IOException {
		class_1011 image = class_1011.method_49277(png);
		class_2960 location = class_2960.method_60655("dradanor", "roblox/hat_" + id);
		class_1043 texture = new class_1043(() -> "dradanor roblox hat " + id, image);
		mc.method_1531().method_4616(location, texture);
		texture.method_4524();
		return location;
	}

	private static class_2960 plain() {
		if (!plainMade) {
			class_1011 image = new class_1011(1, 1, false);
			image.method_61941(0, 0, 0xFFA5A2A3); // any untextured part reads as grey
			class_1043 texture = new class_1043(() -> "dradanor roblox plain", image);
			mc.method_1531().method_4616(PLAIN, texture);
			texture.method_4524();
			plainMade = true;
		}
		return PLAIN;
	}

	/**
	 * Moves a decoded mesh onto its head attachment, scaled as its accessory says,
	 * and mirrors it into the model's axes.
	 */
	private static float[] place(RobloxAssets.Mesh mesh, RobloxAssets.Accessory accessory) {
		// Works on a copy so the mesh's own array is never changed. The bounds below are taken
		// from these untouched values, before any corner is moved.
		float[] data = mesh.data().clone(); // [x, y, z, u, v, nx, ny, nz] per corner
		int corners = mesh.triangles() * 3;
		int stride = 8;

		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int k = 0; k < corners; k++) {
			for (int axis = 0; axis < 3; axis++) {
				min[axis] = Math.min(min[axis], data[k * stride + axis]);
				max[axis] = Math.max(max[axis], data[k * stride + axis]);
			}
		}

		float[] head = headAttachment(accessory == null ? "HatAttachment" : accessory.attachment());
		for (int k = 0; k < corners; k++) {
			int o = k * stride;
			float[] p = {data[o], data[o + 1], data[o + 2]};
			float[] n = {data[o + 5], data[o + 6], data[o + 7]};

			if (accessory != null) {
				for (int axis = 0; axis < 3; axis++) {
					if (accessory.meshPart() && accessory.size() != null) {
						// a MeshPart stretches the mesh to Size around the bounding-box centre
						float bounds = Math.max(0.0001f,
							accessory.initialSize() != null ? accessory.initialSize()[axis] : max[axis] - min[axis]);
						p[axis] = (p[axis] - (min[axis] + max[axis]) / 2f) * accessory.size()[axis] / bounds;
					} else if (!accessory.meshPart()) {
						p[axis] = p[axis] * accessory.scale()[axis] + accessory.offset()[axis];
					}
				}
				p = accessory.frame().toLocal(p);
				n = accessory.frame().toLocalDirection(n);
			}

			// mirror X and Y into the model's space
			data[o] = -(head[0] + p[0]);
			data[o + 1] = -(head[1] + p[1]);
			data[o + 2] = head[2] + p[2];
			data[o + 5] = -n[0];
			data[o + 6] = -n[1];
			data[o + 7] = n[2];
		}
		return data;
	}

	/** Where a hat's attachment sits on the head model, in Roblox studs. */
	private static float[] headAttachment(String name) {
		return switch (name) {
			case "FaceFrontAttachment" -> new float[]{0f, 0f, -0.6f};
			case "FaceCenterAttachment" -> new float[]{0f, 0f, 0f};
			case "NeckAttachment" -> new float[]{0f, -0.5f, 0f};
			case "Legacy" -> new float[]{0f, 0.5f, 0f};
			// Any unknown attachment name also lands on the top of the head.
			default -> new float[]{0f, 0.6f, 0f}; // HatAttachment, the top of the head
		};
	}

	/** What a client wears: ids plus that client's own tuning. */
	public record Worn(List<Long> ids, float size, float raise) {}

	/** What to share with other clients, or null when nothing is worn. */
	public Worn shareWorn() {
		// Nothing is shared while the module is off, even if ids are set.
		return owner.isEnabled() && !ids().isEmpty()
			? new Worn(ids(), size.get().floatValue(), raise.get().floatValue()) : null;
	}

	/** Whether the hats are shared with fakes too. */
	public boolean sharesWithFakes() {
		return owner.sharesWithFakes();
	}

	/** Starts loading any of these hats that isn't loaded yet. */
	public void ensureLoaded(List<Long> ids) {
		for (long id : ids) {
			if (!loaded.containsKey(id))
				load(id);
		}
	}

	/** Another client's hats on this player, or null for yourself. */
	private Worn peer(class_10055 state) {
		// Returns null for the local player, so your own ids and settings are used instead.
		return mc.field_1724 == null || state.field_53528 == mc.field_1724.method_5628() ? null
			: DradaNor.getModules().get(ClientSyncModule.class).hatsOf(state.field_53528);
	}

	/** The same, by entity id. */
	private Worn peer(int id) {
		return mc.field_1724 == null || id == mc.field_1724.method_5628() ? null
			: DradaNor.getModules().get(ClientSyncModule.class).hatsOf(id);
	}

	/** Whether this player's hats render, yours or a peer's. */
	private boolean wears(class_10055 state) {
		// Peer hats are never shown on invisible players. Otherwise the owner's own rule decides.
		if (mc.field_1724 != null && !state.field_53333 && peer(state) != null)
			return true;
		return owner.wears(state.field_53528, state.field_53333);
	}

	/** Draws the hats for an entity id onto the given matrices. */
	void drawOn(class_4587 matrices, WorldBuffers buffers, int id, boolean invisible, int light) {
		Worn peer = mc.field_1724 != null && !invisible ? peer(id) : null;
		if (peer == null && !owner.wears(id, invisible))
			return;
		List<Long> ids = peer != null ? peer.ids() : ids();
		if (ids.isEmpty())
			return;
		// A peer's size and raise come from another client and are clamped here. Your own settings
		// are used as they stand.
		float wornRaise = peer != null ? class_3532.method_15363(peer.raise(), -4f, 4f) : raise.get().floatValue();
		float wornSize = peer != null ? class_3532.method_15363(peer.size(), 0.5f, 2f) : size.get().floatValue();

		matrices.method_22903();
		// Negative Y moves the hat up in this space, so a raise of 4 lifts it by 0.25.
		matrices.method_46416(0, -wornRaise / 16f, 0);
		float scale = STUD * wornSize;
		matrices.method_22905(scale, scale, scale);
		for (long hatId : ids) {
			Hat hat = loaded.get(hatId);
			if (hat == null || hat.data == null || hat.texture == null)
				continue; // still downloading, or failed
			draw(matrices.method_23760(), buffers.getBuffer(cutout(hat.texture)), hat.data, hat.triangles, light);
		}
		matrices.method_22909();
	}

	/** One layer for both render paths, cutout since a hat is mostly air. */
	private static class_1921 cutout(class_2960 texture) {
		return class_12249.method_75994(texture);
	}

	private class Feature extends class_3887<class_10055, class_591> {
		Feature(class_3883<class_10055, class_591> context) {
			super(context);
		}

		@Override
		public void method_4199(class_4587 matrices, class_11659 queue, int light, class_10055 state, float headYaw, float headPitch) {
			if (!wears(state))
				return;
			Worn peer = peer(state);
			List<Long> ids = peer != null ? peer.ids() : ids();
			if (ids.isEmpty())
				return;
			float wornRaise = peer != null ? class_3532.method_15363(peer.raise(), -4f, 4f) : raise.get().floatValue();
			float wornSize = peer != null ? class_3532.method_15363(peer.size(), 0.5f, 2f) : size.get().floatValue();

			matrices.method_22903();
			// Unlike drawOn, this path follows the head part and then adds its own lift.
			method_17165().field_3398.method_22703(matrices); // ride the real head, turn for turn
			matrices.method_46416(0, -0.25f - wornRaise / 16f, 0); // up onto the top of the head
			float scale = STUD * wornSize;
			matrices.method_22905(scale, scale, scale);
			for (long id : ids) {
				Hat hat = loaded.get(id);
				if (hat == null || hat.data == null || hat.texture == null)
					continue; // still downloading, or failed
				// Data and triangles are read once, so the queued draw uses a matching pair even
				// if it runs later.
				float[] data = hat.data;
				int triangles = hat.triangles;
				queue.method_73483(matrices, cutout(hat.texture),
					(pose, consumer) -> RobloxHats.draw(pose, consumer, data, triangles, light));
			}
			matrices.method_22909();
		}
	}

	/** White vertex colour and the default overlay, lit by the given light. */
	private static void draw(class_4587.class_4665 pose, class_4588 consumer, float[] data, int triangles, int light) {
		int stride = 8;
		for (int t = 0; t < triangles; t++) {
			int base = t * 3 * stride;
			// The layer takes quads, so corners 0,1,2,2 are sent. For triangle 1 the offsets are
			// 24, 32, 40, 40.
			for (int corner = 0; corner < 4; corner++) { // each triangle as a quad, the last corner repeated
				int o = base + Math.min(corner, 2) * stride;
				consumer.method_56824(pose, data[o], data[o + 1], data[o + 2])
					.method_39415(-1)
					.method_22913(data[o + 3], data[o + 4])
					.method_22922(class_4608.field_21444)
					.method_60803(light)
					.method_60831(pose, data[o + 5], data[o + 6], data[o + 7]);
			}
		}
	}
}
