/*
 * Drops at most one junk stack per pass, spaced by a delay timer. onTick rebuilds the id set when
 * the Junk text changes, then scans the 36 main inventory slots for the first item whose id path
 * is listed, and drops it with an InventoryUtil click. It runs only with no screen or the
 * inventory screen open, and only while the player's own container handler is active.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.Timer;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_490;
import net.minecraft.class_7923;

public class InvCleanerModule extends dev.dradanor.module.Module
{
    private final StringSetting junk = add(new StringSetting("Junk", "Item ids to drop, comma separated",
        "rotten_flesh,poisonous_potato,spider_eye,string,bone,gunpowder,arrow,cobblestone,"
            + "cobbled_deepslate,diorite,granite,andesite,tuff,dirt,gravel,netherrack,"
            + "wheat_seeds,egg,feather"));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between drops", 100D, 0D, 1000D, 10D));
    private final Timer timer = new Timer();
    private String parsedFrom;
    private final Set<String> ids = new HashSet<>();

    public InvCleanerModule()
    {
        super("InvCleaner", "Drop junk items automatically", Category.EQUIP);
    }

    @Override
    public void onTick()
    {
        // Checked first, so nothing is parsed or scanned until Delay has passed since the last
        // drop.
        if (mc.field_1724 == null || mc.field_1761 == null || !timer.passed(delay.get()))
        {
            return;
        }
        if (Mc.screen() != null && !(Mc.screen() instanceof class_490))
        {
            return;
        }
        // Skips while another container handler replaces the player's own, since the slot numbers
        // used below would point elsewhere.
        if (mc.field_1724.field_7512 != mc.field_1724.field_7498)
        {
            return;
        }

        // Reparsed only when the text differs from the last parse. Blank entries are skipped, and
        // " Minecraft:Bone " becomes "bone", matching the registry path compared below.
        if (!junk.get().equals(parsedFrom))
        {
            parsedFrom = junk.get();
            ids.clear();
            for (String id : parsedFrom.split(","))
            {
                if (!id.isBlank())
                {
                    ids.add(id.trim().toLowerCase(Locale.ROOT).replace("minecraft:", ""));
                }
            }
        }

        class_1661 inventory = mc.field_1724.method_31548();
        // Only the first match is dropped. The timer restarts only after a drop, so an inventory
        // with no junk is scanned again on every tick.
        for (int i = 0; i < 36; i++)
        {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960() || !ids.contains(class_7923.field_41178.method_10221(stack.method_7909()).method_12832()))
            {
                continue;
            }

            // screenSlot maps the inventory index to the handler slot the click needs.
            InventoryUtil.click(InventoryUtil.screenSlot(i), 1, class_1713.field_7795);
            timer.reset();
            break;
        }
    }
}
