package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the Fabric API's ClientReceiveMessageEvents, written from this project's calls alone:
 * GAME is fired for each game (system) message the client receives; overlay is true for the action bar.
 */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<Game> GAME = new Event<>(ls -> (message, overlay) -> ls.forEach(l -> l.onReceiveGameMessage(message, overlay)));

    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    /** Fired before a game message is shown; a listener that returns false drops the message. */
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(ls -> (message, overlay) -> {
        for (AllowGame l : ls) {
            if (!l.allowReceiveGameMessage(message, overlay)) return false;
        }
        return true;
    });

    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    /** Fired for each chat line a player sent that the client receives (AutoFlirtModule). */
    public static final Event<Chat> CHAT = new Event<>(ls -> (message, signedMessage, sender, params, receivedAt) ->
            ls.forEach(l -> l.onReceiveChatMessage(message, signedMessage, sender, params, receivedAt)));

    public interface Chat {
        void onReceiveChatMessage(Component message, net.minecraft.network.chat.PlayerChatMessage signedMessage,
                                  com.mojang.authlib.GameProfile sender, net.minecraft.network.chat.ChatType.Bound params, java.time.Instant receivedAt);
    }
}
