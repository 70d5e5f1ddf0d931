package dev.dradanor.util;

import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.utility.AntiBotModule;
import dev.dradanor.module.utility.FriendsModule;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;

/** Entity-target selection shared by the combat modules. */
public final class TargetUtil {
    private TargetUtil() {}

    private static final class_310 mc = class_310.method_1551();

    /** The closest valid target player within {@code range}, or null. */
    public static class_1657 closestPlayer(double range) {
        class_1657 closest = null;
        double best = range * range;
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (!isValid(player)) continue;
            double dist = mc.field_1724.method_5858(player);
            if (dist <= best) {
                best = dist;
                closest = player;
            }
        }
        return closest;
    }

    /** The closest other living, non-spectator player within {@code range}, or null. */
    public static class_1657 closestAny(double range) {
        class_1657 closest = null;
        double best = range * range;
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724 || !player.method_5805() || player.method_7325()) continue;
            double dist = mc.field_1724.method_5858(player);
            if (dist <= best) {
                best = dist;
                closest = player;
            }
        }
        return closest;
    }

    /** Whether {@code player} is horizontally looking toward {@code point}. */
    public static boolean isFacing(class_1657 player, class_243 point) {
        class_243 toTarget = point.method_1020(player.method_33571());
        class_243 look = player.method_5828(1.0f);
        class_243 flatTo = new class_243(toTarget.field_1352, 0, toTarget.field_1350).method_1029();
        class_243 flatLook = new class_243(look.field_1352, 0, look.field_1350).method_1029();
        return flatTo.method_1026(flatLook) > 0;
    }

    /** Like {@link #closestPlayer(double)} but optionally skips same-team players. */
    public static class_1657 closestPlayer(double range, boolean teamCheck) {
        class_1657 closest = null;
        double best = range * range;
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (!isValid(player, teamCheck)) continue;
            double dist = mc.field_1724.method_5858(player);
            if (dist <= best) {
                best = dist;
                closest = player;
            }
        }
        return closest;
    }

    /** Whether {@code player} is any valid, targetable opponent of the local player. */
    public static boolean isValid(class_1657 player, boolean teamCheck) {
        return isValid(player) && (!teamCheck || !Teams.isTeammate(player));
    }

    /** Whether {@code player} is a generally valid target: not us, alive, not a spectator, not removed. */
    public static boolean isValid(class_1657 player) {
        if (player == mc.field_1724 || !player.method_5805() || player.method_7325() || player.method_31481()) return false;
        // Never target friends, bodyguarded players, or detected bots.
        if (FriendsModule.protects(player)) return false;
        if (BodyguardModule.protects(player)) return false;
        return !AntiBotModule.isBot(player);
    }
}
