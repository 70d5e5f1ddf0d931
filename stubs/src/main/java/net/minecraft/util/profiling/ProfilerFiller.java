package net.minecraft.util.profiling;

/**
 * Stand-in for the game's ProfilerFiller, written from this project's calls alone: the client's
 * profiler, which marks the sections of a frame. It keeps the sections now open.
 */
public interface ProfilerFiller {
    void push(String section);

    void pop();
}
