/*
 * Spawns a firework burst above nearby players when an incoming class_2663 packet carries a status
 * the settings ask for. onPacketReceive filters the packet on the thread it arrives on. It then
 * hands the entity lookup and range check to the main thread through mc.execute. burst builds a
 * class_9283 from the shape, colour and effect settings and spawns it in mc.field_1687.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_9283;

public class ThrowPetardModule extends Module {
    private final BoolSetting kills = add(new BoolSetting("Kills", "Burst when a player dies", true));
    private final BoolSetting pops = add(new BoolSetting("Pops", "Burst when a player pops a totem", false));
    private final NumberSetting range = add(new NumberSetting("Range", "Only for players this close", 32, 4, 128, 1));

    private final EnumSetting<class_9283.class_1782> shape = add(new EnumSetting<>("Shape", "Firework shape", class_9283.class_1782.field_7977));
    private final ColorSetting color = add(new ColorSetting("Color", "Main colour", 0xFFFF77C8));
    private final ColorSetting fade = add(new ColorSetting("Fade", "Colour it fades to", 0xFF77C8FF));
    private final BoolSetting trail = add(new BoolSetting("Trail", "Sparks leave a trail", true));
    private final BoolSetting twinkle = add(new BoolSetting("Twinkle", "Sparks crackle", true));

    public ThrowPetardModule() {
        super("Throw Petard", "Fireworks over players you kill", Category.COSMETIC);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2663 packet)) return;

        byte status = packet.method_11470();
        // Status 3 counts only when Kills is on, and 35 only when Pops is on; any other status, or
        // either option switched off, stops here.
        boolean wanted = (status == 3 && kills.get()) || (status == 35 && pops.get());
        if (!wanted) return;

        // Look the entity up on the main thread, packets arrive elsewhere.
        mc.execute(() -> {
            // The module may be disabled or the world unloaded between receiving the packet and
            // this task running, so both are checked again.
            if (!isEnabled() || mc.field_1687 == null) return;
            class_1297 entity = packet.method_11469(mc.field_1687);
            // Non-player entities and the local player mc.field_1724 are skipped.
            if (!(entity instanceof class_1657 player) || player == mc.field_1724) return;
            // Players farther than Range (4 to 128, default 32) are ignored; a player exactly at
            // the range still gets a burst.
            if (mc.field_1724.method_5739(player) > range.get()) return;
            burst(player);
        });
    }

    private void burst(class_1657 player) {
        // Masking with 0xFFFFFF drops the top byte, so the default 0xFFFF77C8 becomes 0xFF77C8.
        class_9283 explosion = new class_9283(shape.get(), IntList.of(color.get() & 0xFFFFFF), IntList.of(fade.get() & 0xFFFFFF), trail.get(), twinkle.get());

        // The burst is placed at method_23318() + method_17682() + 1.5 on Y, with zero velocity.
        mc.field_1687.method_8547(player.method_23317(), player.method_23318() + player.method_17682() + 1.5, player.method_23321(), 0, 0, 0, List.of(explosion));
    }
}
