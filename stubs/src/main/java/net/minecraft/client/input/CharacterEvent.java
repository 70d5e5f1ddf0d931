package net.minecraft.client.input;

/**
 * Stand-in for the game's CharacterEvent, written from this project's calls alone: one character typed.
 */
public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** Chat takes every printable character except the section sign and DEL. */
    public boolean isAllowedChatCharacter() {
        return codepoint != 167 && codepoint >= 32 && codepoint != 127;
    }
}
