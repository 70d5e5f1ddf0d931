package dev.dradanor.module.utility;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;

public class NukerModule extends dev.dradanor.module.Module
{
    public enum Mode
    {
        ALL, FLATTEN
    }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Which blocks to mine", Mode.FLATTEN));
    private final NumberSetting range = add(new NumberSetting("Range", "How far to reach", 4.5, 1.0, 6.0, 0.5));
    private final NumberSetting instantPerTick = add(new NumberSetting("Instant Per Tick", "Instantly breakable blocks mined per tick", 4, 1, 20, 1));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Face each block while mining", true));
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight the block being mined", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Highlight colour", 0x40FF5577))
            .visibleWhen(render::get);

    private class_2338 current;

    public NukerModule()
    {
        super("Nuker", "Breaks blocks around you", Category.BUILD);
    }

    @Override
    protected void onDisable()
    {
        if (current != null && !nullCheck())
            mc.field_1761.method_2925();
        current = null;
    }

    @Override
    public void onTick()
    {
        int instant = 0;
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        int r = (int) Math.ceil(range.get());
        class_2338 feet = mc.field_1724.method_24515();
        class_243 eyes = mc.field_1724.method_33571();
        for (class_2338 pos : class_2338.method_10097(
                feet.method_10069(-r, mode.is(Mode.FLATTEN) ? 0 : -r, -r),
                feet.method_10069(r, r, r)))
        {
            double distance = eyes.method_1025(class_243.method_24953(pos));
            if (distance > range.get() * range.get() || !isMineable(pos))
                continue;
            class_2680 state = mc.field_1687.method_8320(pos);
            if (state.method_26165(mc.field_1724, mc.field_1687, pos) >= 1 && instant < instantPerTick.getInt())
            {
                mine(pos.method_10062(), true);
                instant++;
                continue;
            }
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = pos.method_10062();
            }
        }
        if (instant > 0)
            return;
        current = best;
        if (best != null)
            mine(best, false);
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        if (!render.get() || current == null)
            return;
        RenderUtil.drawBox(event, new class_238(current), color.get(), color.withAlpha(0xFF), 1.5F);
    }

    private void mine(class_2338 pos, boolean instant)
    {
        if (rotate.get())
            PlaceUtil.lookAt(class_243.method_24953(pos));
        if (instant)
            mc.field_1761.method_2910(pos, class_2350.field_11036);
        else
            mc.field_1761.method_2902(pos, class_2350.field_11036);
        mc.field_1724.method_6104(class_1268.field_5808);
    }

    private boolean isMineable(class_2338 pos)
    {
        class_2680 state = mc.field_1687.method_8320(pos);
        return !state.method_26215()
                && !(!state.method_26227().method_15769() && state.method_45474())
                && state.method_26214(mc.field_1687, pos) >= 0;
    }
}
