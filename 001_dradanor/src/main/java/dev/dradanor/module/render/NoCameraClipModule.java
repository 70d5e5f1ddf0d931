/*
 * Holds one third-person camera distance setting, from 1 to 20 in steps of 0.5, and returns it as
 * a float through getDistance.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

public class NoCameraClipModule extends dev.dradanor.module.Module {
    private final NumberSetting distance = add(new NumberSetting("Distance", "Third person camera distance", 4.0, 1.0, 20.0, 0.5));

    public NoCameraClipModule() {
        super("No Camera Clip", "Third person camera goes through walls", Category.COSMETIC);
    }

    public float getDistance() {
        return distance.getFloat();
    }
}
