package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_8685;

/**
 * Swaps the cape in your skin textures for the dradanor cape, and optionally in
 * your friends' too. Only this client sees it.
 */
public class CapeModule extends dev.dradanor.module.Module {

    // The cape asset: its id and texture in this mod's namespace.
    private static final class_12079.class_12081 CAPE = new class_12079.class_10726(
            class_2960.method_60655("dradanor", "cape"),
            class_2960.method_60655("dradanor", "textures/cape.png"));

    private final BoolSetting friends = add(new BoolSetting("Friends",
            "Give your friends the cape too", false));
    private final BoolSetting replace = add(new BoolSetting("Replace Capes",
            "Show it even over a real Minecraft or OptiFine cape you have", true));

    public CapeModule() {
        super("Cape", "A dradanor cape only you can see", Category.COSMETIC);
        // On by default.
        setEnabled(true);
    }

    /**
     * Returns the textures with the cape swapped in for you and, if enabled, your
     * friends; anyone else's textures come back unchanged.
     */
    public class_8685 apply(class_8685 textures, String name) {
        // Before a player exists, textures come back unchanged.
        if (!isEnabled() || mc.field_1724 == null) return textures;

        // You, matched by name against both the session and the player's profile.
        boolean you = name.equalsIgnoreCase(mc.method_1548().method_1676())
                || name.equalsIgnoreCase(mc.field_1724.method_7334().name());

        if (you || (friends.get() && DradaNor.getFriends().isFriend(name))) {
            // With Replace Capes off, an existing cape is kept.
            if (textures.comp_1627() != null && !replace.get()) return textures;
            // Only the cape changes; body, elytra, model and the rest are kept.
            return new class_8685(textures.comp_1626(), CAPE, textures.comp_1628(),
                    textures.comp_1629(), textures.comp_1630());
        }
        return textures;
    }
}
