package dev.dradanor.module.client;

import dev.dradanor.module.utility.BlockTextModule;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The shapes fake players stand in. A spot is blocks to the right of and ahead of the spot the
 * formation was placed at, as the player faced then; a cell is a spot rounded to whole blocks.
 */
public final class FakeFormations {
    /** Blocks between two neighbours in a built-in shape. */
    private static final double SPACING = 2.0;

    /** Blocks between you and the bottom row of spelled text. */
    private static final int TEXT_AHEAD = 3;

    private FakeFormations() {
    }

    /** A whole-block spot: blocks to the right and ahead. */
    public record Cell(int right, int forward) {
    }

    /** A spot: blocks to the right and ahead. */
    public record Spot(double right, double forward) {
    }

    /** The shapes; CUSTOM stands for a saved formation and is no built-in. */
    public enum Shape {
        LINE, COLUMN, CIRCLE, SQUARE, WEDGE, CUSTOM
    }

    /** The built-in shape a name stands for (constant or shown name, any case), or null. */
    public static Shape builtIn(String name) {
        if (name == null) return null;
        for (Shape shape : Shape.values()) {
            if (shape != Shape.CUSTOM && (shape.name().equalsIgnoreCase(name.trim()) || displayName(shape).equalsIgnoreCase(name.trim()))) {
                return shape;
            }
        }
        return null;
    }

    /** The shown names of the built-in shapes. */
    public static List<String> builtInNames() {
        List<String> names = new ArrayList<>();
        for (Shape shape : Shape.values()) {
            if (shape != Shape.CUSTOM) names.add(displayName(shape));
        }
        return names;
    }

    public static String displayName(Shape shape) {
        String name = shape.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Where count fake players stand in a built-in shape, the first at or nearest the middle. */
    public static List<Spot> spots(Shape shape, int count) {
        List<Spot> spots = new ArrayList<>();
        int side = (int) Math.ceil(Math.sqrt(count));
        double radius = Math.max(3.0, count * SPACING / (2 * Math.PI));
        for (int i = 0; i < count; i++) {
            spots.add(switch (shape) {
                case LINE -> new Spot((i - (count - 1) / 2.0) * SPACING, 0);
                case COLUMN -> new Spot(0, -i * SPACING);
                case CIRCLE -> new Spot(radius * Math.sin(2 * Math.PI * i / count), radius * Math.cos(2 * Math.PI * i / count));
                case SQUARE -> new Spot((i % side - (side - 1) / 2.0) * SPACING, -(i / side) * SPACING);
                // The leader in front, then pairs stepping back to the left and right.
                case WEDGE -> new Spot((i % 2 == 1 ? -1 : 1) * ((i + 1) / 2) * SPACING, -((i + 1) / 2) * SPACING);
                case CUSTOM -> new Spot(0, 0);
            });
        }
        return spots;
    }

    /** The spots rounded to cells; spots that round to the same cell become one. */
    public static Set<Cell> cells(List<Spot> spots) {
        Set<Cell> cells = new LinkedHashSet<>();
        for (Spot spot : spots) cells.add(new Cell((int) Math.round(spot.right()), (int) Math.round(spot.forward())));
        return cells;
    }

    /**
     * The spots that spell text in Block Text's font, one block apart, the lines centred ahead of you and the
     * first line furthest; '/' starts a new line, and a letter the font lacks is left blank like a space.
     */
    public static List<Spot> text(String text) {
        List<Spot> spots = new ArrayList<>();
        String[] lines = text.toUpperCase(Locale.ROOT).split("/");
        for (int line = 0; line < lines.length; line++) {
            String letters = lines[line].trim();
            double left = -(letters.length() * 4 - 1) / 2.0;
            for (int i = 0; i < letters.length(); i++) {
                for (int row = 0; row < 5; row++) {
                    for (int column = 0; column < 3; column++) {
                        if (BlockTextModule.lit(letters.charAt(i), row, column)) {
                            spots.add(new Spot(left + i * 4 + column, TEXT_AHEAD + (lines.length - 1 - line) * 6 + 4 - row));
                        }
                    }
                }
            }
        }
        return spots;
    }
}
