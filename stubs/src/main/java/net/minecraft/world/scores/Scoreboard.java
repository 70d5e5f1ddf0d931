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
}
