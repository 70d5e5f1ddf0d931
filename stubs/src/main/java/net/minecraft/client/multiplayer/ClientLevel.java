package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientLevel, written from this project's calls alone (see stubs/README.md).
 */
public class ClientLevel extends Level {
    // --- entities (host) ---
    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) entity.tick();
    }
}
