package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's TridentItem, written from this project's calls alone: a trident is charged
 * by holding use; a riptide trident, released after at least 10 ticks while wet, launches its thrower.
 */
public class TridentItem extends Item {
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (EnchantmentHelper.getTridentSpinAttackStrength(stack, player) > 0 && !player.isTouchingWaterOrRain()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Releases the charge; true when the trident was used. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return false;
        int charged = getUseDuration(stack, entity) - timeLeft;
        if (charged < 10) return false;
        float strength = EnchantmentHelper.getTridentSpinAttackStrength(stack, player);
        if (strength <= 0 || !player.isTouchingWaterOrRain()) return false;
        Vec3 look = player.getViewVector(1f);
        player.setDeltaMovement(player.getDeltaMovement().add(look.scale(strength)));
        return true;
    }
}
