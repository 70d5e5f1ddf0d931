package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_238;

import org.joml.Quaternionf;

/**
 * Makes dropped items lie flat on the ground.
 *
 * <p>This module only provides the resting height and rotation for a dropped item's model;
 * the rendering code applies them.
 */
public class ItemPhysicsModule extends Module {

    private static final double PIXEL = 1.0 / 16.0;

    private final BoolSetting randomRotation = add(new BoolSetting(
        "Random Rotation", "Turn each item a random way", true));

    public ItemPhysicsModule() {
        super("Item Physics", "Makes dropped items lie flat on the ground", Category.COSMETIC);
    }

    /** Whether an item with this model is thin enough to be laid flat. */
    public static boolean isFlat(class_238 model) {
        // Two measures must exceed one pixel (0.0625) and the third must be at most 0.0626. That
        // limit is a hair over one pixel, so a model exactly one pixel thick still counts as flat.
        return model.method_17939() > PIXEL && model.method_17940() > PIXEL && model.method_17941() <= 0.0626;
    }

    /** Vertical offset for the model when it rests on the ground. */
    public float restingHeight(class_238 model) {
        // Flat models are raised 0.01 above their reference height; other models are shifted by
        // the negated bound so they sit on it.
        return isFlat(model) ? (float) model.field_1324 + 0.01F : (float) -model.field_1322;
    }

    /** The rotation to apply to the model before it is drawn. */
    public Quaternionf rotation(class_238 model, float uniqueOffset) {
        Quaternionf rotation = new Quaternionf();

        // Each stack gets its own heading.
        if (randomRotation.get()) {
            // Multiplying by 37 spreads close offsets far apart, and the remainder keeps the angle
            // within one turn. For example, an offset of 0.1 gives 3.7 radians.
            rotation.rotateY((uniqueOffset * 37.0F) % (float) (Math.PI * 2.0));
        }

        if (isFlat(model)) {
            // The heading is applied before the quarter turn that lays the model flat.
            rotation.rotateX((float) (Math.PI / 2.0));
        }

        return rotation;
    }
}
