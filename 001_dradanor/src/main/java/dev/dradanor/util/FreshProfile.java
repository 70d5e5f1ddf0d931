/*
 * Picks the game profile to show for the current account and fills in skin textures in the
 * background. of returns the switched-in account's profile when SessionSwitch reports one, the
 * launched profile when it already has textures, and otherwise a cached fetched copy. Each missing
 * profile is looked up at most once per interval on a background task, first through the client's
 * profile service and then through AccountSkins. Results land in volatile fields read by the
 * client thread on later calls, so the first calls return the plain or launched profile until a
 * lookup finishes.
 */
package dev.dradanor.util;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;

import dev.dradanor.account.SessionSwitch;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;
import net.minecraft.class_320;

/**
 * Supplies a game profile with skin textures for the current account, fetching one in the
 * background when the launched profile has none.
 */
public final class FreshProfile {
	// Minimum wait between lookups.
	private static final long EVERY = 60_000L;
	private static final long RETRY = 60_000L;
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

	/**
	 * Written by the background lookup and read on the client thread; kept across calls until a
	 * later lookup succeeds.
	 */
	private static volatile GameProfile fresh;
	private static volatile long fetchedAt;
	private static volatile boolean fetching;

	// The switched account's own profile, fetched by its uuid.
	private static volatile GameProfile switchedProfile;
	private static volatile UUID switchedId;
	private static volatile long switchedFetchedAt;
	private static volatile boolean switchedFetching;

	private FreshProfile() {
	}

	/**
	 * The profile to show for the current account: the switched-in account's if there is one,
	 * otherwise the launched profile, or a fetched copy of it when it carries no textures.
	 */
	public static GameProfile of(GameProfile launched) {
		if (launched == null) {
			return null;
		}

		// A switched-in account is looked up by its own uuid; until that arrives, a bare
		// profile with its id and name is used.
		if (SessionSwitch.switched()) {
			class_320 user = SessionSwitch.current();
			GameProfile p = switched(user.method_44717(), user.method_1676());

			return p != null ? p : new GameProfile(user.method_44717(), user.method_1676());
		}

		// A launched profile that already carries textures is returned without any lookup.
		if (!launched.properties().get("textures").isEmpty()) {
			return launched;
		}

		long now = System.currentTimeMillis();
		long wait = fresh == null ? EVERY : RETRY;

		// fetchedAt starts at 0, so the first call fetches at once; it is set when the lookup
		// starts, so a failed lookup also waits the full interval, and fetching keeps only one
		// lookup in flight.
		if (!fetching && now - fetchedAt > wait) {
			fetching = true;
			fetchedAt = now;

			class_310 mc = class_310.method_1551();

			// The lookup goes over the network; keep it off the client thread.
			CompletableFuture.runAsync(() -> {
				try {
					ProfileResult result = mc.method_73361().comp_837().fetchProfile(launched.id(), true);

					if (result != null && result.profile() != null && !result.profile().properties().get("textures").isEmpty()) {
						fresh = result.profile();
					} else {
						// No textures from the session service; ask Mojang directly.
						GameProfile direct = direct(launched);

						if (direct != null) {
							fresh = direct;
						}
					}
				} catch (RuntimeException ignored) {
				} finally {
					fetching = false;
				}
			});
		}

		GameProfile copy = fresh;

		// fresh is read once into copy and used only when its id matches the launched profile, so
		// a copy from another profile is never shown.
		return copy != null && copy.id().equals(launched.id()) ? copy : launched;
	}

	/** The launched account's own profile, read straight from Mojang. */
	private static GameProfile direct(GameProfile launched) {
		return AccountSkins.profileById(launched.id());
	}

	/** The switched account's profile — fetched by uuid, or null until it arrives. */
	private static GameProfile switched(java.util.UUID id, String name) {
		// A different uuid drops the cached profile and zeroes the timer, so a newly switched
		// account is fetched on this call.
		if (switchedId == null || !switchedId.equals(id)) {
			switchedId = id;
			switchedProfile = null;
			switchedFetchedAt = 0L;
		}

		GameProfile cached = switchedProfile;

		if (cached != null && cached.id().equals(id)) {
			return cached;
		}

		long now = System.currentTimeMillis();

		if (!switchedFetching && now - switchedFetchedAt > EVERY) {
			switchedFetching = true;
			switchedFetchedAt = now;

			class_310 mc = class_310.method_1551();

			// Off-thread: the profile lookup goes over the network.
			CompletableFuture.runAsync(() -> {
				try {
					ProfileResult result = mc.method_73361().comp_837().fetchProfile(id, true);

					if (result != null && result.profile() != null && !result.profile().properties().get("textures").isEmpty()) {
						switchedProfile = result.profile();
					} else {
						// No textures from the session service; fetch it ourselves.
						GameProfile fromMojang = AccountSkins.profileById(id);

						if (fromMojang != null) {
							switchedProfile = fromMojang;
						}
					}
				} catch (RuntimeException ignored) {
				} finally {
					switchedFetching = false;
				}
			});
		}

		// Read again because the background task may have filled or replaced the profile since the
		// cached check above.
		return switchedProfile != null && switchedProfile.id().equals(id) ? switchedProfile : null;
	}

}
