package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetLounge;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.larp.PaparazziModule;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.PlayerModelModule;
import dev.dradanor.module.render.WalkStyleModule;

import net.minecraft.class_10055;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** After vanilla has posed the player model, applies the {@link CosmeticsModule}
 *  part visibility and then each pose module in turn; later ones override
 *  earlier ones. */
@Mixin(class_591.class)
public class PlayerModelMixin {

    @Inject(method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At("TAIL"))
    private void dradanor$cosmetics(class_10055 state, CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;
        CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        class_591 model = (class_591) (Object) this;
        model.field_3398.field_3665 = !cosmetics.hidesHead(state);
        if (cosmetics.replacesRightLeg(state)) model.field_3392.field_3665 = false;
        DradaNor.getModules().get(WalkStyleModule.class).pose(model, state);
        DradaNor.getModules().get(PlayerModelModule.class).pose(model, state);
        // A posed photographer owns both arms; after the model poses, so it wins.
        DradaNor.getModules().get(PaparazziModule.class).pose(model, state);
        // A posed emote owns both arms and wins over the poses before it.
        DradaNor.getModules().get(EmotesModule.class).pose(model, state);
        // A riding pilot folds into the jet's chair.
        DradaNor.getModules().get(JetModule.class).posePilot(model, state);
        DradaNor.getModules().get(HelicopterModule.class).posePilot(model, state);
        DradaNor.getModules().get(ClientSyncModule.class).posePilots(model, state);
        // Riders in car seats.
        DradaNor.getModules().get(CarsModule.class).poseRiders(model, state);
        // Hands up over the zip-ties.
        DradaNor.getModules().get(FbiRaidModule.class).pose(model, state);
        JetLounge.pose(model, state);
    }

}
