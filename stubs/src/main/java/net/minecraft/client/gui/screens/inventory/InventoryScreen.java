package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's InventoryScreen, written from this project's calls alone: the player's
 * inventory screen and its entity preview.
 */
public class InventoryScreen extends AbstractContainerScreen<net.minecraft.world.inventory.InventoryMenu> {
    /** The player's own inventory screen (LegitTotemModule opens it); its menu is the player's inventory menu. */
    public InventoryScreen(net.minecraft.world.entity.player.Player player) {
        super(net.minecraft.network.chat.Component.literal("Crafting"));
    }

    /** Draws the entity in the box, looking toward the mouse. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int size,
                                                            float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        net.minecraft.client.renderer.entity.state.EntityRenderState state = extractRenderState(entity);
        if (state != null) graphics.entity(state, x1, y1, x2, y2, size);
    }

    /** The render state the entity is drawn from in the box (NoInvLeakModelMixin). */
    public static net.minecraft.client.renderer.entity.state.EntityRenderState extractRenderState(LivingEntity entity) {
        return net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(entity, 1f);
    }

    // --- the panel draws the player doll beside the armour slots ---
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractEntityInInventoryFollowsMouse(graphics, leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 30, 0.0625f, mouseX, mouseY,
                net.minecraft.client.Minecraft.getInstance().player);
    }
}
