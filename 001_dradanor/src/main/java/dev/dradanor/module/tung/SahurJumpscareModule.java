/*
 * Watches the summed health value each tick, and on a large enough drop in one tick outside the
 * cooldown it starts a 700 ms scare timed from start. onRender3D places the figure along the look
 * direction, lunging in, holding, then backing off and dropping away, while onRender2D adds a
 * white flash over the first 250 ms. A start of -1 means no scare, and a lastHealth of -1 means
 * there is no reading to compare against.
 */
package dev.dradanor.module.tung;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.render.TungSahurModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * A jumpscare. When you lose enough health in one go the screen flashes and
 * his face lunges at your view in first person, then falls away a moment
 * later.
 */
public class SahurJumpscareModule extends dev.dradanor.module.Module {

    private static final long LENGTH = 700;

    /**
     * Given in hearts; onTick compares against twice this, so the default 3.0 needs a drop of 6.
     */
    private final NumberSetting damage = add(new NumberSetting("Min Damage", "Hearts lost in one go before he shows up", 3.0, 0.5, 10.0, 0.5));
    private final NumberSetting cooldown = add(new NumberSetting("Cooldown", "Seconds before he can show up again", 10, 0, 60, 1));
    private final BoolSetting flash = add(new BoolSetting("Flash", "The screen flashes as he lunges", true));

    /**
     * The previous tick's summed value, or -1 when there is none.
     */
    private float lastHealth = -1;
    /**
     * Also serves as the cooldown reference: the next scare needs now - start to exceed the
     * cooldown.
     */
    private long start = -1;

    public SahurJumpscareModule() {
        super("Sahur Jumpscare", "His face lunges at your screen when you take a big hit", Category.COSMETIC);
    }

    public void scare() {
        // start is set before the null check, so the visuals can run even when the sounds are
        // skipped.
        start = System.currentTimeMillis();
        if (mc.field_1724 == null) return;
        mc.field_1687.method_8486(mc.field_1724.method_23317(), mc.field_1724.method_23320(), mc.field_1724.method_23321(),
                class_3417.field_14562, class_3419.field_15248, 1.0f, 0.8f, false);
        mc.field_1687.method_8486(mc.field_1724.method_23317(), mc.field_1724.method_23320(), mc.field_1724.method_23321(),
                class_3417.field_15047.comp_349(), class_3419.field_15248, 1.0f, 0.5f, false);
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null) return;
        // The sum of method_6032 and method_6067, so a drop in either counts.
        float health = mc.field_1724.method_6032() + mc.field_1724.method_6067();
        long now = System.currentTimeMillis();
        if (lastHealth >= 0 && lastHealth - health >= damage.get() * 2
                && (start < 0 || now - start > cooldown.get() * 1000)) {
            scare();
        }
        // Set to -1 while method_29504 is true, so the next tick has no reading and can't trigger.
        lastHealth = mc.field_1724.method_29504() ? -1 : health;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long since = System.currentTimeMillis() - start;
        if (start < 0 || since > LENGTH || mc.field_1724 == null) return;
        // Draws only while mc.field_1690.method_31044().method_31034() is true.
        if (mc.field_1690.method_31044().method_31034() == false) return;

        float tickDelta = mc.method_61966().method_60637(true);

        /* Bursting in close over the first quarter, held there, then pulling
        back and dropping below the screen. */
        float t = since / (float) LENGTH;
        float distance;
        // Distance goes from 3.0 to 0.75 over the first 175 ms, holds until 525 ms, then goes back
        // out to 2.5 by 700 ms.
        if (t < 0.25f) distance = class_3532.method_16439(t / 0.25f, 3.0f, 0.75f);
        else if (t < 0.75f) distance = 0.75f;
        else distance = class_3532.method_16439((t - 0.75f) / 0.25f, 0.75f, 2.5f);
        // The drop grows to 0.75 by the end.
        float drop = t > 0.75f ? (t - 0.75f) * 3 : 0;

        class_243 look = mc.field_1724.method_5828(tickDelta);
        class_243 face = look.method_1021(distance).method_1023(0, drop, 0);
        float yaw = (float) Math.atan2(-look.field_1352, -look.field_1350);
        /* A shake as it strikes. */
        float shake = t < 0.4f ? (float) Math.sin(since * 0.12) * 0.03f * (1 - t / 0.4f) : 0;

        /* Placed on the look vector relative to the camera, so he stays in
        front of your face; the face position is turned into the feet
        position to draw from. */
        float size = 0.85f;
        // The shake has amplitude 0.03, decays to zero by t 0.4 (280 ms) and moves only along x.
        class_243 at = TungSahurModule.feetForFace(face, yaw, size).method_1031(shake, 0, 0);
        TungSahurModule.drawSahur(event, at, yaw, 0, -4, size);
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        long since = System.currentTimeMillis() - start;
        if (start < 0 || since > 250 || !flash.get()) return;
        // White at alpha 120, fading to zero over 250 ms.
        int alpha = (int) (120 * (1 - since / 250f));
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), (alpha << 24) | 0xFFFFFF);
    }

    @Override
    protected void onDisable() {
        // Clearing lastHealth stops the first tick after re-enabling from comparing against a
        // reading taken before the module was switched off.
        lastHealth = -1;
        start = -1;
    }
}
