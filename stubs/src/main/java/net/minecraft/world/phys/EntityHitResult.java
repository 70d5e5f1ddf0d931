package net.minecraft.world.phys;

/**
 * Stand-in for the game's EntityHitResult, written from this project's calls alone (see stubs/README.md).
 */
public class EntityHitResult extends HitResult {
    private final net.minecraft.world.entity.Entity entity;

    public EntityHitResult(net.minecraft.world.entity.Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity getEntity() {
        return entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
