package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Auto Tool: holds the hotbar tool that breaks a block fastest when you start mining it (Packet Mine switches to it too). */
public class AutoToolModule extends dev.dradanor.module.Module {
    private final BoolSetting switchBack = add(new BoolSetting("Switch Back", "Go back to your previous slot when you stop mining", true));

    /** The slot held before the first switch of a mining run; -1 while none. */
    private int previousSlot = -1;

    public AutoToolModule() {
        super("Auto Tool", "Picks the fastest hotbar tool for the block being mined", Category.PLAYER);
    }

    @Override
    public boolean onStartBreaking(BlockPos pos, Direction side) {
        int slot = bestSlot(mc.level.getBlockState(pos));
        int held = mc.player.getInventory().getSelectedSlot();
        if (slot == -1 || slot == held) return false;
        if (previousSlot == -1) previousSlot = held;
        InventoryUtil.select(slot);
        return false;
    }

    @Override
    public void onTick() {
        if (previousSlot == -1 || mc.gameMode.isDestroying()) return;
        if (switchBack.get()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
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
