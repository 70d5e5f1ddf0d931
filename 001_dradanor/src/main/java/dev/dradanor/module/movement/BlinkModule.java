package dev.dradanor.module.movement;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_2596;
import net.minecraft.class_2827;
import net.minecraft.class_2828;
import net.minecraft.class_6374;

/** Blink, queues outgoing packets so the server thinks you stood still. */
public class BlinkModule extends Module
{
    private final BoolSetting allPackets = add(new BoolSetting("All Packets",
            "Hold every packet, not just movement", false));
    private final NumberSetting autoFlush = add(new NumberSetting("Auto Flush",
            "Send everything after this many packets, 0 to never", 0, 0, 400, 10));
    private final BoolSetting render = add(new BoolSetting("Render",
            "Show where the server thinks you are", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Server position colour",
            0x40FF77C8)).visibleWhen(render::get);

    private final List<class_2596<?>> queue = new ArrayList<>();
    private class_238 serverBox;
    private boolean flushing;

    public BlinkModule()
    {
        super("Blink", "Freezes you server-side and teleports you on disable", Category.RAGE);
    }

    @Override
    public String getInfo()
    {
        return String.valueOf(queue.size());
    }

    @Override
    protected void onEnable()
    {
        queue.clear();
        serverBox = nullCheck() ? null : mc.field_1724.method_5829();
    }

    @Override
    protected void onDisable()
    {
        flush();
        serverBox = null;
    }

    @Override
    public void onPacketSend(PacketEvent event)
    {
        // our own flush passes through here
        if (flushing) return;
        class_2596<?> packet = event.getPacket();

        // keep alive and pong must go out or the server drops us
        if (packet instanceof class_2827 || packet instanceof class_6374) return;

        if (!allPackets.get() && !(packet instanceof class_2828)) return;

        event.cancel();
        queue.add(packet);

        if (autoFlush.getInt() > 0 && queue.size() >= autoFlush.getInt())
        {
            flush();
            serverBox = mc.field_1724.method_5829();
        }
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        if (!render.get() || serverBox == null) return;
        RenderUtil.drawBox(event, serverBox, color.get(), color.withAlpha(255), 1.5f);
    }

    private void flush()
    {
        if (mc.method_1562() == null)
        {
            queue.clear();
            return;
        }
        flushing = true;
        for (class_2596<?> packet : queue)
            mc.method_1562().method_52787(packet);
        flushing = false;
        queue.clear();
    }
}
