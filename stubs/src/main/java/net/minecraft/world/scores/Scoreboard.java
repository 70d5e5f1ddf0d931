package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's Scoreboard, written from this project's calls alone: objectives in their
 * display slots, the scores under each, and the players' teams.
 */
public class Scoreboard {
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return List.copyOf(scores.getOrDefault(objective, Map.of()).values());
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teams.get(player);
    }

    // --- every team (MediaBaseFinderModule) ---
    /** The teams players are on, each once. */
    public Collection<PlayerTeam> getPlayerTeams() {
        return List.copyOf(new java.util.LinkedHashSet<>(teams.values()));
    }

    // --- a player joins a team (the server's team packet) ---
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        teams.put(player, team);
        return team.getPlayers().add(player);
    }

    // --- a player leaves its team (the server's team packet) ---
    public void removePlayerFromTeam(String player, PlayerTeam team) {
        teams.remove(player, team);
        team.getPlayers().remove(player);
    }

    // --- the server's objective, display and score packets (ClientPacketListener) ---
    /** A new objective under its name, with the title it shows. */
    public Objective addObjective(String name, net.minecraft.network.chat.Component displayName) {
        Objective objective = new Objective(name, displayName);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }

    /** The objective of that name, or null. */
    public Objective getObjective(String name) {
        for (Objective objective : scores.keySet()) if (objective.name().equals(name)) return objective;
        return null;
    }

    /** Shows the objective in the slot; null empties it. */
    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) displayed.remove(slot);
        else displayed.put(slot, objective);
    }

    /** Sets a holder's score under the objective, with the name it shows (null for its own). */
    public void setPlayerScore(String owner, Objective objective, int value, net.minecraft.network.chat.Component display) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, new PlayerScoreEntry(owner, value, display));
    }
}
