/*
 * Builds sound events once, when the class loads, by passing each short name through event(); the
 * two play overloads then send a sound to the client's sound manager, with the single-volume form
 * filling in a pitch of 1.0.
 */
package dev.dradanor.module.larp;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/**
 * Sound events for the larp modules. Each lives in the dradanor namespace under a "ui." path, so
 * "shutter" becomes dradanor:ui.shutter.
 */
public final class LarpSounds {
    /**
     * Each constant is created in declaration order during class initialisation, so referencing
     * any one of them builds all twenty.
     */
    public static final class_3414 LEDGER_NOTIFY        = event("ledger_notify");
    public static final class_3414 PHONE_TEXT           = event("phone_text");
    public static final class_3414 PHONE_UNLOCK         = event("phone_unlock");
    public static final class_3414 PHONE_TAP            = event("phone_tap");
    public static final class_3414 LEDGER_BEEP          = event("ledger_beep");
    public static final class_3414 LEDGER_SUCCESS       = event("ledger_success");
    public static final class_3414 SHUTTER              = event("shutter");
    public static final class_3414 CHAMPAGNE_POP        = event("champagne_pop");
    public static final class_3414 CHAMPAGNE_SPRAY      = event("champagne_spray");
    public static final class_3414 JET_ENGINE           = event("jet_engine");
    public static final class_3414 HELI_ROTOR           = event("heli_rotor");
    public static final class_3414 CAR_ENGINE           = event("car_engine");
    public static final class_3414 CAR_START            = event("car_start");
    public static final class_3414 FBI_SIREN            = event("fbi_siren");
    public static final class_3414 FBI_BREACH           = event("fbi_breach");
    public static final class_3414 FBI_FLASHBANG        = event("fbi_flashbang");
    public static final class_3414 FBI_CUFFS            = event("fbi_cuffs");
    public static final class_3414 FBI_DOOR             = event("fbi_door");
    public static final class_3414 MONEY_COUNTER        = event("money_counter");
    public static final class_3414 TYPING               = event("typing");

    private LarpSounds() {}

    /**
     * Only the path gets the "ui." prefix; the namespace is fixed, so callers pass the bare name
     * such as "typing".
     */
    private static class_3414 event(String name) {
        return class_3414.method_47908(class_2960.method_60655("dradanor", "ui." + name));
    }

    /**
     * Passes 1.0f as the pitch because the three-argument form takes pitch before volume.
     */
    public static void play(class_3414 sound, float volume) {
        play(sound, 1.0f, volume);
    }

    /**
     * Wraps the event in a non-positional sound instance with the given pitch and volume, then
     * plays it through the running client's sound manager.
     */
    public static void play(class_3414 sound, float pitch, float volume) {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4757(sound, pitch, volume));
    }
}
