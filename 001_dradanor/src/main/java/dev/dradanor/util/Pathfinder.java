package dev.dradanor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3486;

/// A small A* over walkable blocks, for navigation helpers that want a route
/// instead of a beeline. It knows step-ups and small drops, diagonal steps that
/// would clip a corner are refused, and anything that hurts or blocks is off
/// limits. A search that runs out of budget returns the route to the closest
/// position it reached.
public final class Pathfinder {
    private static final int MOST_DROP = 3;
    private static final double DIAGONAL = 1.414;

    private record Node(class_2338 pos, double cost, double total) {}

    private Pathfinder() {}

    /// Finds a walkable route from {@code start} toward {@code goal} within the
    /// node budget, or null when no step away from the start was found. The route
    /// excludes the start and ends at the position closest to the goal.
    public static List<class_243> find(class_1937 world, class_2338 start, class_2338 goal, int mostNodes) {
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(Node::total));
        Map<class_2338, class_2338> cameFrom = new HashMap<>();
        Map<class_2338, Double> costs = new HashMap<>();
        open.add(new Node(start, 0, guess(start, goal)));
        costs.put(start, 0.0);
        class_2338 closest = start;
        double closestGuess = guess(start, goal);
        int visited = 0;
        while (!open.isEmpty() && visited < mostNodes) {
            Node node = open.poll();
            if (node.cost > costs.get(node.pos)) continue;
            visited++;
            double left = guess(node.pos, goal);
            if (left < closestGuess) {
                closestGuess = left;
                closest = node.pos;
            }
            if (Math.abs(node.pos.method_10263() - goal.method_10263()) <= 1
                    && Math.abs(node.pos.method_10260() - goal.method_10260()) <= 1
                    && Math.abs(node.pos.method_10264() - goal.method_10264()) <= 2) {
                closest = node.pos;
                break;
            }
            for (int[] direction : new int[][]{
                    {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
                class_2338 next = step(world, node.pos, direction[0], direction[1]);
                if (next == null) continue;
                double move = direction[0] != 0 && direction[1] != 0 ? DIAGONAL : 1.0;
                move += Math.abs(next.method_10264() - node.pos.method_10264()) * 0.5;
                double cost = node.cost + move;
                Double known = costs.get(next);
                if (known != null && known <= cost) continue;
                costs.put(next, cost);
                cameFrom.put(next, node.pos);
                open.add(new Node(next, cost, cost + guess(next, goal)));
            }
        }
        if (closest.equals(start)) return null;
        List<class_243> path = new ArrayList<>();
        for (class_2338 at = closest; at != null && !at.equals(start);
             at = cameFrom.get(at))
            path.add(class_243.method_24955(at));
        Collections.reverse(path);
        return path;
    }

    private static class_2338 step(class_1937 world, class_2338 from, int dx, int dz) {
        class_2338 ahead = from.method_10069(dx, 0, dz);
        boolean diagonal = dx != 0 && dz != 0;
        if (diagonal && (!clear(world, from.method_10069(dx, 0, 0)) || !clear(world, from.method_10069(0, 0, dz))))
            return null;
        if (canStand(world, ahead)) return ahead;
        class_2338 up = ahead.method_10084();
        if (!diagonal && canStand(world, up) && passable(world, from.method_10086(2))) return up;
        if (!clear(world, ahead)) return null;
        for (int drop = 1; drop <= MOST_DROP; drop++) {
            class_2338 below = ahead.method_10087(drop);
            if (canStand(world, below)) return below;
            if (!passable(world, below)) return null;
        }
        return null;
    }

    private static double guess(class_2338 from, class_2338 to) {
        int x = Math.abs(from.method_10263() - to.method_10263());
        int z = Math.abs(from.method_10260() - to.method_10260());
        return Math.max(x, z) + (DIAGONAL - 1) * Math.min(x, z) + Math.abs(from.method_10264() - to.method_10264());
    }

    private static boolean canStand(class_1937 world, class_2338 pos) {
        if (!clear(world, pos)) return false;
        class_2338 below = pos.method_10074();
        class_2680 ground = world.method_8320(below);
        if (hurts(ground)) return false;
        return !ground.method_26220(world, below).method_1110()
                || world.method_8316(pos).method_15767(class_3486.field_15517);
    }

    private static boolean clear(class_1937 world, class_2338 pos) {
        return passable(world, pos) && passable(world, pos.method_10084());
    }

    private static boolean passable(class_1937 world, class_2338 pos) {
        if (!world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
        class_2680 state = world.method_8320(pos);
        return !hurts(state) && state.method_26220(world, pos).method_1110();
    }

    private static boolean hurts(class_2680 state) {
        return state.method_26164(class_3481.field_21952)
                || state.method_26227().method_15767(class_3486.field_15518)
                || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_10092)
                || state.method_27852(class_2246.field_16999)
                || state.method_27852(class_2246.field_10606)
                || state.method_27852(class_2246.field_27879)
                || state.method_27852(class_2246.field_10343);
    }
}
