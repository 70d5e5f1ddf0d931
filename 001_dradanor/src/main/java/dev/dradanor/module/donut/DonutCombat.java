package dev.dradanor.module.donut;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.AutoEatModule;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Rotation;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;

/**
 * Combat helpers shared by the donut modules: target checks, attack charge, line of sight,
 * attacking and aiming.
 */
final class DonutCombat {

    /** Priority of rotation requests made here. */
    private static final int PRIORITY = 60;

    /** The tick of the last swing, so at most one swing happens per tick. */
    private static int attackedTick = -1;

    private DonutCombat() {}

    /**
     * Whether {@code entity} is a living target: not us, not a friend, and if a player, one we may
     * damage who is also in the tab list.
     */
    static boolean isEnemy(class_746 self, class_1297 entity) {
        if (!(entity instanceof class_1309 living)) return false;
        if (entity == self || !living.method_5805() || entity.method_7325()) return false;
        if (DradaNor.getFriends().isFriend(entity)) return false;
        return !(entity instanceof class_1657 player)
                || (self.method_7256(player) && self.field_3944.method_2871(player.method_5667()) != null);
    }

    /** How much damage a swing carries right now, from the vanilla cooldown. */
    static float charge(class_1657 player) {
        return player.method_7261(0.5f);
    }

    /** Ticks until the next swing lands at full strength. */
    static int ticksToFull(class_1657 player) {
        float ready = charge(player);
        return Math.max(0, class_3532.method_15386((1.0f - ready) * player.method_7279()));
    }

    /** Whether no block collider stands between two points. */
    static boolean lineIsClear(class_746 player, class_243 from, class_243 to) {
        class_3965 block = player.method_73183().method_17742(new class_3959(
                from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return block.method_17783() == class_239.class_240.field_1333
                || block.method_17784().method_1025(from) >= from.method_1025(to) - 0.001;
    }

    /** Swing once at {@code hit}, at most once per client tick and not while using an item. */
    static boolean attack(class_310 mc, class_3966 hit) {
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null || mc.field_1761 == null) return false;
        if (player.method_7325() || attackedTick == player.field_6012) return false;
        if (player.method_6115()) return false;
        attackedTick = player.field_6012;
        mc.field_1761.method_2918(player, hit.method_17782());
        player.method_6104(class_1268.field_5808);
        return true;
    }

    /** Ask the rotation manager to aim at {@code aim}. */
    static void request(Rotation aim) {
        DradaNor.getRotations().request(aim, PRIORITY, 180f, false);
    }

    /** The rotation the server was last sent. */
    static Rotation sent() {
        return DradaNor.getRotations().getServerRotation();
    }

    /** The rotation {@code entity} is facing. */
    static Rotation of(class_1297 entity) {
        return new Rotation(entity.method_36454(), entity.method_36455());
    }

    /** Whether the auto-eat module is eating right now. */
    static boolean eating() {
        AutoEatModule autoEat = DradaNor.getModules().get(AutoEatModule.class);
        return autoEat != null && autoEat.isEnabled() && autoEat.isEating();
    }

    /** Whether the player is genuinely holding the key, rather than one of our own presses. */
    static boolean physicallyDown(class_304 key) {
        return KeyUtil.isPhysicallyPressed(key);
    }

    static boolean isFriend(String name) {
        return DradaNor.getFriends().isFriend(name);
    }
}
