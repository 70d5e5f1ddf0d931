package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's LightningBolt, written from this project's calls alone (see stubs/README.md):
 * a bolt that flashes for a few ticks where it struck, then goes. A cosmetic one only shows.
 */
public class LightningBolt extends Entity {
    /** Ticks of flash left. */
    private int life = 2;
    private boolean cosmetic;

    public LightningBolt(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setCosmetic(boolean cosmetic) {
        this.cosmetic = cosmetic;
    }

    @Override
    public void tick() {
        super.tick();
        if (--life < 0) discard();
    }
}
