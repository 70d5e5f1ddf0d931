package dev.dradanor.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts an embed to a Discord webhook. No web calls are made in this build: {@link #send} builds the
 * message, logs that it was not posted and reports a failure.
 */
public final class Webhook {
    private static final Logger LOGGER = LoggerFactory.getLogger("dradanor");

    private Webhook() {
    }

    /** Whether the URL is set and is a web link. */
    public static boolean valid(String url) {
        return url != null && url.trim().matches("https?://\\S+");
    }

    /** The text with Discord's markdown characters escaped, so names show as written. */
    public static String escape(String text) {
        return text.replaceAll("([\\\\*_~`|>])", "\\\\$1");
    }

    /** Posts the embed; {@code done} is told whether it was sent (here: never). */
    public static void send(String url, Embed embed, Consumer<Boolean> done) {
        LOGGER.warn("Webhook not sent (web calls are not made in this build): {}", embed.json());
        done.accept(false);
    }

    /** One embed: a title, a description, a color, and text above it (for a mention). */
    public static final class Embed {
        private final String title;
        private final String description;
        private final int color;
        private String content = "";

        public Embed(String title, String description, int color) {
            this.title = title;
            this.description = description;
            this.color = color;
        }

        public Embed content(String content) {
            this.content = content;
            return this;
        }

        /** The message as Discord takes it. */
        public String json() {
            JsonObject embed = new JsonObject();
            embed.addProperty("title", title);
            embed.addProperty("description", description);
            embed.addProperty("color", color);
            JsonArray embeds = new JsonArray();
            embeds.add(embed);
            JsonObject message = new JsonObject();
            message.addProperty("content", content);
            message.add("embeds", embeds);
            return message.toString();
        }
    }
}
