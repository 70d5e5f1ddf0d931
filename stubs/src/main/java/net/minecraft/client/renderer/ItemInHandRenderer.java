package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemInHandRenderer, written from this project's calls alone: the first-person
 * hands, each with its held item (raised as it is equipped, moved by its swing) or the bare arm. Items drawn are recorded
 * in {@link #rendered}.
 */
public class ItemInHandRenderer {
    private final AvatarRenderer<?> avatarRenderer;
    private float equipProgressMainHand;
    private float prevEquipProgressMainHand;
    private float equipProgressOffHand;
    private float prevEquipProgressOffHand;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    /** The items drawn, in order. */
    public final List<ItemStack> rendered = new ArrayList<>();

    public ItemInHandRenderer(AvatarRenderer<?> avatarRenderer) {
        this.avatarRenderer = avatarRenderer;
    }

    public float equipProgress(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? equipProgressMainHand : equipProgressOffHand;
    }

    /** Once a tick: a changed held item drops out of view and the hand rises again. */
    public void updateHeldItems() {
        prevEquipProgressMainHand = equipProgressMainHand;
        prevEquipProgressOffHand = equipProgressOffHand;
        var player = Minecraft.getInstance().player;
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        if (mainHand != main) {
            equipProgressMainHand = Math.max(0, equipProgressMainHand - 0.4f);
            if (equipProgressMainHand == 0) mainHand = main;
        } else {
            equipProgressMainHand = Math.min(1, equipProgressMainHand + 0.4f);
        }
        if (offHand != off) {
            equipProgressOffHand = Math.max(0, equipProgressOffHand - 0.4f);
            if (equipProgressOffHand == 0) offHand = off;
        } else {
            equipProgressOffHand = Math.min(1, equipProgressOffHand + 0.4f);
        }
    }

    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress,
                                  ItemStack stack, float equipProgress, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        poseStack.pushPose();
        poseStack.translate(0, (1 - equipProgress) * -0.6f, 0);
        // The swing carries the hand out, forward and back and turns it down, there and back over the swing.
        float arc = net.minecraft.util.Mth.sin((float) Math.sqrt(swingProgress) * (float) Math.PI);
        poseStack.translate((arm == HumanoidArm.RIGHT ? -0.4f : 0.4f) * arc, 0.2f * net.minecraft.util.Mth.sin((float) Math.sqrt(swingProgress) * 2 * (float) Math.PI),
                -0.2f * net.minecraft.util.Mth.sin(swingProgress * (float) Math.PI));
        poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(-80f * arc));
        if (stack.isEmpty()) {
            if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) renderArmHoldingItem(poseStack, collector, light, arm);
        } else if (stack.is(net.minecraft.world.item.Items.FILLED_MAP)) {
            // A map is held up in both hands (or beside the other one): the hands are drawn holding it.
            if (!player.isInvisible()) {
                renderMapHand(poseStack, collector, light, HumanoidArm.RIGHT);
                renderMapHand(poseStack, collector, light, HumanoidArm.LEFT);
            }
            renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, poseStack, collector, light);
        } else {
            renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, poseStack, collector, light);
        }
        poseStack.popPose();
    }

    private void renderArmHoldingItem(PoseStack poseStack, SubmitNodeCollector collector, int light, HumanoidArm arm) {
        net.minecraft.resources.Identifier skin = net.minecraft.resources.Identifier.withDefaultNamespace("entity/player/wide/steve");
        if (arm == HumanoidArm.RIGHT) avatarRenderer.renderRightArm(poseStack, collector, light, skin, true);
        else avatarRenderer.renderLeftHand(poseStack, collector, light, skin, true);
    }

    /** One hand holding a map. */
    private void renderMapHand(PoseStack poseStack, SubmitNodeCollector collector, int light, HumanoidArm arm) {
        net.minecraft.resources.Identifier skin = net.minecraft.resources.Identifier.withDefaultNamespace("entity/player/wide/steve");
        poseStack.pushPose();
        poseStack.translate(arm == HumanoidArm.RIGHT ? 0.3f : -0.3f, -0.1f, 0);
        if (arm == HumanoidArm.RIGHT) avatarRenderer.renderRightArm(poseStack, collector, light, skin, true);
        else avatarRenderer.renderLeftHand(poseStack, collector, light, skin, true);
        poseStack.popPose();
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                           SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) return;
        rendered.add(stack);
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(state, stack, context, entity.level(), entity, entity.getId());
        state.submit(poseStack, collector, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
    }
}
