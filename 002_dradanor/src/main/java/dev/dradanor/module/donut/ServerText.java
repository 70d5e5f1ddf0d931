package dev.dradanor.module.donut;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Reading the server's menu text: titles, labels and prices, written with colour codes and
 * small-capital letters, brought to one plain shape; and money amounts like "2.2k".
 */
final class ServerText {
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";

    private ServerText() {}

    static String normalize(Component text) {
        return text == null ? "" : normalize(text.getString());
    }

    /** Lower case, small capitals as plain letters, colour codes dropped, spaces collapsed. */
    static String normalize(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++; // the code letter after the section sign
                continue;
            }
            int small = SMALL_CAPS.indexOf(c);
            out.append(small >= 0 ? (char) ('a' + small) : c);
        }
        return out.toString().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** The letters and digits of a label only, for comparing labels loosely. */
    static String key(String text) {
        return normalize(text).replaceAll("[^a-z0-9]", "");
    }

    /** "2.2k" is 2200, "$1,500" 1500, "3m" 3000000; -1 when it is not an amount. */
    static long parseMoney(String text) {
        String s = normalize(text).replace("$", "").replace(",", "").replace(" ", "");
        if (s.isEmpty()) return -1;
        long scale = switch (s.charAt(s.length() - 1)) {
            case 'k' -> 1_000L;
            case 'm' -> 1_000_000L;
            case 'b' -> 1_000_000_000L;
            case 't' -> 1_000_000_000_000L;
            default -> 1L;
        };
        if (scale > 1) s = s.substring(0, s.length() - 1);
        try {
            double value = Double.parseDouble(s);
            return value < 0 || Double.isNaN(value) ? -1 : Math.round(value * scale);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 2200 is "2.2k", 15000 "15k", 950 "950". */
    static String shortMoney(long amount) {
        String[] units = {"", "k", "m", "b", "t"};
        double value = amount;
        int unit = 0;
        while (Math.abs(value) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String number = String.format(Locale.ROOT, "%.1f", value);
        if (number.endsWith(".0")) number = number.substring(0, number.length() - 2);
        return number + units[unit];
    }

    /** The price an auction listing asks, from its lore line naming a price; -1 when it shows none. */
    static double askingPrice(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return -1;
        for (Component line : lore.lines()) {
            String text = normalize(line);
            int dollar = text.indexOf('$');
            if (!text.contains("price") || dollar < 0) continue;
            String amount = text.substring(dollar + 1).trim().split(" ")[0];
            long price = parseMoney(amount);
            if (price > 0) return price;
        }
        return -1;
    }
}
