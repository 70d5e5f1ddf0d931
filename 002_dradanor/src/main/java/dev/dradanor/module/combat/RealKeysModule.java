package dev.dradanor.module.combat;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MouseTurner;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Rotation;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A Legit module that uses a hotbar item on a block face with the real keys: it selects the item's slot,
 * turns the view until the crosshair is on the face, then right-clicks; when nothing is left to click
 * it selects the slot it started from again. Other modules wait while it is busy.
 */
public abstract class RealKeysModule extends Module {
    private final MouseTurner turner = new MouseTurner();
    private boolean busy;
    private int previousSlot = -1;

    protected RealKeysModule(String name, String description) {
        super(name, description, Category.LEGIT);
    }

    /** Whether it is using the camera or the hotbar right now. */
    public boolean isBusy() {
        return isEnabled() && busy;
    }

    /** The item it uses. */
    protected abstract Predicate<ItemStack> item();

    /** The click to make next, or null when there is none. */
    protected abstract BlockHitResult next();

    /** Called after each click. */
    protected void clicked() {
    }

    /** The click that places a block at the first of these positions that can take one, or null. */
    protected static BlockHitResult placement(Collection<BlockPos> positions) {
        return positions.stream().filter(pos -> PlaceUtil.canPlace(pos, true))
                .map(pos -> BlockUtil.getPlacement(pos, true)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    public void onTick() {
        BlockHitResult next = nullCheck() || Mc.screen() != null ? null : next();
        int slot = next == null ? -1 : InventoryUtil.findHotbar(item());
        if (slot < 0) {
            stop();
            return;
        }
        busy = true;
        int selected = mc.player.getInventory().getSelectedSlot();
        if (selected != slot) {
            if (previousSlot < 0) previousSlot = selected;
            InventoryUtil.select(slot);
        } else if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && hit.getBlockPos().equals(next.getBlockPos()) && hit.getDirection() == next.getDirection()) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
            clicked();
            return;
        }
        Rotation wanted = Rotation.between(mc.player.getEyePosition(), next.getLocation());
        turner.turn(Mth.wrapDegrees(wanted.yaw() - mc.player.getYRot()), wanted.pitch() - mc.player.getXRot());
    }

    private void stop() {
        if (previousSlot >= 0 && !nullCheck()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
        busy = false;
    }

    @Override
    protected void onDisable() {
        stop();
    }
}
