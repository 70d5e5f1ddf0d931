package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's EndCrystal, written from this project's calls alone.
 */
public class EndCrystal extends Entity {
    public EndCrystal(Level level) {
        super(EntityType.END_CRYSTAL, level);
    }

    { blocksBuilding = true; }

    @Override
    public boolean isPickable() {
        return true;
    }

    // --- ServerLarpModule ---
    private boolean showBottom = true;

    public EndCrystal(net.minecraft.world.level.Level level, double x, double y, double z) {
        this(level);
        setPos(x, y, z);
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public boolean showsBottom() {
        return showBottom;
    }
}
