package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Stand-in for the game's ItemArgument, written from this project's calls alone: reads an item id
 * ({@code diamond}, {@code minecraft:diamond}) and its enchantments and potion in brackets after it.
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
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        return new ItemInput(item, reader.canRead() ? components(reader.getRemaining()) : java.util.Map.of());
    }

    /**
     * The components in brackets after the id: {@code [enchantments={sharpness:5,"minecraft:riptide":3}]},
     * {@code [potion_contents={potion:"minecraft:healing"}]} (or {@code potion_contents="healing"}); others are not read.
     */
    private java.util.Map<DataComponentType<?>, Object> components(String text) throws CommandSyntaxException {
        if (!text.startsWith("[") || !text.endsWith("]")) throw new CommandSyntaxException("Expected item components in brackets: " + text);
        java.util.Map<DataComponentType<?>, Object> components = new java.util.LinkedHashMap<>();
        // Components part at the commas outside braces; a value's braces and quotes are taken off.
        for (String part : text.substring(1, text.length() - 1).split(",(?![^{]*})")) {
            String[] named = part.split("=", 2);
            String name = named[0].trim().replaceFirst("^minecraft:", ""), value = named.length < 2 ? "" : named[1].trim().replaceAll("^\\{|}$", "");
            if (name.equals("enchantments")) {
                it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<>();
                for (String entry : value.split(",")) {
                    String key = entry.substring(0, Math.max(0, entry.lastIndexOf(':'))).replace("\"", "").trim();
                    Identifier enchantment = Identifier.tryParse(key.contains(":") ? key : "minecraft:" + key);
                    var holder = enchantment == null ? java.util.Optional.<Holder.Reference<Enchantment>>empty()
                        : context.registries().lookupOrThrow(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT, enchantment));
                    String level = entry.substring(entry.lastIndexOf(':') + 1).trim();
                    if (holder.isEmpty()) throw new CommandSyntaxException("Unknown enchantment '" + key + "'");
                    if (!level.matches("\\d+")) throw new CommandSyntaxException("Expected a level: " + entry.trim());
                    levels.put(holder.get(), Integer.parseInt(level));
                }
                components.put(DataComponents.ENCHANTMENTS, new ItemEnchantments(levels));
            } else if (name.equals("potion_contents")) {
                String potion = value.replaceFirst("^potion\\s*:", "").replace("\"", "").trim();
                PotionContents contents = PotionContents.named(potion);
                if (contents == null) throw new CommandSyntaxException("Unknown potion '" + potion + "'");
                components.put(DataComponents.POTION_CONTENTS, contents);
            } else {
                throw new CommandSyntaxException("Item component '" + name + "' isn't supported");
            }
        }
        return components;
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }
}
