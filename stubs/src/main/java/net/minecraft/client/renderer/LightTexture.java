package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;

/**
 * Stand-in for the game's LightTexture, written from this project's calls alone: the lightmap's
 * brightness, raised by night vision. The last computed night-vision strength is kept.
 */
public class LightTexture {
    /** How strongly night vision brightens the lightmap (0 to 1), as last updated. */
    public float nightVision;

    public void update(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        nightVision = minecraft.player.hasEffect(MobEffects.NIGHT_VISION)
                ? GameRenderer.getNightVisionStrength(minecraft.player, partialTick) : 0f;
    }
}
