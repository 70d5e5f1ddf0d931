package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_3532;
import net.minecraft.class_5498;

/** Frees the camera from the player's rotation while enabled. */
public class FreeLookModule extends Module {
    private final BoolSetting thirdPerson = add(new BoolSetting("Third Person", "Switch to third person while active", true));

    private float yaw;
    private float pitch;
    private class_5498 previousPerspective;

    public FreeLookModule() {
        super("Free Look", "Look around without turning", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        if (nullCheck()) {
            setEnabled(false);
            return;
        }
        this.yaw = this.mc.field_1724.method_36454();
        this.pitch = this.mc.field_1724.method_36455();
        this.previousPerspective = this.mc.field_1690.method_31044();
        if (this.thirdPerson.get() && this.previousPerspective.method_31034()) {
            this.mc.field_1690.method_31043(class_5498.field_26665);
        }
    }

    @Override
    protected void onDisable() {
        if (this.previousPerspective != null) {
            this.mc.field_1690.method_31043(this.previousPerspective);
        }
        this.previousPerspective = null;
    }

    public void changeLook(double cursorDeltaX, double cursorDeltaY) {
        this.yaw += (float) cursorDeltaX * 0.15F;
        this.pitch = class_3532.method_15363(this.pitch + (float) cursorDeltaY * 0.15F, -90.0F, 90.0F);
    }

    public float getYaw() {
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }
}
