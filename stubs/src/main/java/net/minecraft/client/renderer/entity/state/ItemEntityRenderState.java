package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's ItemEntityRenderState, written from this project's calls alone: the render
 * state of an item lying on the ground.
 */
public class ItemEntityRenderState extends EntityRenderState {
    // --- where in its bob the item is, and its model's bounds (ItemEntityRenderer, ItemPhysicsModule) ---
    public float bobOffset;
    public net.minecraft.world.phys.AABB modelBox;

    // --- the item's model, drawn where the item lies ---
    public final net.minecraft.client.renderer.item.ItemStackRenderState item = new net.minecraft.client.renderer.item.ItemStackRenderState();
}
