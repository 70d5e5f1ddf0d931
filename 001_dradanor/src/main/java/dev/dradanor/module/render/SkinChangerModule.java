package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.AccountSkins;
import dev.dradanor.util.ChatUtil;

import net.minecraft.class_742;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

/**
 * Wears another player's skin. Client-side, so only you see it.
 */
public class SkinChangerModule extends dev.dradanor.module.Module {
    /** Whose arms to wear: the same shape as them, or wide or slim outright. */
    public enum Arms { THEIRS, WIDE, SLIM }

    private final StringSetting skin = add(new StringSetting("Skin", "Whose skin to wear (a player's name)", "Technoblade"));
    private final EnumSetting<Arms> arms = add(new EnumSetting<>("Arms", "Their arm shape, or wide or slim arms", Arms.THEIRS));

    public SkinChangerModule() {
        super("Skin Changer", "Wear any player's skin (only on your screen): .skin <name>", Category.COSMETIC);
    }

    @Override public String getInfo() {
        return skin.get();
    }

    /**
     * Called with a player's skin textures. On you, swaps in their fetched skin, keeping your own cape and
     * elytra, with the arm shape the Arms setting picks. Other players pass through untouched.
     */
    public class_8685 skinFor(class_742 player, class_8685 textures) {
        // Only your own player is changed, and a blank name leaves your skin as it is.
        if (!isEnabled() || player != mc.field_1724 || skin.get().isBlank()) return textures;
        class_8685 theirs = AccountSkins.get(skin.get().trim());
        if (theirs == null) return textures; // not fetched yet, or no such skin

        class_7920 model = switch (arms.get()) {
            case THEIRS -> theirs.comp_1629();
            case WIDE -> class_7920.field_41123;
            case SLIM -> class_7920.field_41122;
        };
        return new class_8685(
            theirs.comp_1626(), // their skin texture
            textures.comp_1627(), // keep ours for the cape...
            textures.comp_1628(), // ...and the elytra
            model, // arm shape picked by the Arms setting
            theirs.comp_1630());
    }

    public void command(String[] args) {
        if (args.length < 2) {
            ChatUtil.info("Wearing " + skin.get() + (isEnabled() ? "" : " (off)") + ". Usage: .skin <name> [wide|slim] | off");
            return;
        }
        if (args[1].equalsIgnoreCase("off")) {
            setEnabled(false);
            ChatUtil.info("Back to your own skin");
            return;
        }
        // Only the first word is the name. It is trimmed later, in skinFor.
        skin.set(args[1]);
        // A third word of "slim" or "wide" picks that shape. Anything else, or no third word, uses
        // THEIRS.
        arms.set(args.length > 2 && args[2].equalsIgnoreCase("slim") ? SkinChangerModule.Arms.SLIM
            : args.length > 2 && args[2].equalsIgnoreCase("wide") ? SkinChangerModule.Arms.WIDE : SkinChangerModule.Arms.THEIRS);
        if (!isEnabled()) setEnabled(true); // typing a name means you want to see it
        // The config is saved right away, so the new name and arm shape are kept.
        DradaNor.getConfig().save();
        ChatUtil.info("Wearing " + args[1] + "'s skin (only you see it)");
    }
}
