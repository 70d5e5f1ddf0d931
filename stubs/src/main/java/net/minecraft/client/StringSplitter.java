package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * Stand-in for the game's StringSplitter, written from this project's calls alone: breaks text into lines
 * no wider than a width, at spaces where it can (a word wider than a line is cut), and at line breaks.
 */
public class StringSplitter {
    private final ToIntFunction<String> width;

    public StringSplitter(ToIntFunction<String> width) {
        this.width = width;
    }

    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        for (String line : wrap(text, maxWidth)) lines.add(FormattedText.of(line));
        return lines;
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        return splitLines(text.getString(), maxWidth, style);
    }

    /** The lines of the text, each at most maxWidth wide (a single character always fits). */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width.applyAsInt(joined) <= maxWidth) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (!line.isEmpty()) lines.add(line.toString());
                line.setLength(0);
                // a word wider than the line is cut into pieces that fit
                for (char c : word.toCharArray()) {
                    if (!line.isEmpty() && width.applyAsInt(line.toString() + c) > maxWidth) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    line.append(c);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
