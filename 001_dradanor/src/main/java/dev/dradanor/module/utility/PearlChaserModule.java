package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Rotation;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1684;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2828;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

public class PearlChaserModule extends dev.dradanor.module.Module
{
    private static final double GRAVITY = 0.03;
    private static final double DRAG = 0.99;
    private static final double POWER = 1.5;

    private final NumberSetting range = add(new NumberSetting("Range", "Only chase players this close", 16, 2, 64, 1));
    private final NumberSetting accuracy = add(new NumberSetting("Accuracy", "Only throw if our pearl lands this close to theirs", 3, 0.5, 10, 0.5));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to pearls", InventoryUtil.SwitchMode.SILENT));

    private final IntSet seen = new IntOpenHashSet();

    public PearlChaserModule()
    {
        super("Pearl Chaser", "Pearls after players who pearl away", Category.WORLD);
    }

    @Override
    protected void onDisable()
    {
        seen.clear();
    }

    @Override
    public void onTick()
    {
        IntSet alive = new IntOpenHashSet();
        for (class_1297 entity : mc.field_1687.method_18112())
        {
            if (!(entity instanceof class_1684 pearl))
                continue;
            alive.add(pearl.method_5628());
            if (!seen.add(pearl.method_5628()))
                continue;
            if (!(pearl.method_24921() instanceof class_1657 owner))
                continue;
            if (owner == mc.field_1724 || mc.field_1724.method_5739(owner) > range.get())
                continue;
            class_243 landing = simulate(pearl.method_73189(), pearl.method_18798(), pearl);
            if (landing != null)
                chase(landing);
        }
        seen.retainAll(alive);
    }

    private void chase(class_243 landing)
    {
        int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8634));
        if (slot < 0 || mc.field_1724.method_7357().method_7904(mc.field_1724.method_31548().method_5438(slot)))
            return;

        class_243 origin = mc.field_1724.method_33571().method_1031(0, -0.1, 0);
        float yaw = Rotation.between(origin, landing).yaw();
        float bestPitch = 0;
        double bestError = Double.MAX_VALUE;
        class_243 own = mc.field_1724.method_18798();
        class_243 inherited = new class_243(own.field_1352, mc.field_1724.method_24828() ? 0 : own.field_1351, own.field_1350);
        for (float pitch = -89; pitch <= 89; pitch++)
        {
            class_243 velocity = direction(pitch, yaw).method_1021(POWER).method_1019(inherited);
            class_243 end = simulate(origin, velocity, mc.field_1724);
            if (end == null)
                continue;
            double error = end.method_1025(landing);
            if (error < bestError)
            {
                bestError = error;
                bestPitch = pitch;
            }
        }
        if (bestError > accuracy.get() * accuracy.get())
            return;

        float pitch = bestPitch;
        float savedYaw = mc.field_1724.method_36454();
        float savedPitch = mc.field_1724.method_36455();
        InventoryUtil.withSlot(slot, switchMode.get(), () ->
        {
            mc.method_1562().method_52787(new class_2828.class_2831(yaw, pitch, mc.field_1724.method_24828(), mc.field_1724.field_5976));
            mc.field_1724.method_36456(yaw);
            mc.field_1724.method_36457(pitch);
            mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
            mc.field_1724.method_6104(class_1268.field_5808);
            mc.field_1724.method_36456(savedYaw);
            mc.field_1724.method_36457(savedPitch);
        });
    }

    private class_243 simulate(class_243 position, class_243 velocity, class_1297 ignored)
    {
        class_243 pos = position;
        for (int i = 0; i < 300; i++)
        {
            class_243 next = pos.method_1019(velocity);
            class_239 hit = mc.field_1687.method_17742(new class_3959(pos, next,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, ignored));
            if (hit.method_17783() != class_239.class_240.field_1333)
                return hit.method_17784();
            pos = next;
            velocity = velocity.method_1021(DRAG).method_1031(0, -GRAVITY, 0);
            if (pos.field_1351 < mc.field_1687.method_31607())
                break;
        }
        return null;
    }

    private static class_243 direction(float pitch, float yaw)
    {
        float yawRad = yaw * (float) (Math.PI / 180);
        float pitchRad = pitch * (float) (Math.PI / 180);
        return new class_243(
                -class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad),
                -class_3532.method_15374(pitchRad),
                class_3532.method_15362(yawRad) * class_3532.method_15362(pitchRad));
    }
}
