package dev.dradanor.module.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.DiscordIpc;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_2535;
import net.minecraft.class_634;
import net.minecraft.class_642;

// shows dradanor with your current server in your discord status,
// talking to the local discord client over its ipc
public class DiscordPresenceModule extends dev.dradanor.module.Module {
    // when the game process started (now, if that isn't known); the menu
    // card counts from here
    private static final long GAME_STARTED =
        ProcessHandle.current().info().startInstant().orElseGet(java.time.Instant::now).getEpochSecond();

    /**
     * Blank by default, and connect() rejects anything that is not 15 to 25 digits, so the link
     * keeps retrying until an ID is set.
     */
    private final StringSetting appId = add(new StringSetting("Application ID",
        "Your Discord application's ID (discord.com/developers); its name is what Discord shows", ""));
    private final StringSetting line = add(new StringSetting("Tagline",
        "Second line of the card (blank for none)", "dradanor on top"));
    private final BoolSetting showIp = add(new BoolSetting("Show Server IP",
        "Say which server you're on (off: just Multiplayer)", true));
    private final StringSetting buttonUrl = add(new StringSetting("Button Link",
        "A button on the card linking here (blank for none)", "https://client.example"));

    // the card as a plain record so "changed" is record equality and nothing
    // else: built on the game thread, sent from the ipc thread
    private record Card(String details, String state, long startedAt, String button) { }
    /**
     * Written on the game thread and read by the link thread, hence volatile.
     */
    private volatile Card card;

    private Link link;
    // the connection the join time belongs to; a new one restarts the clock
    private class_2535 session;

    private long joinedAt;

    public DiscordPresenceModule() {
        super("Discord Presence", "Shows dradanor and your server in your Discord status", Category.MISC);
    }

    @Override
    protected void onEnable() {
        session = null;
        // Seeded before the thread starts, because run() calls next.equals(sent) and would throw
        // on a null card.
        card = new Card("In Main Menu", line.get(), GAME_STARTED, buttonUrl.get().trim());
        // The new link waits for the old thread to finish, so two threads never hold a connection
        // at once.
        link = new Link(link);
        refresh();
        link.start();
    }

    @Override
    protected void onDisable() {
        if (link != null) link.stop();
        session = null;
    }
    @Override public void onTick() { refresh(); }
    // without a world the card is kept up to date per frame
    @Override public void onFrame() { if (mc.field_1687 == null && link != null) refresh(); }

    // rebuild the card from things the player asked to show; only a changed
    // card is worth telling the link about
    private void refresh() {
        class_634 listener = mc.method_1562();
        String details; long startedAt;
        if (listener != null) {
            // The clock restarts only when the connection object changes. The time is in epoch
            // seconds, matching GAME_STARTED.
            if (listener.method_48296() != session) { session = listener.method_48296(); joinedAt = System.currentTimeMillis() / 1000L; }
            details = place(listener.method_45734());
            startedAt = joinedAt;
        } else { session = null; details = "In Main Menu"; startedAt = GAME_STARTED; }
        Card next = new Card(details, line.get().trim(), startedAt, buttonUrl.get().trim());
        // An equal card leaves the link asleep.
        if (next.equals(card)) return;
        card = next;
        if (link != null) link.wake();
    }

    private String place(class_642 server) {
        // Checked before the server entry, which is not looked at for singleplayer.
        if (mc.method_1542()) return "Singleplayer";
        if (server == null) return "Multiplayer";
        if (server.method_52811()) return "Realms";
        if (server.method_2994()) return "LAN World";
        return showIp.get() ? "Playing " + server.field_3761 : "Multiplayer";
    }

    private static JsonObject activity(Card card) {
        JsonObject a = new JsonObject();
        a.addProperty("details", card.details());
        // A blank tagline leaves "state" out entirely rather than sending an empty line.
        if (!card.state().isEmpty()) a.addProperty("state", card.state());
        JsonObject t = new JsonObject();
        t.addProperty("start", card.startedAt());
        a.add("timestamps", t);
        JsonObject assets = new JsonObject();
        assets.addProperty("large_image", "logo");   // the key you name in discord.com/developers
        assets.addProperty("large_text", "dradanor");
        a.add("assets", assets);
        // only https links are sent as a button
        if (card.button().startsWith("https://")) {
            JsonObject b = new JsonObject();
            b.addProperty("label", "dradanor");
            b.addProperty("url", card.button());
            JsonArray buttons = new JsonArray();
            buttons.add(b);
            a.add("buttons", buttons);
        }
        return a;
    }

    // one thread per enable: it waits for the previous one to finish,
    // connects with the application id from the settings, backs off between
    // retries, sends the card when it changes (and repeats it now and then),
    // and clears the activity before it leaves
    private final class Link implements Runnable {
        /**
         * One thread per Link, and every enable makes a new Link.
         */
        private final Thread thread = new Thread(this, "dradanor Discord Presence");
        private Thread previous;      // last enable's thread, if any
        private volatile boolean running = true;

        private DiscordIpc ipc;
        private Card sent;
        private long sentAt;
        private long retryMs = 5000;

        Link(Link previous) {
            this.previous = previous != null ? previous.thread : null;
            thread.setDaemon(true);// never the reason the jvm won't die
        }

        void start() { thread.start(); }
        void wake() { LockSupport.unpark(thread); }

        // lets the loop end; it clears the activity on the way out
        void stop() {
            running = false;
            LockSupport.unpark(thread);
        }

        @Override
        public void run() {
            // If interrupted while waiting, the loop is skipped and the thread ends without
            // connecting.
            if (previous != null) { try { previous.join(); } catch (InterruptedException e) { running = false; } previous = null; }
            while (running) {
                // The wait doubles on each failure: 5s, 10s, 20s, then 30s from then on. A
                // successful connect puts it back to 5s.
                if (ipc == null && !connect()) { pause(retryMs); retryMs = Math.min(retryMs * 2, 30_000); continue; }
                try {
                    ipc.poll();
                    Card next = card;
                    // sentAt starts at 0, but a null sent already forces the first send.
                    long since = System.currentTimeMillis() - sentAt;
                    // a changed card goes at most every 4s, an unchanged one
                    // is repeated every minute
                    if (sent == null || since >= (next.equals(sent) ? 60_000 : 4_000)) send(next);
                } catch (IOException lost) { hangUp(); continue; }
                pause(1_000);
            }
            if (ipc != null) {// turn the presence off before leaving or it lingers stale in your status
                // Errors are ignored here because the thread is leaving either way.
                try { ipc.setActivity(null); } catch (IOException | DiscordIpc.RefusedException ignored) { }
                hangUp();
            }
        }

        private boolean connect() {
            String id = appId.get().trim();
            if (!id.matches("\\d{15,25}")) return false;   // discord application ids are snowflakes
            try { ipc = DiscordIpc.connect(id); }
            catch (IOException failure) { return false; }
            if (ipc == null) return false;
            // sent is cleared so the current card goes out straight away on the new connection.
            retryMs = 5_000; sent = null;
            return true;
        }

        // a card discord refuses still counts as sent, so it isn't retried
        // straight away
        private void send(Card next) throws IOException {
            try { ipc.setActivity(activity(next)); }
            catch (DiscordIpc.RefusedException refusal) { }
            // Recorded after a refusal too, so the same card waits the full interval before it is
            // tried again.
            sent = next; sentAt = System.currentTimeMillis();
        }

        private void hangUp() { ipc.close(); ipc = null; sent = null; }
        /**
         * wake() and stop() unpark the thread, so either one ends a pause early.
         */
        private void pause(long millis) { LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(millis)); }
    }
}
