package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;

public class AmethystBypassModule extends dev.dradanor.module.Module
{
    private final ColorSetting color = add(new ColorSetting("Color", "Colour of the markers", 0xFFC883FF));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y", "Only flag things below this height (bases hide under y 0)", 0.0, -64.0, 320.0, 1.0));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Lines to each marker", false));
    private final BoolSetting hideVisible = add(new BoolSetting("Hide When Visible", "Hide a block's box and tracer while you can see it yourself", true));

    private final ChunkScanner<class_2338> scanner = new ChunkScanner<>(this::scan);

    public AmethystBypassModule() { super("Amethyst Bypass", "Shows amethyst geodes hidden by anti-xray", Category.ESP); }

    @Override
    protected void onEnable() { scanner.clear(); }

    @Override
    public void onTick()
    {
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        scanner.tick(mc.field_1690.method_42503().method_41753(), 6, 30000);
    }

    @Override
    public String getInfo() { return scanner.results().isEmpty() ? null : Integer.toString(scanner.results().size()); }

    private static boolean isBud(class_2680 state)
    {
        class_2248 block = state.method_26204();
        return block == class_2246.field_27164 || block == class_2246.field_27163 || block == class_2246.field_27162;
    }

    private class_2338 scan(class_2818 chunk)
    {
        class_2826[] sections = chunk.method_12006();
        int minSectionY = chunk.method_32891();
        class_1923 pos = chunk.method_12004();
        for (int i = 0; i < sections.length; i++)
        {
            class_2826 section = sections[i];
            if (section == null) continue;
            class_2841<class_2680> states = section.method_12265();
            if (states.method_19526(s -> false) || !states.method_19526(AmethystBypassModule::isBud)) continue;

            int baseY = (minSectionY + i) * 16;
            if (baseY >= yLimit.getInt()) continue;

            class_2338 marker = pickMarker(chunk, section, baseY, pos);
            if (marker != null) return marker;
            // no air beside amethyst here: mark the middle of the section instead
            return new class_2338(pos.method_8326() + 8, baseY + 8, pos.method_8328() + 8);
        }
        return null;
    }

    // an air block touching amethyst; the lowest hash wins so the pick stays stable per position
    private static class_2338 pickMarker(class_2818 chunk, class_2826 section, int baseY, class_1923 pos)
    {
        class_2338.class_2339 neighbour = new class_2338.class_2339();
        class_2338 best = null;
        int bestScatter = Integer.MAX_VALUE;
        for (int y = 0; y < 16; y++)
        for (int z = 0; z < 16; z++)
        for (int x = 0; x < 16; x++)
        {
            if (!section.method_12254(x, y, z).method_26215()) continue;

            int wx = pos.method_8326() + x, wy = baseY + y, wz = pos.method_8328() + z;
            boolean touches = false;
            for (class_2350 face : class_2350.values())
            {
                int mx = wx + face.method_10148(), mz = wz + face.method_10165();
                if (mx >> 4 != pos.method_8326() >> 4 || mz >> 4 != pos.method_8328() >> 4) continue;
                neighbour.method_10103(mx, wy + face.method_10164(), mz);
                class_2248 block = chunk.method_8320(neighbour).method_26204();
                if (block == class_2246.field_27159 || block == class_2246.field_27160)
                {
                    touches = true;
                    break;
                }
            }
            if (!touches) continue;

            int score = scatter(wx, wy, wz);
            if (score < bestScatter)
            {
                bestScatter = score;
                best = new class_2338(wx, wy, wz);
            }
        }
        return best;
    }

    private static int scatter(int x, int y, int z)
    {
        long v = x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        v ^= v >>> 29;
        v *= 0xBF58476D1CE4E5B9L;
        v ^= v >>> 32;
        return (int) Math.floorMod(v, 100L);
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        int argb = color.get();
        class_243 from = RenderUtil.tracerOrigin(event);
        for (class_2338 pos : scanner.results().values())
        {
            if (hideVisible.get() && BlockSight.visible(pos)) continue;
            RenderUtil.drawBox(event, new class_238(pos), (argb & 0xFFFFFF) | 0x40000000, argb | 0xFF000000, 1.5f, true);
            if (tracers.get()) RenderUtil.drawLine(event, from, class_243.method_24953(pos), argb | 0xFF000000, 1.5f, true);
        }
    }
}
