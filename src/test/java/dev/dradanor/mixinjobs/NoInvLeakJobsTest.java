package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.NoInvLeakModule;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** NoInvLeakHudMixin and NoInvLeakScreenMixin: the HUD's held item name and a container screen's own slot, cursor stack and tooltip. */
class NoInvLeakJobsTest extends OnTheHost {
    @AfterEach
    void off() {
        module(NoInvLeakModule.class).setEnabled(false);
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.gui.setScreen(null);
        mc.player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    @Test
    void hidesTheHeldItemsName() {
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        String name = "text '" + mc.player.getMainHandItem().getHoverName().getString() + "'";
        assertTrue(MixinKit.gameHud().contains(name));
        module(NoInvLeakModule.class).setEnabled(true);
        String hud = MixinKit.gameHud();
        assertFalse(hud.contains(name), hud);
    }

    /** A container screen over a menu with one of your own slots (holding a diamond) and the mouse on it, carrying an apple. */
    private static final ItemStack DIAMOND = new ItemStack(Items.DIAMOND), APPLE = new ItemStack(Items.EMERALD);

    private static String containerScreen() {
        mc.player.getInventory().setItem(0, DIAMOND);
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 3) { };
        menu.slots.add(new Slot(mc.player.getInventory(), 0, 8, 8));
        menu.setCarried(APPLE);
        mc.player.containerMenu = menu;
        AbstractContainerScreen<?> screen = new AbstractContainerScreen<Object>(Component.literal("Chest")) { };
        mc.gui.setScreen(screen);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        screen.renderWithTooltip(g, (screen.width - 176) / 2 + 12, (screen.height - 166) / 2 + 12, 0);
        return String.join("\n", g.calls());
    }

    private static String item(ItemStack stack) {
        return "item " + stack + " ";
    }

    @Test
    void hidesYourOwnSlotsInAContainerScreen() {
        assertTrue(containerScreen().contains(item(DIAMOND)));
        module(NoInvLeakModule.class).setEnabled(true);
        assertFalse(containerScreen().contains(item(DIAMOND)));
    }

    @Test
    void hidesTheStackOnTheCursor() {
        assertTrue(containerScreen().contains(item(APPLE)));
        module(NoInvLeakModule.class).setEnabled(true);
        assertFalse(containerScreen().contains(item(APPLE)));
    }

    @Test
    void dropsTheTooltipOfYourOwnSlot() {
        String tooltip = "text '" + DIAMOND.getHoverName().getString() + "'";
        assertTrue(containerScreen().contains(tooltip));
        module(NoInvLeakModule.class).setEnabled(true);
        assertFalse(containerScreen().contains(tooltip));
    }
}
