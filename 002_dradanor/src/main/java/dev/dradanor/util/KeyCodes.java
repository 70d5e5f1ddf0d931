/*
 * Converts key bindings between the key values InputConstants uses at runtime and the integers
 * written to config files, through a fixed table of "key.keyboard.<name>" names and their codes.
 * toFile looks up a key's InputConstants name and stores that name's table code. fromFile maps a
 * saved code back to a name and asks InputConstants for the value it has now. Negative values pass
 * through both ways unchanged, and anything the table or InputConstants does not know becomes -1.
 */
package dev.dradanor.util;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

public final class KeyCodes {
    private KeyCodes() {
    }

    // bindings are saved as GLFW key codes; old SDL scancodes are still accepted
    // so old config files still load
    private static final Map<Integer, String> NAMES = new HashMap<>();
    /**
     * Reverse of NAMES. Both maps are filled only by put, so they stay exact inverses.
     */
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        put(32, "space");
        put(39, "apostrophe");
        put(44, "comma");
        put(45, "minus");
        put(46, "period");
        put(47, "slash");
        // Digits 0-9 are codes 48-57 and letters a-z are 65-90, matching their ASCII values.
        for (int i = 0; i <= 9; i++)
            put(48 + i, String.valueOf(i));
        put(59, "semicolon");
        put(61, "equal");
        for (char c = 'a'; c <= 'z'; c++)
            put(65 + (c - 'a'), String.valueOf(c));
        put(91, "left.bracket");
        put(92, "backslash");
        put(93, "right.bracket");
        put(96, "grave.accent");
        put(161, "world.1");
        put(162, "world.2");
        put(256, "escape");
        put(257, "enter");
        put(258, "tab");
        put(259, "backspace");
        put(260, "insert");
        put(261, "delete");
        put(262, "right");
        put(263, "left");
        put(264, "down");
        put(265, "up");
        put(266, "page.up");
        put(267, "page.down");
        put(268, "home");
        put(269, "end");
        put(280, "caps.lock");
        put(281, "scroll.lock");
        put(282, "num.lock");
        put(283, "print.screen");
        put(284, "pause");
        // f1-f25 take codes 290-314.
        for (int i = 1; i <= 25; i++)
            put(289 + i, "f" + i);
        // keypad.0 to keypad.9 take codes 320-329.
        for (int i = 0; i <= 9; i++)
            put(320 + i, "keypad." + i);
        put(330, "keypad.decimal");
        put(331, "keypad.divide");
        put(332, "keypad.multiply");
        put(333, "keypad.subtract");
        put(334, "keypad.add");
        put(335, "keypad.enter");
        put(336, "keypad.equal");
        put(340, "left.shift");
        put(341, "left.control");
        put(342, "left.alt");
        put(343, "left.win");
        put(344, "right.shift");
        put(345, "right.control");
        put(346, "right.alt");
        put(347, "right.win");
        put(348, "menu");
    }

    private static void put(int glfw, String name) {
        NAMES.put(glfw, "key.keyboard." + name);
        CODES.put("key.keyboard." + name, glfw);
    }

    /**
     * A key whose InputConstants name is missing from the table is saved as -1. For example, a key
     * named "key.keyboard.a" is saved as 65.
     */
    public static int toFile(int key) {
        if (key < 0)
            return key;
        String name = InputConstants.Type.KEYBOARD.getOrCreate(key).getName();
        Integer glfw = CODES.get(name);
        return glfw == null ? -1 : glfw;
    }

    private static int oldSdl(int saved) {
        // SDL scancodes 4-29 are letters, so 4 becomes 65 ('a') and 29 becomes 90 ('z').
        if (saved >= 4 && saved <= 29)
            return 65 + (saved - 4);         // a-z
        if (saved >= 30 && saved <= 38)
            return 49 + (saved - 30);        // 1-9
        if (saved == 39)
            return 48;                       // 0
        // Only the eight SDL modifier scancodes 224-231 are mapped here; any other value gives -1.
        return switch (saved) {
            case 224 -> 341;                 // left control
            case 225 -> 340;                 // left shift
            case 226 -> 342;                 // left alt
            case 227 -> 343;                 // left win
            case 228 -> 345;                 // right control
            case 229 -> 344;                 // right shift
            case 230 -> 346;                 // right alt
            case 231 -> 347;                 // right win
            default -> -1;
        };
    }

    // reads a saved key, converting old SDL scancodes to GLFW codes first
    public static int fromFile(int saved) {
        if (saved < 0)
            return saved;
        // Only values below 32 or from 163 to 255 go through oldSdl, e.g. 4 becomes 65. Values
        // 32-162 and 256 and up are looked up in the table directly.
        if (saved < 32 || (saved > 162 && saved < 256)) {
            int glfw = oldSdl(saved);
            if (glfw == -1)
                return -1;
            saved = glfw;
        }
        String name = NAMES.get(saved);
        if (name == null)
            return -1;
        // The name is resolved through InputConstants, so the result is that key's current runtime
        // value, and a name it does not recognise gives -1.
        InputConstants.Key key = InputConstants.getKey(name);
        return key == InputConstants.UNKNOWN ? -1 : key.getValue();
    }
}
