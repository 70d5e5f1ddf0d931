package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's MutableComponent, written from this project's calls alone (see stubs/README.md):
 * its own text followed by its siblings'.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
