/*
 * Answers whether the crosshair should pass through a given entity, for callers elsewhere, and
 * always answers no while the module is off. Players are decided by the Players and Friends
 * settings alone, with friends looked up by profile name. Other entities match by class or by the
 * path of their registered type id.
 */
package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_7923;

/**
 * Lets the crosshair look through item frames, armour stands, paintings, minecarts, dropped items
 * and, optionally, players or friends.
 */
public class IgnoreEntityModule extends dev.dradanor.module.Module
{
    private final BoolSetting frames = add(new BoolSetting("Item Frames", "Look through item frames", true));
    private final BoolSetting stands = add(new BoolSetting("Armor Stands", "Look through armour stands", true));
    private final BoolSetting paintings = add(new BoolSetting("Paintings", "Look through paintings", true));
    private final BoolSetting minecarts = add(new BoolSetting("Minecarts", "Look through minecarts", false));
    private final BoolSetting dropped = add(new BoolSetting("Items", "Look through dropped items and XP", true));
    private final BoolSetting players = add(new BoolSetting("Players", "Look through players (you can't hit them then)", false));
    private final BoolSetting friends = add(new BoolSetting("Friends", "Look through your friends so you don't hit them by accident", true));

    public IgnoreEntityModule()
    {
        super("Ignore Entity", "Look through item frames, armour stands and more", Category.PLAYER);
    }

    public boolean ignores(class_1297 entity)
    {
        if (!isEnabled())
        {
            return false;
        }
        // Players return from this branch, so none of the later type checks ever applies to them.
        if (entity instanceof class_1657 player)
        {
            // With Players on, any player is ignored; with it off, only friends are, and only when
            // Friends is on.
            return players.get()
                || friends.get() && DradaNor.getFriends().isFriend(player.method_7334().name());
        }
        // Paintings and minecarts are matched by entity id; "minecart" covers every minecart type.
        return frames.get() && entity instanceof class_1533
                || stands.get() && entity instanceof class_1531
                || paintings.get() && class_7923.field_41177.method_10221(entity.method_5864()).method_12832().equals("painting")
                || minecarts.get() && class_7923.field_41177.method_10221(entity.method_5864()).method_12832().contains("minecart")
                || dropped.get() && (entity instanceof class_1542
                    || entity instanceof class_1303);
    }
}
