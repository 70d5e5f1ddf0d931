/*
 * On each tick it spawns the selected particle type at random points around the local player. The
 * Type setting picks the particle, Amount sets how many spawn per tick, and Only Moving skips
 * ticks where the player's velocity is nearly zero.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.Random;

import net.minecraft.class_2398;
import net.minecraft.class_2400;

public class ParticlesModule extends dev.dradanor.module.Module {
    public enum Type { HEART, FLAME, SOUL, END_ROD, TOTEM, NOTE, ENCHANT, CLOUD }

    private final EnumSetting<Type> type = add(new EnumSetting<>("Type", "Which particle to spawn", Type.HEART));
    private final NumberSetting amount = add(new NumberSetting("Amount", "Particles per tick", 2, 1, 20, 1));
    private final BoolSetting onlyMoving = add(new BoolSetting("Only Moving", "Only spawn while you move", true));

    private final Random random = new Random();

    public ParticlesModule() {
        super("Particles", "Particle trail around you", Category.COSMETIC);
    }

    @Override
    public void onTick() {
        // A squared velocity length under 0.0001 means a speed under about 0.01 per tick, which
        // counts as standing still.
        if (onlyMoving.get() && mc.field_1724.method_18798().method_37268() < 0.0001) return;
        // The switch covers every Type constant, so adding a constant needs a matching case here.
        class_2400 particle = switch (type.get()) {
            case HEART -> class_2398.field_11201;
            case FLAME -> class_2398.field_11240;
            case SOUL -> class_2398.field_22246;
            case END_ROD -> class_2398.field_11207;
            case TOTEM -> class_2398.field_11220;
            case NOTE -> class_2398.field_11224;
            case ENCHANT -> class_2398.field_11215;
            case CLOUD -> class_2398.field_11204;
        };

        // With Amount 2, each tick spawns two particles at independent random points.
        for (int i = 0; i < amount.getInt(); i++) {
            // Horizontal offsets fall within ±0.4 of the player's position, and the height falls
            // anywhere from the feet up to the player's height. Each particle is given a small
            // upward motion of 0.02.
            double x = mc.field_1724.method_23317() + (random.nextDouble() - 0.5) * 0.8;
            double y = mc.field_1724.method_23318() + random.nextDouble() * mc.field_1724.method_17682();
            double z = mc.field_1724.method_23321() + (random.nextDouble() - 0.5) * 0.8;
            mc.field_1687.method_8406(particle, x, y, z, 0, 0.02, 0);
        }
    }
}
