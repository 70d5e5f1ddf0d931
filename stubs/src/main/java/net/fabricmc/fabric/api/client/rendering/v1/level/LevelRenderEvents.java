package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

/**
 * Stand-in for the Fabric API's LevelRenderEvents, written from this project's calls alone (see
 * stubs/README.md). The host's level pass fires COLLECT_SUBMITS, then END_MAIN.
 */
public final class LevelRenderEvents {
    private LevelRenderEvents() {
    }

    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(ls -> context -> ls.forEach(l -> l.collectSubmits(context)));
    public static final Event<EndMain> END_MAIN = new Event<>(ls -> context -> ls.forEach(l -> l.endMain(context)));

    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    public interface EndMain {
        void endMain(LevelRenderContext context);
    }
}
