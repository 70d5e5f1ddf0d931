package dev.dradanor.module.utility;

import dev.dradanor.module.Category;

import net.minecraft.world.level.block.state.BlockState;

/** Auto Tool: finds the hotbar tool that breaks a block fastest (Packet Mine switches to it). */
public class AutoToolModule extends dev.dradanor.module.Module {
    public AutoToolModule() {
        super("Auto Tool", "Picks the fastest hotbar tool for the block being mined", Category.PLAYER);
    }

    /** The hotbar slot whose item breaks the block fastest, or -1 when none beats a bare hand. */
    public int bestSlot(BlockState state) {
        if (mc.player == null) return -1;
        int best = -1;
        float bestSpeed = 1F;
        for (int slot = 0; slot < 9; slot++) {
            float speed = mc.player.getInventory().getItem(slot).getMiningSpeedMultiplier(state);
            if (speed > bestSpeed) {
                bestSpeed = speed;
                best = slot;
            }
        }
        return best;
    }
}
