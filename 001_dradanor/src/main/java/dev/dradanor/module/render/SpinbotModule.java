package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Rotation;

import java.util.Random;

/** Spins your own player model for the server. */
public class SpinbotModule extends Module {
    /** Priority passed with each rotation request. */
    private static final int ROTATION_PRIORITY = 0;

    public enum PitchMode {
        NORMAL, DOWN, UP, JITTER
    }

    private final NumberSetting speed = add(new NumberSetting("Speed", "Degrees turned per tick", 30, 1, 180, 1d));
    private final BoolSetting reverse = add(new BoolSetting("Reverse", "Spin the other way", false));
    private final EnumSetting<PitchMode> pitchMode = add(new EnumSetting<>("Pitch",
            "Normal keeps your own pitch, Down and Up look straight down or up, Jitter bobs at random", PitchMode.NORMAL));
    private final BoolSetting spinCamera = add(new BoolSetting("Spin Camera", "Turn your own camera too, not just what others see", false));

    private final Random random = new Random();
    private float yaw;

    public SpinbotModule() {
        super("Spinbot", "Spins your player's head", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        if (!nullCheck()) {
            yaw = mc.field_1724.method_36454();
        }
    }

    @Override
    public void onPreMotion() {
        yaw += reverse.get() ? -speed.getFloat() : speed.getFloat();
        yaw %= 360f;
        float pitch = switch (pitchMode.get()) {
            case NORMAL -> mc.field_1724.method_36455();
            case DOWN -> 90f;
            case UP -> -90f;
            case JITTER -> random.nextFloat() * 180f - 90f;
        };
        DradaNor.getRotations().request(new Rotation(yaw, pitch), ROTATION_PRIORITY, 180f, spinCamera.get(), false);
    }
}
