package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.util.Mc;

import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_463;
import net.minecraft.class_473;
import net.minecraft.class_481;
import net.minecraft.class_7529;
import net.minecraft.class_7743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Feeds gameplay keys to the module system's keybinds. Only a genuine PRESS (action 1) of a
 *  known key counts, so a held key does not re-toggle its module on repeat. Keys are ignored
 *  while one of our own screens is open or while the user is typing: chat, sign editor, anvil,
 *  book editor, the creative search box, or any focused text field in an open screen. */
@Mixin(class_309.class)
public class KeyboardMixin {

    @Inject(method = "method_1466", at = @At("HEAD"))
    private void dradanor$onKey(long window, int action, class_11908 input, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (action != 1 || mc.field_1724 == null) return; // press only, and only in a world
        if (input.comp_4795() == -1) return;              // unknown key
        class_437 screen = Mc.screen();
        if (screen != null) {
            if (screen.getClass().getName().startsWith("dev.dradanor.")) return; // our GUI
            if (typing(screen)) return;  // a text field wants it — type, don't toggle modules
        }
        DradaNor.getModules().onKey(input.comp_4795());
    }

    private static boolean typing(class_437 s) {
        if (s instanceof class_408) return true;                     // chat
        if (s instanceof class_7743) return true;                    // sign editor
        if (s instanceof class_473 || s instanceof class_463) return true; // anvil name, book editor
        if (s instanceof class_481 creative) {                       // creative search box
            class_342 sb = ((CreativeSearchAccessor) creative).dradanor$searchBox();
            if (sb != null && sb.method_1885() && sb.method_25370()) return true;
        }
        // Any other screen with a focused text field. Walk the focus chain — the focused widget
        // can sit inside a nested container.
        class_364 focused = s.method_25399();
        for (int depth = 0; focused != null && depth < 8; depth++) {
            if (focused instanceof class_342 || focused instanceof class_7529) return true;
            focused = (focused instanceof class_4069 c) ? c.method_25399() : null;
        }
        return false;
    }
}
