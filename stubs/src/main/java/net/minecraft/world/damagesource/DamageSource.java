package net.minecraft.world.damagesource;

/**
 * Stand-in for the game's DamageSource, written from this project's calls alone (see stubs/README.md).
 */
public class DamageSource {
    private final net.minecraft.world.entity.Entity entity;

    public DamageSource(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    /** The entity behind the damage (the shooter of an arrow), or null. */
    public net.minecraft.world.entity.Entity getEntity() {
        return entity;
    }
}
