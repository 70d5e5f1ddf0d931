package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4969;

/** Refuses to interact with objects that are traps in disguise: trapped chests, misused beds and anchors, and TNT. Sneaking can let the click through. */
public class AntiTrapModule extends Module {
    private final BoolSetting trappedChests = add(new BoolSetting("Trapped Chests", "Don't open trapped chests, which can set off redstone", true));
    private final BoolSetting beds = add(new BoolSetting("Beds", "Don't use beds outside the Overworld, where they explode", true));
    private final BoolSetting anchors = add(new BoolSetting("Anchors", "Don't use a charged respawn anchor outside the Nether unless you're adding glowstone", true));
    private final BoolSetting tnt = add(new BoolSetting("TNT", "Don't light TNT with flint and steel or a fire charge", true));
    private final BoolSetting sneakBypass = add(new BoolSetting("Sneak Bypass", "Sneaking lets the click through", true));

    public AntiTrapModule() {
        super("Anti Trap", "Skip interactions with selected trap objects", Category.PROTECT);
    }

    /** True when the interaction should be skipped because the aimed block is a trap. */
    public static boolean blocks(class_1268 hand, class_3965 hit) {
        if (DradaNor.getModules() == null) return false;
        AntiTrapModule module = DradaNor.getModules().get(AntiTrapModule.class);
        return module.isEnabled() && !nullCheck() && module.isTrap(hand, hit.method_17777());
    }

    private boolean isTrap(class_1268 hand, class_2338 pos) {
        if (sneakBypass.get() && mc.field_1724.method_5715()) return false;
        class_2680 state = mc.field_1687.method_8320(pos);
        class_1799 held = mc.field_1724.method_5998(hand);
        if (trappedChests.get() && state.method_27852(class_2246.field_10380)) return true;
        if (beds.get() && state.method_26204() instanceof class_2244 && mc.field_1687.method_27983() != class_1937.field_25179) return true;
        if (anchors.get() && state.method_26204() instanceof class_4969
            && state.method_11654(class_4969.field_23153) > 0 && mc.field_1687.method_27983() != class_1937.field_25180
            && !held.method_31574(class_1802.field_8801) && !AntiTrapModule.anchorPvp()) return true;
        return tnt.get() && state.method_27852(class_2246.field_10375)
            && (held.method_31574(class_1802.field_8884) || held.method_31574(class_1802.field_8814));
    }

    /** True when an anchor PvP module is running, so charged anchors are being used on purpose. */
    private static boolean anchorPvp() {
        return DradaNor.getModules().get(AutoAnchorModule.class).isEnabled()
            || DradaNor.getModules().get(LegitAnchorModule.class).isEnabled();
    }
}
