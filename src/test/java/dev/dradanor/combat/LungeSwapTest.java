package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.sending;
import static dev.dradanor.combat.Kit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.combat.LungeSwapModule;
import dev.dradanor.util.GLFW;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lunge Swap: its key swaps to the Lunge spear, jabs on the next tick, then swaps back. */
class LungeSwapTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;
    private RemotePlayer foe;

    @BeforeAll
    static void start() {
        mc = Kit.start(gameDir);
    }

    @BeforeEach
    void fresh() {
        Kit.reset();
    }

    @AfterEach
    void off() {
        module(LungeSwapModule.class).setEnabled(false);
        mc.hitResult = null;
        if (foe != null) foe.discard();
        Kit.reset();
    }

    /** The key pressed, then ticks with the crosshair on the foe: the slot held at each attack, and the last slot. */
    private List<Integer> pressAndTick() {
        List<Integer> slots = new ArrayList<>();
        List<Packet<?>> sent = sending(() -> {
            Host.line(":key B");
            for (int i = 0; i < 6; i++) {
                mc.hitResult = new EntityHitResult(foe, foe.position());
                Host.tick();
            }
        });
        int slot = 0;
        for (Packet<?> p : sent) {
            if (p instanceof ServerboundSetCarriedItemPacket c) slot = c.getSlot();
            if (p instanceof ServerboundInteractPacket) slots.add(slot);
        }
        slots.add(mc.player.getInventory().getSelectedSlot());
        return slots;
    }

    @Test
    void lungeSwapJabsWithTheLungeSpearThenSwapsBack() {
        foe = Kit.foe(2.5, 0.5);
        ItemStack lunge = new ItemStack(Items.IRON_SPEAR);
        lunge.enchant(new Holder.Reference<>(Enchantments.LUNGE, null), 1);
        mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.getInventory().setItem(2, new ItemStack(Items.IRON_SPEAR));
        mc.player.getInventory().setItem(5, lunge);
        LungeSwapModule swap = module(LungeSwapModule.class);
        set(swap, "Key", GLFW.GLFW_KEY_B);
        set(swap, "Hold Ticks", 2.0);
        swap.setEnabled(true);
        int clicks = mc.attackClicks();
        assertEquals(List.of(5, 0), pressAndTick(), "one jab with the Lunge spear, then back to the sword");
        assertEquals(clicks + 1, mc.attackClicks());

        swap.setEnabled(false);
        assertEquals(List.of(0), pressAndTick(), "off: the key does nothing");
        assertTrue(mc.attackClicks() == clicks + 1);
    }
}
