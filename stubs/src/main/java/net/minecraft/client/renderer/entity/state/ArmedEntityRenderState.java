package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Stand-in for the game's ArmedEntityRenderState, written from this project's calls alone: a living
 * entity's render state with the items in its hands.
 */
public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public final ItemStackRenderState rightHandItem = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItem = new ItemStackRenderState();
    public net.minecraft.world.item.ItemStack rightHandItemStack = net.minecraft.world.item.ItemStack.EMPTY;
    public net.minecraft.world.item.ItemStack leftHandItemStack = net.minecraft.world.item.ItemStack.EMPTY;
}
