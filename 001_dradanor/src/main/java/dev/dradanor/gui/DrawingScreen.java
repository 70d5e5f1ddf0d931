/*
 * Provides an editor for a 32 by 32 boolean drawing held by a drawing module. The screen has three
 * columns: a scrollable list of presets and saved drawings, the grid, and a column of tools. Each
 * render rebuilds the clickable hit areas and records the list, grid and cell geometry in fields,
 * and the input handlers read those fields, so hit testing follows the last frame drawn. Grid
 * edits snapshot the grid onto a capped undo stack, while a separate list of cell indexes (row *
 * 32 + col) holds the build order. Both the grid and the order are handed back to the module by
 * build() and by the teardown override.
 */
package dev.dradanor.gui;

import dev.dradanor.module.utility.BlueprintModule;
import dev.dradanor.module.utility.DrawingModule;
import dev.dradanor.util.ColorUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * Draw what you want to build, with a name box and a list of drawings
 * to swap between while editing.
 *
 * Left click draws, right click erases.
 * Hit Order, then paint the cells front to back to pick the build order.
 */
public class DrawingScreen extends class_437 {
    /**
     * Side of the square grid. A cell index is row * GRID + col, so indexes run from 0 to 1023.
     */
    private static final int GRID = 32;
    /**
     * The cell size in pixels is clamped between MIN_CELL and MAX_CELL whatever the screen size.
     */
    private static final int MIN_CELL = 3;
    private static final int MAX_CELL = 7;
    private static final int LIST_WIDTH = 80;
    private static final int TOOLS_WIDTH = 88;
    private static final int GAP = 6;
    private static final int PADDING = 6;
    private static final int ROW_HEIGHT = 12;
    private static final int BUTTON_HEIGHT = 13;
    private static final int MAX_NAME = 20;
    /**
     * Undo depth. remember() drops the oldest snapshots beyond this count.
     */
    private static final int MAX_UNDO = 50;

    private final DrawingModule module;

    /** What you are editing right now, rows then columns. */
    private boolean[][] grid;

    /**
     * Grid snapshots, newest on top. Only the grid is stored, so undoing leaves the order list as
     * it is.
     */
    private final Deque<boolean[][]> undo = new ArrayDeque<>();
    /**
     * Hit areas rebuilt on every render. Click handling searches this list, so an action only
     * becomes clickable once it has been drawn.
     */
    private final List<Button> buttons = new ArrayList<>();

    /** Fill mode, so one click floods a whole region. */
    private boolean fill;

    /** Order mode, paint the cells in the order they should be built. */
    private boolean ordering;

    /** The order as it is being painted, cell indexes front to back. */
    private List<Integer> order;

    /** The name box. */
    private String name = "";
    /** The drawing the list has selected, preset or saved. */
    private String selected;
    /** Something to tell the player after a save, a load or a delete. */
    private String status = "";

    /**
     * Geometry recorded during rendering in scaled coordinates, for the scroll, click and drag
     * handlers.
     */
    private int listScroll;
    private int listX, listY, listHeight;
    private int gridX, gridY, cell;

    /** The button role held right now, or -1 while nothing is held. */
    private int painting = -1;
    /** Last cell painted, so a drag makes a line. */
    private int lastX = -1, lastY = -1;

    /**
     * A clickable rectangle in scaled coordinates. contains is inclusive on the left and top edges
     * and exclusive on the right and bottom.
     */
    private record Button(int x, int y, int width, int height, Runnable action) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * One entry of the designs list. Preset rows load from the static presets and are drawn muted.
     */
    private record Row(String name, boolean preset) {}

    public DrawingScreen(DrawingModule module) {
        super(class_2561.method_43470("Drawing"));
        this.module = module;
        this.grid = module.canvas();
        // The order is wrapped in a new list, so clearing or reordering it here changes only this
        // screen's list until it is written back.
        this.order = new ArrayList<>(module.order());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Writes the edited grid and order back into the module, the same way build() does.
        module.setCanvas(grid);
        module.setOrder(order);
        super.method_25432();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (Theme.blur()) method_57734(context);
        context.method_25294(0, 0, this.field_22789, this.field_22790, Theme.dim());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Everything is drawn under a scale transform, so layout uses the screen size and mouse
        // position divided by the UI scale. The input handlers divide by the same factor so their
        // hits line up. For example, at scale 2 a 960-pixel-wide window lays out as 480.
        float scale = UiScale.scale();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        UiScale.begin();
        renderScaled(context, (int) (this.field_22789 / scale), (int) (this.field_22790 / scale),
                (int) (mouseX / scale), (int) (mouseY / scale));
        UiScale.end();
        context.method_51448().popMatrix();
    }

    private void renderScaled(class_332 context, int screenWidth, int screenHeight, int mouseX, int mouseY) {
        // Cleared first so hit areas from an earlier layout can never fire.
        buttons.clear();

        // Picks the largest cell that fits both the height and the width left after the side
        // panels. At 960 by 540 scaled: (540-60)/32 = 15 and (960-208)/32 = 23, so min 15 is
        // clamped to 7. At a scaled height of 200: 140/32 = 4.
        cell = Math.clamp(Math.min((screenHeight - 60) / GRID,
                (screenWidth - LIST_WIDTH - TOOLS_WIDTH - GAP * 2 - PADDING * 2 - 16) / GRID), MIN_CELL, MAX_CELL);
        // The extra pixel leaves room for the closing grid line on the right and bottom.
        int gridPixels = cell * GRID + 1;

        int totalWidth = LIST_WIDTH + GAP + PADDING + gridPixels + PADDING + GAP + TOOLS_WIDTH;
        int left = (screenWidth - totalWidth) / 2;
        // The panel is at least 232 high so the tool column fits. At cell 7: 225 + 36 = 261.
        int panelHeight = Math.max(gridPixels + 12 + 24, 232);
        int top = (screenHeight - panelHeight) / 2;

        gridX = left + LIST_WIDTH + GAP + PADDING;
        // The 11-pixel offset leaves room for the heading above the grid.
        gridY = top + PADDING + 11;

        renderList(context, left, top, panelHeight, mouseX, mouseY);
        renderGrid(context, gridX - PADDING, top, gridPixels, panelHeight, mouseX, mouseY);
        renderTools(context, gridX + gridPixels + PADDING + GAP, top, panelHeight, mouseX, mouseY);
    }

    private void renderList(class_332 context, int x, int y, int height, int mouseX, int mouseY) {
        class_327 font = this.field_22793;

        Glass.draw(context, x, y, x + LIST_WIDTH, y + height, Theme.roundness(), Theme.panel(), true);
        context.method_25303(font, "Designs", x + PADDING, y + 5, Theme.text());

        listX = x;
        listY = y + 16;
        listHeight = height - 20;

        // Presets come first, then saved drawings. Scrolling counts in this combined order.
        List<Row> rows = new ArrayList<>();
        for (String preset : DrawingModule.PRESETS.keySet()) {
            rows.add(new Row(preset, true));
        }
        for (String saved : module.savedDrawings().keySet()) {
            rows.add(new Row(saved, false));
        }

        int visibleRows = listHeight / ROW_HEIGHT;
        // Clamping here is the only bound on listScroll, because the scroll handler changes it
        // freely. With 30 rows and 18 visible, the range is 0 to 12.
        listScroll = Math.clamp(listScroll, 0, Math.max(0, rows.size() - visibleRows));

        for (int i = listScroll; i < rows.size() && i < listScroll + visibleRows; i++) {
            Row row = rows.get(i);
            int rowTop = listY + (i - listScroll) * ROW_HEIGHT;
            boolean hovered = mouseX >= x && mouseX < x + LIST_WIDTH
                    && mouseY >= rowTop && mouseY < rowTop + ROW_HEIGHT;
            boolean selectedRow = row.name().equals(selected);

            if (selectedRow || hovered) {
                Glass.draw(context, x + 3, rowTop, x + LIST_WIDTH - 3, rowTop + ROW_HEIGHT - 1, 4,
                        ColorUtil.withAlpha(Theme.accent(), selectedRow ? 0x80 : 0x38), false);
            }

            context.method_25303(font, font.method_27523(row.name(), LIST_WIDTH - 12),
                    x + PADDING, rowTop + 2, row.preset() ? Theme.muted() : Theme.text());

            // Each visible row registers a hit area that loads it. Rows scrolled out of view are
            // not clickable.
            buttons.add(new Button(x, rowTop, LIST_WIDTH, ROW_HEIGHT, () -> load(row)));
        }
    }

    private void renderGrid(class_332 context, int x, int y, int gridPixels, int height, int mouseX, int mouseY) {
        class_327 font = this.field_22793;

        Glass.draw(context, x, y, x + gridPixels + PADDING * 2, y + height, Theme.roundness(), Theme.panel(), true);

        boolean standingUp = module.orientation().is(BlueprintModule.Orientation.WALL);
        String heading = standingUp ? "^ Up (wall)" : "^ Ahead (flat)";
        context.method_25303(font, heading, gridX + (gridPixels - font.method_1727(heading)) / 2, y + 5, Theme.muted());

        for (int line = 0; line <= GRID; line++) {
            // Every fourth line counted from the centre line (16) uses the divider shade. Java's %
            // keeps the sign, so (0 - 16) % 4 is 0 and lines below the centre also match.
            int shade = (line - GRID / 2) % 4 == 0 ? Theme.divider() : Theme.surface();
            context.method_25294(gridX + line * cell, gridY, gridX + line * cell + 1, gridY + gridPixels, shade);
            context.method_25294(gridX, gridY + line * cell, gridX + gridPixels, gridY + line * cell + 1, shade);
        }

        int count = 0;
        // Computed once per frame and used for colouring, numbering and the help text.
        List<Integer> live = liveOrder();
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                if (!grid[row][col]) continue;
                count++;

                // place is the cell's position in the live order. Unordered cells use the accent
                // colour, dimmed to alpha 0x60 while ordering has begun, so the cells still to
                // order stand apart from the green-to-red ordered ones.
                int place = live.indexOf(row * GRID + col);
                int color = place < 0
                        ? ColorUtil.withAlpha(Theme.accent(), ordering && !live.isEmpty() ? 0x60 : 0xFF)
                        : orderColor(place, live.size());
                Glass.rounded(context, gridX + col * cell + 1, gridY + row * cell + 1,
                        gridX + (col + 1) * cell, gridY + (row + 1) * cell,
                        cell / 2, color);
            }
        }

        // Order numbers are drawn only when cells are at least 6 pixels, at half scale and centred
        // in the cell.
        if (ordering && cell >= 6) {
            float small = 0.5F;
            for (int i = 0; i < live.size(); i++) {
                int sq = live.get(i);
                // Decodes the index back to column (sx) and row (sy).
                int sx = sq % GRID;
                int sy = sq / GRID;
                String number = Integer.toString(i + 1);
                context.method_51448().pushMatrix();
                context.method_51448().translate(
                        gridX + sx * cell + 1 + (cell - font.method_1727(number) * small) / 2f,
                        gridY + sy * cell + 1 + (cell - 8f * small) / 2f);
                context.method_51448().scale(small, small);
                context.method_51433(font, number, 0, 0, 0xFF000000, false);
                context.method_51448().popMatrix();
            }
        }

        int[] hovered = cellAt(mouseX, mouseY);
        if (hovered != null) {
            context.method_25294(gridX + hovered[0] * cell + 1, gridY + hovered[1] * cell + 1,
                    gridX + (hovered[0] + 1) * cell, gridY + (hovered[1] + 1) * cell, Theme.surfaceHover());
        }

        String help;
        if (ordering) {
            // While ordering, hovering an ordered cell shows its place. Otherwise the help shows
            // the ordered count against the filled count.
            int place = hovered == null ? -1 : live.indexOf(hovered[1] * GRID + hovered[0]);
            help = place >= 0 ? "#" + (place + 1) + " of " + live.size() + " in order"
                    : "Left: next in order  Right: take out   " + live.size() + "/" + count;
        } else {
            help = "Left: add  Right: erase   " + count + " blocks"
                    + (live.isEmpty() ? "" : ", " + live.size() + " in order");
        }
        context.method_25303(font, font.method_27523(help, gridPixels), gridX, gridY + gridPixels + 4, Theme.muted());
    }

    private void renderTools(class_332 context, int x, int y, int height, int mouseX, int mouseY) {
        class_327 font = this.field_22793;

        Glass.draw(context, x, y, x + TOOLS_WIDTH, y + height, Theme.roundness(), Theme.panel(), true);

        int left = x + PADDING;
        int width = TOOLS_WIDTH - PADDING * 2;
        // Two half-width buttons with a 3-pixel gap. With width 76, each half is 36.
        int half = (width - 3) / 2;
        int row = y + 5;

        context.method_25303(font, "Name", left + 1, row, Theme.text());
        row += 10;

        Glass.rounded(context, left, row, left + width, row + BUTTON_HEIGHT, 4, Theme.content());
        String box = name.isEmpty() ? "Type a name..."
                : font.method_27523(name + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : ""), width - 8);
        context.method_25303(font, box, left + 4, row + 3, name.isEmpty() ? Theme.muted() : Theme.text());
        row += BUTTON_HEIGHT + 3;

        // Delete is enabled only when the selection is a saved drawing, never a preset.
        boolean isCustom = selected != null && module.savedDrawings().containsKey(selected);
        // A null action draws the button muted and registers no hit area. Save therefore stays
        // inert while the name is empty.
        button(context, left, row, half, "Save", name.isEmpty() ? null : this::save, mouseX, mouseY);
        button(context, left + half + 3, row, half, "Delete", isCustom ? this::deleteSelected : null, mouseX, mouseY);
        row += BUTTON_HEIGHT + 3 + 4;

        // Fill and Order exclude each other: toggling either one switches the other off.
        button(context, left, row, half, fill ? "> Fill" : "Fill", () -> { fill = !fill; ordering = false; }, mouseX, mouseY);
        button(context, left + half + 3, row, half, "Undo", undo.isEmpty() ? null : this::undo, mouseX, mouseY);
        row += BUTTON_HEIGHT + 3;

        button(context, left, row, half, "Mirror", () -> {
            // The new column sx takes old column 31 - sx, which flips the grid left to right.
            // Order indexes are remapped the same way, so index 5 (row 0, col 5) becomes 26.
            transform((sx, sy) -> grid[sy][GRID - 1 - sx]);
            order.replaceAll(sq -> (sq / GRID) * GRID + (GRID - 1 - sq % GRID));
        }, mouseX, mouseY);
        // Snapshots before clearing so Undo brings the drawing back. The order cleared here is not
        // restored.
        button(context, left + half + 3, row, half, "Clear", () -> { remember(); grid = new boolean[GRID][GRID]; order.clear(); }, mouseX, mouseY);
        row += BUTTON_HEIGHT + 3 + 4;

        button(context, left, row, half, ordering ? "> Order" : "Order", () -> { ordering = !ordering; fill = false; }, mouseX, mouseY);
        button(context, left + half + 3, row, half, "Clear Order", order.isEmpty() ? null : order::clear, mouseX, mouseY);
        row += BUTTON_HEIGHT + 3 + 4;

        boolean standingUp = module.orientation().is(BlueprintModule.Orientation.WALL);
        button(context, left, row, width, standingUp ? "Side: Wall" : "Side: Flat",
                () -> module.orientation().set(standingUp
                        ? BlueprintModule.Orientation.FLOOR : BlueprintModule.Orientation.WALL), mouseX, mouseY);
        row += BUTTON_HEIGHT + 3;

        BlueprintModule.Mode currentMode = module.mode().get();
        // Turns an upper-case constant name into a capitalised word, for example ABC into Abc.
        String modeName = currentMode.name().charAt(0)
                + currentMode.name().substring(1).toLowerCase(Locale.ROOT);
        button(context, left, row, width, "Mode: " + modeName,
                () -> {
                    BlueprintModule.Mode[] values = BlueprintModule.Mode.values();
                    // Steps to the next mode, wrapping from the last constant to the first through
                    // the modulo.
                    module.mode().set(values[(currentMode.ordinal() + 1) % values.length]);
                }, mouseX, mouseY);
        row += BUTTON_HEIGHT + 3 + 4;

        if (!status.isEmpty()) {
            // The status text is wrapped to the column width, at 9 pixels per line.
            for (class_5481 line : font.method_1728(class_2561.method_43470(status), width)) {
                context.method_35720(font, line, left + 1, row, Theme.accent() | 0xFF000000);
                row += 9;
            }
        }

        // The bottom two buttons are anchored to the panel bottom, whatever the status length.
        int bottom = y + height - BUTTON_HEIGHT - 5;
        button(context, left, bottom - BUTTON_HEIGHT - 3, width,
                module.isEnabled() ? "Stop Building" : "Build It", this::build, mouseX, mouseY);
        button(context, left, bottom, width, "Close", this::method_25419, mouseX, mouseY);
    }

    private int button(class_332 context, int x, int y, int width, String label, Runnable action, int mouseX, int mouseY) {
        // Hover highlighting applies only to enabled buttons, those with a non-null action.
        boolean hovered = action != null && mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + BUTTON_HEIGHT;
        Glass.draw(context, x, y, x + width, y + BUTTON_HEIGHT, 5,
                hovered ? ColorUtil.withAlpha(Theme.accent(), 0x80) : Theme.list(), false);
        context.method_25303(this.field_22793, this.field_22793.method_27523(label, width - 4),
                x + (width - Math.min(width - 4, this.field_22793.method_1727(label))) / 2, y + 3,
                action == null ? Theme.muted() : Theme.text());
        if (action != null) {
            buttons.add(new Button(x, y, width, BUTTON_HEIGHT, action));
        }
        return y + BUTTON_HEIGHT + 3;
    }

    /** The ordered cells still using a block in the drawing. */
    private List<Integer> liveOrder() {
        // Skips ordered cells that have since been erased. Such entries stay in order but are
        // neither shown nor counted.
        List<Integer> live = new ArrayList<>();
        for (int sq : order) {
            if (grid[sq / GRID][sq % GRID]) live.add(sq);
        }
        return live;
    }

    /** First cell shows green, last cell red, so the order reads. */
    private static int orderColor(int index, int size) {
        // t runs from 0 for the first cell to 1 for the last, fading green to red. With size 5 and
        // index 2, t = 0.5, giving red 0x40 + 95.5 and green 0xFF - 95.5, both 159 (0x9F). A
        // single cell gets t = 0 and shows pure start colour.
        float t = size <= 1 ? 0 : index / (float) (size - 1);
        int red = (int) (0x40 + 0xBF * t);
        int green = (int) (0xFF - 0xBF * t);
        return 0xFF000000 | red << 16 | green << 8 | 0x50;
    }

    /** Paint one cell of the order for the held button. */
    private void orderAt(int x, int y) {
        // The right button removes the cell from the order. The left button appends only filled
        // cells that are not live yet. Removing first drops any stale entry left from an earlier
        // erase, so the cell moves to the end.
        int sq = y * GRID + x;
        if (painting == 1) {
            order.remove(Integer.valueOf(sq));
        } else if (grid[y][x] && !liveOrder().contains(sq)) {
            order.remove(Integer.valueOf(sq));
            order.add(sq);
        }
    }

    private int[] cellAt(double mouseX, double mouseY) {
        // Returns null before the first render (cell 0), or left of, above or beyond the grid.
        // Otherwise it returns {column, row}.
        if (cell <= 0 || mouseX < gridX || mouseY < gridY) return null;
        int x = (int) ((mouseX - gridX) / cell);
        int y = (int) ((mouseY - gridY) / cell);
        return x < GRID && y < GRID ? new int[] { x, y } : null;
    }

    private void paintTo(int x, int y) {
        int fromX = lastX >= 0 ? lastX : x;
        int fromY = lastY >= 0 ? lastY : y;
        // Fills the gap between drag events by stepping along the longer axis. From (2,3) to
        // (6,5): 4 steps visit (2,3), (3,4), (4,4), (5,5), (6,5), with Math.round taking 3.5 up to
        // 4.
        int steps = Math.max(Math.abs(x - fromX), Math.abs(y - fromY));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : i / (double) steps;
            int px = (int) Math.round(fromX + (x - fromX) * t);
            int py = (int) Math.round(fromY + (y - fromY) * t);
            // In order mode cells go through orderAt. Otherwise the left button (0) sets a cell
            // and the right button (1) clears it.
            if (ordering) orderAt(px, py);
            else grid[py][px] = painting == 0;
        }
        lastX = x;
        lastY = y;
    }

    private void floodFill(int x, int y, boolean value) {
        boolean has = grid[y][x];
        // Without this return, cells already set to value would still match has and be pushed back
        // forever.
        if (has == value) return;
        // An explicit stack fills the 4-connected region without recursion depth limits.
        // Out-of-range and non-matching cells are discarded when popped.
        Deque<int[]> todo = new ArrayDeque<>();
        todo.push(new int[] { x, y });
        while (!todo.isEmpty()) {
            int[] p = todo.pop();
            int px = p[0], py = p[1];
            if (px < 0 || py < 0 || px >= GRID || py >= GRID || grid[py][px] != has) continue;
            grid[py][px] = value;
            todo.push(new int[] { px + 1, py });
            todo.push(new int[] { px - 1, py });
            todo.push(new int[] { px, py + 1 });
            todo.push(new int[] { px, py - 1 });
        }
    }

    /**
     * Gives the value a cell at (x, y) should take, read from the grid as it was before the
     * transform.
     */
    private interface Source {
        boolean at(int x, int y);
    }

    private void transform(Source source) {
        remember();
        // Builds into a fresh array, so the source reads cells that have not been overwritten yet,
        // as mirroring requires.
        boolean[][] changed = new boolean[GRID][GRID];
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) changed[y][x] = source.at(x, y);
        }
        grid = changed;
    }

    private void remember() {
        // Each row is cloned, so later painting into grid cannot alter the snapshot.
        boolean[][] copy = new boolean[GRID][];
        for (int y = 0; y < GRID; y++) {
            copy[y] = grid[y].clone();
        }
        undo.push(copy);
        while (undo.size() > MAX_UNDO) {
            undo.removeLast();
        }
    }

    private void undo() {
        if (!undo.isEmpty()) grid = undo.pop();
    }

    private void load(Row row) {
        // Snapshots the current grid so a load can be undone. The order is cleared because it
        // indexes the old drawing.
        remember();
        order.clear();
        selected = row.name();
        if (row.preset()) {
            // Preset loads leave the name empty, so saving needs a new name.
            grid = DrawingModule.centred(DrawingModule.PRESETS.get(row.name()));
            name = "";
            status = "Loaded " + row.name() + ". Name it to save your own version.";
        } else {
            // Saved drawings are stored as text rows separated by "/", then centred like presets.
            grid = DrawingModule.centred(module.savedDrawings().get(row.name()).split("/"));
            name = row.name();
            status = "";
        }
    }

    private void save() {
        // Names that match a preset, ignoring case, are refused, so a saved drawing never shadows
        // a preset.
        if (DrawingModule.PRESETS.keySet().stream().anyMatch(preset -> preset.equalsIgnoreCase(name))) {
            status = "\"" + name + "\" is a preset. Pick another name.";
            return;
        }
        module.saveDrawing(name, grid);
        selected = name;
        status = "Saved " + name;
    }

    private void deleteSelected() {
        // selected is cleared afterwards so Delete disables on the next render.
        module.deleteDrawing(selected);
        status = "Deleted " + selected;
        selected = null;
    }

    private void build() {
        // Hands the current edits to the module before starting or stopping it.
        module.setCanvas(grid);
        module.setOrder(order);
        if (module.isEnabled()) {
            module.setEnabled(false);
        } else {
            // Starting closes this screen first and then enables the module.
            method_25419();
            module.setEnabled(true);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Divides by the UI scale to match the coordinates recorded during render.
        double mouseX = click.comp_4798() / UiScale.scale();
        double mouseY = click.comp_4799() / UiScale.scale();
        int button = click.method_74245();

        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Iterates a copy so an action that touches the button list does not disturb the loop.
            // Only the left button reaches tool buttons and rows.
            for (Button candidate : List.copyOf(buttons)) {
                if (candidate.contains(mouseX, mouseY)) {
                    candidate.action().run();
                    return true;
                }
            }
        }

        // This local cell holds {column, row} and shadows the pixel-size field.
        int[] cell = cellAt(mouseX, mouseY);
        if (cell == null) return super.method_25402(click, doubled);

        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return super.method_25402(click, doubled);
        }
        // One snapshot per press, so a whole drag undoes in one step. Order painting leaves the
        // grid alone, so it takes no snapshot.
        if (!ordering) remember();
        if (fill && !ordering) {
            floodFill(cell[0], cell[1], button == GLFW.GLFW_MOUSE_BUTTON_LEFT);
            return true;
        }
        painting = button == GLFW.GLFW_MOUSE_BUTTON_LEFT ? 0 : 1;
        // Resetting the last cell makes the first paint a single cell, not a line from the
        // previous stroke.
        lastX = lastY = -1;
        paintTo(cell[0], cell[1]);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Only a stroke begun on the grid keeps painting. Dragging outside the grid paints nothing
        // but still consumes the event.
        if (painting < 0) return super.method_25403(click, offsetX, offsetY);
        int[] cell = cellAt(click.comp_4798() / UiScale.scale(), click.comp_4799() / UiScale.scale());
        if (cell != null) paintTo(cell[0], cell[1]);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Ends the stroke, so the next press starts fresh.
        painting = -1;
        lastX = lastY = -1;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double rawX, double rawY, double horizontalAmount, double verticalAmount) {
        double mouseX = rawX / UiScale.scale(), mouseY = rawY / UiScale.scale();
        if (mouseX >= listX && mouseX < listX + LIST_WIDTH && mouseY >= listY && mouseY < listY + listHeight) {
            // Moves one row per wheel event, by direction only. The next render clamps the result.
            listScroll -= (int) Math.signum(verticalAmount);
            return true;
        }
        return super.method_25401(rawX, rawY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Backspace trims one character and is consumed even when the name is empty.
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (!name.isEmpty()) name = name.substring(0, name.length() - 1);
            return true;
        }
        // Z undoes only when the input's modifier check passes. Plain Z falls through.
        if (key == GLFW.GLFW_KEY_Z && input.method_74240()) {
            undo();
            return true;
        }
        // Enter saves only with a non-empty name, and goes through the same preset-name check as
        // the Save button.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !name.isEmpty()) {
            save();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Accepts letters, digits, space, underscore and hyphen, up to MAX_NAME characters. Any
        // other character is passed to the superclass.
        if (input.method_74227() && input.method_74226().matches("[A-Za-z0-9 _-]") && name.length() < MAX_NAME) {
            name += input.method_74226();
            return true;
        }
        return super.method_25400(input);
    }
}
