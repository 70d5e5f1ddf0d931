package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's AbstractHorse, written from this project's calls alone (see stubs/README.md): a horse, donkey
 * or mule, which a player who uses it (not sneaking) gets on, unless it is a baby.
 */
public class AbstractHorse extends AgeableMob {
    public AbstractHorse(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return !isBaby() && !player.isShiftKeyDown() && player.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
