/*
 * Spawns a short-lived client-side copy of any player whose totem-pop status packet arrives, and
 * lets it drift upward until it expires. Packet handling only filters the packet and hands off to
 * the main thread, where spawn builds the copy and adds it both to the world and to the ghosts
 * list. onTick ages and lifts each ghost, and onTick and onDisable both take ghosts out of the
 * world and the list together. isGhost and getColor expose that list and the outline colour.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_745;

/**
 * Shows a temporary ghost wherever a player pops a totem of undying.
 *
 * <p>Reacts to the entity-status packet the server sends when a totem fires and
 * places a fake player at the spot for a configurable time.
 */
public class PopChamsModule extends dev.dradanor.module.Module {

    /**
     * Pairs a spawned copy with the number of ticks it has existed, counted up by onTick.
     */
    private static final class Ghost {
        final class_745 entity;
        int age;
        Ghost(class_745 entity) { this.entity = entity; }
    }

    private final NumberSetting duration = add(new NumberSetting("Duration",
        "Ticks the ghost stays", 30, 5, 100, 1));
    private final NumberSetting rise = add(new NumberSetting("Rise",
        "Blocks the ghost floats up per tick", 0.05, 0.0, 0.3, 0.01));
    private final BoolSetting armor = add(new BoolSetting("Armor",
        "Copy the player's armor onto the ghost", false));
    private final BoolSetting self = add(new BoolSetting("Self",
        "Also for your own pops", false));
    private final ColorSetting color = add(new ColorSetting("Color",
        "Ghost outline colour", 0xFFFF77C8));

    private final List<Ghost> ghosts = new ArrayList<>();
    /**
     * Ghost ids count down from here, so each ghost gets its own id, which remove later uses to
     * take it out of the world.
     */
    private int nextId = -300000;

    public PopChamsModule() {
        super("Pop Chams", "Shows a ghost where players pop totems", Category.COSMETIC);
    }

    /**
     * Matches by reference, so only the exact entity objects spawned by this module count.
     */
    public boolean isGhost(class_1297 entity) {
        for (Ghost ghost : ghosts) {
            if (ghost.entity == entity) return true;
        }
        return false;
    }

    public int getColor() {
        // Drops the alpha byte, so the default 0xFFFF77C8 yields 0xFF77C8.
        return color.get() & 0xFFFFFF;
    }

    @Override
    protected void onDisable() {
        // Ghosts must leave the world before the list is cleared, or nothing would remember them
        // to remove.
        for (Ghost ghost : ghosts) remove(ghost);
        ghosts.clear();
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2663 packet)) return;
        // Status 35 is a totem pop.
        if (packet.method_11470() != 35) return;

        // Reading the entity and touching the world is main-thread work.
        mc.execute(() -> {
            // The module may have been disabled, or the world may have gone, between queuing this
            // task and running it.
            if (!isEnabled() || mc.field_1687 == null) return;
            class_1297 entity = packet.method_11469(mc.field_1687);
            if (!(entity instanceof class_1657 player)) return;
            // The local player's own pops are skipped unless Self is on.
            if (player == mc.field_1724 && !self.get()) return;
            spawn(player);
        });
    }

    @Override
    public void onTick() {
        Iterator<Ghost> it = ghosts.iterator();
        while (it.hasNext()) {
            Ghost ghost = it.next();
            // Age is incremented before the test, so with Duration 30 a ghost stays while its age
            // is 1 to 30 and goes on the tick it reaches 31. A ghost whose world is no longer the
            // current one is dropped as well.
            if (++ghost.age > duration.getInt() || ghost.entity.method_73183() != mc.field_1687) {
                remove(ghost);
                it.remove();
                continue;
            }
            // Only the height changes; at Rise 0.05 over 30 ticks a ghost climbs 1.5 blocks.
            ghost.entity.method_5814(ghost.entity.method_23317(),
                ghost.entity.method_23318() + rise.get(),
                ghost.entity.method_23321());
        }
    }

    private void spawn(class_1657 player) {
        class_745 ghost = new class_745(mc.field_1687, player.method_7334());
        ghost.method_5838(nextId--);
        ghost.method_5719(player);
        ghost.method_5847(player.method_5791());
        ghost.method_5636(player.method_73188());
        ghost.method_18380(player.method_18376());
        ghost.method_5834(true);
        ghost.field_5960 = true; // noclip

        if (armor.get()) {
            for (class_1304 slot : class_1304.values()) {
                if (slot.method_46643()) {
                    ghost.method_5673(slot, player.method_6118(slot).method_7972());
                }
            }
        }

        mc.field_1687.method_53875(ghost);
        ghosts.add(new Ghost(ghost));
    }

    private void remove(Ghost ghost) {
        // The removal call is sent only while the ghost still belongs to the current world; a
        // ghost from an earlier world is just dropped from the list by the caller.
        if (mc.field_1687 != null && ghost.entity.method_73183() == mc.field_1687) {
            mc.field_1687.method_2945(ghost.entity.method_5628(), class_1297.class_5529.field_26999);
        }
    }
}
