/*
 * Empties the open container into your inventory. Each tick it requires a container screen backed
 * by a class_1707 or class_1733 menu that is not a LocalMenu, and optionally a default title. It
 * then clicks occupied container slots in order, paced by the shared Timer and Delay. With Close
 * on, it closes the screen once no click is due.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.LocalMenu;
import dev.dradanor.util.Mc;
import dev.dradanor.util.Timer;

import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_465;

/**
 * Takes everything out of the chest you've got open, as fast as you
 * like. Only the container's slots - never touches your own inventory.
 */
public class ChestStealerModule extends dev.dradanor.module.Module {

    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between items", 60, 0, 500, 10));
    private final BoolSetting close = add(new BoolSetting("Close", "Close the chest when it's empty or your inventory's full", true));
    private final BoolSetting skipNamed = add(new BoolSetting("Skip Named", "Leave chests with a custom title alone (most server menus have one)", true));
    private final Timer timer = new Timer();

    public ChestStealerModule() {
        super("ChestStealer", "Loot chests automatically", Category.AUTO);
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || !(Mc.screen() instanceof class_465<?> screen))
            return;
        class_1703 menu = mc.field_1724.field_7512;
        // never steal through the client's own stand-in menu
        if (menu instanceof LocalMenu)
            return;
        if (!(menu instanceof class_1707) && !(menu instanceof class_1733))
            return;
        if (skipNamed.get() && !isVanillaTitle(screen.method_25440().getString()))
            return;

        // only the chest's own slots, the bottom 36 are the player's
        int containerSlots = menu.field_7761.size() - 36;
        // A negative result counts as full; it is checked once per tick, before any click.
        boolean full = mc.field_1724.method_31548().method_7376() < 0;
        for (int i = 0; i < containerSlots; i++) {
            class_1735 slot = menu.field_7761.get(i);
            if (!slot.method_7681())
                continue;
            if (full)
                break;
            // With Delay above zero, one item is moved per tick and the method returns. The close
            // check below is reached only when no occupied slot is left, or the inventory is full,
            // and Delay has passed since the last click.
            if (!timer.passed(delay.get()))
                return;
            mc.field_1761.method_2906(menu.field_7763, i, 0, class_1713.field_7794, mc.field_1724);
            timer.reset();
            // With Delay at zero, the loop clicks every occupied slot in one tick.
            if (delay.get() > 0)
                return;
        }
        if (close.get() && timer.passed(delay.get()))
            mc.field_1724.method_7346();
    }

    /**
     * Exact default names pass, and so does any title ending in "Shulker Box"; any other custom
     * title fails.
     */
    private static boolean isVanillaTitle(String title) {
        return switch (title) {
            case "Chest", "Large Chest", "Barrel", "Shulker Box", "Ender Chest",
                 "Trapped Chest", "Minecart with Chest", "Boat with Chest" -> true;
            default -> title.endsWith("Shulker Box");
        };
    }
}
