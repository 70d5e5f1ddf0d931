package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.phys.Vec2;

/**
 * Stand-in for the game's KeyboardInput: reads the movement keys each tick.
 * Written from this project's calls alone.
 */
public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    public void tick() {
        float forward = (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0);
        float strafe = (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0);
        moveVector = new Vec2(strafe, forward);
        keyPresses = new net.minecraft.world.entity.player.Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
    }
}
