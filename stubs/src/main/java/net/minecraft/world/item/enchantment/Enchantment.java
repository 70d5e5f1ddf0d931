package net.minecraft.world.item.enchantment;

/**
 * Stand-in for the game's Enchantment, written from this project's calls alone (see stubs/README.md).
 */
public class Enchantment {

    // --- names (ServerLarpModule) ---
    /** "Sharpness V": the enchantment's name and its level in roman numerals (plain numbers past ten). */
    public static net.minecraft.network.chat.Component getFullname(net.minecraft.core.Holder<Enchantment> enchantment, int level) {
        String name = enchantment instanceof net.minecraft.core.Holder.Reference<Enchantment> ref ? ref.key().location().getPath() : "enchantment";
        StringBuilder pretty = new StringBuilder();
        for (String word : name.split("_")) {
            if (!pretty.isEmpty()) pretty.append(' ');
            pretty.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        String[] roman = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        if (level != 1 || !name.isEmpty()) pretty.append(' ').append(level >= 0 && level <= 10 ? roman[level] : Integer.toString(level));
        return net.minecraft.network.chat.Component.literal(pretty.toString().trim());
    }
}
