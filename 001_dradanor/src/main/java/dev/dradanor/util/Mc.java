package dev.dradanor.util;

import net.minecraft.class_1291;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_338;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_6880;

/// A short list of Minecraft accessors that other code reads the game through.
public final class Mc {
    private Mc() {}

    private static class_310 mc() {
        return class_310.method_1551();
    }

    // Screens and the HUD.
    public static class_437 screen() { return mc().field_1755; }
    public static void setScreen(class_437 screen) { mc().method_1507(screen); }
    public static boolean hudHidden() { return mc().field_1690.field_1842; }
    public static void setHudHidden(boolean hidden) { mc().field_1690.field_1842 = hidden; }
    public static class_338 chat() { return mc().field_1705.method_1743(); }
    public static void addChat(class_2561 message) { chat().method_1812(message); }
    public static void actionBar(String text) {
        mc().field_1705.method_1758(class_2561.method_43470(text), false);
    }

    // The camera and the main render target.
    public static class_4184 camera() { return mc().field_1773.method_19418(); }
    public static class_276 mainRenderTarget() { return mc().method_1522(); }

    // Icons.
    public static class_2960 effectSprite(class_6880<class_1291> effect) {
        return class_329.method_71644(effect);
    }

    // The world.
    public static void reloadChunks() {
        if (mc().field_1687 == null) return;
        mc().field_1769.method_3279();
    }
    public static long dayTime() { return mc().field_1687.method_8532(); }
    public static int chunkX(class_1923 pos) { return pos.field_9181; }
    public static int chunkZ(class_1923 pos) { return pos.field_9180; }
    public static long chunkKey(int chunkX, int chunkZ) {
        return class_1923.method_8331(chunkX, chunkZ);
    }
    public static long chunkKey(class_1923 pos) {
        return chunkKey(chunkX(pos), chunkZ(pos));
    }
    public static class_243 center(class_2338 pos) {
        return class_243.method_24953(pos);
    }

    /// The cat sounds, named so call sites don't carry the mapping.
    public enum CatSound { AMBIENT, PURR, PURREOW }

    public static class_3414 catSound(CatSound sound) {
        return switch (sound) {
            case AMBIENT -> class_3417.field_15051;
            case PURR -> class_3417.field_14741;
            case PURREOW -> class_3417.field_14589;
        };
    }
}
