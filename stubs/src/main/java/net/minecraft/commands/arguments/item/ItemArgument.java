package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Stand-in for the game's ItemArgument, written from this project's calls alone: reads an item id
 * ({@code diamond}, {@code minecraft:diamond}). Item components in brackets are not read.
 */
public final class ItemArgument {
    private final CommandBuildContext context;

    private ItemArgument(CommandBuildContext context) {
        this.context = context;
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.read();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (text.isEmpty() || id == null) throw new CommandSyntaxException("Expected an item id at position " + start);
        if (reader.canRead()) throw new CommandSyntaxException("Item components aren't supported: " + reader.getRemaining());
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        return new ItemInput(item);
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }
}
