package net.fabricmc.fabric.api.client.keybinding.v1;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;

/**
 * Stand-in for the Fabric API's KeyBindingHelper, written from this project's calls alone.
 */
public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
        return mapping.boundKey();
    }
}
