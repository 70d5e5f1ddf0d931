package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dradanor.DradaNor;
import dev.dradanor.module.effects.PlayerTrailModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.render.NametagsModule;
import dev.dradanor.module.render.PlayerModelModule;
import dev.dradanor.module.render.SelfVisualsModule;
import dev.dradanor.module.render.TungSahurModule;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Living-entity renderer hooks for Player Model (hidden layers), Self Visuals and Player Trail
 * (tint, ghost render type, outline), Tung Sahur (render-state adjustments) and name tags.
 */
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    @Shadow public abstract class_2960 method_3885(class_10042 state);

    @WrapOperation(method = "method_4054",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3887;method_4199(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10017;FF)V"),
            require = 0)
    private void dradanor$playerModelLayers(class_3887<?, ?> layer, class_4587 matrices,
                                              class_11659 queue, int light, class_10017 state,
                                              float yaw, float pitch, Operation<Void> original) {
        if (state instanceof class_10055 avatar
                && DradaNor.getModules() != null
                && DradaNor.getModules().get(PlayerModelModule.class).hidesLayer(layer, avatar)) return;
        original.call(layer, matrices, queue, light, state, yaw, pitch);
    }

    @ModifyReturnValue(method = "method_62484", at = @At("RETURN"))
    private int dradanor$selfTint(int original, class_10042 state) {
        if (DradaNor.getModules() == null) return original;
        original = PlayerTrailModule.tint(state, original);
        return DradaNor.getModules().get(SelfVisualsModule.class).tint(state, original);
    }

    @ModifyReturnValue(method = "method_24302", at = @At("RETURN"))
    private class_1921 dradanor$selfGhost(class_1921 original, class_10042 state,
                                            boolean bodyVisible, boolean translucent, boolean glowing) {
        if (original == null
                || DradaNor.getModules() == null
                || !(DradaNor.getModules().get(SelfVisualsModule.class).ghost(state)
                || PlayerTrailModule.ghost(state))) return original;
        return class_12249.method_76000(method_3885(state));
    }

    /** After the render state is extracted: Self Visuals' outline, echo clean-up, and Tung
     *  Sahur's adjustments for entities with a positive {@code field_6213}. */
    @Inject(method = "method_62355(Lnet/minecraft/class_1309;Lnet/minecraft/class_10042;F)V",
            at = @At("TAIL"))
    private void dradanor$tungSahur(class_1309 entity, class_10042 state, float tickProgress,
                                      CallbackInfo ci) {
        if (DradaNor.getModules() != null)
            DradaNor.getModules().get(SelfVisualsModule.class).outline(entity, state);
        if (PlayerTrailModule.isEcho(entity)) {
            // Echoes drop this extra render state.
            state.field_61822 = 0.0f;
            state.field_61823.clear();
        }
        if (DradaNor.getModules() == null) return;
        if (entity.field_6213 <= 0) return;
        DradaNor.getModules().get(TungSahurModule.class).adjustRenderState(entity, state);
    }

    /** Hides vanilla name tags for FBI Raid actors, trail echoes, and players while Nametags
     *  is enabled. */
    @ModifyReturnValue(method = "method_4055(Lnet/minecraft/class_1309;D)Z", at = @At("RETURN"))
    private boolean dradanor$hideVanillaNametags(boolean hasLabel, class_1309 entity,
                                                   double distance) {
        if (DradaNor.getModules() != null
                && DradaNor.getModules().get(FbiRaidModule.class).isActor(entity)) return false;
        if (PlayerTrailModule.isEcho(entity)) return false;
        return hasLabel && (!(entity instanceof class_1657)
                || !DradaNor.isEnabled(NametagsModule.class));
    }
}
