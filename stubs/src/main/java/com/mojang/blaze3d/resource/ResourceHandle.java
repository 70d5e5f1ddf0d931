package com.mojang.blaze3d.resource;

/**
 * Stand-in for the game's ResourceHandle, written from this project's calls alone: a resource of a
 * frame graph, handed out when a pass runs.
 */
@FunctionalInterface
public interface ResourceHandle<T> {
    T get();
}
