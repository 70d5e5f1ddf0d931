package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's EntityCollisionContext, written from this project's calls alone: the
 * collision context of one entity (or of none).
 */
public class EntityCollisionContext implements CollisionContext {
    private final Entity entity;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
