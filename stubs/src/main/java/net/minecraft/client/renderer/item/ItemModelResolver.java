package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ItemModelResolver, written from this project's calls alone: fills an item's render
 * state from its model. Stand-in models have one layer, untransformed; a block item's is lit as a block.
 * An item's model is one flat quad of its sprite ({@code minecraft:item/<id>}), drawn with the item atlas;
 * an enchanted item has the glint.
 */
public class ItemModelResolver {
    private final java.util.Map<net.minecraft.world.item.Item, net.minecraft.client.resources.model.geometry.ItemQuads> quads = new java.util.HashMap<>();

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
                                 LivingEntity holder, int seed) {
        state.clear();
        state.setUsesBlockLight(false);
        if (stack.isEmpty()) return;
        state.newLayer().setTransform(ItemTransform.NO_TRANSFORM);
        state.setUsesBlockLight(stack.getItem() instanceof BlockItem);
        state.quads = quads.computeIfAbsent(stack.getItem(), ItemModelResolver::model);
        state.foil = stack.hasEnchantments() ? ItemStackRenderState.FoilType.STANDARD : ItemStackRenderState.FoilType.NONE;
    }

    private static net.minecraft.client.resources.model.geometry.ItemQuads model(net.minecraft.world.item.Item item) {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        var sprite = new net.minecraft.client.renderer.texture.TextureAtlasSprite(net.minecraft.resources.Identifier.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
        var info = new net.minecraft.client.resources.model.geometry.BakedQuad.MaterialInfo(sprite, null, net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(
                net.minecraft.resources.Identifier.withDefaultNamespace("textures/atlas/items.png")), null, null, -1, null, 0);
        var quad = new net.minecraft.client.resources.model.geometry.BakedQuad(new org.joml.Vector3f(0, 1, 0.5f), new org.joml.Vector3f(0, 0, 0.5f),
                new org.joml.Vector3f(1, 0, 0.5f), new org.joml.Vector3f(1, 1, 0.5f), 0, 0, 0, 0, net.minecraft.core.Direction.SOUTH, info);
        return new net.minecraft.client.resources.model.geometry.ItemQuads(java.util.List.of(quad), java.util.List.of(), java.util.List.of(quad));
    }
}
