package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.ColorUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2589;
import net.minecraft.class_2595;
import net.minecraft.class_2601;
import net.minecraft.class_2609;
import net.minecraft.class_2611;
import net.minecraft.class_2614;
import net.minecraft.class_2627;
import net.minecraft.class_2646;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2818;
import net.minecraft.class_2885;
import net.minecraft.class_3719;
import net.minecraft.class_7716;
import net.minecraft.class_8172;
import net.minecraft.class_8887;

/** Highlights containers and tells you how many are near. */
public class StorageEspModule extends dev.dradanor.module.Module {

    /** Chests are one pixel narrower than a full block on each side. */
    private static final double CHEST_INSET = 0.0625;

    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Draw lines to storage blocks", false));
    private final BoolSetting hideVisible = add(new BoolSetting("Hide When Visible",
            "Hide a block's box and tracer while you can see it yourself", true));
    private final NumberSetting fillOpacity = add(new NumberSetting("Fill Opacity",
            "Opacity of the box fill", 50.0, 0.0, 255.0, 1.0));
    private final NumberSetting fadeDistance = add(new NumberSetting("Fade Distance",
            "Boxes fade out closer than this", 6.0, 0.0, 12.0, 0.5));

    private final ColorSetting chest = add(new ColorSetting("Chest",
            "Chest colour, alpha 0 hides them", 0xFFFFA000));
    private final ColorSetting trappedChest = add(new ColorSetting("Trapped Chest",
            "Trapped chest colour, alpha 0 hides them", 0xFFFF0000));
    private final ColorSetting barrel = add(new ColorSetting("Barrel",
            "Barrel colour, alpha 0 hides them", 0xFFFFA000));
    private final ColorSetting shulker = add(new ColorSetting("Shulker",
            "Shulker box colour, alpha 0 hides them", 0xFFFF77C8));
    private final ColorSetting enderChest = add(new ColorSetting("Ender Chest",
            "Ender chest colour, alpha 0 hides them", 0xFF7800FF));
    private final ColorSetting other = add(new ColorSetting("Other",
            "Furnaces, hoppers, dispensers and the like, alpha 0 hides them", 0xFF8C8C8C));

    private final BoolSetting hideOpened = add(new BoolSetting("Hide Opened",
            "Hide containers you have opened", false));
    private final ColorSetting openedColor = (ColorSetting) add(new ColorSetting("Opened Color",
            "Colour of opened containers, alpha 0 keeps their normal colour", 0x00CB5ACB))
            .visibleWhen(() -> !hideOpened.get());

    private final Set<class_2338> opened = ConcurrentHashMap.newKeySet();

    private int count;

    public StorageEspModule() {
        super("Storage Esp", "Highlights chests and other containers", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(count);
    }

    @Override
    protected void onDisable() {
        opened.clear();
    }

    // storage is marked as opened as soon as the use packet goes out, without waiting for the server
    @Override
    public void onPacketSend(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2885 packet)) return;
        class_2338 pos = packet.method_12543().method_17777();
        if (mc.field_1687.method_8321(pos) == null) return;
        opened.add(pos);
        class_2338 other = otherChestHalf(mc.field_1687.method_8320(pos), pos);
        if (other != null) opened.add(other);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        count = 0;
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        class_1923 center = mc.field_1724.method_31476();
        int radius = mc.field_1690.method_38521();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (!mc.field_1687.method_2935().method_12123(Mc.chunkX(center) + x, Mc.chunkZ(center) + z)) continue;
                class_2818 chunk = mc.field_1687.method_8497(Mc.chunkX(center) + x, Mc.chunkZ(center) + z);
                for (class_2586 blockEntity: chunk.method_12214().values()) render(event, blockEntity, tracerStart);
            }
        }
    }

    private void render(Render3DEvent event, class_2586 blockEntity, class_243 tracerStart) {
        class_2338 pos = blockEntity.method_11016();

        boolean wasOpened = opened.contains(pos);
        if (wasOpened && hideOpened.get()) return;
        int color = getColor(blockEntity);
        if (wasOpened && openedColor.get() >>> 24 != 0) color = openedColor.get();
        if (color >>> 24 == 0) return;

        class_2680 state = blockEntity.method_11010();
        class_238 box = new class_238(pos);

        // chests: inset the box, and draw a double chest only once, as one box over both halves
        if (blockEntity instanceof class_2595 || blockEntity instanceof class_2611) {
            box = chestBox(pos);
            class_2338 other = otherChestHalf(state, pos);
            if (other != null) {
                if (state.method_11654(class_2281.field_10770) == class_2745.field_12571) return;
                box = box.method_991(chestBox(other));
            }
        }

        if (hideVisible.get() && BlockSight.visible(pos, box)) return;

        class_243 center = box.method_1005();
        double distance = Mc.camera().method_71156().method_1022(center);
        double alpha = fadeDistance.get() <= 0 ? 1.0 : Math.min(1.0, distance / fadeDistance.get());
        if (alpha < 0.075) return;

        int line = ColorUtil.withAlpha(color, (int) ((color >>> 24) * alpha));
        int fill = ColorUtil.withAlpha(color, (int) (fillOpacity.get() * alpha));
        RenderUtil.drawBox(event, box, fill, line, 1.5f, true);
        if (tracers.get()) RenderUtil.drawLine(event, tracerStart, center, line, 1.5f, true);
        count++;
    }

    private int getColor(class_2586 blockEntity) {
        if (blockEntity instanceof class_2646) return trappedChest.get();
        if (blockEntity instanceof class_2595) return chest.get();
        if (blockEntity instanceof class_3719) return barrel.get();
        if (blockEntity instanceof class_2627) return shulker.get();
        if (blockEntity instanceof class_2611) return enderChest.get();
        if (blockEntity instanceof class_2609
                || blockEntity instanceof class_2589
                || blockEntity instanceof class_7716
                || blockEntity instanceof class_8887
                || blockEntity instanceof class_2601
                || blockEntity instanceof class_8172
                || blockEntity instanceof class_2614) return other.get();
        return 0;
    }

    private static class_238 chestBox(class_2338 pos) {
        return new class_238(pos.method_10263() + CHEST_INSET, pos.method_10264(), pos.method_10260() + CHEST_INSET,
                pos.method_10263() + 1 - CHEST_INSET, pos.method_10264() + 1 - CHEST_INSET * 2,
                pos.method_10260() + 1 - CHEST_INSET);
    }

    private static class_2338 otherChestHalf(class_2680 state, class_2338 pos) {
        if (!(state.method_26204() instanceof class_2281)) return null;
        if (state.method_11654(class_2281.field_10770) == class_2745.field_12569) return null;
        return pos.method_10093(class_2281.method_9758(state));
    }
}
