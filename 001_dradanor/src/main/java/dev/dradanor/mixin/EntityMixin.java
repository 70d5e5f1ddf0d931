package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entity-level hooks: prop collisions, move fix, pushing, webs, block
 * slowdown, look input, glow and PopChams colors, and hitboxes.
 */
@Mixin(net.minecraft.class_1297.class)
public class EntityMixin {

    /** Adds the collision shapes of LARP props to the entity's collisions when they are solid for it. */
    @ModifyExpressionValue(method = "method_17835(Lnet/minecraft/class_243;)Lnet/minecraft/class_243;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_20743(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;)Ljava/util/List;"),
            require = 0)
    private java.util.List<net.minecraft.class_265> dradanor$carCollisions(java.util.List<net.minecraft.class_265> shapes) {
        net.minecraft.class_1297 self = (net.minecraft.class_1297) (Object) this;
        if (!dev.dradanor.module.larp.LarpProps.solidFor(self)) {
            return shapes;
        }
        net.minecraft.class_238 area = self.method_5829().method_18804(self.method_18798()).method_1014(1.0);
        java.util.List<net.minecraft.class_265> cars = dev.dradanor.module.larp.LarpProps.shapes(self, area);
        if (cars.isEmpty()) {
            return shapes;
        }
        java.util.List<net.minecraft.class_265> all = new java.util.ArrayList<>(shapes);
        all.addAll(cars);
        return all;
    }

    /**
     * Move fix: the local player's movement input follows the server yaw
     * while the rotation move fix is active.
     */
    @ModifyExpressionValue(method = "method_5724",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_36454()F"))
    private float dradanor$moveFixYaw(float yaw) {
        if ((Object) this != net.minecraft.class_310.method_1551().field_1724 || dev.dradanor.DradaNor.getRotations() == null) {
            return yaw;
        }
        return dev.dradanor.DradaNor.getRotations().isMoveFixActive()
                ? dev.dradanor.DradaNor.getRotations().getServerYaw()
                : yaw;
    }

    /** Cancels entity pushing for NoPush, fake players and raid actors. */
    @Inject(method = "method_5697(Lnet/minecraft/class_1297;)V", at = @At("HEAD"), cancellable = true)
    private void dradanor$noEntityPush(net.minecraft.class_1297 entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (isLocalPlayer() && dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.movement.NoPushModule.class).entities()) {
            ci.cancel();
        } else if (dev.dradanor.DradaNor.getModules() != null
                && dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.client.FakePlayerModule.class).ignoresPush((net.minecraft.class_1297) (Object) this, entity)) {
            ci.cancel();
        } else if (dev.dradanor.DradaNor.getModules() != null
                && (dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.larp.FbiRaidModule.class).isActor((net.minecraft.class_1297) (Object) this)
                || dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.larp.FbiRaidModule.class).isActor(entity))) {
            ci.cancel();
        }
    }

    /** NoPush liquids: the local player reports no fluid push. */
    @ModifyReturnValue(method = "method_5675", at = @At("RETURN"))
    private boolean dradanor$noFluidPush(boolean pushed) {
        return pushed && (!isLocalPlayer() || !dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.movement.NoPushModule.class).liquids());
    }

    /** AntiWeb: skips the slowdown of blocks the module ignores for the local player. */
    @Inject(method = "method_5844", at = @At("HEAD"), cancellable = true)
    private void dradanor$antiWeb(net.minecraft.class_2680 state,
                                    net.minecraft.class_243 multiplier,
                                    org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (isLocalPlayer()
                && dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.movement.AntiWebModule.class).ignores(state)) {
            ci.cancel();
        }
    }

    /** No Slow: keeps the local player's block speed multiplier at 1 or above. */
    @ModifyReturnValue(method = "method_23326", at = @At("RETURN"))
    private float dradanor$noBlockSlow(float multiplier) {
        return !isLocalPlayer() || !dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.movement.NoSlowModule.class).blocks()
                ? multiplier
                : Math.max(multiplier, 1.0f);
    }

    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true)
    private void dradanor$freeLook(double cursorDeltaX, double cursorDeltaY, CallbackInfo ci) {
        if (!isLocalPlayer()) {
            return;
        }
        dev.dradanor.module.utility.FreeCamModule freeCam = dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.utility.FreeCamModule.class);
        // FreeCam rotates its own camera instead of the player
        if (freeCam.isEnabled()) {
            freeCam.changeLook(cursorDeltaX, cursorDeltaY);
            ci.cancel();
            return;
        }
        if (dev.dradanor.util.FreeLook.active()) {
            dev.dradanor.util.FreeLook.turn(cursorDeltaX, cursorDeltaY);
            ci.cancel();
            return;
        }
        dev.dradanor.module.render.FreeLookModule freeLook =
                dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.render.FreeLookModule.class);
        if (freeLook.isEnabled()) {
            freeLook.changeLook(cursorDeltaX, cursorDeltaY);
            ci.cancel();
        }
    }

    @ModifyReturnValue(method = "method_22861", at = @At("RETURN"))
    private int dradanor$popChamsColor(int color) {
        // A Glow ESP tint takes priority over the PopChams color
        dev.dradanor.module.render.GlowEspModule glow = dev.dradanor.module.render.GlowEspModule.active();
        if (glow != null) {
            int tint = glow.glow((net.minecraft.class_1297) (Object) this);
            if (tint != 0) {
                return tint & 0xFFFFFF;
            }
        }
        if (!dev.dradanor.DradaNor.isEnabled(dev.dradanor.module.render.PopChamsModule.class)) {
            return color;
        }
        dev.dradanor.module.render.PopChamsModule popChams = dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.render.PopChamsModule.class);
        return popChams.isGhost((net.minecraft.class_1297) (Object) this) ? popChams.getColor() : color;
    }

    @ModifyReturnValue(method = "method_5871", at = @At("RETURN"))
    private float dradanor$hitBoxes(float radius) {
        net.minecraft.class_1297 self = (net.minecraft.class_1297) (Object) this;
        // Client side only
        if (!self.method_73183().method_8608()) {
            return radius;
        }
        return radius + dev.dradanor.module.combat.HitBoxesModule.extra(self);
    }

    private boolean isLocalPlayer() {
        return dev.dradanor.DradaNor.getModules() != null
                && (Object) this == net.minecraft.class_310.method_1551().field_1724;
    }
}
