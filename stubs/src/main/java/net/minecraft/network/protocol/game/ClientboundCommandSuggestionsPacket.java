package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundCommandSuggestionsPacket, written from this project's calls alone: the
 * server's completions for the request of that id, replacing the text from {@code start} for {@code length}.
 */
public record ClientboundCommandSuggestionsPacket(int id, int start, int length, List<Entry> suggestions)
        implements Packet<ClientGamePacketListener> {
    public record Entry(String text, Optional<Component> tooltip) {}

    /** The completions as Brigadier suggestions. */
    public com.mojang.brigadier.suggestion.Suggestions toSuggestions() {
        return new com.mojang.brigadier.suggestion.Suggestions(
            suggestions.stream().map(e -> new com.mojang.brigadier.suggestion.Suggestion(e.text())).toList());
    }
}
