package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.AccountSkins;
import dev.dradanor.util.ChatUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_742;
import net.minecraft.class_8685;

/**
 * “larp as,” be someone else for your own eyes only: their skin, their cape, their name replacing yours.
 * Client-local; nobody else sees it. Set the player with {@code .larpas <name>}, toggle Skin, Cape and Name to mix and match.
 */
public class LarpAsModule extends dev.dradanor.module.Module {

    private final StringSetting player = add(new StringSetting("Player", "Who to be (a player's name)", "Technoblade"));
    private final BoolSetting skin = add(new BoolSetting("Skin", "Wear their skin", true));
    private final BoolSetting cape = add(new BoolSetting("Cape", "Wear their cape, if they have one", true));
    private final BoolSetting name = add(new BoolSetting("Name", "Their name wherever yours shows", true));

    public LarpAsModule() {
        super("Larp As", "Copy someone's skin, cape and name (only on your screen): .larpas <name>", Category.LARP);
    }

    @Override public String getInfo() {
        return player.get();
    }

    /**
     * Trimmed, so a name of only spaces counts as empty and turns the swap off.
     */
    private String who() { return player.get().trim(); }

    /** your own skin lookups get their textures. everyone else keeps theirs. */
    public class_8685 skinFor(class_742 self, class_8685 textures) {
        // Only your own player is changed, and with both Skin and Cape off the textures pass
        // through.
        if (!isEnabled() || self != mc.field_1724 || who().isEmpty()
            || (!skin.get() && !cape.get())) return textures;
        class_8685 theirs = AccountSkins.get(who());
        if (theirs == null) return textures;                       // not available yet: keep yours
        // Mixed field by field: Skin takes two components, Cape takes two, and the last always
        // stays yours.
        return new class_8685(
            skin.get() ? theirs.comp_1626() : textures.comp_1626(),
            cape.get() ? theirs.comp_1627() : textures.comp_1627(),
            cape.get() ? theirs.comp_1628() : textures.comp_1628(),
            skin.get() ? theirs.comp_1629() : textures.comp_1629(),
            textures.comp_1630());
    }

    /** swaps your account name for theirs wherever it shows in text as a whole word. */
    public String replace(String text) {
        if (!isEnabled() || !name.get() || text == null || mc.method_1548() == null || who().isEmpty()) return text;
        String you = mc.method_1548().method_1676();
        // A plain contains check skips the regex when your name is absent.
        if (you.isEmpty() || !text.contains(you)) return text;
        // The lookarounds keep it to whole words, so "Steve" is left alone inside "Steve_2".
        // Quoting stops regex or $ characters in either name from acting specially.
        return text.replaceAll("(?<![A-Za-z0-9_])" + Pattern.quote(you) + "(?![A-Za-z0-9_])",
            Matcher.quoteReplacement(who()));
    }

    /** {@link #replace(String)} for styled text, which keeps its style. */
    public class_2561 replace(class_2561 text) {
        if (text == null) return null;
        String plain = text.getString();
        return replace(plain).equals(plain) ? text : ScoreboardEditModule.replaceAll(text, mc.method_1548().method_1676(), who());
    }

    public void command(String[] args) {
        if (args.length < 2) {
            ChatUtil.info((isEnabled() ? "Larping as " + who() : "Larp As is off") + ". Usage: .larpas <name> | off");
            return;
        }
        if (args[1].equalsIgnoreCase("off")) { setEnabled(false); ChatUtil.info("Back to being you"); return; }
        // Only the second argument is used; any further words are ignored.
        player.set(args[1]);
        if (!isEnabled()) setEnabled(true);                        // larping as someone = on, one step
        DradaNor.getConfig().save();
        ChatUtil.info("You're " + args[1] + " now: their skin, cape and name (only you see it)");
    }
}
