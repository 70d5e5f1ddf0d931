package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's ScreenEffectRenderer, written from this project's calls alone: the
 * full-screen overlays (in a wall, under water, on fire, the floating item). Nothing is drawn; each
 * overlay drawn is recorded by name in {@link #drawn}.
 */
public class ScreenEffectRenderer {
    /** The overlays drawn, in order. */
    public static final List<String> drawn = new ArrayList<>();

    /** The solid block the player's eyes are in, or null. */
    public static BlockState getInWallBlockState(Player player) {
        BlockPos eyes = BlockPos.containing(player.getX(), player.getY() + 1.62, player.getZ());
        BlockState state = player.level().getBlockState(eyes);
        return state.isSolidRender() ? state : null;
    }

    /** The floating item (totem) overlay, scaled by its animation: the item's model is submitted. */
    public void renderNameTag(PoseStack poseStack, float partialTick, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.scale(0.5f, 0.5f, 0.5f);
        drawn.add("floating item");
        floatingItemPose = new org.joml.Matrix4f(poseStack.last().pose());
        net.minecraft.client.renderer.item.ItemStackRenderState item = new net.minecraft.client.renderer.item.ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(item, Minecraft.getInstance().gameRenderer.itemActivation(),
                net.minecraft.world.item.ItemDisplayContext.FIXED, Minecraft.getInstance().level, null, 0);
        item.submit(poseStack, collector, 15728880, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** The pose the floating item was last drawn with. */
    public static org.joml.Matrix4f floatingItemPose;

    public static void renderFireOverlay(PoseStack poseStack, MultiBufferSource buffers, TextureAtlasSprite sprite) {
        drawn.add("fire");
    }

    public static void renderUnderwaterOverlay(Minecraft minecraft, PoseStack poseStack, MultiBufferSource buffers) {
        drawn.add("underwater");
    }

    public static void renderInWallOverlay(TextureAtlasSprite sprite, PoseStack poseStack, MultiBufferSource buffers) {
        drawn.add("in wall");
    }
}
