package dev.dradanor.effects;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.mixin.RenderTypeAccessor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.BeforeAll;

/** What the effects tests share: the host, switching modules and settings, and reading what a frame drew. */
abstract class Fx extends OnTheHost {
    @BeforeAll
    static void standAtTheMiddle() {
        // standing still on the floor at its middle, eyes 1.62 above the grass, whatever ran before
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        mc.player.setDeltaMovement(0, 0, 0);
        mc.player.setOnGround(true);
    }

    static <M extends Module> M on(Class<M> type) {
        M module = DradaNor.getModules().get(type);
        module.setEnabled(true);
        return module;
    }

    /** Turns the effects off and puts back the level the tests change (time, rain, sky, camera). */
    static void reset() {
        for (Module m : DradaNor.getModules().getModules()) {
            if (m.isEnabled() && m.getClass().getPackageName().equals("dev.dradanor.module.effects")) m.setEnabled(false);
        }
        Minecraft mc = Host.client();
        mc.level.setDayTime(6000);
        mc.level.setRainGradient(0);
        mc.level.setDimensionType(DimensionType.OVERWORLD);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    @SuppressWarnings("unchecked")
    static void set(Module module, String setting, Object value) {
        Setting<Object> s = (Setting<Object>) module.getSettings().stream()
            .filter(x -> x.getName().equals(setting)).findFirst().orElseThrow(() -> new AssertionError("no setting " + setting));
        s.set(value);
    }

    /** Runs a frame; the vertices drawn, per render type. */
    static Map<RenderType, BufferBuilder> frame() {
        Host.frame();
        return Host.lastLevel().drawn();
    }

    /** The vertices a frame drew with render types of this name (e.g. dradanor_fx_quads) or this texture path. */
    static List<BufferBuilder.Vertex> drawn(String nameOrTexture) {
        List<BufferBuilder.Vertex> out = new ArrayList<>();
        frame().forEach((type, buffer) -> {
            if (type.toString().equals(nameOrTexture) || nameOrTexture.equals(texture(type))) out.addAll(buffer.vertices());
        });
        return out;
    }

    /** The path of the texture a render type draws with, or null. */
    static String texture(RenderType type) {
        RenderSetup setup = ((RenderTypeAccessor) type).dradanor$getState();
        RenderSetup.TextureBinding binding = setup == null ? null : setup.texture("Sampler0");
        return binding == null ? null : binding.location().getPath();
    }

    static int total() {
        return frame().values().stream().mapToInt(b -> b.vertices().size()).sum();
    }

    /** Waits ms milliseconds (an interrupt fails the test). */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
