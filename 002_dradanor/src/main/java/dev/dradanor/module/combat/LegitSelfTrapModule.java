package dev.dradanor.module.combat;

import dev.dradanor.util.PlaceUtil;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/** Legit Self Trap: obsidian round the feet and head and over it, as Self Trap puts it, placed with the real keys. */
public class LegitSelfTrapModule extends RealKeysModule {
    public LegitSelfTrapModule() {
        super("Legit Self Trap", "Traps you in with blocks with the real keys");
    }

    @Override
    protected Predicate<ItemStack> item() {
        return PlaceUtil.OBSIDIAN;
    }

    @Override
    protected BlockHitResult next() {
        return placement(TrapModule.trapPositions(mc.player, true, true));
    }
}
