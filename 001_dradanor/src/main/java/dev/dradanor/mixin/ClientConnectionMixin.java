package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.combat.BacktrackModule;
import dev.dradanor.util.BlockEntityLeakTracker;
import dev.dradanor.util.TickRate;
import dev.dradanor.util.playerbypass.PlayerBypassLightTracker;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_8038;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2535.class)
public class ClientConnectionMixin {

    @Inject(method = "method_10770(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/class_2596;)V", at = @At("HEAD"), cancellable = true)
    private void dradanor$onReceive(ChannelHandlerContext channelHandlerContext, class_2596<?> packet, CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;

        TickRate.onPacket(packet);
        BlockEntityLeakTracker.ingest(packet);
        PlayerBypassLightTracker.onPacketApplied(packet);

        if (packet instanceof class_8038<?> bundle) {
            for (class_2596<?> inner : bundle.method_48324()) {
                DradaNor.getModules().onPacketReceive(new PacketEvent(inner));
            }
            if (BacktrackModule.hold((class_2535) (Object) this, packet)) ci.cancel();
            return;
        }

        if (DradaNor.getModules().onPacketReceive(new PacketEvent(packet))
                || BacktrackModule.hold((class_2535) (Object) this, packet)) ci.cancel();
    }

    @Inject(method = "method_52906(Lnet/minecraft/class_2596;Lio/netty/channel/ChannelFutureListener;Z)V", at = @At("HEAD"), cancellable = true)
    private void dradanor$onSend(class_2596<?> packet, ChannelFutureListener channelFutureListener, boolean flush, CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;
        if (DradaNor.getModules().onPacketSend(new PacketEvent(packet))) ci.cancel();
    }
}
