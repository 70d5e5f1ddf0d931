package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_6597;

/**
 * Forces the chunk-rebuild mode and optionally caps the frame rate, restoring the user's own
 * options when turned off.
 */
public class PerformanceModule extends Module {
    public enum ChunkUpdates {
        /** Your own Graphics > Chunk Updates setting, untouched. */
        DEFAULT,
        /** Chunks you affect rebuilt all at once. */
        PLAYER_AFFECTED,
        /** Chunks near you rebuilt all at once. */
        NEARBY
    }

    private final EnumSetting<ChunkUpdates> chunkUpdates = add(new EnumSetting<>(
            "Chunk Updates", "Which chunk rebuilds happen at once instead of in the background",
            ChunkUpdates.PLAYER_AFFECTED));
    private final NumberSetting fpsCap = add(new NumberSetting(
            "Recording FPS", "Cap the frame rate, steadier for recording; 0 leaves yours",
            0, 0, 240, 10));

    // Restored on disable: the user's own chunk-update choice and FPS target.
    private class_6597 savedChunks;
    private Integer savedFps;

    public PerformanceModule() {
        super("Performance", "Smoother chunk updates and an optional recording FPS cap", Category.MISC);
    }

    @Override
    protected void onEnable() {
        this.savedChunks = mc.field_1690.method_41798().method_41753();
        this.savedFps = mc.field_1690.method_42524().method_41753();
        apply();
    }

    @Override
    protected void onDisable() {
        if (this.savedChunks != null) mc.field_1690.method_41798().method_41748(this.savedChunks);
        if (this.savedFps != null) mc.field_1690.method_42524().method_41748(this.savedFps);
        this.savedChunks = null;
        this.savedFps = null;
    }

    /** Reasserts the chosen options every tick in case something else changed them. */
    @Override
    public void onTick() {
        apply();
    }

    private void apply() {
        class_6597 want = switch (this.chunkUpdates.get()) {
            case DEFAULT -> this.savedChunks != null ? this.savedChunks : class_6597.field_34788;
            case PLAYER_AFFECTED -> class_6597.field_34789;
            case NEARBY -> class_6597.field_34790;
        };
        if (mc.field_1690.method_41798().method_41753() != want) {
            mc.field_1690.method_41798().method_41748(want);
        }

        int fps = this.fpsCap.getInt() > 0
                ? this.fpsCap.getInt()
                : (this.savedFps != null ? this.savedFps : mc.field_1690.method_42524().method_41753());
        if (mc.field_1690.method_42524().method_41753() != fps) {
            mc.field_1690.method_42524().method_41748(fps);
        }
    }
}
