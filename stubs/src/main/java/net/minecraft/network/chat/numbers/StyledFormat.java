package net.minecraft.network.chat.numbers;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Stand-in for the game's StyledFormat, written from this project's calls alone: the number as
 * written, in one colour (red, as the sidebar shows scores).
 */
public record StyledFormat(ChatFormatting color) implements NumberFormat {
    public static final StyledFormat RED = new StyledFormat(ChatFormatting.RED);

    @Override
    public MutableComponent format(int number) {
        return Component.literal(Integer.toString(number)).withStyle(color);
    }
}
