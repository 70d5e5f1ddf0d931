package dev.dradanor.module.effects;

import com.mojang.authlib.GameProfile;

import dev.dradanor.mixin.WalkAnimationStateAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4050;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_8685;

/**
 * Fading copies of <em>you</em> trailing behind as you move. Each copy is a client-side
 * {@link class_745} that replays an earlier tick of your position, rotation, pose, walk
 * animation and equipment; copies further back fade more.
 */
public class PlayerTrailModule extends FxModule {

    /**
     * Copy i gets entity id FIRST_ID - i, and indexOf() inverts this. Copies are spawned with
     * index size() and removed from the end, so ids stay contiguous from index 0.
     */
    private static final int FIRST_ID = -1_970_000;

    private final NumberSetting copies = add(new NumberSetting("Copies", "How many afterimages", 5, 1, 10, 1));
    private final NumberSetting spacing = add(new NumberSetting("Spacing", "Ticks between afterimages", 2, 1, 8, 1));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How solid the nearest copy is", 0.5, 0.1, 1.0, 0.05));
    private final BoolSetting tint = add(new BoolSetting("Tint", "Colour the copies", true));
    private final ColorSetting color = add(new ColorSetting("Color", "The nearest copy's colour", 0xFFFF7AD0));
    private final ColorSetting color2 = add(new ColorSetting("Color 2", "The colour the last copy fades to", 0xFF7A9CFF));

    /** One tick of the player's position, rotation, walk animation, pose and equipment. */
    private record Snapshot(
            class_243 pos, float yRot, float xRot, float head, float body,
            float walkSpeed, float walkPos, class_4050 pose,
            class_1799[] gear) {
    }

    private final ArrayDeque<Snapshot> history = new ArrayDeque<>();
    private final List<class_745> echoes = new ArrayList<>();

    /** Read by the static render hooks below. */
    private static PlayerTrailModule instance;

    public PlayerTrailModule() {
        super("Player Trail", "Fading copies of you trail behind as you move", Category.EFFECTS);
        // The static hooks read whichever instance was constructed last.
        instance = this;
    }

    @Override
    protected void onDisable() {
        clear();
    }

    private void clear() {
        for (class_745 echo : this.echoes) echo.method_31472();
        this.echoes.clear();
        this.history.clear();
    }

    @Override
    public void onTick() {
        if (this.mc.field_1724 == null || this.mc.field_1687 == null) {
            this.echoes.clear();
            this.history.clear();
            return;
        }
        // Copies from another world are stale.
        if (!this.echoes.isEmpty() && this.echoes.getFirst().method_73183() != this.mc.field_1687) {
            // Only the lists are emptied here; the old copies are not removed. Fresh copies are
            // spawned into the current world further down.
            this.echoes.clear();
            this.history.clear();
        }
        class_746 p = this.mc.field_1724;

        class_1799[] gear = new class_1799[class_1304.values().length];
        for (class_1304 slot : class_1304.values()) gear[slot.ordinal()] = p.method_6118(slot);

        this.history.addFirst(new Snapshot(p.method_73189(), p.method_36454(), p.method_36455(),
                p.method_5791(), p.field_6283,
                p.field_42108.method_48566(), p.field_42108.method_48569(),
                p.method_18376(), gear));

        int n = this.copies.getInt();
        // history is newest first, index 0 being this tick. Copy i reads indices (i + 1) * gap and
        // the one after, so the last copy needs n * gap + 2 entries. At 5 copies and spacing 2
        // that is indices 10 and 11 of 12.
        int gap = this.spacing.getInt();
        while (this.history.size() > n * gap + 2) this.history.removeLast();

        while (this.echoes.size() < n) this.echoes.add(spawn(this.echoes.size()));
        while (this.echoes.size() > n) this.echoes.remove(this.echoes.size() - 1).method_31472();

        List<Snapshot> h = new ArrayList<>(this.history);
        for (int i = 0; i < n; i++) {
            class_745 echo = this.echoes.get(i);
            // Copy i shows you (i + 1) * gap ticks ago, e.g. 2, 4 and 6 ticks back at spacing 2.
            int at = (i + 1) * gap;
            if (at + 1 >= h.size()) {
                // Not enough history yet.
                hide(echo);
                continue;
            }

            Snapshot now = h.get(at);
            Snapshot before = h.get(at + 1);

            // Too close to you, e.g. after you stopped moving.
            if (now.pos.method_1022(p.method_73189()) < 0.35 * (i + 1)) {
                // The distance limit grows with each copy: 0.35 blocks for the first, 1.75 for the
                // fifth.
                hide(echo);
                continue;
            }
            // Turned visible again every tick because hide() may have switched it off on an
            // earlier one.
            echo.method_5648(false);

            // Current position from one snapshot and previous position from the one before,
            // so vanilla's interpolation moves it smoothly between them.
            echo.method_5814(now.pos.field_1352, now.pos.field_1351, now.pos.field_1350);
            echo.field_6014 = echo.field_6038 = before.pos.field_1352;
            echo.field_6036 = echo.field_5971 = before.pos.field_1351;
            echo.field_5969 = echo.field_5989 = before.pos.field_1350;

            // Previous rotations come from the older snapshot and current ones from the newer, as
            // with position.
            echo.field_5982 = before.yRot;
            echo.field_6004 = before.xRot;
            echo.field_6259 = before.head;
            echo.field_6220 = before.body;

            echo.method_36456(now.yRot);
            echo.method_36457(now.xRot);
            echo.method_5847(now.head);
            echo.field_6283 = now.body;

            echo.method_18380(now.pose);

            // Drive the copy's walk cycle from the snapshots.
            WalkAnimationStateAccessor walk = (WalkAnimationStateAccessor) echo.field_42108;
            walk.dradanor$setSpeedOld(before.walkSpeed);
            walk.dradanor$setSpeed(now.walkSpeed);
            walk.dradanor$setPosition(now.walkPos);

            // gear is indexed by slot ordinal, the same way it was filled.
            for (class_1304 slot : class_1304.values()) echo.method_5673(slot, now.gear[slot.ordinal()]);
        }
    }

    /** Makes the copy invisible and parks it 50 blocks below you. */
    private void hide(class_745 echo) {
        echo.method_5648(true);
        echo.method_5814(this.mc.field_1724.method_23317(),
                this.mc.field_1724.method_23318() - 50, this.mc.field_1724.method_23321());
    }

    private class_745 spawn(int index) {
        GameProfile profile = new GameProfile(
                UUID.randomUUID(), this.mc.field_1724.method_7334().name());
        class_745 echo = new class_745(this.mc.field_1687, profile);
        // The id is set before the copy is added to the world.
        echo.method_5838(FIRST_ID - index);
        echo.method_5808(this.mc.field_1724.method_23317(),
                this.mc.field_1724.method_23318() - 50, this.mc.field_1724.method_23321(), 0, 0);
        echo.method_5648(true);
        this.mc.field_1687.method_53875(echo);
        return echo;
    }

    /** Which copy this entity id is, or -1. */
    private static int indexOf(int id) {
        // While the module is off, no entity counts as a copy, so every hook returns its original
        // value.
        if (instance == null || !instance.isEnabled()) return -1;
        // For example, id -1_970_003 gives index 3.
        int i = FIRST_ID - id;
        // The id must still belong to our copy at that index.
        return i >= 0 && i < instance.echoes.size()
                && instance.echoes.get(i).method_5628() == id ? i : -1;
    }

    public static boolean isEcho(class_1297 entity) {
        return indexOf(entity.method_5628()) >= 0;
    }

    /** Copies wear your skin; anything else keeps its own. */
    public static class_8685 skinFor(class_742 player, class_8685 textures) {
        class_746 you = class_310.method_1551().field_1724;
        // Keeps the entity's own textures while you are null.
        return indexOf(player.method_5628()) >= 0 && you != null ? you.method_52814() : textures;
    }

    /** Colour and alpha for a copy's render state; {@code original} for anything else. */
    public static int tint(class_10042 state, int original) {
        if (!(state instanceof class_10055 avatar)) return original;
        int i = indexOf(avatar.field_53528);
        if (i < 0) return original;

        int n = instance.echoes.size();
        // t is 0 for the nearest copy and 1 for the last. A single copy gets 0, which avoids
        // dividing by zero.
        float t = n <= 1 ? 0f : i / (float) (n - 1);
        // At Opacity 0.5 with five copies, alpha is 0.5 for the nearest and 0.075 for the last,
        // giving 127 and 19 out of 255.
        float alpha = instance.opacity.getFloat() * (1.0f - t * 0.85f);

        int c = instance.tint.get()
                ? FxRender.mix(instance.color.get(), instance.color2.get(), t) : 0xFFFFFFFF;
        int a = Math.max(0, Math.min(255, (int) (alpha * 255)));

        // Keeps the colour's RGB and replaces its alpha byte. With Tint off the colour is plain
        // white.
        return (c & 0x00FFFFFF) | a << 24;
    }

    /** Whether {@code state} belongs to one of the copies. */
    public static boolean ghost(class_10042 state) {
        return state instanceof class_10055 avatar && indexOf(avatar.field_53528) >= 0;
    }
}
