package dev.dradanor.module.client;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps what you carry off your screen (for streams and screenshots): the hotbar's items, the held
 * item's name, the selected slot, your own slots in inventories, the stack on the cursor, their
 * tooltips and the inventory doll's gear. Only the drawing changes; the items stay where they are.
 * The NoInvLeak mixins ask the static methods here.
 */
public class NoInvLeakModule extends Module {
    private final BoolSetting hotbar = add(new BoolSetting("Hotbar", "Hide the items in the hotbar", true));
    private final BoolSetting selection = add(new BoolSetting("Selection", "Hide which hotbar slot is held", true));
    private final BoolSetting itemName = add(new BoolSetting("Item Name", "Hide the held item's name", true));
    private final BoolSetting slots = add(new BoolSetting("Inventory", "Hide your own slots in inventories", true));
    private final BoolSetting cursor = add(new BoolSetting("Cursor", "Hide the stack on the cursor", true));
    private final BoolSetting tooltips = add(new BoolSetting("Tooltips", "No tooltips over your own slots", true));
    private final BoolSetting model = add(new BoolSetting("Model", "Draw the inventory doll without gear", true));

    /** Set while the inventory doll is extracted with its gear hidden. */
    private static boolean bare;

    public NoInvLeakModule() {
        super("No Inv Leak", "Hides your items, slots and gear on screen", Category.MISC);
    }

    /** The module while it is on, else null. */
    private static NoInvLeakModule on() {
        if (DradaNor.getModules() == null) return null;
        NoInvLeakModule module = DradaNor.getModules().get(NoInvLeakModule.class);
        return module.isEnabled() ? module : null;
    }

    private static boolean hides(java.util.function.Function<NoInvLeakModule, BoolSetting> setting) {
        NoInvLeakModule module = on();
        return module != null && setting.apply(module).get();
    }

    /** The stack a hotbar slot (seed 1 to 9, 10 the offhand) is drawn with. */
    public static ItemStack hotbar(ItemStack stack, int seed) {
        return hides(m -> m.hotbar) ? ItemStack.EMPTY : stack;
    }

    public static boolean hidesItemName() {
        return hides(m -> m.itemName);
    }

    public static boolean hidesSelectedSlot() {
        return hides(m -> m.selection);
    }

    /** Whether the entity is drawn bare: your own player, in the inventory doll. */
    public static boolean hidesModelOf(LivingEntity entity) {
        return hides(m -> m.model) && entity != null && entity == mc.player;
    }

    public static void bareModel(boolean on) {
        bare = on;
    }

    /** The equipment an entity reports; empty while the doll is extracted bare. */
    public static ItemStack modelItem(LivingEntity entity, ItemStack original) {
        return bare && entity == mc.player ? ItemStack.EMPTY : original;
    }

    /** Whether a slot of a container screen is one of your own inventory's. */
    public static boolean ownSlot(Slot slot) {
        return slot != null && mc.player != null && slot.container == mc.player.getInventory();
    }

    /** The stack a container slot is drawn with. */
    public static ItemStack container(ItemStack stack, Slot slot) {
        return hides(m -> m.slots) && ownSlot(slot) ? ItemStack.EMPTY : stack;
    }

    /** The preview of a stack being dragged over slots. */
    public static ItemStack dragged(ItemStack stack) {
        return carried(stack);
    }

    /** The stack drawn on the cursor. */
    public static ItemStack carried(ItemStack stack) {
        return hides(m -> m.cursor) ? ItemStack.EMPTY : stack;
    }

    public static boolean hidesTooltips() {
        return hides(m -> m.tooltips);
    }
}
