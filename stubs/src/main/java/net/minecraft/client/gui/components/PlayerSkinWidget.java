package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Stand-in for the game's PlayerSkinWidget, written from this project's calls alone: a player model
 * in the current skin, turned by dragging. It records the skin it shows and its turn.
 */
public class PlayerSkinWidget extends AbstractWidget {
    private final Supplier<PlayerSkin> skin;
    private float rotationX;
    private float rotationY = -30f;

    public PlayerSkinWidget(int width, int height, EntityModelSet models, Supplier<PlayerSkin> skin) {
        super(0, 0, width, height, Component.empty());
        this.skin = skin;
    }

    public float rotationY() {
        return rotationY;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        PlayerSkin shown = skin.get();
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x20FFFFFF);
        if (shown != null && shown.body() != null) {
            graphics.text(net.minecraft.client.Minecraft.getInstance().font, "skin " + shown.body().id(), getX(), getY() + getHeight(), 0xFFFFFFFF);
        }
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        rotationX = Math.max(-50f, Math.min(50f, rotationX - (float) dragY * 2.5f));
        rotationY += (float) dragX * 2.5f;
    }
}
