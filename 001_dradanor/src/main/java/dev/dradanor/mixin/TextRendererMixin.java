/*
 * Two parameter rewrites on class_327 route text drawing through CleanFontModule. One passes the
 * incoming class_11719 argument of method_72732 to the module's replace. The other turns the first
 * boolean argument of two drawing methods to false while the module is enabled. Both return the
 * argument unchanged when modules are not loaded.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.CleanFontModule;

import net.minecraft.class_11719;
import net.minecraft.class_327;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_327.class)
public class TextRendererMixin {

    // Lets CleanFont replace the font source used by the text renderer.
    @ModifyVariable(method="method_72732", at=@At("HEAD"), argsOnly=true)
    private class_11719 dradanor$cleanFont(class_11719 orig) {
        // Modules may not be loaded yet.
        if (DradaNor.getModules() == null) {
            return orig;
        }
        return DradaNor.getModules().get(CleanFontModule.class).replace(orig);
    }

    // Disables text shadows while CleanFont is enabled.
    @ModifyVariable(
        method={"method_71796(Ljava/lang/String;FFIZI)Lnet/minecraft/class_327$class_11465;",
                "method_71795(Lnet/minecraft/class_5481;FFIZZI)Lnet/minecraft/class_327$class_11465;"},
        at=@At("HEAD"), argsOnly=true, ordinal=0)
    private boolean dradanor$noShadow(boolean shadow) {
        // A false flag stays false, so the module can only remove shadows, never add them.
        if (!shadow || DradaNor.getModules() == null) {
            return shadow;
        }
        return !DradaNor.getModules().get(CleanFontModule.class).isEnabled();
    }
}
