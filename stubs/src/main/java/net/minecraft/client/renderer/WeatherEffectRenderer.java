package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's WeatherEffectRenderer, written from this project's calls alone: rain drawn
 * around the camera and the rain splashes and sound, counted (nothing is drawn or heard).
 */
public class WeatherEffectRenderer {
    public int precipitationFrames;
    public int rainTicks;

    public void renderPrecipitation(Level level, Camera camera, float partialTick) {
        if (level.getRainLevel(partialTick) > 0) precipitationFrames++;
    }

    public void addParticlesAndSound(Level level, Camera camera, int ticks) {
        if (level.getRainLevel(1f) > 0) rainTicks++;
    }
}
