package net.minecraft.world.entity.ai.attributes;

/**
 * Stand-in for the game's Attribute, written from this project's calls alone (see stubs/README.md).
 */
public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return name;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
