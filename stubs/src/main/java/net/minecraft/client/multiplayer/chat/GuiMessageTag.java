package net.minecraft.client.multiplayer.chat;

/**
 * Stand-in for the game's GuiMessageTag, written from this project's calls alone: the marker beside a
 * chat line (system, not secure...).
 */
public record GuiMessageTag(int indicatorColor, String logTag) {
    public static GuiMessageTag system() {
        return new GuiMessageTag(0xFF999999, "System");
    }
}
