package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_746;

/**
 * Speeds you up using the entities near you: each one counted adds {@code Boost} blocks per
 * tick of push in the direction you are moving, up to {@code Max Entities} of them.
 */
public class GrimSpeedModule extends dev.dradanor.module.Module {

    private final NumberSetting boost = add(new NumberSetting("Boost",
            "Push per entity you're touching, in blocks per tick", 0.08, 0.01, 0.08, 0.005));

    private final NumberSetting reach = add(new NumberSetting("Reach",
            "How close an entity counts as touching", 1.5, 0.5, 2.0, 0.1));

    private final NumberSetting most = add(new NumberSetting("Max Entities",
            "Most entities to count at once", 3.0, 1.0, 10.0, 1.0));

    /** Whether only living entities, other than armor stands, count. */
    private final BoolSetting onlyLiving = add(new BoolSetting("Only Living",
            "Only count players and mobs", true));

    public GrimSpeedModule() {
        super("Grim Speed", "Speeds you up past Grim using nearby entities", Category.RAGE);
    }

    @Override
    public void onTick() {
        class_746 player = mc.field_1724;

        // Only while moving on foot, not gliding or riding.
        if (!MoveUtil.isMoving() || player.method_6128() || player.method_5765()) {
            return;
        }

        int touching = 0;

        // Every other entity inside the player's box grown by the reach.
        var entities = mc.field_1687.method_8335(player,
                player.method_5829().method_1014(reach.get() - 1.0 + 0.5));

        for (class_1297 entity : entities) {
            if (onlyLiving.get() && (!(entity instanceof class_1309) || entity instanceof class_1531)) {
                continue;
            }
            if (!entity.method_5805() || entity.method_7325()) {
                continue;
            }
            touching++;
            if (touching >= most.getInt()) {
                break;
            }
        }

        if (touching == 0) {
            return;
        }

        // Add the push along the direction the player chose to move; vertical speed is left alone.
        class_243 push = MoveUtil.strafe(boost.get() * touching);
        player.method_18799(player.method_18798().method_1031(push.field_1352, 0, push.field_1350));
    }
}
