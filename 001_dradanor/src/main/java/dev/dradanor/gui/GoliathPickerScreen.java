/*
 * Lets the player choose a set of goliath squares on a 36-by-36 grid map and reports the choice
 * through the callback when the screen closes. Init sizes the grid and places the Clear and Go
 * buttons. Rendering asks DonutGoliaths.square for each cell's id, decoded as region = id / 1000
 * and a second part id % 1000, and colours the cell by region and pick state. A left press on a
 * square starts a drag whose add-or-remove mode is fixed by that first square, and the drag
 * applies it to each new square entered. Go or Enter confirms only a non-empty set; any other
 * close reports null.
 */
package dev.dradanor.gui;

import dev.dradanor.util.DonutGoliaths;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Map of goliath squares. Click or drag to toggle squares; Go (or Enter) confirms the picked set.
 */
public class GoliathPickerScreen extends class_437 {

    /**
     * Insertion-ordered copy of the preselected set, changed by Clear and by painting, and copied
     * out on close.
     */
    private final Set<DonutGoliaths.Goliath> picked;
    private final Consumer<Set<DonutGoliaths.Goliath>> onPick;
    private boolean confirmed;
    /**
     * dragAdds is the mode fixed at press time; dragLast is the last square painted, so moving
     * across many cells of one square changes it only once.
     */
    private boolean dragging, dragAdds;
    private DonutGoliaths.Goliath dragLast;
    private class_4185 go;
    /**
     * Top-left corner of the map in GUI pixels and the side of one grid cell; the map is always 36
     * cells per side.
     */
    private int mapX, mapY, cell;

    public GoliathPickerScreen(Set<DonutGoliaths.Goliath> preselected, Consumer<Set<DonutGoliaths.Goliath>> onPick) {
        super(class_2561.method_43470("Goliath RTP"));
        this.picked = new LinkedHashSet<>(preselected);
        this.onPick = onPick;
    }

    @Override
    protected void method_25426() {
        // Fits 36 cells into the height minus 90 pixels for title and buttons and into the width
        // minus 40, never below 3; e.g. 480x270 gives min(180/36, 440/36) = 5, so side 180 and
        // mapX 150.
        cell = Math.max(3, Math.min((field_22790 - 90) / 36, (field_22789 - 40) / 36));
        int side = cell * 36;
        mapX = (field_22789 - side) / 2;
        mapY = 30;
        // Leaves room for the info line drawn 7 pixels below the map.
        int buttonsY = mapY + side + 22;
        method_37063(class_4185
            .method_46430(class_2561.method_43470("Clear"), b -> picked.clear())
            .method_46434(mapX, buttonsY, 80, 20).method_46431());
        go = method_37063(class_4185
            .method_46430(class_2561.method_43470("Go"), b -> confirm())
            .method_46434(mapX + side - 80, buttonsY, 80, 20).method_46431());
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // the picked set only when confirmed with Go, otherwise null
        onPick.accept(confirmed ? Set.copyOf(picked) : null);
    }

    // doesn't pause the game
    @Override
    public boolean method_25421() {
        return false;
    }

    private void confirm() {
        // Enter with nothing picked leaves the screen open.
        if (picked.isEmpty()) {
            return;
        }
        // Set before closing so the close handler reports the set instead of null.
        confirmed = true;
        method_25419();
    }

    private DonutGoliaths.Goliath at(double mouseX, double mouseY) {
        // Floor, not truncation, so points left of or above the map give negative cells rather
        // than column or row 0.
        int u = (int) Math.floor((mouseX - mapX) / cell);
        int v = (int) Math.floor((mouseY - mapY) / cell);
        int found = DonutGoliaths.square(u, v);
        // E.g. id 2015 decodes to region 2 and 15.
        return found < 0 ? null : new DonutGoliaths.Goliath(found / 1000, found % 1000);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        int side = cell * 36;
        context.method_25300(field_22793, "Goliath RTP", field_22789 / 2, 12, 0xFFFFFFFF);
        context.method_25294(mapX - 2, mapY - 2, mapX + side + 2, mapY + side + 2, 0xC0101018);

        DonutGoliaths.Goliath hover = at(mouseX, mouseY);
        for (int v = 0; v < 36; v++) {
            for (int u = 0; u < 36; u++) {
                int found = DonutGoliaths.square(u, v);
                if (found < 0) {
                    continue;
                }
                DonutGoliaths.Goliath g = new DonutGoliaths.Goliath(found / 1000, found % 1000);
                int rgb = DonutGoliaths.COLORS[g.region()] & 0x00FFFFFF;
                boolean on = picked.contains(g);
                boolean over = g.equals(hover);
                // region 2 has no /rtp, so it is drawn dimmer
                int alpha = on ? 0xF0 : over ? 0xA0 : g.region() == 2 ? 0x30 : 0x55;
                int x = mapX + u * cell, y = mapY + v * cell;
                context.method_25294(x, y, x + cell, y + cell, (alpha << 24) | rgb);
                // dark border where the neighbouring cell belongs to another square
                if (DonutGoliaths.square(u + 1, v) != found) {
                    context.method_25294(x + cell - 1, y, x + cell, y + cell, 0x80000000);
                }
                if (DonutGoliaths.square(u, v + 1) != found) {
                    context.method_25294(x, y + cell - 1, x + cell, y + cell, 0x80000000);
                }
            }
        }

        // player marker, outside the End; nether coordinates are scaled by 8
        if (field_22787.field_1724 != null && field_22787.field_1687 != null
            && field_22787.field_1687.method_27983() != class_1937.field_25181) {
            double scale = field_22787.field_1687.method_27983() == class_1937.field_25180 ? 8 : 1;
            // Adding 225000 and dividing by 12500 maps block coordinates onto 36 cells; e.g. x = 0
            // gives 18 cells, the centre column.
            double px = (field_22787.field_1724.method_23317() * scale + 225000) / 12500 * cell + mapX;
            double pz = (field_22787.field_1724.method_23321() * scale + 225000) / 12500 * cell + mapY;
            // The marker is skipped when the player is beyond the map.
            if (px >= mapX && pz >= mapY && px < mapX + side && pz < mapY + side) {
                context.method_25294((int) px - 2, (int) pz - 2, (int) px + 2, (int) pz + 2, 0xFFFFFFFF);
            }
        }

        String info = hover != null ? hover.label() + (hover.region() == 2 ? "  (no /rtp)" : "")
            : picked.isEmpty() ? "Click or drag to pick goliaths"
            : picked.size() + (picked.size() == 1 ? " goliath picked" : " goliaths picked");
        context.method_25300(field_22793, info, field_22789 / 2, mapY + side + 7, 0xFFB8B8C8);

        // Refreshed each frame because Clear and painting change the set without updating the
        // button.
        go.method_25355(class_2561.method_43470(picked.isEmpty() ? "Go" : "Go (" + picked.size() + ")"));
        go.field_22763 = !picked.isEmpty();
    }

    private void paint(double mouseX, double mouseY) {
        DonutGoliaths.Goliath g = at(mouseX, mouseY);
        // A null square or the same square as the last step changes nothing.
        if (g != null && !g.equals(dragLast)) {
            dragLast = g;
            if (dragAdds) {
                picked.add(g);
            } else {
                picked.remove(g);
            }
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only left presses that land on a square are consumed; the rest go to the default
        // handling.
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && press(click.comp_4798(), click.comp_4799())) {
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // While a drag started on the map, motion is consumed and not passed on.
        if (dragging) {
            paint(click.comp_4798(), click.comp_4799());
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends the drag.
        dragging = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            confirm();
            return true;
        }
        return super.method_25404(input);
    }

    private boolean press(double mouseX, double mouseY) {
        DonutGoliaths.Goliath g = at(mouseX, mouseY);
        if (g == null) {
            return false;
        }
        dragging = true;
        // Pressing an unpicked square makes the drag add; pressing a picked one makes it remove.
        dragAdds = !picked.contains(g);
        // Cleared so the pressed square is toggled even if it was the last square of the previous
        // drag.
        dragLast = null;
        paint(mouseX, mouseY);
        return true;
    }
}
