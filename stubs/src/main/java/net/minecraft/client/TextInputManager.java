package net.minecraft.client;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the game's TextInputManager, written from this project's calls alone (see stubs/README.md):
 * who has asked the window for text input (typed characters) and not yet given it back.
 */
public class TextInputManager {
    private final Set<Object> owners = new LinkedHashSet<>();

    public void startTextInput(Object owner) {
        owners.add(owner);
    }

    public void stopTextInput(Object owner) {
        owners.remove(owner);
    }
}
