package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1538;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Purely aesthetic hit feedback — runs before the attack, adding particles, a
 * sound and fake lightning on the living entity you hit.
 */
public class HitFxModule extends Module {

    public enum Particles {NONE, CRIT, MAGIC, HEARTS, FLAME, TOTEM}

    public enum Sound {NONE, BELL, ORB, ANVIL, BASS}

    private final EnumSetting<Particles> particles = add(new EnumSetting<>("Particles", "Particles on hit", Particles.MAGIC));
    private final NumberSetting amount = (NumberSetting) add(new NumberSetting("Amount", "Particles per hit", 15.0, 1.0, 60.0, 1.0)).visibleWhen(() -> !particles.is(Particles.NONE));
    private final EnumSetting<Sound> sound = add(new EnumSetting<>("Sound", "Sound on hit", Sound.NONE));
    private final BoolSetting lightning = add(new BoolSetting("Lightning", "Strike the target with fake lightning", false));

    private final Random random = new Random();
    /** Negative entity ids handed out to the fake lightning bolts. */
    private int nextLightningId = -200_000;

    public HitFxModule() {
        super("Hit Fx", "Effects when you hit entities", Category.COSMETIC);
    }

    @Override
    public void onPreAttack(class_1297 target) {
        if (!(target instanceof class_1309)) return;

        class_2400 particle = switch (particles.get()) {
            case NONE -> null;
            case CRIT -> class_2398.field_11205;
            case MAGIC -> class_2398.field_11208;
            case HEARTS -> class_2398.field_11201;
            case FLAME -> class_2398.field_11240;
            case TOTEM -> class_2398.field_11220;
        };
        if (particle != null) {
            for (int i = 0; i < amount.getInt(); i++) {
                double x = target.method_23317() + (random.nextDouble() - 0.5) * target.method_17681();
                double y = target.method_23318() + random.nextDouble() * target.method_17682();
                double z = target.method_23321() + (random.nextDouble() - 0.5) * target.method_17681();
                mc.field_1687.method_8406(particle, x, y, z,
                        (random.nextDouble() - 0.5) * 0.4, random.nextDouble() * 0.3, (random.nextDouble() - 0.5) * 0.4);
            }
        }

        class_3414 soundEvent = switch (sound.get()) {
            case NONE -> null;
            case BELL -> class_3417.field_14793.comp_349();
            case ORB -> class_3417.field_14627;
            case ANVIL -> class_3417.field_14833;
            case BASS -> class_3417.field_14624.comp_349();
        };
        if (soundEvent != null) {
            mc.field_1687.method_8486(target.method_23317(), target.method_23318(), target.method_23321(), soundEvent,
                    class_3419.field_15248, 0.8f, 0.9f + random.nextFloat() * 0.2f, false);
        }

        if (lightning.get()) {
            class_1538 bolt = new class_1538(class_1299.field_6112, mc.field_1687);
            bolt.method_5838(nextLightningId--);
            bolt.method_29495(target.method_73189());
            bolt.method_29498(true);
            mc.field_1687.method_53875(bolt);
        }
    }
}
