package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.TargetUtil;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Auto Anchor: beside the nearest enemy, places a respawn anchor, charges it with glowstone and blows it, one click a tick. */
public class AutoAnchorModule extends Module {
    private final NumberSetting range = add(new NumberSetting("Range", "How close someone has to be before it starts", 5.0, 2.0, 8.0, 0.25));

    protected LivingEntity target;

    public AutoAnchorModule() {
        super("Auto Anchor", "Fights with respawn anchors", Category.ATTACK);
    }

    /** The entity it is fighting, or null. */
    public LivingEntity getTarget() {
        return isEnabled() ? target : null;
    }

    @Override
    public void onTick() {
        target = nullCheck() ? null : TargetUtil.closestPlayer(range.get());
        if (target == null || Mc.screen() != null) return;
        // An anchor already there, else the free spot around their feet farthest from us that a block can go on.
        BlockPos anchor = TrapModule.trapPositions(target, true, false).stream()
                .filter(pos -> mc.level.getBlockState(pos).is(Blocks.RESPAWN_ANCHOR)
                        || PlaceUtil.canPlace(pos, true) && BlockUtil.getPlacement(pos, false) != null)
                .max(Comparator.comparingDouble(pos -> pos.distToCenterSqr(mc.player.getEyePosition()))).orElse(null);
        if (anchor == null) return;
        BlockState state = mc.level.getBlockState(anchor);
        BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(anchor).add(0, 0.5, 0), Direction.UP, anchor, false);
        if (!state.is(Blocks.RESPAWN_ANCHOR)) {
            PlaceUtil.place(anchor, stack -> stack.is(Items.RESPAWN_ANCHOR), InventoryUtil.SwitchMode.SILENT, true, false);
        } else if (state.getValue(RespawnAnchorBlock.CHARGE) == 0) {
            PlaceUtil.interact(top, stack -> stack.is(Items.GLOWSTONE), InventoryUtil.SwitchMode.SILENT, true);
        } else {
            InventoryUtil.withSlot(LegitAnchorModule.exploderSlot(), InventoryUtil.SwitchMode.SILENT, () -> {
                PlaceUtil.lookAt(top.getLocation());
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, top);
                mc.player.swing(InteractionHand.MAIN_HAND);
            });
        }
    }

    @Override
    protected void onDisable() {
        target = null;
    }
}
