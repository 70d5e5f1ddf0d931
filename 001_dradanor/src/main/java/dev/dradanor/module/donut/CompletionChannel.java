package dev.dradanor.module.donut;

import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2596;
import net.minecraft.class_2639;
import net.minecraft.class_2805;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * A tracked conversation with the server's tab-completion.
 *
 * <p>Every completion request goes out under the same transaction id, so an answer cannot be told
 * apart by its id. This class keeps an ordered line of the requests that were sent, both its own
 * and the player's, and matches each answer to the oldest waiting request whose word the
 * suggestions complete. Callers poll the suggestions that answered their own request by key.
 *
 * <p>A request can be sent in its slash form, its bare form or both; a request sent in both forms
 * waits for two answers before it is finished.
 */
public final class CompletionChannel {

    public static final CompletionChannel INSTANCE = new CompletionChannel();

    /** The transaction id every request is sent under. */
    private static final int WIRE_ID = 0;

    /** Age after which any request is dropped from the line. */
    private static final long FORGET_MS = 15_000L;

    /** Age after which a request the player sent themselves is dropped from the line. */
    private static final long FOREIGN_MS = 4_000L;

    /** Stands for a completion request that was not sent through {@link #fire}: the player's own keyboard. */
    private static final Object FOREIGN = new Object();

    private final Object lock = new Object();
    /** Outstanding requests, oldest first. A request keeps waiting until each of its forms has an answer. */
    private final LinkedList<Request> line = new LinkedList<>();
    /** Fired requests still held, by the opaque key their owner polls with. */
    private final Map<Integer, Request> byKey = new HashMap<>();
    private Object connection;
    /** The next poll key to hand out. */
    private int nextKey = 1;
    /** True while {@link #fire} is on the wire, so this instance's own request is not logged as the player's. */
    private boolean sending;

    private CompletionChannel() { }

    // ----------------------------------------------------------------------------
    // Wiring
    // ----------------------------------------------------------------------------

    /** Log a completion request about to be sent. */
    public static void onSend(class_2596<?> packet) {
        INSTANCE.outgoing(packet);
    }

    /**
     * Match a received command suggestions packet to the request it answers.
     *
     * @return {@code true} if it answered a request fired through this instance
     */
    public static boolean onReceive(class_2596<?> packet) {
        return INSTANCE.ingest(packet);
    }

    // ----------------------------------------------------------------------------
    // API
    // ----------------------------------------------------------------------------

    /**
     * Request completions for {@code partial} attributed to {@code owner}.
     *
     * <p>The request is logged before it is sent, so a fast response can never race ahead of its
     * own bookkeeping.
     *
     * @return a poll key, or {@code -1} if the request could not be sent
     */
    public int fire(Object owner, String partial, Form form) {
        class_634 net = class_310.method_1551().method_1562();
        if (net == null || owner == null || partial == null) return -1;

        Request request;
        synchronized (lock) {
            follow(net);
            int key = nextKey++;
            // A key that wrapped onto one still held would answer two conversations at once.
            if (nextKey == Integer.MAX_VALUE) nextKey = 1;
            request = new Request(key, owner, want(partial), System.currentTimeMillis(),
                    form == Form.BOTH ? 2 : 1);
            line.addLast(request);
            byKey.put(key, request);
        }

        sending = true;
        try {
            if (form != Form.BARE)  net.method_52787(new class_2805(WIRE_ID, "/" + partial));
            if (form != Form.SLASH) net.method_52787(new class_2805(WIRE_ID, partial));
        } catch (RuntimeException e) {
            synchronized (lock) {
                line.remove(request);
                byKey.remove(request.key);
            }
            return -1;
        } finally {
            sending = false;
        }
        return request.key;
    }

    /**
     * @return the suggestions answering {@code key}, or {@code null} while none have come back or
     *         the key is no longer held
     */
    public List<String> poll(int key) {
        synchronized (lock) {
            Request request = byKey.get(key);
            return request == null || request.forgotten ? null : request.names;
        }
    }

    /** Stop tracking a request for its owner. */
    public void forget(int key) {
        synchronized (lock) {
            Request request = byKey.remove(key);
            if (request == null) return;
            request.forgotten = true;
            // A request still waiting on an answer keeps its place in the line: leaving it would
            // shift every later request onto the wrong suggestions. One already answered is gone.
            if (!request.waiting()) line.remove(request);
        }
    }

    /** Drop requests that have waited too long. */
    public void prune(long now) {
        synchronized (lock) {
            expire(now);
        }
    }

    /** Forget everything {@code owner} requested, answered or not, so no response reaches it later. */
    public void clear(Object owner) {
        synchronized (lock) {
            Iterator<Request> it = line.iterator();
            while (it.hasNext()) {
                Request request = it.next();
                if (request.owner != owner) continue;
                request.forgotten = true;
                byKey.remove(request.key);
                if (!request.waiting()) it.remove();
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    private void outgoing(class_2596<?> packet) {
        if (sending) return; // our own request, claimed and logged by fire()
        if (!(packet instanceof class_2805 req)) return;

        class_634 net = class_310.method_1551().method_1562();
        synchronized (lock) {
            follow(net);
            line.addLast(new Request(WIRE_ID, FOREIGN, want(commandOf(req)), System.currentTimeMillis(), 1));
        }
    }

    private boolean ingest(class_2596<?> packet) {
        if (!(packet instanceof class_2639 rsp)) return false;

        // Only the suggestion texts are kept; tooltips are ignored.
        List<String> names = new ArrayList<>();
        for (Suggestion suggestion : rsp.method_11397().getList()) {
            String name = suggestion.getText();
            if (name == null || name.isBlank()) continue;
            names.add(name.trim());
        }

        // The first and last suggestions both have to complete the word a request asked for.
        String first = names.isEmpty() ? "" : core(names.get(0));
        String last  = names.isEmpty() ? "" : core(names.get(names.size() - 1));

        synchronized (lock) {
            expire(System.currentTimeMillis());

            // The oldest waiting request whose word matches is the one answered; an empty answer
            // goes to the oldest waiting request.
            Request target = null;
            for (Request request : line) {
                if (!request.waiting()) continue;
                if (names.isEmpty() || (first.startsWith(request.want) && last.startsWith(request.want))) {
                    target = request;
                    break;
                }
            }
            if (target == null) return false;

            for (Iterator<Request> it = line.iterator(); it.hasNext(); ) {
                Request request = it.next();
                if (request == target) break;
                if (!request.waiting()) continue;
                // A waiting request ahead of the target was skipped and will get no answer.
                request.answered = request.expected;
                if (request.owner == FOREIGN || request.forgotten) it.remove();
            }

            target.answered++;
            if (!names.isEmpty()) {
                // The first non-empty answer of a pair is kept.
                if (target.names == null || target.names.isEmpty()) target.names = List.copyOf(names);
            } else if (target.names == null && !target.waiting()) {
                target.names = List.of();
            }

            // A finished request that nobody will poll leaves the line.
            if (!target.waiting() && (target.owner == FOREIGN || target.forgotten)) line.remove(target);
            return target.owner != FOREIGN;
        }
    }

    private static String commandOf(class_2805 packet) {
        return packet.method_12148();
    }

    /** A new session means nothing earlier will ever be answered. Called with the lock held. */
    private void follow(class_634 net) {
        if (net == connection) return;
        connection = net;
        line.clear();
        byKey.clear();
    }

    private void expire(long now) {
        for (Iterator<Request> it = line.iterator(); it.hasNext(); ) {
            Request request = it.next();
            long age = now - request.at;
            boolean foreign = request.owner == FOREIGN;
            if (age <= FORGET_MS && (!foreign || age <= FOREIGN_MS)) continue;
            it.remove();
            if (!foreign) byKey.remove(request.key, request);
        }
    }

    /** The slash-less lowercase word the server actually suggested for. */
    static String want(String partial) {
        String text = partial == null ? "" : partial.trim();
        if (text.startsWith("/")) text = text.substring(1);
        // Completions are requested for the argument under the cursor, never for the command name.
        int space = text.lastIndexOf(' ');
        text = space >= 0 ? text.substring(space + 1) : "";
        return stripDots(text).toLowerCase(Locale.ROOT);
    }

    /** A suggestion normalised to the word it completes: colour codes, text before the last space, quotes and leading dots removed, lowercased. */
    public static String core(String raw) {
        String s = raw.replaceAll("§.", "").trim();
        int space = s.lastIndexOf(' ');
        if (space >= 0) s = s.substring(space + 1);
        s = s.replaceAll("^[\"']|[\"']$", "");
        return stripDots(s).toLowerCase(Locale.ROOT);
    }

    private static String stripDots(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == '.') i++;
        return s.substring(i);
    }

    /** Which forms of a command a request completes. */
    public enum Form { BOTH, SLASH, BARE }

    private static final class Request {
        final int key;
        final Object owner;
        final String want;
        final long at;
        /** Answers this request is owed: one for each form it completes. */
        final int expected;
        int answered;
        List<String> names;
        boolean forgotten;

        Request(int key, Object owner, String want, long at, int expected) {
            this.key = key;
            this.owner = owner;
            this.want = want;
            this.at = at;
            this.expected = expected;
        }

        boolean waiting() {
            return answered < expected;
        }
    }
}
