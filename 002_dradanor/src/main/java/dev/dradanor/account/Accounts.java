package dev.dradanor.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.dradanor.DradaNor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The saved accounts (name and id), kept in dradanor/accounts.json in the game folder.
 */
public final class Accounts {

    /** One saved account. */
    public record Account(String name, UUID id) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static List<Account> accounts;

    private Accounts() {}

    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("accounts.json");
    }

    /** The saved accounts, read from the file the first time. */
    public static synchronized List<Account> all() {
        if (accounts == null) {
            accounts = new ArrayList<>();
            try {
                if (Files.exists(file())) {
                    List<Account> read = GSON.fromJson(Files.readString(file()), new TypeToken<List<Account>>() {}.getType());
                    if (read != null) read.stream().filter(a -> a != null && a.name() != null && a.id() != null).forEach(accounts::add);
                }
            } catch (Exception e) {
                DradaNor.LOGGER.warn("Couldn't read the saved accounts: {}", e.getMessage());
            }
        }
        return List.copyOf(accounts);
    }

    /** Saves an account, replacing the one with the same id. */
    public static synchronized void add(Account account) {
        all();
        accounts.removeIf(a -> a.id().equals(account.id()));
        accounts.add(account);
        save();
    }

    public static synchronized void remove(UUID id) {
        all();
        if (accounts.removeIf(a -> a.id().equals(id))) save();
    }

    /** The saved account with this id now goes by this name. */
    public static synchronized void renamed(UUID id, String name) {
        all();
        boolean changed = false;
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).id().equals(id)) {
                accounts.set(i, new Account(name, id));
                changed = true;
            }
        }
        if (changed) save();
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(accounts));
        } catch (Exception e) {
            DradaNor.LOGGER.warn("Couldn't save the accounts: {}", e.getMessage());
        }
    }
}
