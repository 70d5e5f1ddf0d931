package net.minecraft.client.renderer;

import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's LevelTargetBundle, written from this project's calls alone: the sets of
 * level render targets a post effect may write.
 */
public final class LevelTargetBundle {
    private LevelTargetBundle() {
    }

    public static final Set<Identifier> MAIN_ONLY = Set.of(PostChain.MAIN);
}
