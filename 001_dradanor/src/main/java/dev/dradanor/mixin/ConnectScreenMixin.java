/*
 * Hands the address and server info of each connection attempt to AutoReconnectModule.onConnect at
 * the head of class_412.method_2130, before vanilla starts connecting; the disconnected-screen
 * hooks later rely on the module's hasLastServer and reconnect.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.AutoReconnectModule;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_412.class)
public class ConnectScreenMixin {

    @Inject(method = "method_2130(Lnet/minecraft/class_310;Lnet/minecraft/class_639;Lnet/minecraft/class_642;Lnet/minecraft/class_9112;)V", at = @At("HEAD"))
    private void dradanor$rememberServer(class_310 client, class_639 address, class_642 info,
                                           class_9112 cookieStorage, CallbackInfo ci) {
        DradaNor.getModules().get(AutoReconnectModule.class).onConnect(address, info);
    }
}
