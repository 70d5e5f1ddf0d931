package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2392;
import net.minecraft.class_2394;
import net.minecraft.class_2398;

/**
 * Tears an entity apart when it dies: a burst of block particles at each body part,
 * optionally with bones.
 *
 * <p>It reacts to the transition of an entity into a dead state, once per death.</p>
 */
public class DismembermentModule extends dev.dradanor.module.Module {

    private final BoolSetting playersOnly = add(new BoolSetting("Players Only", "Only for players, not mobs", false));
    private final NumberSetting amount = add(new NumberSetting("Amount", "Particles per body part", 25, 5, 100, 1));
    private final BoolSetting  bones   = add(new BoolSetting   ("Bones",        "Also throw bones", true));

    /** Entities already given a burst, so one death is not redrawn every tick. */
    private final IntSet handled = new IntOpenHashSet();

    private final Random random = new Random();

    public DismembermentModule() {
        super("Dismemberment", "Gory death effects", Category.COSMETIC);
    }

    @Override protected void onDisable() {
        handled.clear();
    }

    @Override public void onTick() {
        // These are the ids listed dead this tick. This set becomes the next tick's handled set.
        IntSet dying = new IntOpenHashSet();

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof class_1309 living) || !living.method_29504()) {
                continue;
            }
            if (playersOnly.get() && !(entity instanceof class_1657)) {
                continue;
            }
            dying.add(entity.method_5628());
            // An id stays handled while it is still listed dead, so one death bursts once. If it
            // leaves the list and reappears dead, it bursts again.
            if (handled.contains(entity.method_5628())) {
                continue;
            }

            burst(living);
        }

        // Only keep ids that are still around, so the set does not grow without bound.
        handled.clear();
        handled.addAll(dying);
    }

    /** Three bursts - head, chest and legs - spaced up the body. */
    private void burst(class_1309 entity) {
        // Both particle effects are built once per burst and shared by every spawn call in it.
        class_2394 blood = new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
        class_2394 bone  = new class_2392(class_2398.field_11218, new class_1799(class_1802.field_8606));

        double height = entity.method_17682();
        // Fractions of the entity height for head, chest and legs.
        double[] parts = {height * 0.85, height * 0.55, height * 0.20};

        for (double part : parts) {
            // Each part is flung one way.
            double kickX = (random.nextDouble() - 0.5) * 0.40;
            double kickZ = (random.nextDouble() - 0.5) * 0.40;

            // A death spawns 3 × amount blood particles: 75 at the default of 25.
            for (int i = 0; i < amount.getInt(); i++) {
                double x = entity.method_23317() + (random.nextDouble() - 0.5) * entity.method_17681();
                double y = entity.method_23318() + part + (random.nextDouble() - 0.5) * 0.3;
                double z = entity.method_23321() + (random.nextDouble() - 0.5) * entity.method_17681();
                double velocityX = kickX + (random.nextDouble() - 0.5) * 0.3;
                double velocityY = random.nextDouble() * 0.4;
                double velocityZ = kickZ + (random.nextDouble() - 0.5) * 0.3;

                mc.field_1687.method_8406(blood, x, y, z, velocityX, velocityY, velocityZ);

                // One bone is thrown per six particles: i = 0, 6, 12, 18, 24 gives 5 per part at
                // 25.
                if (bones.get() && i % 6 == 0) {
                    // Bones start with 0.1 more upward velocity than the blood particle spawned
                    // beside them.
                    mc.field_1687.method_8406(bone, x, y, z, velocityX, velocityY + 0.1, velocityZ);
                }
            }
        }
    }
}
