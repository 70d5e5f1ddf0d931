package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.util.ChatUtil;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Auto Area Miner: the box to dig out, marked with {@code .area pos1|pos2|clear} on the block you look at.
 */
public class AutoAreaMinerModule extends dev.dradanor.module.Module {
    private BlockPos pos1;
    private BlockPos pos2;

    public AutoAreaMinerModule() {
        super("Auto Area Miner", "Digs out the box marked with .area", Category.WORLD);
    }

    /** {@code .area <pos1|pos2|clear>}: marks a corner on the block you look at, or forgets both. */
    public void command(String[] args) {
        String sub = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        switch (sub) {
            case "pos1", "pos2" -> {
                if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
                    ChatUtil.info("Look at a block first");
                    return;
                }
                if (sub.equals("pos1")) pos1 = hit.getBlockPos();
                else pos2 = hit.getBlockPos();
                ChatUtil.info("Marked " + sub + " at " + ChatUtil.coords(hit.getBlockPos()));
            }
            case "clear" -> {
                pos1 = null;
                pos2 = null;
                ChatUtil.info("Cleared the area");
            }
            default -> ChatUtil.info("Usage: .area <pos1|pos2|clear>");
        }
    }

    @Override
    public String getInfo() {
        return pos1 != null && pos2 != null ? ChatUtil.coords(pos1) + " to " + ChatUtil.coords(pos2) : null;
    }
}
