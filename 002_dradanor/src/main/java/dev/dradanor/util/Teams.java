/*
 * Decides whether another entity is a player on the local player's team by trying several signals
 * in a fixed order. isTeammate checks scoreboard alliance, then the colour of the display name,
 * then the dye of a leather helmet. isBedwarsTeammate checks dyed leather armour, then scoreboard
 * team colours, then the colour of the first visible letter of the name. Both return false for
 * non-players, for the local player itself, and when there is no local player.
 */
package dev.dradanor.util;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;

public final class Teams {
    /**
     * Captured once when the class loads; mc.player is still read on each call, so it follows
     * joins and respawns.
     */
    private static final Minecraft mc = Minecraft.getInstance();
    /**
     * Used by nameColor so that white does not count as a team colour.
     */
    private static final TextColor WHITE = TextColor.fromLegacyFormat(ChatFormatting.WHITE);

    private Teams() {
    }

    public static boolean isTeammate(Entity entity) {
        if (!(entity instanceof Player player) || mc.player == null || player == mc.player) return false;
        // Alliance is only consulted when the local player has a team; otherwise the colour checks
        // decide.
        if (mc.player.getTeam() != null && mc.player.isAlliedTo(player)) return true;
        TextColor mine = nameColor(mc.player.getDisplayName());
        TextColor theirs = nameColor(player.getDisplayName());
        // The null test on mine stops two names without any colour from matching.
        if (mine != null && mine.equals(theirs)) return true;
        Integer myHelmet = helmetColor(mc.player);
        Integer theirHelmet = helmetColor(player);
        // Compares the full rgb value from helmetColor, which is not masked the way armorColor's
        // value is.
        return myHelmet != null && myHelmet.equals(theirHelmet);
    }

    public static boolean isBedwarsTeammate(Entity entity) {
        if (!(entity instanceof Player player) || mc.player == null || player == mc.player) return false;
        Integer myArmor = armorColor(mc.player);
        Integer theirArmor = armorColor(player);
        // When both players wear dyed armour, that alone decides the result. If only one of them
        // does, the check falls through to team colours.
        if (myArmor != null && theirArmor != null) return myArmor.equals(theirArmor);
        if (mc.player.getTeam() != null && player.getTeam() != null) {
            Object mine = mc.player.getTeam().getColor();
            Object theirs = player.getTeam().getColor();
            // Team colours are compared only when both are set. getColor is held as Object so
            // teamColorSet can test both a ChatFormatting value and an Optional.
            if (teamColorSet(mine) && teamColorSet(theirs)) return mine.equals(theirs);
        }
        // The last fallback, used when neither armour nor both team colours settle the question.
        TextColor mine = firstLetterColor(mc.player.getDisplayName());
        TextColor theirs = firstLetterColor(player.getDisplayName());
        return mine != null && mine.equals(theirs);
    }

    private static boolean teamColorSet(Object color) {
        // Treats null, RESET and an empty Optional as no team colour.
        return color != null && color != ChatFormatting.RESET && !(color instanceof Optional<?> optional && optional.isEmpty());
    }

    private static Integer armorColor(Player player) {
        // Slots are searched in the order chest, head, legs, feet, and the first dyed leather
        // piece wins. Any leather armour item counts in any of these slots.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = player.getItemBySlot(slot);
            if (piece.is(Items.LEATHER_CHESTPLATE) || piece.is(Items.LEATHER_HELMET)
                    || piece.is(Items.LEATHER_LEGGINGS) || piece.is(Items.LEATHER_BOOTS)) {
                DyedItemColor dyed = piece.get(DataComponents.DYED_COLOR);
                // Masking keeps only the low 24 bits, so differing top bits cannot prevent a
                // match. For example, 0xFF3366CC becomes 0x3366CC.
                if (dyed != null) return dyed.rgb() & 0xFFFFFF;
            }
        }
        return null;
    }

    private static TextColor firstLetterColor(Component name) {
        if (name == null) return null;
        // visit stops at the first part whose visitor returns a non-empty Optional. Because color
        // is declared inside the lambda, legacy codes do not carry over from one part to the next.
        return name.visit((style, text) -> {
            TextColor color = null; // last explicit legacy color before the first visible character
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '§' && i + 1 < text.length()) {
                    i++;
                    ChatFormatting format = ChatFormatting.getByCode(text.charAt(i));
                    // Only ordinals below 16, the colour codes, set a colour; a later reset clears
                    // it. For "§c§lBob", §c sets red, §l is skipped, and 'B' returns red.
                    if (format != null && format.ordinal() < 16) color = TextColor.fromLegacyFormat(format);
                    else if (format == ChatFormatting.RESET) color = null;
                } else if (!Character.isWhitespace(c)) {
                    // Falls back to the part's style colour when no legacy colour code came before
                    // the letter.
                    TextColor c2 = color != null ? color : style.getColor();
                    return Optional.ofNullable(c2);
                }
            }
            // A part holding only whitespace or codes yields nothing, so visiting goes on to the
            // next part.
            return Optional.empty();
        }, Style.EMPTY).orElse(null);
    }

    private static TextColor nameColor(Component name) {
        if (name == null) return null;
        // Blank parts are skipped. The first part with a non-white style colour wins; otherwise
        // only the first § code in the text is checked, and white or an unknown code gives nothing
        // for that part.
        return name.visit((style, text) -> {
            TextColor color = style.getColor();
            if (text.isBlank()) return Optional.empty();
            if (color != null && !color.equals(WHITE)) return Optional.of(color);
            int i = text.indexOf('§');
            if (i >= 0 && i + 1 < text.length()) {
                ChatFormatting format = ChatFormatting.getByCode(text.charAt(i + 1));
                TextColor legacy = format != null && format != ChatFormatting.WHITE ? TextColor.fromLegacyFormat(format) : null;
                if (legacy != null) return Optional.of(legacy);
            }
            return Optional.empty();
        }, Style.EMPTY).orElse(null);
    }

    private static Integer helmetColor(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // Only the head slot is checked; any item other than a leather helmet gives null.
        if (!helmet.is(Items.LEATHER_HELMET)) return null;
        DyedItemColor dyed = helmet.get(DataComponents.DYED_COLOR);
        return dyed == null ? null : dyed.rgb();
    }
}
