package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.MutableComponent;

/**
 * Stand-in for the game's NumberFormat, written from this project's calls alone: how a score's number
 * is shown.
 */
public interface NumberFormat {
    MutableComponent format(int number);
}
