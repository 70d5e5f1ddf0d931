package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Stand-in for the game's LinearLayout, written from this project's calls alone: widgets stacked in a
 * column, each placed under the one before.
 */
public class LinearLayout {
    private final List<AbstractWidget> children = new ArrayList<>();
    private final int spacing;
    private int x;
    private int y;

    public LinearLayout(int spacing) {
        this.spacing = spacing;
    }

    public <T extends AbstractWidget> T add(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Places each widget under the one before. */
    public void arrangeElements() {
        int top = y;
        for (AbstractWidget w : children) {
            w.setX(x);
            w.setY(top);
            top += w.getHeight() + spacing;
        }
    }

    public void refreshPositions() {
        arrangeElements();
    }
}
