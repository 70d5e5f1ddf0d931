package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.movement.NoClipModule;
import dev.dradanor.module.movement.SafeWalkModule;
import dev.dradanor.module.movement.ScaffoldModule;
import dev.dradanor.module.utility.ReachModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.module.utility.SpeedMineModule;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Speed-mine, safe-walk, and reach for {@link SpeedMineModule},
 *  {@link SafeWalkModule}, {@link ScaffoldModule}, and {@link ReachModule}. All
 *  return-value edits: multiplying and adding after the vanilla math keeps
 *  whatever vanilla already computed. Only the local player is affected. */
@Mixin(class_1657.class)
public class PlayerEntityMixin {

    @ModifyReturnValue(method = "method_7351", at = @At("RETURN"))
    private float dradanor$speedMine(float speed, class_2680 state) {
        if ((Object) this != class_310.method_1551().field_1724 || DradaNor.getModules() == null) return speed;
        return speed * DradaNor.getModules().get(SpeedMineModule.class).speedMultiplier();
    }

    @ModifyReturnValue(method = "method_21825", at = @At("RETURN"))
    private boolean dradanor$safeWalk(boolean clip) {
        if (clip || (Object) this != class_310.method_1551().field_1724
            || DradaNor.getModules() == null) return clip;
        return DradaNor.getModules().get(SafeWalkModule.class).shouldClip()
            || DradaNor.getModules().get(ScaffoldModule.class).safeWalks();
    }

    @ModifyReturnValue(method = "method_55754", at = @At("RETURN"))
    private double dradanor$blockReach(double range) {
        if ((Object) this != class_310.method_1551().field_1724 || DradaNor.getModules() == null) return range;
        return Math.max(0, range + DradaNor.getModules().get(ReachModule.class).blockReach());
    }

    @ModifyReturnValue(method = "method_55755", at = @At("RETURN"))
    private double dradanor$entityReach(double range) {
        if ((Object) this != class_310.method_1551().field_1724 || DradaNor.getModules() == null) return range;
        return Math.max(0, range + DradaNor.getModules().get(ReachModule.class).entityReach());
    }

    /** Noclip: the first isSpectator() check in tick() answers true while the
     *  module clips this player, and the module steers the movement. */
    @ModifyExpressionValue(method = "method_5773", at = @At(
        value = "INVOKE", target = "Lnet/minecraft/class_1657;method_7325()Z", ordinal = 0))
    private boolean dradanor$noClip(boolean spectator) {
        class_1657 self = (class_1657) (Object) this;
        if (spectator || !NoClipModule.clips(self)) return spectator;
        NoClipModule.steerFor(self);
        return true;
    }

    /** Lets {@link FakePlayerModule} replace the display name of a player. */
    @ModifyReturnValue(method = "method_5476", at = @At("RETURN"))
    private class_2561 dradanor$fakeRank(class_2561 name) {
        if (DradaNor.getModules() == null) return name;
        return DradaNor.getModules().get(FakePlayerModule.class)
            .nametag((class_1657) (Object) this, name);
    }

    /** Hands the local player's item drops to {@link ServerLarpModule}; the
     *  vanilla drop still runs afterwards. */
    @Inject(method = "method_7328(Lnet/minecraft/class_1799;Z)Lnet/minecraft/class_1542;",
        at = @At("HEAD"))
    private void dradanor$larpThrow(class_1799 stack, boolean randomly, CallbackInfoReturnable<class_1542> cir) {
        if ((Object) this != class_310.method_1551().field_1724 || DradaNor.getModules() == null) return;
        DradaNor.getModules().get(ServerLarpModule.class).dropLocally(stack, randomly);
    }
}
