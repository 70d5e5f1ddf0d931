package dev.dradanor.util;

import dev.dradanor.mixin.InputAccessor;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/**
 * Movement keys for a wanted direction, seen from another yaw: lets the player walk where it means
 * to while the rotation the server sees (or the camera) points elsewhere.
 */
public final class MoveFix {
    private MoveFix() {
    }

    /**
     * The keys that walk toward {@code wantYaw} when facing {@code frameYaw}: {forward, strafe},
     * forward +1 (W) or -1 (S), strafe +1 (A, left) or -1 (D, right), 0 when not pressed. Picks the
     * nearest of the eight key directions.
     */
    public static int[] keysToward(float frameYaw, float wantYaw) {
        float diff = Mth.wrapDegrees(wantYaw - frameYaw);
        int sector = Math.floorMod(Math.round(diff / 45f), 8);
        // 0 ahead, 1 ahead-right, 2 right, 3 back-right, 4 back, 5 back-left, 6 left, 7 ahead-left
        int forward = sector == 0 || sector == 1 || sector == 7 ? 1 : sector >= 3 && sector <= 5 ? -1 : 0;
        int strafe = sector >= 1 && sector <= 3 ? -1 : sector >= 5 ? 1 : 0;
        return new int[]{forward, strafe};
    }

    /** Turns the player's input so it moves as meant when looking along {@code yaw} instead. */
    public static void fixInput(LocalPlayer player, float yaw) {
        fixInput(player, player.getYRot(), yaw);
    }

    /**
     * The keys held are meant in the frame of {@code moveYaw}; the player moves along {@code yaw}:
     * presses the keys that go the same way from {@code yaw}.
     */
    public static void fixInput(LocalPlayer player, float moveYaw, float yaw) {
        Input keys = player.input.keyPresses;
        int forward = (keys.forward() ? 1 : 0) - (keys.backward() ? 1 : 0);
        int strafe = (keys.left() ? 1 : 0) - (keys.right() ? 1 : 0);
        if (forward == 0 && strafe == 0) return;
        // The direction those keys walk in the moveYaw frame (strafe left turns the yaw by -90).
        float want = moveYaw + (float) Math.toDegrees(Math.atan2(-strafe, forward));
        int[] k = keysToward(yaw, want);
        player.input.keyPresses = new Input(k[0] > 0, k[0] < 0, k[1] > 0, k[1] < 0, keys.jump(), keys.shift(),
                keys.sprint());
        ((InputAccessor) player.input).dradanor$setMovementVector(new Vec2(k[1], k[0]).normalized());
    }
}
