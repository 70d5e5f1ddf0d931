package net.minecraft.client.renderer.rendertype;

/**
 * Stand-in for the game's RenderType, written from this project's calls alone (see stubs/README.md).
 * A named way of drawing; here it only carries its name.
 */
public class RenderType {
    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
