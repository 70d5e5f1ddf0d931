package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.effects.PlayerTrailModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.CoinbaseAgentModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.larp.LarpAsModule;
import dev.dradanor.module.larp.PaparazziModule;
import dev.dradanor.module.render.SkinChangerModule;

import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Each skin module gets a turn to replace the textures, in this order.
@Mixin(class_742.class)
public class AbstractClientPlayerEntityMixin {
    @ModifyReturnValue(method = "method_52814", at = @At("RETURN"))
    private class_8685 dradanor$fakePlayerSkin(class_8685 textures) {
        if (DradaNor.getModules() == null) return textures;

        class_742 self = (class_742) (Object) this;
        textures = DradaNor.getModules().get(CoinbaseAgentModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(PaparazziModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(FbiRaidModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(CarsModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(JetModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(HelicopterModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(ClientSyncModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(SkinChangerModule.class).skinFor(self, textures);
        textures = DradaNor.getModules().get(LarpAsModule.class).skinFor(self, textures);
        textures = PlayerTrailModule.skinFor(self, textures);
        textures = DradaNor.getModules().get(FakePlayerModule.class).skinFor(self, textures);
        return textures;
    }
}
