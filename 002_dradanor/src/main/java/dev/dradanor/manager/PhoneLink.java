package dev.dradanor.manager;

import dev.dradanor.DradaNor;
import java.util.List;
import java.util.function.Consumer;

/**
 * The phone's online messages between dradanor users, through the link.example relay. That relay is an
 * outside service and is not reached from this build: the link never connects, sends nothing (false)
 * and sees nobody online.
 */
public class PhoneLink {
    /** The longest message the link carries. */
    private static final int MAX_MESSAGE = 256;

    /** A message from another user: to everyone, or direct to you. */
    public record Incoming(String from, String text, boolean direct) {
    }

    private final String self;
    private final Consumer<Incoming> receiver;
    private boolean stopped;

    public PhoneLink(String self, Consumer<Incoming> receiver) {
        this.self = self;
        this.receiver = receiver;
        DradaNor.LOGGER.info("Phone link: link.example is not reachable here, online messages are off");
    }

    public String self() {
        return self;
    }

    public boolean connected() {
        return false;
    }

    public void tick() {
    }

    public void stop() {
        stopped = true;
    }

    /** Users who came online since the last call. */
    public List<String> takeJoined() {
        return List.of();
    }

    public List<String> online() {
        return List.of();
    }

    public boolean isOnline(String name) {
        return false;
    }

    /** Sends to one user; false when it could not be sent. */
    public boolean sendDirect(String to, String text) {
        return false;
    }

    /** Sends to everyone; false when it could not be sent. */
    public boolean sendAll(String text) {
        return false;
    }

    /** Typed text made fit to send: one line, no formatting codes or invisible marks, at most MAX_MESSAGE long. */
    public static String clean(String typed) {
        if (typed == null) return "";
        String text = typed.replaceAll("\u00a7.?", "").replaceAll("[\\p{Cntrl}\u2063]", " ")
                .replaceAll("\\s+", " ").trim();
        return text.length() > MAX_MESSAGE ? text.substring(0, MAX_MESSAGE) : text;
    }
}
