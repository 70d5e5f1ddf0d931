package dev.dradanor.util;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;
import net.minecraft.class_374;

/** Convenience helpers for posting in-game toast notifications. */
public final class Toasts {
    private Toasts() {}

    public static class_374 manager() {
        class_310 mc = class_310.method_1551();
        return mc.method_1566();
    }

    public static void show(String title, String message) {
        class_370.method_1990(manager(), class_370.class_9037.field_47588,
            class_2561.method_43470(title), class_2561.method_43470(message));
    }
}
