package dev.dradanor.module.larp;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Dresses you as a Coinbase support agent, on your own screen only: while it is on, your player
 * wears the agent skin (the cape stays yours). Everyone else keeps their skin.
 */
public class CoinbaseAgentModule extends Module {
    private static final Identifier SKIN = Identifier.fromNamespaceAndPath("dradanor", "coinbase_agent");

    public CoinbaseAgentModule() {
        super("Coinbase Agent", "Wear the Coinbase support agent's skin (only on your screen)", Category.LARP);
    }

    /** The textures a player is drawn with: the agent skin for your own player while on. */
    public PlayerSkin skinFor(AbstractClientPlayer player, PlayerSkin textures) {
        if (!isEnabled() || player == null || player != mc.player) return textures;
        return new PlayerSkin(new ClientAsset.ResourceTexture(SKIN,
                Identifier.fromNamespaceAndPath("dradanor", "textures/larp/coinbase_agent.png")),
                textures.cape(), textures.elytra(), PlayerModelType.WIDE, true);
    }
}
