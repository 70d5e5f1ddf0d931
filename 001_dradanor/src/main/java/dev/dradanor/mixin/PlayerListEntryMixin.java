package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.render.CapeModule;
import dev.dradanor.module.render.FurryModule;
import dev.dradanor.module.utility.NameProtectModule;

import net.minecraft.class_640;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skin hooks on a tab list entry: fake players, name-protect, capes and ears. */
@Mixin(class_640.class)
public class PlayerListEntryMixin {

    /** Fake players get the skin {@link FakePlayerModule} picks for them. */
    @Inject(method = "method_52810", at = @At("HEAD"), cancellable = true)
    private void dradanor$fakePlayerSkin(CallbackInfoReturnable<class_8685> cir) {
        if (DradaNor.getModules() == null) return;
        class_8685 fake = DradaNor.getModules().get(FakePlayerModule.class)
            .tabSkin(((class_640) (Object) this).method_2966());
        if (fake != null) cir.setReturnValue(fake);
    }

    /** For real players the skin passes through name-protect, then capes, then ears. */
    @ModifyReturnValue(method = "method_52810", at = @At("RETURN"))
    private class_8685 dradanor$skinProtect(class_8685 textures) {
        if (DradaNor.getModules() == null) return textures;
        class_640 entry = (class_640) (Object) this;
        if (DradaNor.getModules().get(FakePlayerModule.class).tabSkin(entry.method_2966()) != null) {
            return textures; // fakes keep the skin they already got above
        }
        textures = DradaNor.getModules().get(NameProtectModule.class)
            .skinFor(entry.method_2966(), textures);
        textures = DradaNor.getModules().get(CapeModule.class)
            .apply(textures, entry.method_2966().name());
        // The ears go on the already-resolved skin.
        return DradaNor.getModules().get(FurryModule.class)
            .apply(textures, entry.method_2966().name());
    }
}
