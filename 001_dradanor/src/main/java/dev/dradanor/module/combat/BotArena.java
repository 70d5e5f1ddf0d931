package dev.dradanor.module.combat;

import dev.dradanor.util.ChatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Team matches between connected guards, with coin bets on the round winner.
 */
public class BotArena {

    public static final String PINK = "Pink";
    public static final String BLUE = "Blue";

    private static final long LINE_UP_TIME = 8000;
    private static final long BETWEEN_TIME = 6000;
    private static final long COUNT_AFTER = 3000;
    /** After this the side with more guards standing takes the round. */
    private static final long ROUND_TIME = 120000;
    private static final int STARTING_COINS = 100;

    public enum Phase {OFF, LINING_UP, FIGHTING, BETWEEN}

    private final GuardCommandModule command;

    private Phase phase = Phase.OFF;
    private long phaseStarted;
    private List<String> pink = List.of();
    private List<String> blue = List.of();
    private int pinkScore;
    private int blueScore;
    private int round;
    private int firstTo;
    private class_243 center;
    private double radius;
    private final Set<String> out = new HashSet<>();

    private int coins = STARTING_COINS;
    private String betOn;
    private int bet;

    BotArena(GuardCommandModule command) {this.command = command;}

    public Phase phase() {return phase;}
    public int pinkScore() {return pinkScore;}
    public int blueScore() {return blueScore;}
    public int round() {return round;}
    public int firstTo() {return firstTo;}
    public int coins() {return coins;}
    public String betText() {return betOn == null ? null : bet + " on " + betOn;}

    public int pinkAlive() {return alive(pink);}
    public int blueAlive() {return alive(blue);}
    public int pinkSize() {return pink.size();}
    public int blueSize() {return blue.size();}

    void start(int rounds, double fightRadius) {
        List<String> names = new ArrayList<>();
        for (GuardCommandModule.GuardStatus g : command.guards()) if (g.age() <= 4000) names.add(g.name());
        if (names.size() < 2) {ChatUtil.info("The arena needs at least 2 connected guards"); return;}

        Collections.shuffle(names);
        int half = names.size() / 2;
        pink = List.copyOf(names.subList(0, half));
        blue = List.copyOf(names.subList(half, names.size()));
        center = class_310.method_1551().field_1724.method_73189();
        radius = fightRadius;
        firstTo = rounds;
        round = 0;
        pinkScore = blueScore = 0;

        ChatUtil.info("Pink: " + String.join(", ", pink));
        ChatUtil.info("Blue: " + String.join(", ", blue));
        ChatUtil.info("First to " + rounds + ". Bet with .g bet <pink|blue> <coins>; you have " + coins);
        lineUp();
    }

    void stop() {
        if (phase == Phase.OFF) return;
        phase = Phase.OFF;
        command.sendToGuards("arena end");
        refundBet();
    }

    private void lineUp() {
        round++;
        out.clear();
        enter(Phase.LINING_UP);
        command.sendToGuards(String.format(Locale.ROOT, "arena setup %.2f %.2f %.2f %.1f %s %s",
                center.field_1352, center.field_1351, center.field_1350, radius, String.join(",", pink), String.join(",", blue)));
    }

    private void enter(Phase next) {
        phase = next;
        phaseStarted = System.currentTimeMillis();
    }

    void tick() {
        if (phase == Phase.OFF) return;
        long elapsed = System.currentTimeMillis() - phaseStarted;

        switch (phase) {
            case LINING_UP -> {
                if (elapsed >= LINE_UP_TIME) {
                    command.sendToGuards("arena fight");
                    enter(Phase.FIGHTING);
                    ChatUtil.info("Round " + round + ": fight!");
                }
            }
            case FIGHTING -> {
                if (elapsed < COUNT_AFTER) return; // give the guards a moment before counting who is out
                for (GuardCommandModule.GuardStatus g : command.guards()) {
                    if (g.state().equals("Out") && out.add(g.name())) command.sendToGuards("arena out " + g.name());
                }
                int pl = pinkAlive(), bl = blueAlive();
                if (pl == 0 && bl == 0 || elapsed >= ROUND_TIME && pl == bl) endRound(null);
                else if (bl == 0 || elapsed >= ROUND_TIME && pl > bl) endRound(PINK);
                else if (pl == 0 || elapsed >= ROUND_TIME) endRound(BLUE);
            }
            case BETWEEN -> {
                if (elapsed >= BETWEEN_TIME) lineUp();
            }
            default -> {}
        }
    }

    private void endRound(String winner) {
        if (PINK.equals(winner)) pinkScore++;
        else if (BLUE.equals(winner)) blueScore++;
        ChatUtil.info((winner == null ? "Round " + round + " is a draw" : winner + " wins round " + round)
                + " (Pink " + pinkScore + " - " + blueScore + " Blue)");
        settleBet(winner);

        if (pinkScore >= firstTo || blueScore >= firstTo) {
            ChatUtil.info((pinkScore > blueScore ? PINK : BLUE) + " wins the match! You have " + coins + " coins");
            phase = Phase.OFF;
            command.sendToGuards("arena end");
        }
        else enter(Phase.BETWEEN);
    }

    private void settleBet(String winner) {
        if (betOn == null) return;
        if (winner == null) refundBet();
        else {
            if (betOn.equals(winner)) {
                coins += bet * 2;
                ChatUtil.info("You won " + bet + " coins!");
            }
            else ChatUtil.info("You lost " + bet + " coins");
            betOn = null;
        }
        if (coins == 0) coins = STARTING_COINS;
    }

    private void refundBet() {
        if (betOn != null) coins += bet;
        betOn = null;
    }

    void bet(String[] words) {
        if (phase == Phase.OFF || phase == Phase.FIGHTING) {
            ChatUtil.info("Bets are open between rounds and while teams line up");
            return;
        }
        if (betOn != null) {
            ChatUtil.info("You already bet " + betText());
            return;
        }
        String team = words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "";
        String side = team.startsWith("p") ? PINK : team.startsWith("b") ? BLUE : null;
        int amount;
        try {amount = words.length > 2 ? Integer.parseInt(words[2]) : 0;}
        catch (NumberFormatException e) {amount = 0;}

        if (side == null || amount <= 0 || amount > coins) {
            ChatUtil.info("Usage: .g bet <pink|blue> <coins>; you have " + coins);
            return;
        }
        coins -= amount;
        bet = amount;
        betOn = side;
        ChatUtil.info("Bet " + betText());
    }

    private int alive(List<String> team) {
        return (int) command.guards().stream()
                .filter(g -> team.contains(g.name()) && g.age() <= 4000 && !g.state().equals("Out") && g.health() > 0)
                .count();
    }
}
