package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's FishingHook, written from this project's calls alone (see stubs/README.md).
 * The bobber: what it hooked and whether a fish is biting, as the server reports them.
 */
public class FishingHook extends Entity {
    private Entity hookedIn;
    private boolean biting;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public Entity getHookedIn() {
        return hookedIn;
    }

}
