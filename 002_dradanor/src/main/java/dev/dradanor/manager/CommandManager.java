/*
 * Parses chat lines that start with the command prefix and routes them by their first word to a
 * module's command handler, or to the built-in friend, waypoint and help handlers. handle wraps
 * run in the ChatUtil.replying counter, which is raised before dispatch and lowered in a finally
 * block. run splits the text after the prefix on whitespace and passes the token array, or a
 * rewritten copy of it, to the target. Most targets are looked up by class from
 * DradaNor.getModules() on each call. Any prefixed message with text after the prefix counts as
 * consumed, even an unknown word, which only prints a hint.
 */
package dev.dradanor.manager;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ConfigsModule;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.combat.GuardCommandModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.CasinoModule;
import dev.dradanor.module.larp.FakePayModule;
import dev.dradanor.module.larp.FakeSpawnerModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.ForceDispenserModule;
import dev.dradanor.module.larp.HangarModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.larp.LarpAsModule;
import dev.dradanor.module.larp.LedgerModule;
import dev.dradanor.module.larp.MansionModule;
import dev.dradanor.module.larp.PhoneModule;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.module.larp.YachtModule;
import dev.dradanor.module.movement.AutoElytraPilotModule;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.render.SkinChangerModule;
import dev.dradanor.module.render.SwordModelsModule;
import dev.dradanor.module.utility.AutoAreaMinerModule;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.util.ChatUtil;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

/**
 * Clientside chat commands.
 */
public class CommandManager {
    /**
     * The marker that turns a chat message into a client command. run strips exactly
     * PREFIX.length() characters, so the parsing does not depend on the prefix being one character
     * long.
     */
    public static final String PREFIX = ".";

    /** Handles a chat message, returning true if it was a command. */
    public boolean handle(String message) {
        // Raised for the whole dispatch so ChatUtil can tell that messages printed now are command
        // replies. Because the decrement sits in finally, the counter comes back down on every
        // exit, including an exception thrown by a module, so repeated or nested commands keep it
        // balanced.
        ChatUtil.replying++;
        try {
            return run(message);
        } finally {
            ChatUtil.replying--;
        }
    }

    private boolean run(String message) {
        // A bare prefix like "." returns false so the caller can treat it as ordinary chat. A
        // message like ". " passes this check, trims to an empty string and splits into one empty
        // token, which lands in the unknown-command default.
        if (!message.startsWith(PREFIX) || message.length() == PREFIX.length()) {
            return false;
        }
        // Trimming before the split keeps a leading space from producing an empty first token. For
        // ".wp add Home Base", parts becomes [wp, add, Home, Base]. Every sub-handler reads its
        // arguments from parts[1] onward, because parts[0] is always the command word.
        String[] parts = message.substring(PREFIX.length()).trim().split("\\s+");
        // Only the command word is lowercased, with Locale.ROOT, so the aliases match the same way
        // under any default locale. Arguments keep their case unless a handler lowers them itself.
        switch (parts[0].toLowerCase(Locale.ROOT)) {
            case "f", "friend", "friends" -> friend(parts);
            case "wp", "waypoint", "waypoints" -> waypoint(parts);
            // The guard module gets the raw remainder instead of tokens. For ".g  rally  now", the
            // text after the prefix trims to "g  rally  now". Cutting off the first token's length
            // and trimming leaves "rally  now", with the inner spacing kept.
            case "g", "guard" ->
                DradaNor.getModules().get(GuardCommandModule.class)
                        .command(message.substring(PREFIX.length()).trim().substring(parts[0].length()).trim());
            case "np", "nameprotect" -> DradaNor.getModules().get(NameProtectModule.class).command(parts);
            case "fp", "fakeplayer" -> DradaNor.getModules().get(FakePlayerModule.class).command(parts);
            case "sb", "scoreboard" -> DradaNor.getModules().get(ScoreboardEditModule.class).command(parts);
            // Hats go to the object returned by CosmeticsModule.robloxHats(), not to the module's
            // own command, which the "cos" alias reaches.
            case "hat", "hats" -> DradaNor.getModules().get(CosmeticsModule.class).robloxHats().command(parts);
            case "heli", "chopper", "helicopter" -> DradaNor.getModules().get(HelicopterModule.class).command(parts);
            case "hangar", "hanger" -> DradaNor.getModules().get(HangarModule.class).command(parts);
            case "house", "home", "mansion", "manson" -> DradaNor.getModules().get(MansionModule.class).command(parts);
            case "boat", "yacht", "yaught", "yatch" -> DradaNor.getModules().get(YachtModule.class).command(parts);
            case "tv", "television", "video", "movie" -> DradaNor.getModules().get(TvModule.class).command(parts);
            case "mirror", "tiktok" -> {
                // Forwarded to the TV as "tv <mirror|tiktok> ..."
                String[] tv = new String[parts.length + 1];
                tv[0] = "tv";
                tv[1] = parts[0].toLowerCase(Locale.ROOT);
                // parts always holds at least one token, so the copy length parts.length - 1 is
                // never negative. A bare ".mirror" copies nothing and leaves just [tv, mirror].
                System.arraycopy(parts, 1, tv, 2, parts.length - 1);
                DradaNor.getModules().get(TvModule.class).command(tv);
            }
            case "fbi", "raid", "feds" -> DradaNor.getModules().get(FbiRaidModule.class).command(parts);
            case "jet", "plane" ->
                DradaNor.getModules().get(JetModule.class).command(parts);
            case "car", "cars" ->
                DradaNor.getModules().get(CarsModule.class).command(parts);
            case "area", "areaminer" ->
                DradaNor.getModules().get(AutoAreaMinerModule.class).command(parts);
            case "pilot", "fly", "autopilot" ->
                DradaNor.getModules().get(AutoElytraPilotModule.class).command(parts);
            case "phone" ->
                DradaNor.getModules().get(PhoneModule.class).command(parts);
            case "laptop", "pc", "macbook" -> {
                // Same rewrite as mirror, but the subcommand is always "laptop" whichever alias
                // was typed. So ".pc place" becomes [phone, laptop, place].
                String[] laptop = new String[parts.length + 1];
                laptop[0] = "phone";
                laptop[1] = "laptop";
                System.arraycopy(parts, 1, laptop, 2, parts.length - 1);
                DradaNor.getModules().get(PhoneModule.class).command(laptop);
            }
            case "fpphone" ->
                DradaNor.getModules().get(PhoneModule.class)
                        .fakeContacts(parts.length > 1 ? parts[1] : "");
            case "config", "configs", "cfg", "profile" ->
                DradaNor.getModules().get(ConfigsModule.class).command(parts);
            case "ledger", "wallet" ->
                DradaNor.getModules().get(LedgerModule.class).command(parts);
            case "cos", "cosmetics" ->
                DradaNor.getModules().get(CosmeticsModule.class).command(parts);
            case "spawner", "fakespawner", "fakespawners" ->
                DradaNor.getModules().get(FakeSpawnerModule.class).command(parts);
            case "knife", "swordmodel" ->
                DradaNor.getModules().get(SwordModelsModule.class).command(parts);
            case "skin", "skinchanger" ->
                DradaNor.getModules().get(SkinChangerModule.class).command(parts);
            case "casino" ->
                DradaNor.getModules().get(CasinoModule.class).command(parts);
            case "fakepay" ->
                DradaNor.getModules().get(FakePayModule.class).command(parts);
            case "larpas", "be" ->
                DradaNor.getModules().get(LarpAsModule.class).command(parts);
            case "fakebal", "fakebalance", "fakemoney" ->
                FakeEconomy.command(parts);
            case "larp" ->
                DradaNor.getModules().get(ServerLarpModule.class).command(parts);
            case "fd", "forcedispenser" ->
                DradaNor.getModules().get(ForceDispenserModule.class).command(parts);
            case "emote", "emotes" ->
                DradaNor.getModules().get(EmotesModule.class).command(parts);
            case "perf", "lag", "fps" ->
                DradaNor.getModules().startProfile(parts.length > 1 ? parts[1] : null);
            case "help" -> help();
            // Unknown words still reach the return below, so a mistyped command is never sent on
            // as normal chat.
            default -> ChatUtil.info("Unknown command. Try " + PREFIX + "help");
        }
        // Every branch, including the default, reports the message as handled. Only the checks at
        // the top can yield false.
        return true;
    }

    /**
     * With no subcommand the list is shown. Names are passed exactly as typed in parts[2], and
     * words after it are ignored. The boolean results of add and remove only choose which reply is
     * printed.
     */
    private void friend(String[] parts) {
        FriendManager friends = DradaNor.getFriends();
        // Only the subcommand is lowercased here, so ".f ADD Name" works and the name keeps its
        // case.
        String sub = parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "list";
        switch (sub) {
            case "add" -> {
                if (parts.length < 3) {
                    ChatUtil.info("Usage: " + PREFIX + "friend add <name>");
                } else {
                    ChatUtil.info(friends.add(parts[2])
                            ? parts[2] + " is now your friend <3" : parts[2] + " is already your friend");
                }
            }
            case "remove", "delete", "del" -> {
                if (parts.length < 3) {
                    ChatUtil.info("Usage: " + PREFIX + "friend remove <name>");
                } else {
                    ChatUtil.info(friends.remove(parts[2])
                            ? parts[2] + " is no longer your friend" : parts[2] + " wasn't your friend");
                }
            }
            case "clear" -> {
                friends.clear();
                ChatUtil.info("Cleared your friends list");
            }
            // An empty list prints a hint. Otherwise the count and the comma-joined names are
            // shown, for example "Friends (2): a, b".
            case "list" -> ChatUtil.info(friends.names().isEmpty()
                    ? "No friends yet. Add one with " + PREFIX + "friend add <name>"
                    : "Friends (" + friends.names().size() + "): " + String.join(", ", friends.names()));
            default -> ChatUtil.info("Usage: " + PREFIX + "friend <add|remove|list|clear> [name]");
        }
    }

    /**
     * Waypoint names may contain spaces: every token after the subcommand is rejoined with single
     * spaces. With no subcommand this also falls back to listing.
     */
    private void waypoint(String[] parts) {
        WaypointManager waypoints = DradaNor.getWaypoints();
        Minecraft mc = Minecraft.getInstance();
        String sub = parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "list";
        switch (sub) {
            case "add", "set" -> {
                // Adding does nothing, with no message, when there is no player, because the saved
                // position comes from the player's block position.
                if (mc.player == null) {
                    return;
                }
                // Without a name, the default is numbered from the count on this world. With two
                // waypoints already saved here, the new one is "Waypoint 3".
                String name = parts.length > 2
                        ? String.join(" ", List.of(parts).subList(2, parts.length))
                        : "Waypoint " + (waypoints.onThisWorld().size() + 1);
                // The reply uses the Waypoint returned by add, so it shows the name and position
                // as stored by the manager rather than the local values.
                WaypointManager.Waypoint waypoint = waypoints.add(name, mc.player.blockPosition(), false);
                ChatUtil.info("Saved waypoint \"" + waypoint.name() + "\" at " + ChatUtil.coords(waypoint.pos()));
            }
            case "remove", "delete", "del" -> {
                if (parts.length < 3) {
                    ChatUtil.info("Usage: " + PREFIX + "waypoint remove <name>");
                } else {
                    // Rejoining collapses runs of spaces into one, so ".wp del Home   Base" looks
                    // up "Home Base". A name saved with add is rejoined the same way, so the two
                    // match.
                    String name = String.join(" ", List.of(parts).subList(2, parts.length));
                    ChatUtil.info(waypoints.remove(name)
                            ? "Removed waypoint \"" + name + "\"" : "No waypoint called \"" + name + "\"");
                }
            }
            // The number printed is whatever clear returns. The message describes it as the count
            // removed on this world.
            case "clear" -> ChatUtil.info("Removed " + waypoints.clear() + " waypoints on this world");
            case "list" -> {
                List<WaypointManager.Waypoint> list = waypoints.onThisWorld();
                if (list.isEmpty()) {
                    ChatUtil.info("No waypoints here yet. Save one with " + PREFIX + "waypoint add <name>");
                } else {
                    for (WaypointManager.Waypoint w : list) {
                        ChatUtil.info(w.name() + ": " + ChatUtil.coords(w.pos())
                                + " (" + w.dimension().replace("minecraft:", "") + ")");
                    }
                }
            }
            default -> ChatUtil.info("Usage: " + PREFIX + "waypoint <add|remove|list|clear> [name]");
        }
    }

    /**
     * Prints one chat line per command, each a usage pattern followed by a note in parentheses.
     * The text is written separately from the switch in run, so a new alias or subcommand has to
     * be added in both places to stay documented.
     */
    private void help() {
        ChatUtil.info(PREFIX + "perf [seconds]  (when the game lags: measures for a few seconds, then says your FPS and which modules take the most time)");
        ChatUtil.info(PREFIX + "friend <add|remove|list|clear> [name]  (or middle click a player)");
        ChatUtil.info(PREFIX + "waypoint <add|remove|list|clear> [name]  (" + PREFIX + "wp for short)");
        // The guard lines build their examples from PREFIX, so they follow the prefix if it
        // changes. Some other lines hard-code "/" forms that belong to server-style commands
        // rather than this dispatcher.
        ChatUtil.info(PREFIX + "g <order>  (privately order your bodyguards, like " + PREFIX + "g pause, " + PREFIX
                + "g rally or " + PREFIX + "g here; needs Guard Command on)");
        ChatUtil.info(PREFIX + "g arena [first to] [radius]  (your guards fight in two teams where you're standing; "
                + PREFIX + "g bet <pink|blue> <coins>, " + PREFIX + "g arena stop)");
        ChatUtil.info(PREFIX + "np <add|remove|list|clear> [name] [fake name]  (hide other players' names)");
        ChatUtil.info(PREFIX + "fp <add|remove|list|clear> [names]  (spawn fake players wearing those accounts' skins)");
        ChatUtil.info(PREFIX + "fp random [how many|all]  (fake players with real accounts' names and skins, from Name Protect's Fake Names and then checked guesses)");
        ChatUtil.info(PREFIX + "fp crowd [on|off]  (fake players wander, jump, crouch and talk near where they spawned)");
        ChatUtil.info(PREFIX + "fp formation <name|off|here|list>  (fake players stand in a shape, built in or one you made)");
        ChatUtil.info(PREFIX + "fp maker  (draw and save your own formations)");
        ChatUtil.info(PREFIX + "sb <lines|value <label> <value>|replace <find> <with>|line <label> <text>|title <text>|list|remove|clear>  (Scoreboard Edit: change the sidebar on your screen)");
        ChatUtil.info(PREFIX + "fakespawner <add <mob> [stacks]|stack <n>|remove|list|clear>  (DonutSMP spawners on the block you look at, only you see them)");
        ChatUtil.info(PREFIX + "fakepay <player|random> <amount> [times]  (someone paying you, on your screen and fake balance)");
        ChatUtil.info(PREFIX + "swordmodel <karambit|butterfly|bayonet|katana|ledger|watch> [finish]  (what your sword looks like)");
        ChatUtil.info(PREFIX + "skin <name> [wide|slim] | off  (wear anyone's skin, on your screen)");
        ChatUtil.info(PREFIX + "casino <game> [pick] [bet] | win | lose | fair  (dispenser casino games while larping, on your screen only)");
        ChatUtil.info(PREFIX + "fakebal <amount|add <amount>|take <amount>|off>  (or /fakebal: what /bal and the sidebar's Money say; /sell and /shop use it while larping)");
        ChatUtil.info(PREFIX + "larpas <name> | off  (be someone else on your screen: their skin, cape and name)");
        ChatUtil.info(PREFIX + "larp <on|off|give <item> [count]|creative|survival|clear>  (Server Larp: play client-side while the server sees you standing still)");
        ChatUtil.info(PREFIX + "hat <add|remove|list|clear> [id or catalog link]  (wear Roblox hats)");
        ChatUtil.info(PREFIX + "heli <spawn|fly|land|remove>  (park a helicopter on a pad; board it while larping for a flight)");
        ChatUtil.info(PREFIX + "hangar <spawn|remove>  (a hangar with your jet and cars parked inside)");
        // Several entries describe subcommands, such as the TV's play, seek and folder, that are
        // parsed inside the modules, so the patterns here must be kept in step with each module's
        // own command handling.
        ChatUtil.info(PREFIX + "tv <place|play < file>|tiktok [link]|pause|resume|seek <time>|stop|remove|list|folder>  (a TV playing your MP4s in sync for everyone with Client Sync)");
        ChatUtil.info(PREFIX + "mirror  (TikTok on your TV, no browser needed; scroll while looking at it to swipe)");
        ChatUtil.info(PREFIX + "fbi <raid|stop|release>  (the FBI raids your mansion; release unfreezes your accounts)");
        ChatUtil.info(PREFIX + "jet <spawn|fly|sit|stand|land|remove>  (park a private jet; board it while larping and walk round inside as it flies a lap; right-click near a seat to sit, sneak to stand)");
        ChatUtil.info(PREFIX + "car <spawn [suv|jesko]|remove|clear>  (park flex cars next to you; only you see them)");
        ChatUtil.info(PREFIX + "phone <open|laptop|give|clear|fake [on|off]|dm [name] [message]|bank [amount]|robux [amount]>  (the fake phone: DMs, bank, stocks, Roblox; only you see it)");
        ChatUtil.info(PREFIX + "laptop [place|remove]  (the laptop: the phone's apps as their PC versions, all but Roblox; place puts it on the block in front of you)");
        ChatUtil.info(PREFIX + "ledger <open|give|clear|deposit [coin] [amount]|set <coin> <amount>|price <coin> <dollars>|history [clear]|reset|total>  (the fake crypto wallet; only you see it)");
        ChatUtil.info(PREFIX + "config <list|save <name>|load <name>|delete <name>|import|export|folder>  (whole setups: switch, share and back up; also in the ClickGUI under Configs)");
        ChatUtil.info(PREFIX + "cos <give|take|list|clear> [name] [fiery|frozen|poisoned|random|none|same]  (give a player your Korblox, headless and horns; only you see them)");
        ChatUtil.info(PREFIX + "area <pos1|pos2|clear>  (mark a box for Auto Area Miner to dig out; marks the block you look at)");
        ChatUtil.info(PREFIX + "pilot <x> <z> | stop  (Auto Elytra Pilot flies you there and lands; ~ for where you are)");
        // This fake-player entry comes last, apart from the other fp lines, which appear near the
        // top in the order they are printed.
        ChatUtil.info(PREFIX + "fp text <words>  (fake players spell it out, adding as many as it takes; / starts a new line)");
    }
}
