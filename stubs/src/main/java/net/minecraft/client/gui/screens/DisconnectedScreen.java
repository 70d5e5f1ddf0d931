package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's DisconnectedScreen, written from this project's calls alone: the reason
 * and a button back to the parent screen, laid out in a column.
 */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;
    private final LinearLayout grid = new LinearLayout(4);

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    public Component reason() {
        return reason;
    }

    public LinearLayout grid() {
        return grid;
    }

    @Override
    protected void init() {
        grid.add(Button.builder(Component.literal("Back"), b -> minecraft.setScreen(parent)).build());
        grid.setPosition(width / 2 - 75, height / 2);
        grid.refreshPositions();
        grid.children().forEach(this::addRenderableWidget);
    }

    /** The title and the reason over the buttons. */
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, width / 2 - 75, height / 2 - 30, 0xFFAAAAAA, false);
        graphics.text(font, reason, width / 2 - 75, height / 2 - 18, 0xFFFFFFFF, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
