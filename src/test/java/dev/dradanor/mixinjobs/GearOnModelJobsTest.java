package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.NoInvLeakModule;
import dev.dradanor.module.render.FurryModule;
import host.Host;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Your gear on your model: NoInvLeakModelMixin and NoInvLeakEquipmentMixin (the inventory doll drawn bare) and
 * ArmorFeatureRendererMixin (Furry's Hide Armor skips your armour layer in the level pass).
 */
class GearOnModelJobsTest extends OnTheHost {
    static final ItemStack CHEST = new ItemStack(Items.DIAMOND_CHESTPLATE), SWORD = new ItemStack(Items.DIAMOND_SWORD);

    @BeforeEach
    void dress() {
        mc.player.setItemSlot(EquipmentSlot.CHEST, CHEST);
        mc.player.getInventory().setSelectedSlot(0);
        mc.player.getInventory().setItem(0, SWORD);
    }

    @AfterEach
    void undress() {
        mc.gui.setScreen(null);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mc.player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    /** A frame with your inventory open; the doll's line of what the screen drew. */
    private static String doll() {
        mc.gui.setScreen(new InventoryScreen(mc.player));
        Host.frame();
        return Host.lastHud().calls().stream().filter(c -> c.startsWith("entity " + mc.player.getId() + " ")).findFirst().orElseThrow();
    }

    @Test
    void noInvLeakDrawsTheInventoryDollWithoutItsGear() {
        String off = doll();
        assertTrue(off.contains(CHEST.toString()) && off.contains(SWORD.toString()), "off: the doll wears and holds: " + off);
        module(NoInvLeakModule.class).setEnabled(true);
        try {
            String on = doll();
            assertFalse(on.contains(CHEST.toString()) || on.contains(SWORD.toString()), on);
            assertTrue(mc.player.getItemBySlot(EquipmentSlot.CHEST) == CHEST, "the gear itself stays on");
        } finally {
            module(NoInvLeakModule.class).setEnabled(false);
        }
    }

    private static boolean armourDrawn() {
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Host.frame();
        return Host.lastLevel().collection().nodes().stream()
            .anyMatch(n -> n.kind().equals("model") && n.type().toString().equals("entity_cutout"));
    }

    @Test
    void furryHideArmorSkipsYourArmourLayer() {
        FurryModule furry = module(FurryModule.class);
        boolean hide = set(furry, "Hide Armor", true);
        try {
            assertTrue(armourDrawn(), "off: your chestplate is drawn");
            furry.setEnabled(true);
            assertFalse(armourDrawn(), "on: hidden");
        } finally {
            furry.setEnabled(false);
            set(furry, "Hide Armor", hide);
        }
    }
}
