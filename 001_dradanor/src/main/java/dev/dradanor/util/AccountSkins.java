package dev.dradanor.util;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.util.UndashedUuid;

import dev.dradanor.DradaNor;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_8685;

public final class AccountSkins {

    private static final long RETRY_MS = 15_000;
    private static final long NO_ACCOUNT_RETRY_MS = 10 * 60_000;
    private static final long REFRESH_MS = 10 * 60_000;
    private static final long DOWNLOAD_WAIT_MS = 5_000;

    private static final String BULK_LOOKUP =
            "https://api.minecraftservices.com/minecraft/profile/lookup/bulk/byname";
    private static final int BULK_SIZE = 10;
    private static final int MOST_BULK_LOOKUPS = 300;
    private static final int MOST_BULK_FAILURES = 5;
    private static final int PARALLEL_LOOKUPS = 4;
    private static final long BULK_GAP_MS = 150;
    private static final long BULK_FAILED_WAIT_MS = 5_000;
    private static final Path KNOWN_FILE = FabricLoader.getInstance().getGameDir()
            .resolve("dradanor").resolve("known-accounts.txt");
    private static final Map<String, String> KNOWN = new ConcurrentHashMap<>();
    private static final Map<String, String> KNOWN_IDS = new ConcurrentHashMap<>();
    private static volatile boolean knownLoaded;

    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    private static final long MOJANG_DOWN_MS = 60_000;

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(4);

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(REQUEST_TIMEOUT).build();

    /**
     * Daemon threads, so queued skin loads never keep the game process alive.
     */
    private static final ExecutorService WORKER = Executors.newFixedThreadPool(8, task -> {
        Thread thread = new Thread(task, "dradanor account skins");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static volatile long mojangDownUntil;

    private AccountSkins() {}

    private static final class Account {
        volatile Supplier<class_8685> skin;
        volatile Supplier<class_8685> downloading;
        volatile class_8685 downloadingDefault;
        volatile long downloadStarted;
        volatile long retryAt;
        volatile boolean loading;
        volatile boolean unreachable;
    }

    public static class_8685 get(String name) {
        // Entries are keyed by the lower-cased name, so names differing only in case share one
        // entry; load still gets the name as given.
        Account account = ACCOUNTS.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Account());

        Supplier<class_8685> downloading = account.downloading;
        if (downloading != null) {
            // The downloading supplier gives the default textures until the real skin arrives. The
            // switch happens only once it differs or DOWNLOAD_WAIT_MS has passed, so the previous
            // skin stays shown in the meantime.
            boolean realSkin = !downloading.get().equals(account.downloadingDefault);
            boolean timedOut = System.currentTimeMillis() - account.downloadStarted > DOWNLOAD_WAIT_MS;
            if (realSkin || timedOut) {
                account.skin = downloading;
                account.downloading = null;
            }
        }

        // The loading flag keeps a second load of one account from being queued while one runs;
        // load clears it in its finally block.
        if (!account.loading && System.currentTimeMillis() >= account.retryAt) {
            account.loading = true;
            WORKER.execute(() -> load(name, account));
        }

        Supplier<class_8685> skin = account.skin;
        return skin != null ? skin.get() : null;
    }

    /** Whether the last load of name's skin failed because the profile service couldn't be reached. */
    public static boolean unreachable(String name) {
        Account account = ACCOUNTS.get(name.toLowerCase(Locale.ROOT));
        return account != null && account.unreachable;
    }

    private static void load(String name, Account account) {
        try {
            GameProfile profile = null;
            boolean current = false;

            if (VALID_NAME.matcher(name).matches()) {
                // After any Mojang failure, Mojang is skipped for MOJANG_DOWN_MS and playerdb is
                // asked instead.
                if (System.currentTimeMillis() >= mojangDownUntil) {
                    try {
                        String id = KNOWN_IDS.get(name.toLowerCase(Locale.ROOT));
                        // A stored id skips the name lookup and goes straight to the session
                        // server.
                        profile = id != null ? fromSession(id) : fromMojang(name);
                        current = true;
                    } catch (IOException | RuntimeException e) {
                        mojangDownUntil = System.currentTimeMillis() + MOJANG_DOWN_MS;
                        DradaNor.LOGGER.debug("Mojang couldn't find the skin of {}", name, e);
                    }
                }
                if (!current) profile = fromPlayerDb(name);
            }
            account.unreachable = false;

            // Invalid or unknown names clear the skin and are not asked about again for
            // NO_ACCOUNT_RETRY_MS.
            if (profile == null) {
                account.skin = null;
                account.downloading = null;
                account.retryAt = System.currentTimeMillis() + NO_ACCOUNT_RETRY_MS;
                return;
            }

            class_8685 textures = class_1068.method_52854(profile);
            account.downloadingDefault = textures;
            account.downloadStarted = System.currentTimeMillis();
            account.downloading = class_310.method_1551().method_1582().method_73544(profile, false);
            // A playerdb result is retried after MOJANG_DOWN_MS so Mojang gets another chance; a
            // Mojang result is refreshed after REFRESH_MS.
            account.retryAt = System.currentTimeMillis() + (current ? REFRESH_MS : MOJANG_DOWN_MS);
        } catch (IOException | RuntimeException e) {
            DradaNor.LOGGER.warn("Couldn't load the skin of {}: {}", name, e.toString());
            account.unreachable = true;
            account.retryAt = System.currentTimeMillis() + RETRY_MS;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            account.loading = false;
        }
    }

    public static void findAccounts(Iterator<String> candidates, BooleanSupplier keepGoing,
                                    Consumer<List<String>> found, Consumer<Boolean> finished) {
        class_310 client = class_310.method_1551();
        Thread thread = new Thread(() -> {
            boolean done = false;
            try {
                loadKnown();
                // Names saved by earlier runs are reported first, in random order.
                if (!KNOWN.isEmpty()) {
                    List<String> known = new ArrayList<>(KNOWN.values());
                    Collections.shuffle(known);
                    client.execute(() -> found.accept(known));
                    Thread.sleep(100);
                }
                int failures = 0;
                // The lookup counter counts requests, four per round, so at most 75 rounds of up
                // to 10 names each, 3000 names in all. The search also stops after
                // MOST_BULK_FAILURES failed rounds in a row.
                for (int lookup = 0; lookup < MOST_BULK_LOOKUPS && failures < MOST_BULK_FAILURES;
                        lookup += PARALLEL_LOOKUPS) {
                    if (!keepGoing.getAsBoolean()) {
                        done = true;
                        break;
                    }
                    List<CompletableFuture<HttpResponse<String>>> requests = new ArrayList<>();
                    for (int i = 0; i < PARALLEL_LOOKUPS; i++) {
                        JsonArray batch = new JsonArray();
                        while (batch.size() < BULK_SIZE && candidates.hasNext()) {
                            String candidate = candidates.next();
                            // Invalid and already known names are skipped here so they take no
                            // batch slots.
                            if (VALID_NAME.matcher(candidate).matches()
                                    && !KNOWN.containsKey(candidate.toLowerCase(Locale.ROOT))) {
                                batch.add(candidate);
                            }
                        }
                        if (batch.isEmpty()) break;
                        requests.add(HTTP.sendAsync(bulkRequest(batch),
                                HttpResponse.BodyHandlers.ofString()));
                    }
                    // A round with no names means the candidates are used up, which ends the
                    // search.
                    if (requests.isEmpty()) break;

                    List<String> accounts = new ArrayList<>();
                    boolean failed = false;
                    for (CompletableFuture<HttpResponse<String>> request : requests) {
                        try {
                            accounts.addAll(readBulk(request.get()));
                        } catch (ExecutionException | IOException | RuntimeException e) {
                            failed = true;
                            DradaNor.LOGGER.warn("Couldn't check names with Mojang: {}", e.toString());
                        }
                    }
                    if (!accounts.isEmpty()) {
                        saveKnown();
                        client.execute(() -> found.accept(accounts));
                    }
                    // A round counts as failed only when a request failed and none returned
                    // accounts; any found account resets the count.
                    if (failed && accounts.isEmpty()) {
                        failures++;
                        Thread.sleep(BULK_FAILED_WAIT_MS);
                    } else {
                        failures = 0;
                        Thread.sleep(BULK_GAP_MS);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // finished gets true only when keepGoing stopped the search; running out of names,
            // reaching the limits or an interrupt all give false.
            boolean succeeded = done;
            client.execute(() -> finished.accept(succeeded));
        }, "dradanor account finder");
        thread.setDaemon(true);
        thread.start();
    }

    private static void loadKnown() {
        if (knownLoaded) return;
        // The flag is set before reading, so a file that fails to read is not read again.
        knownLoaded = true;
        try {
            if (!Files.exists(KNOWN_FILE)) return;
            for (String row : Files.readAllLines(KNOWN_FILE, StandardCharsets.UTF_8)) {
                // Each row is a name and an id separated by whitespace; rows with fewer parts or
                // an invalid name are skipped.
                String[] parts = row.trim().split("\\s+");
                if (parts.length >= 2 && VALID_NAME.matcher(parts[0]).matches()) {
                    String key = parts[0].toLowerCase(Locale.ROOT);
                    KNOWN.put(key, parts[0]);
                    KNOWN_IDS.put(key, parts[1]);
                }
            }
        } catch (IOException e) {
            DradaNor.LOGGER.warn("Couldn't read known accounts: {}", e.toString());
        }
    }

    /**
     * Synchronized so two rounds never write the file at once. Names without an id are not saved.
     */
    private static synchronized void saveKnown() {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, String> entry : KNOWN.entrySet()) {
            String id = KNOWN_IDS.get(entry.getKey());
            if (id != null) rows.add(entry.getValue() + ' ' + id);
        }
        try {
            Files.createDirectories(KNOWN_FILE.getParent());
            Files.write(KNOWN_FILE, rows, StandardCharsets.UTF_8);
        } catch (IOException e) {
            DradaNor.LOGGER.warn("Couldn't save known accounts: {}", e.toString());
        }
    }

    private static HttpRequest bulkRequest(JsonArray names) {
        return HttpRequest.newBuilder(URI.create(BULK_LOOKUP))
                .timeout(REQUEST_TIMEOUT)
                .header("User-Agent", "dradanor")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(names.toString()))
                .build();
    }

    private static List<String> readBulk(HttpResponse<String> response) throws IOException {
        if (response.statusCode() != 200)
            throw new IOException("HTTP " + response.statusCode() + " from " + BULK_LOOKUP);
        List<String> accounts = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(response.body()).getAsJsonArray()) {
            JsonObject account = element.getAsJsonObject();
            String name = account.get("name").getAsString();
            String key = name.toLowerCase(Locale.ROOT);
            KNOWN.put(key, name);
            // A name without an id is still marked known for this session but is not written to
            // the file.
            if (account.has("id")) KNOWN_IDS.put(key, account.get("id").getAsString());
            accounts.add(name);
        }
        return accounts;
    }

    private static GameProfile fromMojang(String name) throws IOException, InterruptedException {
        String found = fetch("https://api.minecraftservices.com/minecraft/profile/lookup/name/" + name);
        if (found == null) return null;
        String id = JsonParser.parseString(found).getAsJsonObject().get("id").getAsString();
        KNOWN_IDS.put(name.toLowerCase(Locale.ROOT), id);
        return fromSession(id);
    }

    public static GameProfile profileById(UUID id) {
        try {
            // The session server is addressed by the id without dashes.
            return fromSession(id.toString().replace("-", ""));
        } catch (Exception e) {
            return null;
        }
    }

    private static GameProfile fromSession(String id) throws IOException, InterruptedException {
        String session = fetch("https://sessionserver.mojang.com/session/minecraft/profile/" + id);
        // A stored id the session server does not know is treated as a failure, which makes load
        // fall back to playerdb.
        if (session == null) throw new IOException("No profile for " + id);
        return profile(JsonParser.parseString(session).getAsJsonObject());
    }

    private static GameProfile fromPlayerDb(String name) throws IOException, InterruptedException {
        String body = fetch("https://playerdb.co/api/player/minecraft/" + name);
        if (body == null) return null;
        JsonObject player = JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("player");
        return profile(player);
    }

    private static GameProfile profile(JsonObject json) throws IOException {
        // Handles both playerdb fields (username, raw_id) and Mojang fields (name, id).
        String name = json.has("username") ? json.get("username").getAsString() : json.get("name").getAsString();
        String id = json.has("raw_id") ? json.get("raw_id").getAsString() : json.get("id").getAsString();
        for (JsonElement element : json.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            if (property.get("name").getAsString().equals("textures")) {
                ImmutableMultimap<String, Property> textures = ImmutableMultimap.of(
                        "textures", new Property("textures", property.get("value").getAsString()));
                return new GameProfile(UndashedUuid.fromStringLenient(id), name, new PropertyMap(textures));
            }
        }
        throw new IOException("No textures for " + name);
    }

    private static String fetch(String url) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(REQUEST_TIMEOUT)
                .header("User-Agent", "dradanor")
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        int status = response.statusCode();
        // These statuses mean no such account and give null; any other status other than 200
        // throws.
        if (status == 400 || status == 404 || status == 204) return null;
        if (status != 200) throw new IOException("HTTP " + status + " from " + url);
        return response.body();
    }
}
