/*
 * apply mutates the pose stack it is given, for one arm. It translates first, then rotates about
 * X, Y and Z in that order, and scales last, so offsets are not scaled or rotated by the other
 * settings. side is +1 for class_1306.field_6183 and -1 for the other arm, flipping the X offset
 * and the Y and Z rotations so the two arms mirror each other. apply neither pushes nor pops, so
 * its changes stay on the stack for whatever is drawn after it.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Moves and scales your hands and items in first person. Rotations are in
 * degrees and grouped by axis; the left hand mirrors the X offset and the Y
 * and Z rotations so both hands move the same way.
 */
public class ViewModelModule extends dev.dradanor.module.Module {
    private final NumberSetting x = add(new NumberSetting("X", "Sideways offset (mirrored for the left hand)", 0, -2, 2, 0.01));
    private final NumberSetting y = add(new NumberSetting("Y", "Vertical offset", 0, -2, 2, 0.01));
    private final NumberSetting z = add(new NumberSetting("Z", "Forward offset", 0, -2, 2, 0.01));
    private final NumberSetting scale = add(new NumberSetting("Scale", "Hand size", 1, 0.1, 3, 0.01));
    private final NumberSetting rotateX = add(new NumberSetting("Rotate X", "Pitch in degrees", 0, -180, 180, 1));
    private final NumberSetting rotateY = add(new NumberSetting("Rotate Y", "Yaw in degrees (mirrored for the left hand)", 0, -180, 180, 1));
    private final NumberSetting rotateZ = add(new NumberSetting("Rotate Z", "Roll in degrees (mirrored for the left hand)", 0, -180, 180, 1));

    public ViewModelModule() {
        super("View Model", "Customise your hand position", Category.COSMETIC);
    }

    /** Applied to the view model pose stack for one arm (and its held item). */
    public void apply(class_4587 matrices, class_1306 arm) {
        int side = arm == class_1306.field_6183 ? 1 : -1;
        // Z is negated before use, so a setting of 0.5 translates by -0.5 on that axis.
        matrices.method_46416(x.getFloat() * side, y.getFloat(), -z.getFloat());
        matrices.method_22907(class_7833.field_40714.rotationDegrees(rotateX.getFloat()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(rotateY.getFloat() * side));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(rotateZ.getFloat() * side));
        float s = scale.getFloat();
        matrices.method_22905(s, s, s);
    }
}
