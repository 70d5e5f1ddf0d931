package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.ChatPlusModule;
import dev.dradanor.module.utility.NameProtectModule;

import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_338.class)
public class ChatHudMixin {

    @ModifyVariable(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"), argsOnly = true)
    private class_2561 dradanor$chatPlus(class_2561 message) {
        if (DradaNor.getModules() == null) return message;
        // Each line shows names as Larp As and Name Protect say, then Chat+ works on it.
        return DradaNor.getModules().get(ChatPlusModule.class).process(NameProtectModule.shown(message), (ChatHudAccessor) this);
    }

    // Replaces the 100-line history limit with the module's limit; optional (require = 0).
    @ModifyConstant(method = {"method_58744(Lnet/minecraft/class_303;)V", "method_1815"}, constant = @Constant(intValue = 100), require = 0)
    private int dradanor$longHistory(int limit) {
        return DradaNor.getModules() == null ? limit : DradaNor.getModules().get(ChatPlusModule.class).historyLimit();
    }
}
