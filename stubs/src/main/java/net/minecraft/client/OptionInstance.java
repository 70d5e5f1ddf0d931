package net.minecraft.client;

/**
 * Stand-in for the game's OptionInstance: one option value. Written from this project's calls alone.
 */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
