package dev.dradanor.util;

/**
 * Marks a container menu that the client made for itself (a fake spawner, the fake shop): its
 * clicks are applied here and never sent to the server, and the chest stealer leaves it alone.
 */
public interface LocalMenu {
}
