package dev.dradanor.module.hud;

import dev.dradanor.util.ColorUtil;

/** How a HUD list colours its rows: moving pastels, a moving rainbow, or one fixed colour. */
public enum HudColors {
    PASTEL, RAINBOW, STATIC;

    /** The colour of row {@code index}; {@code speed} is how fast the colours move, {@code color} the fixed one. */
    public int at(int index, float speed, int color) {
        return switch (this) {
            case PASTEL -> ColorUtil.pastel(index, speed);
            case RAINBOW -> ColorUtil.rainbow(index, speed);
            case STATIC -> color | 0xFF000000;
        };
    }
}
