package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;

/**
 * Outlines holes walled in on every side and underneath by blast-resistant blocks.
 *
 * <p>A hole is a space of {@code holeHeight} open blocks whose floor and four walls are
 * bedrock or blocks with a blast resistance of at least 600. Two such spaces side by side
 * form a double hole. The box around the player is rescanned every tick.
 */
public class HoleEspModule extends Module {

    /** What the hole's walls are made of; decides which colour the hole is drawn in. */
    private enum Type {
        BEDROCK,
        OBSIDIAN,
        MIXED;
    }

    private record Hole(class_238 box, Type type) {}

    /** Anything at or above this counts as crystal-proof. */
    private static final float BLAST_PROOF = 600.0F;

    private final NumberSetting horizontalRadius = add(new NumberSetting(
        "Horizontal Radius", "Horizontal search radius", 10, 0, 32, 1));
    private final NumberSetting verticalRadius = add(new NumberSetting(
        "Vertical Radius", "Vertical search radius", 5, 0, 32, 1));
    private final NumberSetting holeHeight = add(new NumberSetting(
        "Hole Height", "Open blocks needed above the hole floor", 3, 1, 5, 1));
    private final BoolSetting doubles = add(new BoolSetting(
        "Doubles", "Show two-block holes you can stand across", true));
    private final BoolSetting ignoreOwn = add(new BoolSetting(
        "Ignore Own", "Don't show the hole you're standing in", false));
    private final BoolSetting webs = add(new BoolSetting(
        "Webs", "Show holes with cobwebs in them", false));

    private final NumberSetting height = add(new NumberSetting("Height", "Height of the highlight", 0.2, 0.0, 1.0, 0.05));
    private final BoolSetting topQuad = add(new BoolSetting("Top Quad", "Fill the top of the highlight", true));

    private final ColorSetting bedrockTop = add(new ColorSetting("Bedrock Top", "Top colour of all-bedrock holes", 0xC864FF00));
    private final ColorSetting bedrockBottom = add(new ColorSetting("Bedrock Bottom", "Bottom colour of all-bedrock holes", 0x0064FF00));
    private final ColorSetting obsidianTop = add(new ColorSetting("Obsidian Top", "Top colour of all-obsidian holes", 0xC8FF0000));
    private final ColorSetting obsidianBottom = add(new ColorSetting("Obsidian Bottom", "Bottom colour of all-obsidian holes", 0x00FF0000));
    private final ColorSetting mixedTop = add(new ColorSetting("Mixed Top", "Top colour of mixed holes", 0xC8FF7F00));
    private final ColorSetting mixedBottom = add(new ColorSetting("Mixed Bottom", "Bottom colour of mixed holes", 0x00FF7F00));

    private final List<Hole> holes = new ArrayList<>();

    public HoleEspModule() {
        super("Hole Esp", "Shows holes that protect you from crystals", Category.ESP);
    }

    @Override
    protected void onDisable() {
        holes.clear();
    }

    @Override
    public void onTick() {
        holes.clear();

        // The scan box spans 2h+1 by 2v+1 by 2h+1 blocks around the player's block; the defaults
        // of 10 and 5 give 21 × 11 × 21 = 4851 positions, all probed every tick.
        class_2338 origin = mc.field_1724.method_24515();
        int h = horizontalRadius.getInt();
        int v = verticalRadius.getInt();

        for (class_2338 pos : class_2338.method_10097(origin.method_10069(-h, -v, -h), origin.method_10069(h, v, h))) {
            Hole hole = probe(pos.method_10062());
            if (hole != null) {
                holes.add(hole);
            }
        }
    }

    /** Returns the hole whose standing space is at {@code pos}, or null if there isn't one. */
    private Hole probe(class_2338 pos) {
        // The open-space test runs first, so most positions are rejected after a few block reads,
        // before any wall is looked at.
        if (!isOpenHole(pos)) {
            return null;
        }

        // Each floor or wall block adds to one of these counts. Any other block rejects the
        // position.
        int bedrock = 0;
        int obsidian = 0;
        // The single horizontal wall of a two-block hole, if that's what this is.
        class_2350 open = null;

        // Down is the floor and the four horizontal sides are walls; up is skipped because that is
        // where the player stands.
        for (class_2350 dir : class_2350.values()) {
            if (dir == class_2350.field_11036) {
                continue; // The open space above.
            }

            class_2338 side = pos.method_10093(dir);
            class_2680 state = mc.field_1687.method_8320(side);

            if (isBedrock(state)) {
                bedrock++;
            } else if (isObsidian(state)) {
                obsidian++;
            } else if (dir != class_2350.field_11033 && doubles.get() && open == null && isOpenHole(side)) {
                // A second air column beside us makes this a double hole. Its floor and walls have
                // to be bedrock or obsidian too, minus the face the two holes share.
                for (class_2350 other : class_2350.values()) {
                    // The partner column is checked for its floor and its three outer walls. The
                    // shared face points back at this column and is skipped, so the partner adds
                    // exactly 4 to the counts.
                    if (other == dir.method_10153() || other == class_2350.field_11036) {
                        continue;
                    }
                    class_2680 wall = mc.field_1687.method_8320(side.method_10093(other));
                    if (isBedrock(wall)) {
                        bedrock++;
                    } else if (isObsidian(wall)) {
                        obsidian++;
                    } else {
                        // A bad wall on the partner rejects this column as well, not just the
                        // double. A column is also rejected when it has a second open side,
                        // because by then open is already set.
                        return null;
                    }
                }
                open = dir;
            } else {
                return null;
            }
        }

        // Floor and four walls, or both floors and six walls for a double.
        int expected = open == null ? 5 : 8;
        if (bedrock + obsidian != expected) {
            return null;
        }

        // Bedrock or obsidian only when every counted wall is that kind. For example, 3 bedrock
        // and 2 obsidian gives MIXED.
        Type type = obsidian == expected ? Type.OBSIDIAN : bedrock == expected ? Type.BEDROCK : Type.MIXED;

        // A flat box on the hole floor, as tall as the height setting.
        class_238 box = new class_238(
            pos.method_10263(), pos.method_10264(), pos.method_10260(),
            pos.method_10263() + 1, pos.method_10264() + height.get(), pos.method_10260() + 1
        );

        if (open == null) {
            return new Hole(box, type);
        }

        if (open == class_2350.field_11043 || open == class_2350.field_11039) {
            // Only the half that sees the other to the south or east reports it, so every
            // double is reported once rather than once from each of its halves.
            return null;
        }

        // Stretch the box over the second block.
        class_238 doubled = box.method_991(box.method_989(open.method_10148(), 0, open.method_10165()));
        // Only the south or east half gets here, so each double is reported once.
        return new Hole(doubled, type);
    }

    /** Whether a player fits in the space at and above {@code floor}. */
    private boolean isOpenHole(class_2338 floor) {
        // This also applies to a partner column, so a double with the player in either half is not
        // shown.
        if (ignoreOwn.get() && mc.field_1724.method_24515().equals(floor)) {
            return false;
        }

        // Only the floor block is tested for a web; a web higher in the column is not caught here.
        if (!webs.get() && mc.field_1687.method_8320(floor).method_27852(class_2246.field_10343)) {
            return false;
        }

        // Every block from the floor up to holeHeight must pass. With the default of 3, that is
        // the floor block and the two above it.
        for (int i = 0; i < holeHeight.getInt(); i++) {
            class_2338 pos = floor.method_10086(i);
            if (!mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110()) {
                return false;
            }
        }
        return true;
    }

    /** Unbreakable blocks report a negative hardness. */
    private static boolean isBedrock(class_2680 state) {
        // Air is excluded first, so only real blocks with negative hardness count.
        return !state.method_26215() && state.method_26204().method_36555() < 0.0F;
    }

    private static boolean isObsidian(class_2680 state) {
        // Any breakable block with a blast resistance of at least 600 counts here, not only
        // obsidian.
        return !state.method_26215()
            && state.method_26204().method_36555() >= 0.0F
            && state.method_26204().method_9520() >= BLAST_PROOF;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        for (Hole hole : holes) {
            int top = switch (hole.type) {
                case BEDROCK -> bedrockTop.get();
                case OBSIDIAN -> obsidianTop.get();
                case MIXED -> mixedTop.get();
            };

            int bottom = switch (hole.type) {
                case BEDROCK -> bedrockBottom.get();
                case OBSIDIAN -> obsidianBottom.get();
                case MIXED -> mixedBottom.get();
            };

            // Both ends of the fill use half the alpha. The outline uses the full top colour.
            RenderUtil.drawGradientBox(event, hole.box, halfAlpha(top), halfAlpha(bottom), top, topQuad.get(), 1.5F);
        }
    }

    /** Halves the alpha of a colour. */
    private static int halfAlpha(int color) {
        // The unsigned shift keeps the alpha byte from sign-extending. For example, 0xC864FF00
        // becomes 0x6464FF00 (alpha 200 to 100), and a zero alpha stays zero.
        return (color & 0x00FFFFFF) | (((color >>> 24) >> 1) << 24);
    }
}
