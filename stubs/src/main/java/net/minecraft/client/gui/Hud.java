package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/**
 * Stand-in for the game's Hud, written from this project's calls alone (see stubs/README.md).
 */
public class Hud {
    // --- chat (host) ---
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    // --- hidden HUD (F1) and the action bar line (Mc) ---
    private boolean hidden;
    private net.minecraft.network.chat.Component overlayMessage;

    public boolean isHidden() {
        return hidden;
    }

    public void toggle() {
        hidden = !hidden;
    }

    /** Sets the line shown above the hotbar. */
    public void setOverlayMessage(net.minecraft.network.chat.Component message, boolean animate) {
        overlayMessage = message;
    }

    /** The sprite an effect's icon is drawn from: mob_effect/NAME. */
    public static net.minecraft.resources.Identifier getMobEffectSprite(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        return net.minecraft.resources.Identifier.withDefaultNamespace("mob_effect/" + effect.value().getDescriptionId());
    }
}
