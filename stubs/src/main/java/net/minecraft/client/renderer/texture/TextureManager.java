package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Stand-in for the game's TextureManager, written from this project's calls alone: textures by id.
 */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> byId = new HashMap<>();

    /** Registers a texture under an id, closing the one it replaces. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byId.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** The texture under the id; one not registered yet is the resource's texture, registered now. */
    public AbstractTexture getTexture(Identifier id) {
        return byId.computeIfAbsent(id, location -> {
            ResourceProvider.reportMissing("texture", location, location.getPath());
            return new SimpleTexture(location);
        });
    }

    /** A texture drawn with: one neither registered nor a resource is reported (see {@link ResourceProvider#reportMissing}). */
    public static void drawnWith(Identifier id) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client == null || !client.getTextureManager().byId.containsKey(id)) ResourceProvider.reportMissing("texture", id, id.getPath());
    }

    public void release(Identifier id) {
        AbstractTexture old = byId.remove(id);
        if (old != null) old.close();
    }
}
