package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Stand-in for the game's CreativeModeInventoryScreen, written from this project's calls alone (see stubs/README.md).
 * The tab choice is shared by every creative screen; the search box is shown on the search tab.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<Object> {
    private static CreativeModeTab selectedTab;
    private EditBox searchBox = new EditBox();

    public CreativeModeInventoryScreen() {
        super(Component.empty());
    }

    protected void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        if (tab.getType() != CreativeModeTab.Type.SEARCH) searchBox.setValue("");
    }
}
