package dev.dradanor.util.playerbypass;

/** What the server sent for one section's sky light. */
public enum LightSectionStatus {
    /** Nothing sent yet. */
    UNKNOWN,
    /** Sent as empty (no light data). */
    EMPTY,
    /** Sent with some light in it. */
    PRESENT,
    /** Sent, but every value is zero: a dark section. */
    ZEROED_PRESENT
}
