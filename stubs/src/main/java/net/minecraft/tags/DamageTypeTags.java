package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Stand-in for the game's DamageTypeTags, written from this project's calls alone: kinds of damage by
 * tag.
 */
public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    public static final TagKey<DamageSource> IS_FALL = TagKey.create(null, Identifier.withDefaultNamespace("is_fall"));
}
