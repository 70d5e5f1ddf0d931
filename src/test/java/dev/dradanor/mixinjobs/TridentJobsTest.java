package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.movement.TridentBoostModule;
import host.Host;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** TridentBoost's charge time (TridentItemMixin): a short draw is enough with a low Charge. */
class TridentJobsTest extends OnTheHost {
    /** Draws a riptide trident on dry land looking up for 4 ticks and lets go; the upward speed after. */
    private static double shortRiptide() {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        ItemStack trident = new ItemStack(Items.TRIDENT);
        trident.enchant(new Holder.Reference<>(Enchantments.RIPTIDE, null), 3);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), trident);
        mc.player.setXRot(-90);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 4; i++) Host.tick();
        mc.gameMode.releaseUsingItem(mc.player);
        return mc.player.getDeltaMovement().y;
    }

    @Test
    void tridentBoostsChargeSettingShortensTheDraw() {
        TridentBoostModule boost = module(TridentBoostModule.class);
        boost.setEnabled(true);
        try {
            set(boost, "Charge", 3.0);
            assertTrue(shortRiptide() > 2, "4 ticks drawn is enough with Charge 3");
            set(boost, "Charge", 10.0);
            assertTrue(shortRiptide() < 0.5, "4 ticks drawn is too short with Charge 10");
        } finally {
            set(boost, "Charge", 10.0);
            boost.setEnabled(false);
            mc.player.stopUsingItem();
            mc.player.getInventory().clear();
            mc.player.setXRot(0);
            mc.player.setPos(0.5, 0, 0.5);
            mc.player.setDeltaMovement(Vec3.ZERO);
        }
    }
}
