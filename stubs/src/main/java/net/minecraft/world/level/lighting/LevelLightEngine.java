package net.minecraft.world.level.lighting;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * Stand-in for the game's LevelLightEngine, written from this project's calls alone: the level's sky and
 * block light, each layer answering from {@link Level#getLightLevel(LightLayer, net.minecraft.core.BlockPos)}.
 */
public class LevelLightEngine {
    private final Level level;

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    /** One layer of the light. */
    public LayerLightEventListener get(LightLayer layer) {
        return pos -> level.getLightLevel(layer, pos);
    }
}
