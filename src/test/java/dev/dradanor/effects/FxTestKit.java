package dev.dradanor.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.setting.Setting;

import host.Host;

import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.junit.jupiter.api.BeforeAll;

/** The host started once, frames drawn through it, and what the level pass recorded. */
abstract class FxTestKit extends OnTheHost {
    /** The module a test turned on, and how many vertices a frame drew before. */
    Module on;
    int base;

    @BeforeAll
    static void firstPersonAtNoon() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.level.setDayTime(6000);
        mc.level.setRainGradient(0);
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** Draws a frame and counts the vertices its level pass recorded in render types named with {@code name}. */
    static int drawn(String name) {
        Host.frame();
        int n = 0;
        for (Map.Entry<RenderType, BufferBuilder> e : Host.lastLevel().drawn().entrySet()) {
            if (e.getKey().toString().contains(name)) n += e.getValue().vertices().size();
        }
        return n;
    }

    /** Turns the module on, draws two frames a little apart, and hands back the vertices it added. */
    int turnOn(Class<? extends Module> type) {
        on = module(type);
        on.setEnabled(true);
        drawn();
        pause(40);
        return drawn() - base;
    }

    /** Turns it off and checks it draws nothing more. */
    void turnOffDrawsNothing() {
        on.setEnabled(false);
        assertEquals(base, drawn(), on.getName() + " still draws when off");
    }

    /** Draws a frame and counts every vertex of its level pass. */
    static int drawn() {
        return drawn("");
    }

    /** The colour of the first vertex the last frame drew in render types named with {@code name}. */
    static int firstColor(String name) {
        for (Map.Entry<RenderType, BufferBuilder> e : Host.lastLevel().drawn().entrySet()) {
            if (e.getKey().toString().contains(name) && !e.getValue().vertices().isEmpty()) return e.getValue().vertices().get(0).color;
        }
        throw new AssertionError("nothing drawn in " + name);
    }

    /** The module's setting with this name. */
    @SuppressWarnings("unchecked")
    static <T> Setting<T> setting(Module module, String name) {
        return (Setting<T>) module.getSettings().stream().filter(s -> s.getName().equals(name)).findFirst()
            .orElseThrow(() -> new AssertionError(module.getName() + " has no setting " + name));
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
