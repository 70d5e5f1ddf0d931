package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ExperienceOrb, written from this project's calls alone.
 */
public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level) {
        super(EntityType.EXPERIENCE_ORB, level);
    }

    // --- how much experience it gives (ItemEspModule) ---
    private int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getExperienceAmount() {
        return value;
    }
}
