package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Mob, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    // --- a mob that does not think or move on its own (PetsModule) ---
    private boolean aiDisabled;

    public void setAiDisabled(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    // --- a saddle (EntityControlMobMixin) ---
    private boolean saddled;

    public boolean isSaddled() {
        return saddled;
    }
}
