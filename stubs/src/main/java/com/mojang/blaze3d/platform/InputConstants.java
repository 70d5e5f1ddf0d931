package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.lwjgl.sdl.SDLScancode.*;

/**
 * Stand-in for the game's InputConstants: keys and mouse buttons by code, and which keys are held.
 * The host marks keys held or released through {@link #setKeyDown}. Written from this project's calls alone.
 */
public final class InputConstants {
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(SDL_SCANCODE_UNKNOWN);

    /** Keyboard key names by key value; the game's key values are SDL scancodes. */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    private static final Map<String, Key> BY_NAME = new HashMap<>();

    static {
        String[] plain = {"space", "apostrophe", "comma", "minus", "period", "slash", "semicolon", "equal",
                "left.bracket", "backslash", "right.bracket", "grave.accent", "escape", "enter", "tab", "backspace",
                "insert", "delete", "right", "left", "down", "up", "page.up", "page.down", "home", "end",
                "caps.lock", "scroll.lock", "num.lock", "print.screen", "pause", "menu",
                "keypad.decimal", "keypad.divide", "keypad.multiply", "keypad.subtract", "keypad.add",
                "keypad.enter", "keypad.equal", "left.shift", "left.control", "left.alt", "left.win",
                "right.shift", "right.control", "right.alt", "right.win"};
        int[] codes = {SDL_SCANCODE_SPACE, SDL_SCANCODE_APOSTROPHE, SDL_SCANCODE_COMMA, SDL_SCANCODE_MINUS,
                SDL_SCANCODE_PERIOD, SDL_SCANCODE_SLASH, SDL_SCANCODE_SEMICOLON, SDL_SCANCODE_EQUALS,
                SDL_SCANCODE_LEFTBRACKET, SDL_SCANCODE_BACKSLASH, SDL_SCANCODE_RIGHTBRACKET, SDL_SCANCODE_GRAVE,
                SDL_SCANCODE_ESCAPE, SDL_SCANCODE_RETURN, SDL_SCANCODE_TAB, SDL_SCANCODE_BACKSPACE,
                SDL_SCANCODE_INSERT, SDL_SCANCODE_DELETE, SDL_SCANCODE_RIGHT, SDL_SCANCODE_LEFT, SDL_SCANCODE_DOWN,
                SDL_SCANCODE_UP, SDL_SCANCODE_PAGEUP, SDL_SCANCODE_PAGEDOWN, SDL_SCANCODE_HOME, SDL_SCANCODE_END,
                SDL_SCANCODE_CAPSLOCK, SDL_SCANCODE_SCROLLLOCK, SDL_SCANCODE_NUMLOCKCLEAR, SDL_SCANCODE_PRINTSCREEN,
                SDL_SCANCODE_PAUSE, SDL_SCANCODE_APPLICATION, SDL_SCANCODE_KP_PERIOD, SDL_SCANCODE_KP_DIVIDE,
                SDL_SCANCODE_KP_MULTIPLY, SDL_SCANCODE_KP_MINUS, SDL_SCANCODE_KP_PLUS, SDL_SCANCODE_KP_ENTER,
                SDL_SCANCODE_KP_EQUALS, SDL_SCANCODE_LSHIFT, SDL_SCANCODE_LCTRL, SDL_SCANCODE_LALT, SDL_SCANCODE_LGUI,
                SDL_SCANCODE_RSHIFT, SDL_SCANCODE_RCTRL, SDL_SCANCODE_RALT, SDL_SCANCODE_RGUI};
        for (int i = 0; i < plain.length; i++) name(codes[i], plain[i]);
        for (int i = 0; i < 26; i++) name(SDL_SCANCODE_A + i, String.valueOf((char) ('a' + i)));
        for (int i = 1; i <= 9; i++) name(SDL_SCANCODE_1 + i - 1, String.valueOf(i));
        name(SDL_SCANCODE_0, "0");
        for (int i = 1; i <= 9; i++) name(SDL_SCANCODE_KP_1 + i - 1, "keypad." + i);
        name(SDL_SCANCODE_KP_0, "keypad.0");
        for (int i = 1; i <= 12; i++) name(SDL_SCANCODE_F1 + i - 1, "f" + i);
        for (int i = 13; i <= 24; i++) name(SDL_SCANCODE_F13 + i - 13, "f" + i);
    }

    private static void name(int code, String name) {
        KEY_NAMES.put(code, "key.keyboard." + name);
        BY_NAME.put("key.keyboard." + name, Type.KEYBOARD.getOrCreate(code));
    }

    /** The key with this name, or {@link #UNKNOWN}. */
    public static Key getKey(String name) {
        return BY_NAME.getOrDefault(name, UNKNOWN);
    }

    private InputConstants() {}

    public static void setKeyDown(int keyCode, boolean down) {
        if (down) DOWN.add(keyCode);
        else DOWN.remove(keyCode);
    }

    public static boolean isKeyDown(int keyCode) {
        return DOWN.contains(keyCode);
    }

    public static boolean isKeyDown(Window window, int keyCode) {
        return isKeyDown(keyCode);
    }

    public enum Type {
        KEYBOARD, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public synchronized Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** "key.keyboard.a" and the like; a key with no name is "key.keyboard.unknown". */
        public String getName() {
            if (type == Type.MOUSE) return "key.mouse." + value;
            return KEY_NAMES.getOrDefault(value, "key.keyboard.unknown");
        }

        /** The key as shown to the player: the last part of its name ("key.keyboard.left.shift" is "left shift"). */
        public net.minecraft.network.chat.Component getDisplayName() {
            String name = getName();
            String prefix = type == Type.MOUSE ? "key.mouse." : "key.keyboard.";
            return net.minecraft.network.chat.Component.literal(name.substring(prefix.length()).replace('.', ' '));
        }
    }
}
