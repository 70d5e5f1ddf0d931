package dev.dradanor.module.utility;

import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Block Text: builds a line of text out of blocks, letters five blocks high and three wide with a gap
 * between them. Kill Effects builds it where a target died.
 */
public class BlockTextModule extends BlueprintModule {
    /** The letters it knows; each glyph below is five rows of three, '#' lit. Others build as a gap. */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!";
    private static final String[] GLYPHS = {
        ".#.#.#####.##.#", "##.#.###.#.###.", ".###..#..#...##", "##.#.##.##.###.", "####..##.#..###",
        "####..##.#..#..", ".###..#.##.#.##", "#.##.#####.##.#", "###.#..#..#.###", "..#..#..##.#.#.",
        "#.##.###.#.##.#", "#..#..#..#..###", "#.########.##.#", "##.#.##.##.##.#", ".#.#.##.##.#.#.",
        "##.#.###.#..#..", ".#.#.##.###..##", "##.#.###.#.##.#", ".###...#...###.", "###.#..#..#..#.",
        "#.##.##.##.####", "#.##.##.##.#.#.", "#.##.########.#", "#.##.#.#.#.##.#", "#.##.#.#..#..#.",
        "###..#.#.#..###", "####.##.##.####", ".#.##..#..#.###", "##...#.#.#..###", "##...#.#...###.",
        "#.##.####..#..#", "####..##...###.", ".###..####.####", "###..#.#..#..#.", "####.#####.####",
        "####.####..###.", ".#..#..#.....#."
    };

    /** Whether the letter's glyph has a block at the row (top first) and column; a letter it lacks has none. */
    public static boolean lit(char letter, int row, int column) {
        int at = LETTERS.indexOf(letter);
        return at >= 0 && GLYPHS[at].charAt(row * 3 + column) == '#';
    }

    private final StringSetting text = add(new StringSetting("Text", "What to build", "GG"));
    private final StringSetting block = add(new StringSetting("Block", "Item id to build with (blank: any block you have)", ""));

    public BlockTextModule() {
        super("Block Text", "Builds a line of text out of blocks");
        addBuildSettings(Orientation.WALL, 0);
    }

    @Override
    protected Pixel[][] picture() {
        String line = text.get().toUpperCase(Locale.ROOT).trim();
        if (line.isEmpty()) {
            ChatUtil.info("Block Text: type some text first");
            return null;
        }
        String id = block.get().trim().toLowerCase(Locale.ROOT).replaceFirst("^minecraft:", "");
        Predicate<ItemStack> item = id.isEmpty()
            ? stack -> stack.getItem() instanceof BlockItem
            : stack -> stack.getItem() instanceof BlockItem && BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals(id);
        Pixel pixel = new Pixel(id.isEmpty() ? "blocks" : id, item, 0x50FF77C8);
        Pixel[][] rows = new Pixel[5][line.length() * 4 - 1];
        for (int i = 0; i < line.length(); i++) {
            for (int cell = 0; cell < 15; cell++) {
                if (lit(line.charAt(i), cell / 3, cell % 3)) rows[cell / 3][i * 4 + cell % 3] = pixel;
            }
        }
        return rows;
    }
}
