package dev.dradanor.account;

import java.util.UUID;

import net.minecraft.client.User;

/**
 * The account switched in for this session, in place of the one the game was launched with. While
 * one is set, the client answers with it wherever the game asks for its user.
 */
public final class SessionSwitch {

    private static volatile User current;

    private SessionSwitch() {}

    /** Whether another account than the launched one is in use. */
    public static boolean switched() {
        return current != null;
    }

    /** Whether the game's user is to be answered with {@link #activeUser()}. */
    public static boolean overriding() {
        return current != null;
    }

    /** The switched-in account, or null. */
    public static User current() {
        return current;
    }

    public static User activeUser() {
        return current;
    }

    /** Uses this account from now on; null goes back to the launched one. */
    public static void use(User user) {
        current = user;
    }

    /** The switched-in account with this id has a new name. */
    public static void renameCurrent(UUID id, String name) {
        User user = current;
        if (user != null && user.getProfileId().equals(id)) current = new User(name, id);
    }
}
