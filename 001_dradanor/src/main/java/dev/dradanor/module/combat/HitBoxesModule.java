package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Makes other entities' boxes bigger for your crosshair. It changes the
 * entity's own box rather than your reach, so reach stays unchanged.
 */
public class HitBoxesModule extends dev.dradanor.module.Module {
    private final NumberSetting expand = add(new NumberSetting("Expand", "Blocks added on every side", 0.2, 0.05, 1.0, 0.05));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final BoolSetting players = add(new BoolSetting("Players", "Bigger boxes on players", true));
    private final BoolSetting mobs = add(new BoolSetting("Mobs", "Bigger boxes on mobs and animals", false));

    public HitBoxesModule() {
        super("Hit Boxes", "Enlarge other entities' hitboxes for your crosshair; reach is unchanged", Category.ATTACK);
    }

    /**
     * Extra size {@code entity} gets to its hitbox: zero unless this is on and
     * the entity is one the toggles ask for.
     *
     * @return how many blocks to grow the entity on each side
     */
    public static float extra(class_1297 entity) {
        if (DradaNor.getModules() == null) return 0;
        HitBoxesModule module = DradaNor.getModules().get(HitBoxesModule.class);
        if (!module.isEnabled() || entity == class_310.method_1551().field_1724 || nullCheck()) return 0;

        if (entity instanceof class_1657 player) {
            return module.players.get() && TargetUtil.isValid(player, module.teamCheck.get()) ? module.expand.getFloat() : 0;
        }
        return entity instanceof class_1309 && module.mobs.get() ? module.expand.getFloat() : 0;
    }
}
