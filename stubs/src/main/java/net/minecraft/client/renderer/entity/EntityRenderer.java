package net.minecraft.client.renderer.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's EntityRenderer, written from this project's calls alone: the light an
 * entity is drawn with and whether it may be culled.
 */
public class EntityRenderer {
    /** The block light at the entity's position (15 while it burns). */
    protected int getBlockLight(Entity entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : entity.level().getLightLevel(net.minecraft.world.level.LightLayer.BLOCK, pos);
    }

    /** Whether the renderer may skip the entity when it is out of view. */
    protected boolean canBeCulled(Entity entity) {
        return true;
    }

    public boolean shouldRender(Entity entity) {
        return !canBeCulled(entity) || !entity.isInvisible();
    }
}
