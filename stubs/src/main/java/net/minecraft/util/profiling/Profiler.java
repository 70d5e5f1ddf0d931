package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the game's Profiler, written from this project's calls alone: hands out the client's
 * profiler, which keeps the names of the sections now open.
 */
public final class Profiler {
    private static final Deque<String> OPEN = new ArrayDeque<>();
    private static final ProfilerFiller FILLER = new ProfilerFiller() {
        @Override
        public void push(String section) {
            OPEN.push(section);
        }

        @Override
        public void pop() {
            OPEN.pop();
        }
    };

    private Profiler() {
    }

    public static ProfilerFiller get() {
        return FILLER;
    }
}
