package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's CollisionContext, written from this project's calls alone: who asks for a
 * block's collision shape.
 */
public interface CollisionContext {
    /** A context with no entity behind it. */
    static CollisionContext empty() {
        return new EntityCollisionContext(null);
    }

    static CollisionContext absent() {
        return empty();
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
