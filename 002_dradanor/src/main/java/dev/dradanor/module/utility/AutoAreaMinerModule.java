package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.PlaceUtil;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Auto Area Miner: digs out the box marked with {@code .area pos1|pos2|clear} on the block you look at, the closest
 * block in reach first, and turns off once nothing is left to dig.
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
                setEnabled(false);
                ChatUtil.info("Cleared the area");
            }
            default -> ChatUtil.info("Usage: .area <pos1|pos2|clear>");
        }
    }

    @Override
    protected void onEnable() {
        if (pos1 == null || pos2 == null) {
            ChatUtil.info("Auto Area Miner: mark the area with .area pos1 and .area pos2 first");
            setEnabled(false);
        }
    }

    @Override
    public void onTick() {
        BlockPos target = AutoTunnelModule.nearestToDig(BlockPos.betweenClosed(pos1, pos2));
        if (target == null) {
            ChatUtil.info("Auto Area Miner: the area is dug out");
            setEnabled(false);
            return;
        }
        double reach = mc.player.blockInteractionRange();
        if (mc.player.getEyePosition().distanceToSqr(Vec3.atCenterOf(target)) > reach * reach) return;
        PlaceUtil.lookAt(Vec3.atCenterOf(target));
        mc.gameMode.continueDestroyBlock(target, Direction.UP);
        mc.player.swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public String getInfo() {
        return pos1 != null && pos2 != null ? ChatUtil.coords(pos1) + " to " + ChatUtil.coords(pos2) : null;
    }
}
