package net.minecraft.world.entity;

/**
 * Stand-in for the game's EntityType: category, size and eye height of a kind of entity.
 * Written from this project's calls alone.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>(MobCategory.MISC, 0.6f, 1.8f, 1.62f);
    public static final EntityType<Entity> ITEM = new EntityType<>(MobCategory.MISC, 0.25f, 0.25f, 0.2125f);
    public static final EntityType<Entity> EXPERIENCE_ORB = new EntityType<>(MobCategory.MISC, 0.5f, 0.5f, 0.425f);
    public static final EntityType<Entity> END_CRYSTAL = new EntityType<>(MobCategory.MISC, 2f, 2f, 1.7f);

    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;

    public EntityType(MobCategory category, float width, float height, float eyeHeight) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float eyeHeight() {
        return eyeHeight;
    }

    // --- projectiles (ServerLarpModule) ---
    public static final EntityType<Entity> FIREWORK_ROCKET = new EntityType<>(MobCategory.MISC, 0.25f, 0.25f, 0f);

    public static final EntityType<Entity> ARROW = new EntityType<>(MobCategory.MISC, 0.5f, 0.5f, 0.13f);
}
