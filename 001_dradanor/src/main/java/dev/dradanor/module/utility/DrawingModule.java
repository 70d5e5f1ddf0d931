package dev.dradanor.module.utility;

import dev.dradanor.gui.DrawingScreen;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Builds a picture out of blocks. You draw on a 32x32 canvas in the editor,
 * or start from a preset or a saved design; each lit cell becomes a block,
 * placed in the build order kept with the canvas.
 */
public class DrawingModule extends BlueprintModule {

    /**
     * Encoding, centring, decoding and cell indices all assume this side length. Stored order
     * indices at or past SIZE * SIZE are dropped on read.
     */
    public static final int SIZE = 32;

    /** A few designs to start from. '#' is lit. */
    public static final Map<String, String[]> PRESETS = new LinkedHashMap<>();
    static {
        // Rows may differ in length, because centred() sizes the picture by its longest row.
        PRESETS.put("Heart", new String[]{".##...##.", "####.####", "#########", "#########", ".#######.", "..#####..", "...###...", "....#...."});
        PRESETS.put("Smiley", new String[]{"..#####..", ".#.....#.", "#..#.#..#", "#.......#", "#.#...#.#", "#..###..#", ".#.....#.", "..#####.."});
        PRESETS.put("Star", new String[]{"....#....", "....#....", "...###...", "#########", ".#######.", "..#####..", "..##.##..", ".##...##.", ".#.....#."});
        PRESETS.put("Creeper", new String[]{"##..##", "##..##", "..##..", ".####.", ".####.", ".#..#."});
        PRESETS.put("Sword", new String[]{"......##", ".....###", "....###.", ".#.###..", "..###...", "..##....", ".#..#...", "#......."});
        PRESETS.put("Cat", new String[]{"#.....#.", "##...##.", "#######.", "#.###.#.", "#######.", ".#####..", "..######", "..####.#"});
        PRESETS.put("Arrow", new String[]{"...#...", "..###..", ".#####.", "#######", "..###..", "..###..", "..###.."});
        PRESETS.put("Crown", new String[]{"#..#..#", "#.###.#", "#######", "#######", "#######"});
    }

    private final ButtonSetting open = add(new ButtonSetting("Open Editor",
            "Draw a design, or pick a preset or a saved one", () -> mc.method_63588(() -> Mc.setScreen(new DrawingScreen(this)))));

    /** Item id to build with. Blank means any block you have. */
    private final StringSetting block = add(new StringSetting("Block",
            "Item id to build with (blank: any block you have)", ""));

    /** Sets {@link #block} to what you hold. */
    private final ButtonSetting held = add(new ButtonSetting("Use Held Block",
            "Sets Block to the block in your hand", this::useHeld));

    private final ColorSetting color = add(new ColorSetting("Color",
            "Outline of what's left to place", 0x50FF77C8));

    /** The canvas, encoded. Hidden; edit it from the editor. */
    private final StringSetting drawing = (StringSetting) add(new StringSetting("Drawing", "The canvas", "")).visibleWhen(() -> false);

    /** Every design you've saved: name=data, joined by ';'. Hidden. */
    private final StringSetting saved = (StringSetting) add(new StringSetting("Saved", "Saved designs", "")).visibleWhen(() -> false);

    /** The active canvas's build order: cell indices, comma separated. Hidden. */
    private final StringSetting order = (StringSetting) add(new StringSetting("Order", "Build order", "")).visibleWhen(() -> false);

    public DrawingModule() {
        super("Drawing", "Builds a design you draw out of whatever blocks you have");
        addBuildSettings(Orientation.WALL, 9);
    }

    private void useHeld() {
        if (nullCheck()) return;
        class_1799 stack = mc.field_1724.method_6047();
        if (!(stack.method_7909() instanceof class_1747)) {
            ChatUtil.info("Drawing: hold a block first");
            return;
        }
        // Only the path is stored, without a namespace, to match how picture() compares ids.
        block.set(class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
        ChatUtil.info("Drawing: building with " + block.get());
    }

    // canvas as text: SIZE lines of '#' and '.', '/'-joined

    public boolean[][] canvas() {
        return decode(drawing.get());
    }

    public void setCanvas(boolean[][] grid) {
        drawing.set(encode(grid));
    }

    /**
     * The grid must be at least SIZE by SIZE. The output is 32 rows of 32 characters with 31
     * slashes between them, 1055 characters in all.
     */
    static String encode(boolean[][] grid) {
        StringBuilder out = new StringBuilder();
        for (int y = 0; y < SIZE; y++) {
            if (y > 0) out.append('/');
            for (int x = 0; x < SIZE; x++) out.append(grid[y][x] ? '#' : '.');
        }
        return out.toString();
    }

    /**
     * Missing rows or columns stay unlit and extra ones are ignored, so an empty string gives a
     * blank canvas. Any character but '#' counts as unlit.
     */
    static boolean[][] decode(String text) {
        boolean[][] grid = new boolean[SIZE][SIZE];
        String[] rows = text.split("/");
        for (int y = 0; y < SIZE && y < rows.length; y++) {
            for (int x = 0; x < SIZE && x < rows[y].length(); x++) grid[y][x] = rows[y].charAt(x) == '#';
        }
        return grid;
    }

    /** A picture centred on the canvas, from text rows of '#' and '.'. */
    public static boolean[][] centred(String[] rows) {
        boolean[][] grid = new boolean[SIZE][SIZE];
        int h = Math.min(SIZE, rows.length);
        int w = 0;
        for (String row : rows) w = Math.max(w, Math.min(SIZE, row.length()));
        int top = (SIZE - h) / 2;
        int left = (SIZE - w) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < rows[y].length() && x < SIZE; x++) {
                grid[top + y][left + x] = rows[y].charAt(x) == '#';
            }
        }
        return grid;
    }

    // build order: cell indices (y * SIZE + x)

    /** The order to place cells in, with strays, out-of-range cells and duplicates thrown away. */
    public List<Integer> order() {
        List<Integer> out = new ArrayList<>();
        // Blanks and non-numbers fall to the NumberFormatException and are dropped. Only the first
        // copy of a repeated index is kept.
        for (String part : order.get().split(",")) {
            try {
                int cell = Integer.parseInt(part.trim());
                // An index is y * SIZE + x, so cell 70 is row 2, column 6.
                if (cell >= 0 && cell < SIZE * SIZE && !out.contains(cell)) out.add(cell);
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /**
     * Values are written unchecked, and order() filters them on read.
     */
    public void setOrder(List<Integer> cells) {
        StringBuilder out = new StringBuilder();
        for (int cell : cells) {
            if (out.length() > 0) out.append(',');
            out.append(cell);
        }
        order.set(out.toString());
    }

    // saved designs

    public Map<String, String> savedDrawings() {
        Map<String, String> out = new LinkedHashMap<>();
        // Entries with no '=' or an empty name are skipped. The name ends at the first '=', so the
        // data may itself hold '='. A name holding ';' reads back as separate entries.
        for (String entry : saved.get().split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0) out.put(entry.substring(0, eq), entry.substring(eq + 1));
        }
        return out;
    }

    public void saveDrawing(String name, boolean[][] grid) {
        Map<String, String> all = savedDrawings();
        // Saving under an existing name replaces that design and keeps its place in the list.
        all.put(name, encode(grid));
        writeSaved(all);
    }

    public void deleteDrawing(String name) {
        Map<String, String> all = savedDrawings();
        all.remove(name);
        writeSaved(all);
    }

    private void writeSaved(Map<String, String> all) {
        StringBuilder out = new StringBuilder();
        all.forEach((name, grid) -> {
            if (!out.isEmpty()) out.append(';');
            out.append(name).append('=').append(grid);
        });
        saved.set(out.toString());
    }

    // cells, built in the order saved

    @Override
    protected Pixel[][] picture() {
        boolean[][] grid = canvas();

        // bounds of the lit cells
        int minX = SIZE, maxX = -1, minY = SIZE, maxY = -1;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (!grid[y][x]) continue;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX < 0) {
            ChatUtil.info("Drawing: the canvas is empty, draw something in Open Editor first");
            return null;
        }

        // any block item when no block is named, otherwise only that item
        String id = block.get().trim().toLowerCase(Locale.ROOT).replaceFirst("^minecraft:", "");
        Predicate<class_1799> item;
        String name;
        if (id.isEmpty()) {
            item = stack -> stack.method_7909() instanceof class_1747;
            name = "blocks";
        } else {
            item = stack -> stack.method_7909() instanceof class_1747
                    && class_7923.field_41178.method_10221(stack.method_7909()).method_12832().equals(id);
            name = id;
        }
        Pixel pixel = new Pixel(name, item, color.get());

        // rank each lit cell by its place in the saved order, skipping cells that aren't lit
        Map<Integer, Integer> rank = new HashMap<>();
        for (int cell : order()) {
            // Only lit cells take a rank, so ranks run 0..n-1 with no gaps. With order "5,3,9" and
            // cell 3 unlit, cell 5 gets 0 and cell 9 gets 1.
            if (grid[cell / SIZE][cell % SIZE]) rank.put(cell, rank.size());
        }
        // The array covers just the bounding box of the lit cells, and unlit cells inside it stay
        // null.
        Pixel[][] rows = new Pixel[maxY - minY + 1][maxX - minX + 1];
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (!grid[y][x]) continue;
                // a cell missing from the order gets the unranked pixel
                Integer at = rank.get(y * SIZE + x);
                rows[y - minY][x - minX] = at == null ? pixel
                        : new Pixel(name, item, color.get(), at);
            }
        }
        return rows;
    }
}
