package dev.dradanor.mixinjobs;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.file.Files;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

/** What the X5 mixin job tests share: the host, modules and settings, and one frame's hands or HUD. */
final class X5Kit {
    private X5Kit() {
    }

    static Minecraft start() {
        if (System.getProperty("host.gameDir") == null) {
            try {
                System.setProperty("host.gameDir", Files.createTempDirectory("x5").toString());
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return Host.start();
    }

    static <T extends Module> T module(Class<T> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> T set(Module module, String name, T value) {
        for (Setting<?> s : module.getSettings()) {
            if (s.getName().equals(name)) {
                T old = (T) s.get();
                ((Setting<T>) s).set(value);
                return old;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Both first-person hands drawn as the frame draws them. */
    static SubmitNodeCollector hands() {
        Minecraft mc = Host.client();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        new FirstPersonHandsAndItemsRenderer(new ItemInHandRenderer(mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player)))
            .submitHandsWithItems(0, new PoseStack(), collector, mc.player, 0xF000F0);
        return collector;
    }

    static long armParts() {
        return hands().collection().nodes().stream().filter(n -> n.kind().startsWith("model part")).count();
    }

    static GuiGraphicsExtractor graphics() {
        Minecraft mc = Host.client();
        return new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }
}
