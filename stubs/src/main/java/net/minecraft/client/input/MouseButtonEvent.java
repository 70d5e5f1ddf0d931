package net.minecraft.client.input;

/**
 * Stand-in for the game's MouseButtonEvent, written from this project's calls alone: a mouse button
 * pressed or released at a point of the GUI (the newer game numbers
 * its buttons 1 left, 2 middle, 3 right).
 */
public record MouseButtonEvent(double x, double y, int button) {
}
