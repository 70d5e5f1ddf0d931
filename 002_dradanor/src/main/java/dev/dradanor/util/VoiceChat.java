package dev.dradanor.util;

import java.util.UUID;

/**
 * The phone's bridge to a voice chat mod (groups, mute, deafen). No voice chat mod is part of this build:
 * it is never available or connected, no group is made or joined, and mute and deafen are only kept here.
 */
public final class VoiceChat {
    private static boolean muted;
    private static boolean deafened;

    private VoiceChat() {
    }

    /** Whether a voice chat mod is installed. */
    public static boolean available() {
        return false;
    }

    /** Whether it is connected to the server's voice chat. */
    public static boolean connected() {
        return false;
    }

    /** The group you are in, or null. */
    public static UUID group() {
        return null;
    }

    /** Asks to make a group with the password (and join it); nothing happens when not connected. */
    public static void createGroup(String name, String password) {
    }

    /** Asks to join a group; nothing happens when not connected. */
    public static void joinGroup(UUID group, String password) {
    }

    public static void leaveGroup() {
    }

    public static boolean muted() {
        return muted;
    }

    public static void setMuted(boolean value) {
        muted = value;
    }

    public static boolean deafened() {
        return deafened;
    }

    public static void setDeafened(boolean value) {
        deafened = value;
    }
}
