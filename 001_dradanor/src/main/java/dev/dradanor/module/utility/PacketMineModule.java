package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Rotation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_2868;

public class PacketMineModule extends dev.dradanor.module.Module
{
    private static final int TIMEOUT_TICKS = 50;

    private final NumberSetting delay = add(new NumberSetting("Delay", "Ticks before mining a queued block", 1, 0, 20, 1));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Look at the block when mining starts", true));
    private final BoolSetting autoSwitch = add(new BoolSetting("Auto Switch", "Silently hold the best tool once the block is ready", false));
    private final BoolSetting notOnUse = (BoolSetting) add(new BoolSetting("Not On Use", "Don't switch while using an item", true)).visibleWhen(autoSwitch::get);
    private final BoolSetting obscure = add(new BoolSetting("Obscure Progress", "Spam abort packets to hide the crack animation from others", false));

    private final BoolSetting render = add(new BoolSetting("Render", "Highlight blocks being mined", true));
    private final ColorSetting fillColor = (ColorSetting) add(new ColorSetting("Fill", "Fill while mining", 0x1ACC0000))
            .visibleWhen(render::get);
    private final ColorSetting lineColor = (ColorSetting) add(new ColorSetting("Line", "Outline while mining", 0xFFCC0000))
            .visibleWhen(render::get);
    private final ColorSetting readyFillColor = (ColorSetting) add(new ColorSetting("Ready Fill", "Fill once the block can break", 0x1A00CC00))
            .visibleWhen(render::get);
    private final ColorSetting readyLineColor = (ColorSetting) add(new ColorSetting("Ready Line", "Outline once the block can break", 0xFF00CC00))
            .visibleWhen(render::get);

    private final List<MineBlock> blocks = new ArrayList<>();
    private boolean swapped;
    private boolean restoreSlot;

    public PacketMineModule()
    {
        super("Packet Mine", "Click a block once to mine it with packets", Category.WORLD);
    }

    @Override
    protected void onEnable()
    {
        swapped = false;
    }

    @Override
    protected void onDisable()
    {
        blocks.clear();
        if (restoreSlot && !nullCheck())
            mc.method_1562().method_52787(new class_2868(mc.field_1724.method_31548().method_67532()));
        restoreSlot = false;
    }

    @Override
    public boolean onStartBreaking(class_2338 pos, class_2350 side)
    {
        class_2680 state = mc.field_1687.method_8320(pos);
        if (mc.field_1724.method_68878() || state.method_26215() || state.method_26214(mc.field_1687, pos) < 0.0F)
            return false;
        swapped = false;
        if (blocks.stream().noneMatch(block -> block.pos.equals(pos)))
            blocks.add(new MineBlock(pos.method_10062(), side, state));
        return true;
    }

    @Override
    public void onTick()
    {
        blocks.removeIf(MineBlock::shouldRemove);

        if (restoreSlot)
        {
            mc.method_1562().method_52787(new class_2868(mc.field_1724.method_31548().method_67532()));
            restoreSlot = false;
            swapped = false;
        }

        if (blocks.isEmpty())
            return;
        MineBlock block = blocks.getFirst();
        block.mine();

        if (!block.isReady() || swapped || !autoSwitch.get())
            return;
        if (mc.field_1724.method_6115() && notOnUse.get())
            return;
        int slot = DradaNor.getModules().get(AutoToolModule.class).bestSlot(block.state);
        if (slot == -1 || slot == mc.field_1724.method_31548().method_67532())
            return;
        mc.method_1562().method_52787(new class_2868(slot));
        swapped = true;
        restoreSlot = true;
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        if (!render.get())
            return;
        for (MineBlock block : blocks)
        {
            class_265 shape = mc.field_1687.method_8320(block.pos).method_26218(mc.field_1687, block.pos);
            class_238 box = shape.method_1110() ? new class_238(block.pos) : shape.method_1107().method_996(block.pos);
            boolean ready = block.isReady();
            RenderUtil.drawBox(event, box,
                    ready ? readyFillColor.get() : fillColor.get(),
                    ready ? readyLineColor.get() : lineColor.get(), 1.5F);
        }
    }

    private class MineBlock
    {
        private final class_2338 pos;
        private final class_2350 side;
        private final class_2680 state;
        private final class_2248 block;
        private int timer;
        private int startAge;
        private boolean mining;

        private MineBlock(class_2338 pos, class_2350 side, class_2680 state)
        {
            this.pos = pos;
            this.side = side;
            this.state = state;
            this.block = state.method_26204();
            this.timer = delay.getInt();
        }

        private boolean shouldRemove()
        {
            boolean broken = mc.field_1687.method_8320(pos).method_26204() != block;
            boolean timedOut = progress() > 2 && mc.field_1724.field_6012 - startAge > TIMEOUT_TICKS;
            class_243 face = class_243.method_24953(pos).method_1031(side.method_10148() * 0.5, side.method_10164() * 0.5, side.method_10165() * 0.5);
            boolean outOfRange = mc.field_1724.method_33571().method_1022(face) > mc.field_1724.method_55754();
            return broken || timedOut || outOfRange;
        }

        private boolean isReady()
        {
            return progress() >= 1;
        }

        private double progress()
        {
            if (!mining)
                return 0;
            int slot = DradaNor.getModules().get(AutoToolModule.class).bestSlot(state);
            class_1661 inventory = mc.field_1724.method_31548();
            int previous = inventory.method_67532();
            if (slot != -1)
                inventory.method_61496(slot);
            float delta = state.method_26165(mc.field_1724, mc.field_1687, pos);
            inventory.method_61496(previous);
            return delta * (mc.field_1724.field_6012 - startAge + 1);
        }

        private void mine()
        {
            if (timer > 0)
            {
                timer--;
            }
            else if (!mining)
            {
                if (rotate.get())
                    DradaNor.getRotations().sendPacketRotation(Rotation.between(mc.field_1724.method_33571(), class_243.method_24953(pos)));
                send(class_2846.class_2847.field_12968);
                send(class_2846.class_2847.field_12973);
                mining = true;
                startAge = mc.field_1724.field_6012;
            }
            if (mining && obscure.get())
                send(class_2846.class_2847.field_12971);
        }

        private void send(class_2846.class_2847 action)
        {
            mc.method_1562().method_52787(new class_2846(action, pos, side));
        }
    }
}
