package dev.dradanor.module.utility;

import dev.dradanor.module.Category;

/**
 * Keeps the server from turning your camera.
 *
 * <p>Your rotation is saved just before the server's rotation is applied and put
 * back right after it.
 */
public class NoRotateModule extends dev.dradanor.module.Module {

    private float savedYaw;
    private float savedPitch;

    public NoRotateModule() {
        super("No Rotate", "Stops the server from turning your camera", Category.PLAYER);
    }

    /** Saves the current rotation before the server's rotation is applied. */
    public void beforeServerRotation() {
        // Nothing is saved without a player, so the fields keep their earlier values (0 before the
        // first save).
        if (!isEnabled() || mc.field_1724 == null) return;
        savedYaw = mc.field_1724.method_36454();
        savedPitch = mc.field_1724.method_36455();
    }

    /** Restores the saved rotation after the server's rotation was applied. */
    public void afterServerRotation() {
        if (!isEnabled() || mc.field_1724 == null) return;

        // The saved rotation is restored with a tiny offset added to each component.
        mc.field_1724.method_36456(savedYaw + 1e-6F);
        // This writes back whatever beforeServerRotation last saved, so the two calls must run in
        // that order around the server's rotation.
        mc.field_1724.method_36457(savedPitch + 1e-6F);
    }
}
