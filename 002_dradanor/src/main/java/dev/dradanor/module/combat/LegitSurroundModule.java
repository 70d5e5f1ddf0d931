package dev.dradanor.module.combat;

import dev.dradanor.util.PlaceUtil;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/** Legit Surround: obsidian round the feet, as Surround puts it, placed with the real keys. */
public class LegitSurroundModule extends RealKeysModule {
    public LegitSurroundModule() {
        super("Legit Surround", "Surrounds you with blocks with the real keys");
    }

    @Override
    protected Predicate<ItemStack> item() {
        return PlaceUtil.OBSIDIAN;
    }

    @Override
    protected BlockHitResult next() {
        Set<BlockPos> ring = new LinkedHashSet<>();
        SurroundModule.addRing(ring, SurroundModule.occupiedBlocks(mc.player.getY()));
        return placement(ring);
    }
}
