package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_4969;

public class AnchorHunterModule extends dev.dradanor.module.Module
{
    private record Anchor(class_2338 pos, int charge) {}

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8.0, 1.0, 16.0, 1.0));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y", "Only flag things below this height (bases hide under y 0)", 0.0, -64.0, 320.0, 1.0));
    private final BoolSetting onlyCharged = add(new BoolSetting("Only Charged", "Only show anchors with glowstone in", false));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Lines to anchors", true));
    private final BoolSetting hideVisible = add(new BoolSetting("Hide When Visible", "Hide a block's box and tracer while you can see it yourself", true));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Tell you when an anchor turns up", true));

    private final ChunkScanner<List<Anchor>> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_2338> notified = new HashSet<>();

    public AnchorHunterModule() { super("Anchor Hunter", "Finds respawn anchors players placed, and their charge", Category.ESP); }

    @Override
    public String getInfo()
    {
        int n = 0;
        for (List<Anchor> list : scanner.results().values())
            for (Anchor a : list) if (shown(a)) n++;
        return Integer.toString(n);
    }

    @Override
    protected void onDisable() { scanner.clear(); notified.clear(); }

    private boolean shown(Anchor a) { return !onlyCharged.get() || a.charge > 0; }

    private List<Anchor> scan(class_2818 chunk)
    {
        List<Anchor> found = new ArrayList<>();
        ChunkScanner.forEachBlock(chunk, s -> s.method_27852(class_2246.field_23152), (pos, state) ->
        {
            if (pos.method_10264() < yLimit.getInt()) found.add(new Anchor(pos, state.method_11654(class_4969.field_23153)));
        });
        return found.isEmpty() ? null : found;
    }

    @Override
    public void onTick()
    {
        scanner.tick(range.getInt(), 4, 4000);
        if (!notify.get()) return;
        for (List<Anchor> list : scanner.results().values())
            for (Anchor a : list)
                if (shown(a) && notified.add(a.pos))
                    ChatUtil.info("Anchor Hunter: anchor at " + ChatUtil.coords(a.pos)
                            + (a.charge > 0 ? " (charged " + a.charge + "/4)" : ""));
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        class_243 from = RenderUtil.tracerOrigin(event);
        for (List<Anchor> list : scanner.results().values())
            for (Anchor a : list)
            {
                if (!shown(a) || (hideVisible.get() && BlockSight.visible(a.pos))) continue;
                int color = a.charge == 0 ? 0xFF7A3DCC : a.charge < 4 ? 0xFFFF9933 : 0xFFFFDD33;
                RenderUtil.drawBox(event, new class_238(a.pos), (color & 0xFFFFFF) | 0x30000000, color, 1.5f, true);
                class_243 center = class_243.method_24953(a.pos);
                if (tracers.get()) RenderUtil.drawLine(event, from, center, color, 1.2f, true);
                RenderUtil.drawText(event, "Anchor " + a.charge + "/4", center.method_1031(0, 1, 0), color, 0.45f);
            }
    }
}
