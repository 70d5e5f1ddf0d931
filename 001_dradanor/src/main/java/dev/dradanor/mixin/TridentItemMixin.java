/*
 * Three value hooks in class_1835 each pass a vanilla value through TridentBoostModule before the
 * game uses it. Unlike the other hooks in this package, none of them checks whether modules are
 * loaded.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.movement.TridentBoostModule;

import net.minecraft.class_1835;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Riptide eligibility, charge time and riptide strength for TridentBoost.
@Mixin(class_1835.class)
public class TridentItemMixin {

    @ModifyExpressionValue(
        method={"method_7836", "method_7840"},
        at=@At(value="INVOKE", target="Lnet/minecraft/class_1657;method_5721()Z")
    )
    private boolean dradanor$riptideAnywhere(boolean wet) {
        // A true result from the vanilla method_5721 check still wins, so the module can only
        // widen eligibility, in both method_7836 and method_7840.
        return wet || DradaNor.getModules().get(TridentBoostModule.class).anywhere();
    }

    // Optional: `require=0` lets it no-op if the constant isn't found.
    @ModifyExpressionValue(
        method="method_7840",
        at=@At(value="CONSTANT", args="intValue=10"),
        require=0
    )
    private int dradanor$chargeTicks(int vanilla) {
        // Receives the literal 10 read in method_7840 and returns whatever tick count the module
        // picks.
        return DradaNor.getModules().get(TridentBoostModule.class).chargeTicks(vanilla);
    }

    @ModifyExpressionValue(
        method="method_7840",
        at=@At(value="INVOKE", target="Lnet/minecraft/class_1890;method_60123(Lnet/minecraft/class_1799;Lnet/minecraft/class_1309;)F")
    )
    private float dradanor$riptideStrength(float strength) {
        // The float from method_60123 is replaced by the module's result before method_7840 uses
        // it.
        return DradaNor.getModules().get(TridentBoostModule.class).modifyStrength(strength);
    }
}
