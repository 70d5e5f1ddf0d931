/*
 * Renders a formation editor on a 33-by-33 grid centred on the player, with saved and built-in
 * formations on the left and tool buttons on the right. Each frame recomputes the layout and
 * rebuilds the clickable button list, and the mouse handlers read those stored bounds. Painting
 * edits the shared cell set, and each edit step first pushes a snapshot onto the undo stack. Names
 * and cells typed or drawn here are handed to the module to save, delete or apply.
 */
package dev.dradanor.gui;

import dev.dradanor.module.client.FakeFormations;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.util.ColorUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.UnaryOperator;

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
 * A square grid to build or edit a fake-player formation: left-drag to add spots,
 * right-drag to erase, pick a template to edit, rotate/mirror/center it, then save it.
 */
public class FormationMakerScreen extends class_437 {

    /**
     * Cells run from -16 to 16 on each axis, so GRID is 33 squares per side with the origin square
     * in the middle.
     */
    private static final int REACH = 16;
    private static final int GRID = REACH * 2 + 1;
    private static final int MIN_CELL = 4;
    private static final int MAX_CELL = 12;

    private static final int LIST_WIDTH = 104;
    private static final int TOOLS_WIDTH = 104;
    private static final int GAP = 8;
    private static final int PADDING = 8;
    private static final int ROW_HEIGHT = 13;
    private static final int BUTTON_HEIGHT = 15;

    private static final int MAX_NAME = 24;
    private static final int TEMPLATE_SIZE = 16;
    private static final int MAX_UNDO = 50;

    private static final Set<String> RESERVED_NAMES = Set.of("off", "none", "stop", "here", "list");

    private final FakePlayerModule module;

    /**
     * Spots use right/forward offsets from the player, where positive forward is drawn upward on
     * the grid.
     */
    private final Set<FakeFormations.Cell> cells = new LinkedHashSet<>();
    /**
     * Most recent snapshot is at the front; the deque holds at most MAX_UNDO copies of the cell
     * set.
     */
    private final Deque<Set<FakeFormations.Cell>> undo = new ArrayDeque<>();
    /**
     * Rebuilt on every frame by the render methods, so only buttons drawn in the last frame can be
     * clicked.
     */
    private final List<Button> buttons = new ArrayList<>();
    private String name = "";
    /**
     * Name of the highlighted list row, or null; Delete Saved is enabled only when this is an
     * exact key of the custom formations.
     */
    private String selected;
    private String status = "";
    private int listScroll;
    private int listX;
    private int listY;
    private int listHeight;
    private int gridX;
    private int gridY;
    private int cell;
    /** 0 to add spots, 1 to erase, -1 when not painting. */
    private int painting = -1;
    /**
     * Last square reached in the current stroke, so the next drag event can fill the line between
     * the two squares.
     */
    private FakeFormations.Cell lastPainted;

    /** A clickable button with its rectangle, stored so clicks use the bounds drawn in the last frame. */
    private record Button(int x, int y, int width, int height, String label, Runnable action) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    public FormationMakerScreen(FakePlayerModule module) {
        super(class_2561.method_43470("Formation Maker"));
        this.module = module;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Frosted backdrop + dim.
        if (Theme.blur()) method_57734(context);
        context.method_25294(0, 0, field_22789, field_22790, Theme.dim());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        float scale = UiScale.scale();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        UiScale.begin();
        // The mouse position is divided by the scale so hit tests in the scaled canvas line up
        // with what is drawn.
        renderScaled(context, (int) (field_22789 / scale), (int) (field_22790 / scale),
                (int) (mouseX / scale), (int) (mouseY / scale));
        UiScale.end();
        context.method_51448().popMatrix();
    }

    private void renderScaled(class_332 context, int canvasWidth, int canvasHeight, int mouseX, int mouseY) {
        buttons.clear();
        int available = canvasHeight - PADDING * 8;
        int maxByWidth = (canvasWidth - LIST_WIDTH - TOOLS_WIDTH - GAP * 2 - PADDING * 4) / GRID;
        // Cell size is the largest that fits both height and width, kept within 4..12; e.g. a
        // 640x400 canvas gives min(336/33, 384/33) = min(10, 11) = 10.
        cell = Math.clamp(Math.min(available / GRID, maxByWidth), MIN_CELL, MAX_CELL);

        // The extra pixel is the closing grid line; with cell 10 the grid is 331 pixels wide.
        int gridSize = cell * GRID + 1;
        int contentWidth = LIST_WIDTH + TOOLS_WIDTH + GAP * 2 + PADDING * 2 + gridSize;
        int x0 = (canvasWidth - contentWidth) / 2;
        // The 28 extra pixels leave room for the "Ahead" label above the grid and the help line
        // below it.
        int panelHeight = gridSize + PADDING * 2 + 28;
        int y0 = (canvasHeight - panelHeight) / 2;

        gridX = x0 + LIST_WIDTH + GAP + PADDING;
        gridY = y0 + PADDING + 12;
        renderList(context, x0, y0, panelHeight, mouseX, mouseY);
        renderGrid(context, gridX - PADDING, y0, gridSize, panelHeight, mouseX, mouseY);
        renderTools(context, gridX + gridSize + PADDING + GAP, y0, panelHeight, mouseX, mouseY);
    }

    private void renderList(class_332 context, int x, int y, int height, int mouseX, int mouseY) {
        class_327 font = this.field_22793;
        Glass.draw(context, x, y, x + LIST_WIDTH, y + height, Theme.roundness(), Theme.panel(), true);
        context.method_25303(font, "Formations", x + 7, y + 6, Theme.text());

        listX = x;
        listY = y + 18;
        listHeight = height - 22;
        List<String> rows = FakeFormations.builtInNames();
        int builtIns = rows.size();
        // Custom names come after the built-ins, so an index below builtIns marks a built-in row.
        rows.addAll(module.customFormations().keySet());

        int visible = listHeight / ROW_HEIGHT;
        // Scrolling is clamped here rather than in the wheel handler; e.g. 20 rows with 10 visible
        // allow an offset of 0..10.
        listScroll = Math.clamp(listScroll, 0, Math.max(0, rows.size() - visible));
        for (int i = listScroll; i < rows.size() && i < listScroll + visible; i++) {
            String row = rows.get(i);
            int rowY = listY + (i - listScroll) * ROW_HEIGHT;
            boolean hot = mouseX >= x && mouseX < x + LIST_WIDTH
                    && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            boolean picked = row.equalsIgnoreCase(selected);
            if (picked || hot) {
                Glass.draw(context, x + 3, rowY, x + LIST_WIDTH - 3, rowY + ROW_HEIGHT - 1, 4,
                        ColorUtil.withAlpha(Theme.accent(), picked ? 128 : 56), false);
            }
            context.method_25303(font, font.method_27523(row, LIST_WIDTH - 14),
                    x + 7, rowY + 3, i < builtIns ? Theme.muted() : Theme.text());
            boolean builtIn = i < builtIns;
            // Rows are registered as buttons with empty labels, so a left click on a row loads it
            // through the same path as the tool buttons.
            buttons.add(new Button(x, rowY, LIST_WIDTH, ROW_HEIGHT, "", () -> load(row, builtIn)));
        }
    }

    private void renderGrid(class_332 context, int x, int y, int gridSize, int height,
            int mouseX, int mouseY) {
        class_327 font = this.field_22793;
        Glass.draw(context, x, y, x + gridSize + PADDING * 2, y + height, Theme.roundness(), Theme.panel(), true);
        String ahead = "^ Ahead";
        context.method_25303(font, ahead, gridX + (gridSize - font.method_1727(ahead)) / 2,
                y + 7, Theme.muted());

        for (int line = 0; line <= GRID; line++) {
            boolean major = (line - REACH) % 4 == 0;
            int color = major ? Theme.divider() : Theme.surface();
            context.method_25294(gridX + line * cell, gridY, gridX + line * cell + 1, gridY + gridSize, color);
            context.method_25294(gridX, gridY + line * cell, gridX + gridSize, gridY + line * cell + 1, color);
        }
        // The origin square, the player's own position, is always tinted even when it holds no
        // spot.
        context.method_25294(cellX(0) + 1, cellY(0) + 1, cellX(0) + cell, cellY(0) + cell, Theme.surfaceHover());

        for (FakeFormations.Cell spot : cells) {
            // Spots outside the grid are kept in the set but not drawn.
            if (inGrid(spot)) {
                Glass.rounded(context, cellX(spot.right()) + 1, cellY(spot.forward()) + 1,
                        cellX(spot.right()) + cell, cellY(spot.forward()) + cell, cell / 2,
                        ColorUtil.withAlpha(Theme.accent(), 255));
            }
        }
        FakeFormations.Cell hovered = cellAt(mouseX, mouseY);
        if (hovered != null) {
            context.method_25294(cellX(hovered.right()) + 1, cellY(hovered.forward()) + 1,
                    cellX(hovered.right()) + cell, cellY(hovered.forward()) + cell,
                    Theme.surfaceHover());
        }
        String help = "Left drag: add   Right drag: erase   Middle: center";
        context.method_25303(font, font.method_27523(help, gridSize), gridX, gridY + gridSize + 5, Theme.muted());
    }

    private void renderTools(class_332 context, int x, int y, int height, int mouseX, int mouseY) {
        class_327 font = this.field_22793;
        Glass.draw(context, x, y, x + TOOLS_WIDTH, y + height, Theme.roundness(), Theme.panel(), true);
        int left = x + PADDING - 2;
        int wide = TOOLS_WIDTH - PADDING * 2 + 4;
        int half = (wide - 4) / 2;
        int row = y + PADDING - 2;

        context.method_25303(font, "Name", left + 1, row, Theme.text());
        row += 11;
        Glass.rounded(context, left, row, left + wide, row + BUTTON_HEIGHT, 4, Theme.content());
        String shown = name.isEmpty() ? "Type a name..."
                : font.method_27523(name + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : ""), wide - 8);
        context.method_25303(font, shown, left + 4, row + 4, name.isEmpty() ? Theme.muted() : Theme.text());
        row += BUTTON_HEIGHT + 4;

        row = button(context, left, row, wide, "Save",
                !name.isEmpty() && !cells.isEmpty() ? this::save : null, mouseX, mouseY);
        row = button(context, left, row, wide, "Save & Use",
                !name.isEmpty() && !cells.isEmpty() ? () -> { if (save()) use(name); } : null, mouseX, mouseY);
        boolean custom = selected != null && module.customFormations().containsKey(selected);
        row = button(context, left, row, wide, "Delete Saved",
                custom ? this::deleteSelected : null, mouseX, mouseY) + PADDING - 2;

        // Undo's result is ignored so that Clear is placed on the same row and the returned y
        // moves past both halves.
        button(context, left, row, half, "Undo", undo.isEmpty() ? null : this::undo, mouseX, mouseY);
        row = button(context, left + half + 4, row, half, "Clear",
                cells.isEmpty() ? null : () -> { remember(); cells.clear(); }, mouseX, mouseY);
        button(context, left, row, half, "Mirror", cells.isEmpty() ? null
                : () -> transform(spot -> new FakeFormations.Cell(-spot.right(), spot.forward())), mouseX, mouseY);
        row = button(context, left + half + 4, row, half, "Rotate", cells.isEmpty() ? null
                : () -> transform(spot -> new FakeFormations.Cell(spot.forward(), -spot.right())), mouseX, mouseY) + PADDING - 2;

        row = button(context, left, row, wide, "Use Selected",
                selected == null ? null : () -> use(selected), mouseX, mouseY);
        row = button(context, left, row, wide, "Move Here", () -> {
            module.moveFormationHere(); status = "Moved it to you";
        }, mouseX, mouseY);
        row = button(context, left, row, wide, "Stop Formation", () -> {
            module.stopFormation(); status = "Stopped";
        }, mouseX, mouseY) + PADDING - 2;

        context.method_25303(font, "Spots: " + cells.size(), left + 1, row, Theme.text());
        row += 11;
        context.method_25303(font, "Fake players: " + module.fakeCount(), left + 1, row,
                cells.size() > module.fakeCount() ? Theme.muted() : Theme.text());
        row += 11;
        context.method_25303(font, font.method_27523("Now: " + module.formationName(), wide),
                left + 1, row, Theme.muted());
        row += ROW_HEIGHT;
        if (!status.isEmpty()) {
            // The status is wrapped to the panel width and drawn one line every 10 pixels.
            for (class_5481 line : font.method_1728(class_2561.method_43470(status), wide)) {
                context.method_35720(font, line, left + 1, row, Theme.accent() | 0xFF000000);
                row += 10;
            }
        }
        // Close is pinned to the bottom of the panel, whatever height the rows above it use.
        button(context, left, y + height - BUTTON_HEIGHT - PADDING + 2, wide, "Close", this::method_25419, mouseX, mouseY);
    }

    /**
     * A null action draws a muted button that is never registered, so it cannot be clicked; the
     * return value is the y of the next row, 3 pixels below this one.
     */
    private int button(class_332 context, int x, int y, int width, String label, Runnable action,
            int mouseX, int mouseY) {
        boolean hot = action != null && mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + BUTTON_HEIGHT;
        Glass.draw(context, x, y, x + width, y + BUTTON_HEIGHT, 5,
                hot ? ColorUtil.withAlpha(Theme.accent(), 128) : Theme.list(), false);
        context.method_25303(field_22793, label, x + (width - field_22793.method_1727(label)) / 2,
                y + 4, action == null ? Theme.muted() : Theme.text());
        if (action != null) {
            buttons.add(new Button(x, y, width, BUTTON_HEIGHT, label, action));
        }
        return y + BUTTON_HEIGHT + 3;
    }

    private int cellX(int right) {
        // E.g. right -16 maps to gridX, right 0 to gridX + 16 * cell.
        return gridX + (right + REACH) * cell;
    }

    private int cellY(int forward) {
        // Forward is flipped so that larger values sit higher: forward 16 is the top row at gridY.
        return gridY + (REACH - forward) * cell;
    }

    private static boolean inGrid(FakeFormations.Cell spot) {
        return Math.abs(spot.right()) <= REACH && Math.abs(spot.forward()) <= REACH;
    }

    /** The grid square under a screen position, or null when the position is off the grid. */
    private FakeFormations.Cell cellAt(double mouseX, double mouseY) {
        // With cell at 0 before the first frame, nothing can be hit; the lower bounds are checked
        // first so the divisions below never truncate a negative value toward zero.
        if (cell <= 0 || mouseX < gridX || mouseY < gridY) return null;
        // E.g. with cell 10, an x offset of 175 gives column 17, which is right 1; column 33 gives
        // right 17, which fails inGrid and returns null.
        FakeFormations.Cell spot = new FakeFormations.Cell(
                (int) ((mouseX - gridX) / cell) - REACH,
                REACH - (int) ((mouseY - gridY) / cell));
        return inGrid(spot) ? spot : null;
    }

    /** Adds or removes every cell along the line from the previous cell, so a fast drag leaves no gaps. */
    private void paintTo(FakeFormations.Cell spot) {
        // On the first call of a stroke lastPainted is null, so steps is 0 and only this square
        // changes.
        FakeFormations.Cell from = lastPainted != null ? lastPainted : spot;
        // Steps is the larger axis distance, so each step moves at most one square along that
        // axis; e.g. from (0,0) to (3,1) it visits (0,0), (1,0), (2,1), (3,1).
        int steps = Math.max(Math.abs(spot.right() - from.right()), Math.abs(spot.forward() - from.forward()));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            FakeFormations.Cell between = new FakeFormations.Cell(
                    (int) Math.round(from.right() + (spot.right() - from.right()) * t),
                    (int) Math.round(from.forward() + (spot.forward() - from.forward()) * t));
            if (painting == 0) cells.add(between);
            else cells.remove(between);
        }
        lastPainted = spot;
    }

    private void remember() {
        // A copy is pushed so later edits to cells do not change the snapshot.
        undo.push(new LinkedHashSet<>(cells));
        while (undo.size() > MAX_UNDO) undo.removeLast();
    }

    private void undo() {
        // The undo key can call this with nothing stored, so the empty check keeps cells intact.
        if (undo.isEmpty()) return;
        cells.clear();
        cells.addAll(undo.pop());
    }

    private void transform(UnaryOperator<FakeFormations.Cell> change) {
        remember();
        // The result goes into a new set so the loop never changes cells while iterating over it,
        // and spots that land on the same square merge.
        Set<FakeFormations.Cell> changed = new LinkedHashSet<>();
        for (FakeFormations.Cell spot : cells) changed.add(change.apply(spot));
        cells.clear();
        cells.addAll(changed);
    }

    private void load(String row, boolean builtIn) {
        // Loading replaces the grid, so the current drawing is saved first and can be restored
        // with Undo.
        remember();
        cells.clear();
        selected = row;
        if (builtIn) {
            FakeFormations.Shape shape = FakeFormations.builtIn(row);
            // Built-in shapes are laid out for the current number of fake players, or for 16 when
            // there are none.
            int count = module.fakeCount() > 0 ? module.fakeCount() : TEMPLATE_SIZE;
            for (FakeFormations.Cell spot : FakeFormations.cells(FakeFormations.spots(shape, count))) {
                if (inGrid(spot)) cells.add(spot);
            }
            // The name is cleared so a copied built-in cannot be saved until the user types a new
            // name.
            name = "";
            status = "Copied " + row + " here. Name it to save your own version.";
        } else {
            for (FakeFormations.Cell spot : module.customFormations().get(row)) {
                if (inGrid(spot)) cells.add(spot);
            }
            // A custom formation keeps its name, so Save sends it back under the same name.
            name = row;
            status = "";
        }
    }

    private boolean save() {
        // Built-in names and the reserved words are refused; the reserved check ignores case, so
        // "OFF" is rejected as well.
        if (FakeFormations.builtIn(name) != null || RESERVED_NAMES.contains(name.toLowerCase(Locale.ROOT))) {
            status = "\"" + name + "\" is taken. Pick another name.";
            // Returning false stops Save & Use from applying a formation that was not saved.
            return false;
        }
        module.saveFormation(name, cells);
        selected = name;
        status = "Saved " + name;
        return true;
    }

    private void use(String formation) {
        status = module.useFormation(formation) ? "Using " + formation : "Couldn't find " + formation;
    }

    private void deleteSelected() {
        module.deleteFormation(selected);
        status = "Deleted " + selected;
        // Clearing the selection disables Delete Saved and Use Selected on the next frame.
        selected = null;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798() / UiScale.scale();
        double mouseY = click.comp_4799() / UiScale.scale();
        int button = click.method_74245();
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Only a left click triggers buttons; the first one containing the point runs its
            // action and ends handling.
            for (Button candidate : List.copyOf(buttons)) {
                if (candidate.contains(mouseX, mouseY)) {
                    candidate.action().run();
                    return true;
                }
            }
        }
        FakeFormations.Cell spot = cellAt(mouseX, mouseY);
        if (spot == null) return super.method_25402(click, doubled);
        // A middle click recentres only when it lands on the grid, and it is not a painting
        // stroke.
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) { centerShape(); return true; }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return super.method_25402(click, doubled);

        // The snapshot is taken once per stroke, so a single Undo reverts the whole drag.
        remember();
        // Left adds spots and right erases them for the rest of this stroke.
        painting = button == GLFW.GLFW_MOUSE_BUTTON_LEFT ? 0 : 1;
        lastPainted = null;
        paintTo(spot);
        return true;
    }

    /** Recentres the shape on the origin using the floored bounding-box midpoint. */
    private void centerShape() {
        if (cells.isEmpty()) return;
        int minRight = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        int minForward = Integer.MAX_VALUE;
        int maxForward = Integer.MIN_VALUE;
        for (FakeFormations.Cell spot : cells) {
            minRight = Math.min(minRight, spot.right());
            maxRight = Math.max(maxRight, spot.right());
            minForward = Math.min(minForward, spot.forward());
            maxForward = Math.max(maxForward, spot.forward());
        }
        // floorDiv gives the floored midpoint for negative sums too; e.g. right from 15 to 16 has
        // a sum of 31 and midpoint 15, so the shift is -15 and the spots end at 0..1.
        int shiftRight = -Math.floorDiv(minRight + maxRight, 2);
        int shiftForward = -Math.floorDiv(minForward + maxForward, 2);
        transform(spot -> new FakeFormations.Cell(spot.right() + shiftRight, spot.forward() + shiftForward));
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Drags that did not start on the grid are passed on unchanged.
        if (painting < 0) return super.method_25403(click, offsetX, offsetY);
        FakeFormations.Cell spot = cellAt(click.comp_4798() / UiScale.scale(), click.comp_4799() / UiScale.scale());
        // Drag positions off the grid are skipped but lastPainted is kept, so re-entering the grid
        // draws a line from the last square painted.
        if (spot != null) paintTo(spot);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Releasing any button ends the stroke, so the next drag cannot continue it.
        painting = -1;
        lastPainted = null;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double rawX, double rawY, double horizontalAmount, double verticalAmount) {
        double mouseX = rawX / UiScale.scale();
        double mouseY = rawY / UiScale.scale();
        if (mouseX >= listX && mouseX < listX + LIST_WIDTH
                && mouseY >= listY && mouseY < listY + listHeight) {
            // One row per wheel notch whatever its size; scrolling up (positive) moves the list
            // toward its top, and renderList clamps the offset.
            listScroll -= (int) Math.signum(verticalAmount);
            return true;
        }
        return super.method_25401(rawX, rawY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace is consumed even when the name is empty, so it never reaches the parent
            // handler.
            if (!name.isEmpty()) name = name.substring(0, name.length() - 1);
            return true;
        }
        // Z undoes only when method_74240 is true for this key event.
        if (key == GLFW.GLFW_KEY_Z && input.method_74240()) {
            undo();
            return true;
        }
        // Enter saves under the same conditions that enable the Save button.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)
                && !name.isEmpty() && !cells.isEmpty()) {
            save();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Only one ASCII letter, digit, underscore or hyphen is accepted at a time, up to 24
        // characters; any other input goes to the parent handler.
        if (input.method_74227() && input.method_74226().matches("[A-Za-z0-9_-]") && name.length() < MAX_NAME) {
            name = name + input.method_74226();
            return true;
        }
        return super.method_25400(input);
    }
}
