/*
 * Draws a fading trail of glow sprites behind the first-person hands on the 2D overlay, built from
 * a short history of view angles and swing progress. Each onRender2D call samples the player's
 * current yaw, pitch and swing into a Frame, pushes it to the front of history and trims the deque
 * to the Length setting. Older frames are then drawn offset by how far the view has turned since
 * they were taken, so turning the camera leaves echoes lagging behind the hand. The history is
 * emptied on disable and whenever the render guard fails, so a resumed trail starts from the
 * current pose.
 */
package dev.dradanor.module.effects;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayDeque;

import net.minecraft.class_10799;
import net.minecraft.class_1306;
import net.minecraft.class_332;
import net.minecraft.class_3532;

public class EchoHandModule extends FxModule {

    private final NumberSetting length = add(new NumberSetting("Length", "How many echoes trail behind", 12.0, 3.0, 30.0, 1.0));
    private final NumberSetting size = add(new NumberSetting("Size", "How big each echo is", 1.0, 0.3, 3.0, 0.05));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How strong the echoes are", 0.6, 0.1, 1.0, 0.05));
    private final BoolSetting offhand = add(new BoolSetting("Offhand", "Echo your offhand too when it holds something", true));

    private final Palette palette = palette(0xFFFF77C8, 0xFF8AD8FF);

    /**
     * One sample: the two view angles as read from the player, plus the swing values for main and
     * offhand.
     */
    private record Frame(float yaw, float pitch, float swingMain, float swingOff) {}

    /**
     * Newest frame at the head; after each trim the head is always the frame sampled this render.
     */
    private final ArrayDeque<Frame> history = new ArrayDeque<>();

    public EchoHandModule() {
        super("Echo Hand", "Colored motion history around first-person hands and items", Category.EFFECTS);
    }

    @Override
    protected void onDisable() {
        history.clear();
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        // Clearing here as well as returning means stale angles from before the guard failed are
        // never used as offsets.
        if (!mc.field_1690.method_31044().method_31034() || Mc.hudHidden()) {
            history.clear();
            return;
        }

        float yaw = mc.field_1724.method_5705(tickDelta);
        float pitch = mc.field_1724.method_5695(tickDelta);
        // Only the main-hand swing is sampled; the offhand echo keeps a swing of 0.
        boolean mainRight = mc.field_1724.method_6068() == class_1306.field_6183;
        float swing = mc.field_1724.method_6055(tickDelta);
        float swingMain = swing, swingOff = 0f;
        history.addFirst(new Frame(yaw, pitch, swingMain, swingOff));
        while (history.size() > length.getInt()) history.removeLast();

        int width = context.method_51421();
        int height = context.method_51443();
        // Pixels per unit of angle: screen height over the option value, floored at 30 so small
        // values can't inflate the offsets; a height of 540 over 70 gives about 7.7.
        float perDegree = height / (float) Math.max(30, mc.field_1690.method_41808().method_41753());
        boolean drawOff = offhand.get() && !mc.field_1724.method_6079().method_7960();

        int i = 0;
        for (Frame frame : history) {
            // Skips the live frame, and i is already incremented when age is computed, so with 12
            // frames the drawn ages run 2/12 to 12/12 and the oldest echo gets alpha 0.
            if (i++ == 0) continue;
            float age = i / (float) history.size();
            // dx and dy come from the angle change since this frame, in pixels; echo subtracts dx
            // and adds dy to the anchor.
            float dx = class_3532.method_15393(frame.yaw() - yaw) * perDegree;
            float dy = (frame.pitch() - pitch) * perDegree;
            float alpha = opacity.getFloat() * (1f - age);
            int color = FxRender.fade(palette.at(age + (float) time() * 0.3f), alpha);
            // With Size 1 on a 600 px tall screen an echo is 96 px at age 0, shrinking to 48 px at
            // age 1.
            float s = size.getFloat() * height * 0.16f * (1f - age * 0.5f);
            // Main-hand echo anchors at 78% of the width for a right main arm and 22% for a left
            // one.
            echo(context, width * (mainRight ? 0.78f : 0.22f), height * 0.80f,
                    dx, dy, frame.swingMain(), mainRight, s, color);
            if (drawOff) {
                // The offhand echo takes the opposite side, sits slightly lower and is 85% as
                // large.
                echo(context, width * (mainRight ? 0.22f : 0.78f), height * 0.82f,
                        dx, dy, frame.swingOff(), !mainRight, s * 0.85f, color);
            }
        }
    }

    private static void echo(class_332 context, float baseX, float baseY, float dx, float dy,
                             float swing, boolean right, float s, int color) {
        // For swing in 0..1 the lift peaks at 0.5, while the sideways sweep peaks earlier at 0.25,
        // since sqrt(0.25) is 0.5.
        float lift = (float) Math.sin(Math.PI * swing);
        float across = (float) Math.sin(Math.PI * Math.sqrt(swing));
        float x = baseX - dx + (right ? -1 : 1) * across * s * 0.6f;
        float y = baseY + dy - lift * s * 0.5f;
        // At least 2 px on each side of the centre so tiny echoes stay visible.
        int half = Math.max(2, Math.round(s / 2f));
        // Drawn with the round glow texture.
        context.method_25293(class_10799.field_56883, FxRender.GLOW, Math.round(x) - half, Math.round(y) - half,
                0f, 0f, half * 2, half * 2, 64, 64, 64, 64, color);
    }
}
