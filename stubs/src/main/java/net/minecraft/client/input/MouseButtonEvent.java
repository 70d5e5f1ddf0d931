package net.minecraft.client.input;

/**
 * Stand-in for the game's MouseButtonEvent, written from this project's calls alone: a mouse button
 * pressed or released at a point of the GUI (button 0 left, 1 right).
 */
public record MouseButtonEvent(double x, double y, int button) {
}
