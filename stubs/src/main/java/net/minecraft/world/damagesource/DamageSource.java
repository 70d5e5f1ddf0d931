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

    // --- kinds of damage by tag (ServerLarpModule) ---
    private final java.util.Set<String> tags = new java.util.HashSet<>();

    DamageSource tagged(String... names) {
        tags.addAll(java.util.List.of(names));
        return this;
    }

    public boolean is(net.minecraft.tags.TagKey<DamageSource> tag) {
        return tags.contains(tag.location().getPath());
    }
}
