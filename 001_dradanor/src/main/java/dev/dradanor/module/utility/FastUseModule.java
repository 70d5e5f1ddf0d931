/*
 * Each tick, it checks whether the main or off hand holds a qualifying item and, if so, lowers the
 * client's item-use cooldown through the accessor to the Cooldown setting. In All mode any
 * non-empty stack qualifies. In Some mode a stack qualifies if its item is in the parsed Items
 * list or, with Blocks on, if the item is a class_1747. The Items text is re-parsed only when it
 * differs from the text the cached set was built from.
 */
package dev.dradanor.module.utility;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Caps the client's item use cooldown at the Cooldown setting, for all items or only the listed ones. */
public class FastUseModule extends Module {

    public enum Mode {
        ALL,
        SOME
    }

    /**
     * Items and Blocks are shown only in Some mode.
     */
    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "All items, or only the ones listed", Mode.ALL));
    private final StringSetting items = (StringSetting) add(
            new StringSetting("Items", "Comma separated item ids for Some mode", "experience_bottle, snowball, egg"))
            .visibleWhen(() -> mode.is(Mode.SOME));
    private final BoolSetting blocks = (BoolSetting) add(new BoolSetting("Blocks", "Also fast place blocks in Some mode", false))
            .visibleWhen(() -> mode.is(Mode.SOME));
    /**
     * Whole ticks from 0 to 4, defaulting to 0.
     */
    private final NumberSetting cooldown =
            add(new NumberSetting("Cooldown", "Ticks between uses, vanilla is 4", 0, 0, 4, 1));

    /**
     * parsedFrom starts null, so the first tick always builds listed from the current text.
     */
    private Set<class_1792> listed = Set.of();
    private String parsedFrom;

    public FastUseModule() {
        super("Fast Use", "Uses items without the right click delay", Category.PLAYER);
    }

    @Override
    public void onTick() {
        if (!items.get().equals(parsedFrom)) {
            listed = parseItems(items.get());
            parsedFrom = items.get();
        }
        // Either hand qualifying is enough; with both hands empty or unlisted, the cooldown is
        // left alone.
        if (!applies(mc.field_1724.method_6047()) && !applies(mc.field_1724.method_6079())) return;
        MinecraftClientAccessor client = (MinecraftClientAccessor) mc;
        // The cooldown is only lowered, never raised, so a value already at or below the setting
        // is kept.
        if (client.dradanor$getItemUseCooldown() > cooldown.getInt()) {
            client.dradanor$setItemUseCooldown(cooldown.getInt());
        }
    }

    private boolean applies(class_1799 stack) {
        if (stack.method_7960()) return false;
        if (mode.is(Mode.ALL)) return true;
        return (blocks.get() && stack.method_7909() instanceof class_1747) || listed.contains(stack.method_7909());
    }

    private static Set<class_1792> parseItems(String text) {
        Set<class_1792> result = new HashSet<>();
        // Blank parts, such as those from ",," or a trailing comma, are skipped.
        for (String part : text.split(",")) {
            if (part.isBlank()) continue;
            // Ids are trimmed and lowercased. An id that method_12829 rejects (null) or that has
            // no registry entry is dropped silently.
            class_2960 id = class_2960.method_12829(part.trim().toLowerCase());
            if (id == null) continue;
            class_7923.field_41178.method_17966(id).ifPresent(result::add);
        }
        return result;
    }
}
