package net.minecraft.client.player;

import net.minecraft.world.phys.Vec2;

/**
 * Stand-in for the game's ClientInput: the movement the player's keys ask for
 * (x: strafe, left positive; y: forward positive). Written from this project's calls alone.
 */
public class ClientInput {
    protected Vec2 moveVector = Vec2.ZERO;

    public Vec2 getMoveVector() {
        return moveVector;
    }

    /** Reads this tick's input: a plain input keeps what was set; the keyboard's reads the keys. */
    public void tick() {
    }

    /** The movement keys held this tick. */
    public net.minecraft.world.entity.player.Input keyPresses =
            new net.minecraft.world.entity.player.Input(false, false, false, false, false, false, false);

    /** Whether the keys ask to move forward. */
    public boolean hasForwardMovement() {
        return moveVector.y > 1.0E-5F;
    }
}
