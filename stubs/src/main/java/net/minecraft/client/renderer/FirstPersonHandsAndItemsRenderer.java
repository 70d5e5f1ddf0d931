package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Stand-in for the game's FirstPersonHandsAndItemsRenderer, written from this project's calls alone:
 * draws both first-person hands through the item-in-hand renderer, the swinging one through its swing.
 */
public class FirstPersonHandsAndItemsRenderer {
    private final ItemInHandRenderer itemInHandRenderer;

    public FirstPersonHandsAndItemsRenderer(ItemInHandRenderer itemInHandRenderer) {
        this.itemInHandRenderer = itemInHandRenderer;
    }

    public void submitHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, AbstractClientPlayer player, int light) {
        // The swinging hand is as far through its swing as the player's attack animation; the other is still.
        float attack = player.getAttackAnim(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            itemInHandRenderer.renderArmWithItem(player, partialTick, player.getXRot(), hand, hand == player.swingingArm ? attack : 0f, player.getItemInHand(hand),
                    itemInHandRenderer.equipProgress(hand), poseStack, collector, light);
        }
    }
}
